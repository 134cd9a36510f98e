package app;

import java.awt.Image;

class Item
{
    public String name;
    public String alt;
    public Image icon;
    public int flags;

    public Item()
    {
        name = null;
        alt = null;
        icon = null;
        flags = 0;
    }

    public Item(String s)
    {
        name = s;
        alt = null;
        icon = null;
        flags = 0;
    }

    public Item(String name, String alt)
    {
        this.name = name;
        this.alt = alt;
        this.icon = null;
        flags = 0;
    }

    /**
     * Copies every field; icon is the same Image reference, not a copy.
     */
    public void copyFrom(Item that)
    {
        name = that.name;
        alt = that.alt;
        icon = that.icon;
        flags = that.flags;
    }

    /**
     * Searches only the first size entries, which must be non-null. A null name throws
     * NullPointerException; entries with a null name never match.
     */
    public static Item findByName(Item[] items, String name, int size)
    {
        for (int i = 0; i < size; ++i)
        {
            if (name.equals(items[i].name))
                return items[i];
        }

        return null;
    }

    /**
     * Same search as findByName; returns -1 when absent.
     */
    public static int indexOfName(Item[] items, String name, int size)
    {
        for (int i = 0; i < size; ++i)
        {
            if (name.equals(items[i].name))
                return i;
        }

        return -1;
    }

    // shifts the entries after start down by one place, up to end
    public static void removeRange(Item[] items, int start, int end)
    {
        if (start >= end)
            return;
        // Fields are copied, so the Item objects stay in place, and the slot at end-1 keeps its
        // old values. Example: start 1, end 4 copies 2 into 1 and 3 into 2.
        for (int i = start; i < end - 1; ++i)
            items[i].copyFrom(items[i + 1]);
    }
}
