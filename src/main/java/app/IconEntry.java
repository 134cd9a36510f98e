package app;

import java.awt.Image;
import java.util.StringTokenizer;

/**
 * Tool icon source entry, parsed from a backslash-separated string:
 * image path, button label and tooltip text.
 */
class IconEntry {
    String iconPath;
    String label;
    String tooltip;
    Image image;

    /**
     * Empty fields between backslashes are skipped, so later fields shift left. A missing path
     * leaves null, and a missing label or tooltip becomes "None".
     */
    IconEntry(String entry) {
        StringTokenizer tok;

        tok = new StringTokenizer(entry, "\\");
        if (tok.hasMoreTokens())
            iconPath = tok.nextToken();
        else
            iconPath = null;
        if (tok.hasMoreTokens())
            label = tok.nextToken();
        else
            label = "None";
        if (tok.hasMoreTokens())
            tooltip = tok.nextToken();
        else
            tooltip = "None";
        image = null;
    }
}
