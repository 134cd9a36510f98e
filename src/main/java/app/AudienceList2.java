/*
 * Maintains the visible audience list of a chat room. Each row is kept at the same index as a
 * ChatUser in a parallel Vector. Adding, removing, renaming and status changes update both the
 * vector and the AWT rows, then refresh the audience count label on the owning RoomWindow. When
 * the sorted flag is set, a binary search over the displayed rows keeps both collections in nick
 * order. Mouse and selection listeners route double-clicks to a whois lookup, show the user popup
 * menu, and stop the local user's own row from being selected.
 */
package app;

import java.awt.List;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Registers itself as its own item, action and mouse listener, so every event on this list arrives
 * at the handlers below.
 */
class AudienceList2 extends List implements ItemListener, ActionListener, MouseListener {
    /**
     * Holds ChatUser objects, and index i must match row i of the AWT list; getNickAt reads the
     * row while lookups read the vector, so the two must stay in step.
     */
    Vector entries;
    RoomWindow window;
    /**
     * Chooses between binary-search insertion at the nick's sorted position and appending at the
     * end; findSortedIndex returns -1 whenever it is false.
     */
    boolean sorted = false;
    /**
     * Is null when no selection is stashed, "" when a stash was taken with nothing selected, and
     * otherwise holds space-separated nicks to reselect.
     */
    String pendingSelection;
    
    /**
     * Is zero until the first mouse press with a popup present, then caches five line-heights of
     * the popup's font.
     */
    int menuOffset;
    
    public AudienceList2(int rows, boolean multiMode) {
        super(rows, multiMode);
        entries = new Vector(10, 5);
        this.addItemListener(this);
        this.addActionListener(this);
        this.addMouseListener(this);
    }
    
    /**
     * Empties both the rows and the vector together, but leaves the audience label at its previous
     * count.
     */
    public void clearList() {
        super.removeAll();
        entries.removeAllElements();
    }
    
    public void setWindow(RoomWindow w) {
        this.window = w;
    }
    
    /**
     * Does a case-insensitive linear scan of the vector and returns null when no entry's nick
     * matches; getUserOf and isOpOf follow the same pattern, with isOpOf returning false on a
     * miss.
     */
    public String getHostOf(String nick) {
        for (int i = 0; i < entries.size(); i++) {
            if (((ChatUser) entries.elementAt(i)).getNick().equalsIgnoreCase(nick)) {
                return ((ChatUser) entries.elementAt(i)).getAddress();
            }
        }
        
        return null;
    }
    
    public String getUserOf(String nick) {
        for (int i = 0; i < entries.size(); i++) {
            if (((ChatUser) entries.elementAt(i)).getNick().equalsIgnoreCase(nick)) {
                return ((ChatUser) entries.elementAt(i)).getNote();
            }
        }
        
        return null;
    }
    
    public boolean isOpOf(String nick) {
        for (int i = 0; i < entries.size(); i++) {
            if (((ChatUser) entries.elementAt(i)).getNick().equalsIgnoreCase(nick)) {
                return ((ChatUser) entries.elementAt(i)).isHost();
            }
        }
        
        return false;
    }
    
    /**
     * The window must have been set through setWindow first, because the label update dereferences
     * it.
     */
    public void addEntry(ChatUser user) {
        if (sorted) {
            // Uses the same index for the vector and the row, so the parallel order holds; on an
            // empty list findSortedIndex returns 0.
            int i = findSortedIndex(user.getNick(), 1);
            entries.insertElementAt(user, i);
            addItem(user.getDisplayName(), i);
        } else {
            addItem(user.getDisplayName());
            entries.addElement(user);
        }
        window.audienceLabel.setText("Audience (" + entries.size() + ")");
    }
    
    public void addNick(String nick, boolean host) {
        addEntry(new ChatUser(nick, "", host));
    }
    
    public void addNickWithHost(String nick, String host, String user) {
        addEntry(new ChatUser(nick, host, user));
    }
    
    /**
     * Adds to the vector only, with no visible row and no label update; the rows catch up only
     * when refresh() or sort() rebuilds them.
     */
    public ChatUser appendEntry(String nick, boolean host) {
        ChatUser c = null;
        entries.addElement(c = new ChatUser(nick, "", host));
        return c;
    }
    
    /**
     * Scans from the end and stops after the first case-insensitive match, so at most one entry is
     * removed.
     */
    public void removeNick(String nick) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (((ChatUser) entries.elementAt(i)).getNick().equalsIgnoreCase(nick)) {
                entries.removeElementAt(i);
                
                // Rechecks that the row at the same index shows the same nick before deleting it;
                // on a mismatch only the vector entry is removed and the row stays.
                if (getNickAt(i).equalsIgnoreCase(nick)) {
                    delItem(i);
                    window.audienceLabel.setText("Audience (" + entries.size() + ")");
                } else {
                    System.out.println("List--Vector mismatch (vector size=" + entries.size() + ").");
                }
                
                break;
            }
        }
    }
    
    /**
     * Has no bounds check: an out-of-range index makes Vector throw before any row is touched.
     */
    public void removeAt(int index) {
        entries.removeElementAt(index);
        delItem(index);
        window.audienceLabel.setText("Audience (" + entries.size() + ")");
    }
    
    /**
     * Rebuilds every row from the vector's display names; any selection in the rows is lost.
     */
    public void refresh() {
        removeAll();
        
        for (int i = 0; i < entries.size(); i++) {
            addItem(((ChatUser) entries.elementAt(i)).getDisplayName());
        }
    }
    
    /**
     * Keeps the selection across a rename: the row's selected state is read before the change and
     * reapplied at the row's final index.
     */
    public void renameNick(String nick, String newNick) {
        String baseName = baseNick(nick);
        ChatUser user = null;
        
        boolean selected = false;
        int index = 0;
        
        if (!sorted) {
            // When no nick matches, the loop leaves selected false, so nothing is updated or
            // selected.
            for (index = 0; index < entries.size(); index++) {
                user = (ChatUser) entries.elementAt(index);
                if (user.getNick().equalsIgnoreCase(baseName)) {
                    user.setNick(newNick);
                    selected = isIndexSelected(index);
                    super.replaceItem(user.getDisplayName(), index);
                    break;
                }
            }
        } else {
            int x;
            // In sorted mode the lookup uses the nick exactly as passed, and an unknown nick
            // returns without change.
            if ((x = findSortedIndex(nick, 0)) < 0) {
                return;
            } else {
                selected = isIndexSelected(x);
                user = (ChatUser) entries.elementAt(x);
                // The entry is taken out before the new position is searched, so y is an index
                // into the list without it and is valid for both insertions.
                entries.removeElementAt(x);
                delItem(x);
                int y = findSortedIndex(newNick, 1);
                
                user.setNick(newNick);
                addItem(user.getDisplayName(), y);
                entries.insertElementAt(user, y);
                
                index = y;
            }
        }
        
        if (selected) {
            super.select(index);
        }
    }
    
    /**
     * Binary-searches the displayed rows, comparing their lowercased base nicks with the
     * lowercased argument. With notFoundAction 0 a miss returns -1; otherwise it returns the
     * insertion point. Example with rows alice, carol, dave and nick bob: i=1 gives carol>bob so
     * q=0; i=0 gives alice<bob so p=1; the loop ends and r<0 returns p=1.
     */
    public int findSortedIndex(String nick, int notFoundAction) {
        if (!sorted) {
            return -1;
        }
        
        int r = 0, i = 0;
        // An empty list gives q=-1, so the loop is skipped; r stays 0 and the insertion point
        // returned is p=0.
        int p = 0, q = entries.size() - 1;
        String lowerNick = nick.toLowerCase();
        
        i = (p + q) / 2;
        
        while (p <= q) {
            if ((r = baseNick(getItem(i)).toLowerCase().compareTo(lowerNick)) > 0) {
                q = i - 1;
            } else {
                if (r < 0) {
                    p = i + 1;
                } else {
                    return i;
                }
            }
            
            i = (p + q) / 2;
        }
        
        // A value of 0 asks for an exact match; any other value asks for the index where the nick
        // would be inserted.
        if (notFoundAction == 0) { // return -1 if not found
            return -1;
        } else if (r > 0) {
            return q + 1;
        } else {
            return p;
        }
    }
    
    /**
     * Mode 0 sets the host flag and any other mode sets the speaker flag. The row text is then
     * rebuilt, because the display name is derived from these flags.
     */
    public void setStatus(String nick, boolean flag, int mode) { // mode: 0 - host, 1 - speaker
        nick = baseNick(nick);
        for (int i = 0; i < entries.size(); i++) {
            if (((ChatUser) entries.elementAt(i)).getNick().equalsIgnoreCase(nick)) {
                ChatUser user = (ChatUser) entries.elementAt(i);
                
                if (mode == 0) {
                    user.setHost(flag);
                } else {
                    user.setSpeaker(flag);
                }
                
                // The selected state is captured before replaceItem and reapplied after it, so the
                // rebuilt row stays selected.
                boolean wasSelected = isIndexSelected(i);
                
                super.replaceItem(user.getDisplayName(), i);
                
                if (wasSelected) {
                    super.select(i);
                }
                
                break;
            }
        }
    }
    
    // nick must be NOT null!!!!!!!!!!!!!!
    public ChatUser findEntry(String nick) {
        // The nick is reduced to its text before the first space before it is compared with each
        // entry's nick.
        nick = baseNick(nick);
        if (nick == null) {
            return null;
        }
        
        for (int i = 0; i < entries.size(); i++) {
            if (((ChatUser) entries.elementAt(i)).getNick().equalsIgnoreCase(nick)) {
                return (ChatUser) entries.elementAt(i);
            }
        }
        
        return null;
    }
    
    /**
     * Reads the displayed row rather than the vector, so it relies on the two staying at the same
     * index.
     */
    public String getNickAt(int index) {
        return baseNick(getItem(index));
    }
    
    public String getNick(String s) {
        return baseNick(s);
    }
    
    /**
     * A double-click on a row arrives as an ActionEvent whose command is the row text, and that
     * text goes to showWhois.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() instanceof MenuItem) {
            System.out.println("command=" + actionEvent.getActionCommand());
        } else { // Double click
            window.showWhois(actionEvent.getActionCommand());
        }
    }
    
    public void itemStateChanged(ItemEvent event) {
        Object item = event.getItem();
        // AWT List item events carry the row index as an Integer, so its text parses back to the
        // index.
        int index = Integer.parseInt(item.toString());
        String nick;
        
        switch (event.getStateChange()) {
            case ItemEvent.SELECTED:
                nick = getNickAt(index);
                // The local user's own row is not allowed to stay selected: it is located by nick
                // and deselected again.
                if (nick.equalsIgnoreCase(window.session.nick)) {
                    index = indexOfNick(nick);
                    deselect(index);
                }
                
                // Any user selection change discards a stashed selection, so a later
                // restoreSelection call starts a new stash instead of reapplying an old one.
                pendingSelection = null;
                
                break;
            case ItemEvent.DESELECTED:
                pendingSelection = null;
                
                break;
            default:
                break;
        }
    }
    
    public int indexOfNick(String nick) {
        for (int i = 0; i < getItemCount(); i++) {
            if (nick.equalsIgnoreCase(getNickAt(i))) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Works in two phases. A call with nothing stashed saves the selected nicks and deselects
     * them. The next call reselects the rows whose nicks match exactly, case-sensitively, and
     * clears the stash.
     */
    public void restoreSelection() {
        if (pendingSelection == null) {
            int[] iaSelected = getSelectedIndexes();
            
            if (iaSelected.length == 0) {
                // The empty marker means the second call finds no tokens and simply resets the
                // stash to null.
                pendingSelection = "";
                
                return;
            }
            
            StringBuffer selection = new StringBuffer();
            
            for (int i = 0; i < iaSelected.length; i++) {
                selection.append(getNickAt(iaSelected[i]) + " ");
                
                deselect(iaSelected[i]);
            }
            
            pendingSelection = selection.toString().trim();
            
            return;
        }
        
        StringTokenizer st = new StringTokenizer(pendingSelection);
        String nextToken = null;
        
        while (st.hasMoreTokens()) {
            nextToken = st.nextToken();
            
            for (int i = 0; i < this.getItemCount(); i++) {
                if (getNickAt(i).equals(nextToken)) {
                    select(i);
                    
                    break;
                }
            }
        }
        
        pendingSelection = null;
    }
    
    /**
     * Fills in the address and note only while the address is still empty. "u@h" splits at the
     * first '@' into address "h" and note "u"; input without '@' is ignored.
     */
    public void fillHostAndUser(String nick, String userAtHost) {
        if (nick == null || nick.length() == 0) {
            return;
        }
        
        ChatUser user = null;
        
        if ((user = findEntry(nick)) == null) {
            return;
        }
        
        if (user.getAddress().length() == 0) {
            int l;
            if ((l = userAtHost.indexOf('@')) >= 0) {
                user.setAddress(userAtHost.substring(l + 1));
                user.setNote(userAtHost.substring(0, l));
            }
        }
    }
    
    /**
     * Sorts the vector in place with a Hoare-style quicksort keyed on lowercased nicks, using the
     * middle element as the pivot; the rows are not touched.
     */
    private void quickSort(int p, int q) {
        int i = p, j = q;
        String pivot = null;
        ChatUser x = null;
        
        if (q > p) {
            pivot = ((ChatUser) entries.elementAt((p + q) / 2)).getNick().toLowerCase();
            
            while (i <= j) {
                while (i < q && ((ChatUser) entries.elementAt(i)).getNick().toLowerCase().compareTo(pivot) < 0) {
                    i++;
                }
                while (j > p && ((ChatUser) entries.elementAt(j)).getNick().toLowerCase().compareTo(pivot) > 0) {
                    j--;
                }
                
                // Swapping equal-to-pivot elements and then advancing both indices ensures the two
                // scans make progress even when many nicks compare equal.
                if (i <= j) {
                    x = (ChatUser) entries.elementAt(i);
                    entries.setElementAt(entries.elementAt(j), i);
                    entries.setElementAt(x, j);
                    
                    i++;
                    j--;
                }
            }
            
            if (p < j) {
                quickSort(p, j);
            }
            if (i < q) {
                quickSort(i, q);
            }
        }
    }
    
    /**
     * Sorts the vector and then rebuilds the rows from it, which restores the row-to-entry index
     * match; the sorted flag is left unchanged.
     */
    public void sort() {
        quickSort(0, entries.size() - 1);
        
        refresh();
    }
    
    public void mousePressed(MouseEvent event) {
        // The offset is computed lazily here because font metrics need a displayable component;
        // the menu then opens five lines above the pointer.
        if (menuOffset == 0 && window.audiencePopup != null) {
            menuOffset = 5 * getFontMetrics(window.audiencePopup.getFont()).getHeight();
        }
        
        // The popup opens only for a right or meta click while at least one row is selected.
        // Whether its moderation items are enabled depends on the local user's host status.
        if (window.audiencePopup != null &&
            (event.isMetaDown() || event.getButton() == MouseEvent.BUTTON3) &&
            getSelectedIndexes().length > 0) {
            
            window.audiencePopup.showMenu(this, event.getX(), event.getY() - menuOffset, isOpOf(window.session.nick));
        }
    }
    
    public void mouseReleased(MouseEvent event) {
        if (window != null) {
            window.inputField.requestFocus();
        }
    }
    
    /**
     * Only single clicks move focus back to the input field; a double-click is left to the action
     * event that opens the whois lookup.
     */
    public void mouseClicked(MouseEvent event) {
        if (window != null && event.getClickCount() < 2) {
            window.inputField.requestFocus();
        }
    }
    
    public void mouseEntered(MouseEvent event) {}
    public void mouseExited(MouseEvent event) {}
    
    /**
     * Joins the base nicks of the selected rows with ", "; for example, rows "ann" and "bob" give
     * "ann, bob".
     */
    public String getSelectedNicks() {
        String[] users = getSelectedItems();
        
        if (users == null) {
            return "";
        }
        
        StringBuffer nicks = new StringBuffer("");
        
        for (int i = 0; i < users.length; i++) {
            if (i == 0) {
                nicks.append(getNick(users[i]));
            } else {
                nicks.append(", " + getNick(users[i]));
            }
        }
        
        return nicks.toString();
    }
    
    /**
     * Returns the text before the first space, so anything the display adds after a space is
     * dropped; a string with no space is returned as is.
     */
    private String baseNick(String str) {
        int p;
        if ((p = str.indexOf(" ")) >= 0) {
            return str.substring(0, p);
        } else {
            return str;
        }
    }
    
    /**
     * Only a prefix of at most ten characters before a colon is completed: the colon index c must
     * be 0 to 10, or the line is returned unchanged. The typed prefix is uppercased for
     * comparison.
     */
    public String completeNick(String currentLine) {
        int c = currentLine.indexOf(':');
        
        if (c < 0 || c > 10) {
            return currentLine;
        }
        
        String matchStr = currentLine.substring(0, c).toUpperCase();
        
// try to find out what the user is trying to say
// if the word does not match any nicknames
// then don't do anything
        
        int tentativeIndex = findSortedIndex(matchStr, 1);
        // The sorted shortcut completes only when the nick at the insertion point contains the
        // prefix and the following nick does not. When the list is unsorted the index is -1 and
        // this step is skipped.
        if (tentativeIndex >= 0 && tentativeIndex < entries.size()) {
            boolean sure = false;
            if (getNickAt(tentativeIndex).toUpperCase().indexOf(matchStr) < 0) {
                sure = false;
            } else {
                sure = true;
            }
            
            if (tentativeIndex < entries.size() - 1 && getNickAt(tentativeIndex + 1).toUpperCase().indexOf(matchStr) >= 0) {
                sure = false;
            }
            
            if (sure) {
                return getNickAt(tentativeIndex) + currentLine.substring(c);
            }
        }
        
        int lastMatch = -1;
        int j, k = 0;
        int count = 0;
        
        // match the typed letters against the capital letters of each nick
        for (int i = 0; i < entries.size(); i++) {
            String nickName = getNickAt(i);
            
            j = 0;
            // The uppercase letters of the nick must match the typed prefix from the first capital
            // on; a mismatch stops the scan. For example, "JS" matches "JohnSmith".
            for (k = 0; k < nickName.length() && j < matchStr.length(); k++) {
                if (Character.isUpperCase(nickName.charAt(k))) {
                    if (matchStr.charAt(j) == nickName.charAt(k)) {
                        j++;
                    } else {
                        break;
                    }
                }
            }
            
            if (matchStr.length() == j) {
                lastMatch = i;
                count++;
            }
        }
        
        // A completion happens only when exactly one nick matches. "JS:hi" with that single match
        // becomes "JohnSmith:hi".
        if (count == 1) {
            return getNickAt(lastMatch) + currentLine.substring(c);
        }
        
        return currentLine;
    }
}
