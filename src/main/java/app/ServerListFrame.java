/*
 * Shows an editable list of "host:port" entries and connects the current room's IRC connection to
 * the chosen one. A double-click or Connect either opens a new connection through IRC or
 * reconnects the existing one after clearing its transcript and re-enabling its room menus. Add,
 * Remove, Edit and Close manage the list and the field, and the enabled state of the buttons is
 * refreshed after each action, on list selection and on key release. The connect path reads the
 * connection field, so open() must run before the window can connect.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

/**
 * A list, button panel, and text field for entering server/port combinations for IRC.
 */
public class ServerListFrame extends Frame
    implements ActionListener, ItemListener,
               KeyListener, WindowListener {
    
    Label              heading;
    List               serverList;
    TextField          serverField;
    Button             connectButton;
    Button             addButton;
    Button             removeButton;
    Button             editButton;
    Button             closeButton;
    
    /**
     * Set by open(); replaced when a connect action opens a new connection for a different host,
     * so later actions act on that new connection.
     */
    IrcConnection connection;
    
    /**
     * Builds a GridBag panel of heading, list, label and field for the center, with a FlowLayout
     * row of buttons in the south, then packs the frame to its preferred size.
     */
    public ServerListFrame() {
        super ("IRC server list");
        addWindowListener(this);
        setResizable(true);
        
        Container listPanel = new Panel();
        
        GridBagLayout      layout = new GridBagLayout();
        listPanel.setLayout ( layout);
        GridBagConstraints c = new GridBagConstraints();
        
        heading = new Label("Double click a server to connect: ", Label.CENTER);
        heading.setFont(new Font("Helvetica", Font.BOLD, 14));
        c.fill = c.HORIZONTAL;
        c.weightx = 1.0;
        // REMAINDER ends the grid row, so the heading and the list below it each take a full row.
        c.gridwidth = c.REMAINDER;
        layout.setConstraints(heading, c);
        listPanel.add(heading);
        
        serverList = new List(10, false);
        serverList.addItemListener(this);
        serverList.addActionListener(this);
        serverList.setFont(new Font("TimesRoman", Font.PLAIN, 14));
        // The list gets all the extra space when the frame is resized, because the label and field
        // below it have zero weights.
        c.weightx = 10;
        c.weighty = 10;
        c.fill = c.BOTH;
        c.gridwidth = c.REMAINDER;
        
        layout.setConstraints(serverList, c);
        listPanel.add(serverList);
        
        Label serverLabel = new Label ("Server:port: ");
        serverLabel.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        c.fill = c.NONE;
        
        c.weightx = 0;
        c.weighty = 0;
        // RELATIVE puts the label just before the last cell of the row, and the field's REMAINDER
        // then finishes that row.
        c.gridwidth = c.RELATIVE;
        layout.setConstraints (serverLabel, c);
        listPanel.add (serverLabel);
        
        serverField = new TextField (10);
        serverField.addKeyListener(this);
        serverField.addActionListener(this);
        c.fill = c.HORIZONTAL;
        c.gridwidth = c.REMAINDER;
        layout.setConstraints (serverField, c);
        serverField.setFont(new Font("Helvetica", Font.PLAIN, 14));
        listPanel.add (serverField);
        
        // list of buttons
        Container buttons = new Panel ();
        buttons.setLayout(new FlowLayout());
        
        // connect
        connectButton = new Button("Connect");
        connectButton.addActionListener(this);
        buttons.add(connectButton);
        
        // add
        addButton = new Button("Add");
        addButton.addActionListener(this);
        buttons.add(addButton);
        
        // remove
        removeButton = new Button("Remove");
        removeButton.addActionListener(this);
        buttons.add(removeButton);
        
        //edit
        editButton = new Button("Edit");
        editButton.addActionListener(this);
        buttons.add(editButton);
	
	// close
        closeButton = new Button("Close");
        closeButton.addActionListener(this);
        buttons.add(closeButton); 
        
        setLayout (new BorderLayout());
	add("Center", listPanel);
        add("South", buttons);
        pack ();
        
    }
    
    /* WindowListener methods. */
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    /** Called before window deletion: Hides the window and disposes of its resources. */
    public void windowClosing(WindowEvent e) {
        // Hides the window before releasing its native resources.
        setVisible(false);
        dispose();
    }
    
    /**
     * Only the buttons take IRC.buttonFont; the heading, list and field keep the fonts set in the
     * constructor.
     */
    public void applyFont() {
        connectButton.setFont(IRC.buttonFont);
        addButton.setFont(IRC.buttonFont);
        removeButton.setFont(IRC.buttonFont);
        editButton.setFont(IRC.buttonFont);
        closeButton.setFont(IRC.buttonFont);
    }
    
    /** Catches button clicks and other actions. */
    public void actionPerformed(ActionEvent evt) {
        
        // double-click on item or button
        if (((evt.getSource() instanceof Button)&&
            (evt.getSource() == connectButton)) 
            || (evt.getSource() instanceof List)) {

            // The window is hidden before the connect work runs, so it stays hidden even if the
            // method returns early below.
            setVisible(false);

            // connect to the selected server
            int i = serverList.getSelectedIndex ();
            // Connect is enabled only while an item is selected, and a List fires an action only
            // on an item, so a selected index is expected here.
            String s = serverList.getItem(i).trim();
            
            // move newly selected entry to top
            serverList.delItem (i);
            // Moves the chosen entry to the top of the list: an entry "host:7000" at index 3 ends
            // up at index 0.
            serverList.addItem (s, 0);
            
            // parse port number
            String host = null;
            // 6667 stays when there is no port or it is not a number: "host:7000" gives 7000,
            // "host:abc" gives 6667, and "host" gives 6667.
            int port = 6667;
            
            // An empty entry leaves host null.
            if (s.length() != 0) {
                StringTokenizer st = new StringTokenizer (s, ":");
                host = st.nextToken();
                if (st.hasMoreTokens()) {
                    try {
                        port = Integer.parseInt (st.nextToken());
                    } catch (NumberFormatException e) {
                        // keep the default port
                    }
                }
            }
            
            // look up tab to get nick
            IrcConnection c = connection;
            int roomIndex = c.currentRoomIndex ();
            
            // With no current room there is no nick to use, so nothing connects, though the entry
            // has already moved to the top.
            if (roomIndex < 0) {
                return;
            }
            
            RoomWindow room = connection.rooms[roomIndex];
            
            // Opens a separate connection when IRC has none for this host and the current one
            // still has a socket; the current room is left as it is.
            if (!IRC.hasConnection(host) && c.socket != null) {
                // new server while this tab is connected: open a new connection
                connection = IRC.newConnection (host, port);
                return;
            }
            
            // reconnect: need to clear tab; cancel connection
            c.server = host;
            c.port = port;
            c.nick = room.nickField.getText();
            room.transcript.clear ("");
		
            // if open connection, quit
            if (c.out != null) {
                // The quit line is sent before closing, and only while an output stream exists.
                c.out.println ("quit :Reconnect to the server");
                c.closeConnection();
            }
            
            try {
                // Pauses 300 ms between closing and reconnecting; action events run on the AWT
                // event thread, so the UI does not respond during the pause.
                Thread.sleep (300);
            } catch (Exception e) {
                if (IRC.debugMode)
                    System.out.println ("wait ..."+ e);    
            }
            
            
            // Turns on the menu items that need a live server before connecting.
            room.fileMenu.getItem (RoomWindow.FILE_SERVER_STATUS).setEnabled (true);
            room.fileMenu.getItem (RoomWindow.FILE_AWAY).setEnabled (true);
            room.fileMenu.getItem (RoomWindow.FILE_WHATS_UP).setEnabled (true);
            
            room.roomMenu.getItem (RoomWindow.ROOM_JOIN_NEW).setEnabled (true);
            room.roomMenu.getItem (RoomWindow.ROOM_NEW_PRIVATE).setEnabled (true);
            room.roomMenu.getItem (RoomWindow.ROOM_CHANGE_ROOM).setEnabled (true);
            room.roomMenu.getItem (RoomWindow.ROOM_ROOM_LIST).setEnabled (true);
            
            
            
            room.toolsMenu.getItem (RoomWindow.TOOLS_SEARCH_USER).setEnabled (true);
            room.toolsMenu.getItem (RoomWindow.TOOLS_MONITOR_USERS).setEnabled (true);
            room.toolsMenu.getItem (RoomWindow.TOOLS_NOTIFY_LOGON).setEnabled (true);
            room.toolsMenu.getItem (RoomWindow.TOOLS_ALLOW_SELECTED).setEnabled (true);
            room.toolsMenu.getItem (RoomWindow.TOOLS_BLOCK_SELECTED).setEnabled (true);
            room.toolsMenu.getItem (RoomWindow.TOOLS_CLIENT_TO_CLIENT).setEnabled (true);
            
            // Post-ad is enabled only while the nick in the field equals the original nick.
            if (connection.originalNick.equals(
                room.nickField.getText())) {
                
                room.toolsMenu.getItem (RoomWindow.TOOLS_POST_AD).setEnabled (true);
                
            }
            
            // Connects last, after server, port and nick have been set above.
            c.connect();
            return;
        }
        
        
        if (evt.getSource() instanceof Button) {
            
            Button but = (Button) evt.getSource();
            
            // add a server
            if (but == addButton) {
                // Normalizes the field to "host:port": "host" becomes "host:6667" and "host:7000"
                // stays as typed.
                String hostname = serverField.getText();
                String port = "6667";
                StringTokenizer st = new StringTokenizer (hostname, ":");
                
                if (st.hasMoreTokens()) {
                    hostname = st.nextToken();
                }
                if (st.hasMoreTokens()) {
                    port= st.nextToken();
                }
                hostname = hostname + ":" + port;
                
                // only add unique hosts
                int i=0;
                // The match ignores case; on a match the existing entry is selected and the loop
                // breaks before reaching the item count.
                for (; i< serverList.getItemCount(); i++) {
                    if (serverList.getItem(i).equalsIgnoreCase (hostname)) {
                        serverList.select (i);
                        break;
                    }
                }
                
                // The index reaches the item count only when no entry matched, so only new entries
                // are appended and selected.
                if (i == serverList.getItemCount()) {
                    // not a duplicate
                    serverList.addItem (hostname);
                    serverList.select (serverList.getItemCount() - 1);
                }
                
            } else if (but == removeButton) {
                // Remove works on the selected entry, which the enabling rules require; the port
                // is cut off before the profile is updated.
                String hostname = serverList.getSelectedItem();
                
                // strip the port
                int colonIndex = hostname.indexOf (':');
                if (colonIndex >= 0) {
                    hostname = hostname.substring (0, colonIndex);
                }
                
                
                // The profile is updated by host name alone, then the entry is removed from the
                // list.
                IRC.profile.removeServer (hostname);
                
                IRC.profile.setValue ("Server", hostname);
                
                serverList.delItem (serverList.getSelectedIndex());
            } else if (but == editButton) {
                serverField.setText (serverList.getSelectedItem());
            } else if (but == closeButton) {
                setVisible(false);
            }
            
        } 
        else if (evt.getSource() instanceof TextField) {
        
            if (serverField.getText().trim().length() > 0) {
                // Enter in a non-blank field acts as Add; the nested call refreshes the button
                // states, and this call refreshes them again below.
                actionPerformed (new ActionEvent (addButton, 
                    ActionEvent.ACTION_PERFORMED, "Add"));
            }
        }
        
        // Runs after every action except a connect, which returns earlier; Connect, Remove and
        // Edit follow the selection, Add follows a non-empty field.
        boolean hasSelection = (serverList.getSelectedIndex() >= 0);
        connectButton.setEnabled (hasSelection);
        removeButton.setEnabled (hasSelection);
        editButton.setEnabled (hasSelection);
        
        addButton.setEnabled (serverField.getText().length() > 0);
        
    }
    
    /** List listener. */
    public void itemStateChanged (ItemEvent e) {
        // Selecting an item enables the selection buttons; deselection does not disable them here,
        // only the refresh in actionPerformed and open() does.
        if (e.getSource() instanceof List &&
            e.getStateChange() == e.SELECTED) {
            
            connectButton.setEnabled (true);
            removeButton.setEnabled (true);
            editButton.setEnabled (true);
        }
    }
    
    /** Text field listener. */
    public void keyPressed  (KeyEvent e) {
    }
    public void keyReleased (KeyEvent e) {
        // Re-checked after each key so Add tracks the field's contents as they are typed.
        addButton.setEnabled (serverField.getText().length() > 0);
    }
    public void keyTyped    (KeyEvent e) {
    }
    
    /**
     * Stores the connection used by later connect actions, syncs the button states to the current
     * list and field, and shows the window.
     */
    public void open(IrcConnection conn)  {
        connection = conn;
        
        boolean hasSelection = (serverList.getSelectedIndex() >= 0);
        connectButton.setEnabled (hasSelection);
        removeButton.setEnabled (hasSelection);
        editButton.setEnabled (hasSelection);
        addButton.setEnabled (serverField.getText().length() > 0);
        
        requestFocus();
        setVisible(true);
    }
}
