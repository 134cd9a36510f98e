/*
 * Holds a text label with an optional link, an Image and an integer width, plus static helpers
 * that search or compact an array of items filled up to a given count. Searches compare by text
 * and return the first match. Compaction copies field values between the existing objects rather
 * than moving references.
 */
package app;

import java.awt.Image;

class Item
{
    public String text;
    public String url;
    public Image im;
    public int w;

    public Item()
    {
        text = null;
        url = null;
        im = null;
        w = 0;
    }

    public Item(String s)
    {
        text = s;
        url = null;
        im = null;
        w = 0;
    }

    public Item(String name, String url)
    {
        this.text = name;
        this.url = url;
        this.im = null;
        w = 0;
    }

    /**
     * Copies every field; im is the same Image reference, not a copy.
     */
    public void copyFrom(Item that)
    {
        text = that.text;
        url = that.url;
        im = that.im;
        w = that.w;
    }

    /**
     * Only the first size entries are scanned; name must not be null because equals is called on
     * it, while an item whose text is null simply never matches.
     */
    public static Item findByName(Item[] items, String name, int size)
    {
        for (int i = 0; i < size; ++i)
        {
            if (name.equals(items[i].text))
                return items[i];
        }

        return null;
    }

    public static int indexOfName(Item[] items, String name, int size)
    {
        for (int i = 0; i < size; ++i)
        {
            if (name.equals(items[i].text))
                return i;
        }

        return -1;
    }

    // shifts the entries after start down by one place, up to end
    public static void removeRange(Item[] items, int start, int end)
    {
        // An empty or inverted range leaves the array untouched.
        if (start >= end)
            return;
        // Each object stays at its index and only takes its neighbour's values, so the slot at end
        // - 1 keeps its old contents and appears twice; e.g. start 1, end 4 copies 2 into 1 and 3
        // into 2.
        for (int i = start; i < end - 1; ++i)
            items[i].copyFrom(items[i + 1]);
    }
}
