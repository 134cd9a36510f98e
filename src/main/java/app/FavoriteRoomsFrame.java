/*
 * Keeps a list of favorite rooms as ToolbarSpec entries in iconPanel.items and shows them either
 * as icons on a FavorCanvas or as names in a text list, two cards of one CardLayout that the View
 * menu switches between. The icon panel's vector is the only store: the text list is rebuilt from
 * it, so both views share the same indices. Buttons add a room with the default icon, remove it,
 * choose its icon image, write the list to a "myrooms" file in the user's home folder, or join it.
 * Joining hides the frame and acts according to mode.
 */
package app;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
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
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
    This frame implements the list of favorite room, that can be selected as an icon or as a text line.
 */

public class FavoriteRoomsFrame
        extends Frame
        implements ActionListener, ItemListener, KeyListener, WindowListener {

    // The frame modes.
    static final int MODE_JOIN = 0;
    /**
     * Besides MODE_JOIN, these select what joinRoom does: open a new private chat, or hand the
     * room to changeRoomWindow.
     */
    static final int MODE_PRIVATE = 1;
    static final int MODE_SEND = 2;

    // We use a icon panel: pane that displays a collection of icon. Each icon has attached a room name
    FavorCanvas iconPanel;
    // ...also use textl list
    AudienceList textList;
    // Room name text field.
    TextField roomName;
    // The add, remove and join buttons.
    Button addButton, removeButton, joinButton, selectIconButton;
    Button saveButton;
    // IrcConnection with main session.
    IrcConnection session;
    // Frame mode: join, new private or hand the room to the listener.
    int mode = MODE_JOIN;

    /**
     * Used only in MODE_SEND; when it is null, joinRoom just hides the frame.
     */
    RoomWindow changeRoomWindow;

    Menu viewMenu;
    /**
     * Holds the cards "Icon" and "Text"; the strings passed to show must match these names.
     */
    Panel cardPanel = new Panel();
    Panel iconCard;
    Panel textCard = new Panel();

    public FavoriteRoomsFrame(IrcConnection session) {
        super("My favorite rooms");
        // The frame listens to its own window events so that closing only hides it.
        addWindowListener(this);

        this.session = session;

        setResizable(true);
        MenuBar mbar = new MenuBar();
        setMenuBar(mbar);
        viewMenu = new Menu("View");
        mbar.add(viewMenu);

        Container centerPane = new Panel();
        centerPane.setLayout(new BorderLayout());

        Container roomPane = new Panel();
        roomPane.setLayout(new BorderLayout());

        setLayout(new BorderLayout());
        iconPanel = new FavorCanvas(this);

        cardPanel.setLayout(new CardLayout());
        iconCard = new Panel();
        iconCard.setLayout(new BorderLayout());
        iconCard.add("Center", iconPanel);
        cardPanel.add("Icon", iconCard);
        iconPanel.setVisible(true);

        textList = new AudienceList(this, false);
        textList.setFont(new Font("TimesRoman", Font.PLAIN, 14));
        textCard.setLayout(new BorderLayout());
        textCard.add("Center", textList);
        cardPanel.add("Text", textCard);
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Icon");
        centerPane.add("Center", cardPanel);

        // Add the room tile and a text field there.
        roomName = new TextField();
        // Typing a room name drives the Add and Join buttons through keyReleased.
        roomName.addKeyListener(this);

        Label l = new Label("Room name: ");
        roomPane.setLayout(new BorderLayout());
        roomPane.add("West", l);
        roomPane.add("Center", roomName);
        centerPane.add("South", roomPane);

        // The icon view is the starting view. The two check items must stay in this order, because
        // itemStateChanged and actionPerformed read item 0 as "Icon panel" and item 1 as "Text
        // list".
        boolean iconView = true;
        MenuItem mi = null;
        viewMenu.add(mi = new CheckboxMenuItem("Icon panel"));
        ((CheckboxMenuItem) mi).addItemListener(this);
        ((CheckboxMenuItem) mi).setState(iconView);
        viewMenu.add(mi = new CheckboxMenuItem("Text list"));
        ((CheckboxMenuItem) mi).addItemListener(this);
        ((CheckboxMenuItem) mi).setState(!iconView);

        if (iconView) {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Icon");
        } else {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Text");
        }

        // Add the buttons panel.
        Container buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(joinButton = new Button("Join"));
        joinButton.addActionListener(this);
        joinButton.setFont(IRC.buttonFont);
        // Join and Add wait until a room name is typed; Remove and Select icon also start
        // disabled.
        joinButton.setEnabled(false); // Disabled at the beginning.
        buttonPanel.add(addButton = new Button("Add"));
        addButton.addActionListener(this);
        addButton.setFont(IRC.buttonFont);
        addButton.setEnabled(false);
        buttonPanel.add(removeButton = new Button("Remove"));
        removeButton.addActionListener(this);
        removeButton.setFont(IRC.buttonFont);
        removeButton.setEnabled(false);

        buttonPanel.add(selectIconButton = new Button("Select icon"));
        selectIconButton.addActionListener(this);
        selectIconButton.setFont(IRC.buttonFont);
        selectIconButton.setEnabled(false);
        buttonPanel.add(saveButton = new Button("Save"));
        saveButton.addActionListener(this);
        saveButton.setFont(IRC.buttonFont);

        add("Center", centerPane);
        add("South", buttonPanel);
        pack();
        iconPanel.repaint();
    }

    /**
     Setter.
     */
    public void setSession(IrcConnection session) {
        this.session = session;
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Only hides the frame, so its list and selection remain when it is shown again.
     */
    public void windowClosing(WindowEvent e) {
        setVisible(false);
    }

    /**
     * Each CheckboxMenuItem toggles on its own, so both states are set explicitly to keep exactly
     * one checked. Clicking the item that is already checked first clears it, and setState(true)
     * checks it again.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() instanceof CheckboxMenuItem) {
            CheckboxMenuItem cbm = (CheckboxMenuItem) e.getSource();
            if (cbm.getLabel().equals("Icon panel")) {
                ((CheckboxMenuItem) viewMenu.getItem(0)).setState(true);
                ((CheckboxMenuItem) viewMenu.getItem(1)).setState(false);
                ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Icon");
                iconPanel.repaint();

            } else {
                if (cbm.getLabel().equals("Text list")) {
                    ((CheckboxMenuItem) viewMenu.getItem(1)).setState(true);
                    ((CheckboxMenuItem) viewMenu.getItem(0)).setState(false);
                    ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Text");
                    // The text list must be rebuilt because an add or remove made in icon view
                    // only repaints the canvas.
                    refreshTextList();

                }
            }
        }
    }

    // When the text field name changes, change the button status.
    public void keyPressed(KeyEvent ev) {
    }

    /**
     * Add follows whether the field has text; Join is only switched on here and never off.
     */
    public void keyReleased(KeyEvent ev) {
        addButton.setEnabled(roomName.getText().length() > 0);
        if (roomName.getText().length() > 0) {
            joinButton.setEnabled(true);
        }
    }

    public void keyTyped(KeyEvent ev) {
    }

    /**
     Pressing a button.
     */
    public void actionPerformed(ActionEvent ev) {
        // The selected room comes from whichever view is active, and -1 means nothing is selected.
        // Text list indices match items because refreshTextList adds entries in items order.
        int selectedToolbarIndex = -1;
        boolean iconView = true;
        String selectedRoom = null;
        // The assignment records which view is active for the repaint-or-refresh choice further
        // down.
        if (iconView = ((CheckboxMenuItem) viewMenu.getItem(0)).getState()) {
            if ((selectedToolbarIndex = iconPanel.selectedIndex) >= 0) {
                selectedRoom = ((ToolbarSpec) iconPanel.items.elementAt(selectedToolbarIndex)).tooltip;
            }
        } else {
            if ((selectedToolbarIndex = textList.getSelectedIndex()) >= 0) {
                selectedRoom = textList.getItem(selectedToolbarIndex);
            }
        }

        if (ev.getSource() instanceof Button) {
            Button source = (Button) ev.getSource();
            if (source.getParent().getParent() instanceof MessageDialog) {
                // The warning's Ok only closes the warning.
                ((MessageDialog) source.getParent().getParent()).dispose();
                return;
            }
            if (source == addButton) {
                String name = roomName.getText().trim();
                // New entries get the default icon.
                ToolbarSpec tbs = new ToolbarSpec("irc.gif" + '|' + name + '|' + name);
                tbs.image = loadRoomImage(tbs.name);
                iconPanel.items.addElement(tbs);
                if (iconView) {
                    iconPanel.repaint();
                } else {
                    refreshTextList();
                }
                roomName.setText("");
                return;
            }

            // The frame is hidden first, even when the file cannot be opened. Each save overwrites
            // the file with one line per entry, in list order.
            if (source == saveButton) {
                setVisible(false);
                String sep = System.getProperty("file.separator");
                String favFile = System.getProperty("user.home") + sep + "myrooms";
                PrintWriter prt = null;
                try {
                    prt = new PrintWriter(new FileOutputStream(favFile));
                } catch (Exception ie) {
                    System.out.println("Can't open myrooms file");
                    return;
                }
                for (int k = 0; k < iconPanel.items.size(); k++) {
                    ToolbarSpec tbs = ((ToolbarSpec) iconPanel.items.elementAt(k));
                    prt.println(tbs.name + "|" + tbs.tooltip + "|" + tbs.command);
                }
                prt.close();
                return;
            }
            // A typed name takes precedence over the selection. An empty name falls through to the
            // selected room below.
            if (source == joinButton) {
                String name = roomName.getText().trim();
                if (name.length() > 0) {
                    setVisible(false);
                    joinRoom(name);
                    return;
                }
            }

            // Join without a typed name, Remove and Select icon all need a selection, so each of
            // them ends here when nothing is selected.
            if (selectedToolbarIndex < 0) {
                MessageDialog md = new MessageDialog(this, "Warning message",
                                                     false, "No room is selected", false, "Ok");
                md.setExtraInfo("no_room_selected");
                md.pack();
                md.setVisible(true);
                return;
            }

            if (source == joinButton) {
                joinRoom(selectedRoom);

            } else if (source == removeButton) {
                // Entries after the removed one shift down, so the canvas selection is cleared
                // rather than left pointing at a different room.
                iconPanel.items.removeElementAt(selectedToolbarIndex);
                iconPanel.selectedIndex = -1;
                selectedToolbarIndex = -1;

                if (iconView) {
                    iconPanel.repaint();
                } else {
                    refreshTextList();
                }

            } else
                // Select icon.
            {
                if (source == selectIconButton) {
                    FileDialog imageFd = new FileDialog(this, "Select image for room '" + selectedRoom + "'", FileDialog.LOAD);
                    // FileDialog is modal, so this call returns only after the user picks a file
                    // or cancels.
                    imageFd.setVisible(true);
                    String iFile = null, dir = null;
                    try {
                        dir = imageFd.getDirectory();
                        if ((iFile = imageFd.getFile()) == null) {
                            return; // Canceled.
                        }
                        // Strips a trailing ".*.*" of four characters; for example, "pic.gif.*.*"
                        // becomes "pic.gif".
                        if (iFile.endsWith(".*.*")) {
                            iFile = iFile.substring(0, iFile.length() - 4);
                        }
                    } catch (Exception jj) {
                    }
                    ToolbarSpec tbs = ((ToolbarSpec) iconPanel.items.elementAt(selectedToolbarIndex));
                    // The entry's name field holds the image path; Save writes it as the first
                    // field of the line.
                    tbs.name = dir + iFile;
                    tbs.image = loadRoomImage(tbs.name);

                }
            }

        } else if (ev.getSource() instanceof List) {
            // A List sends an action event on a double-click, which joins the room selected in the
            // text view.
            joinRoom(selectedRoom);
        }
        // EO if button or list
    }

    // Redraw the text list: deletes all existing entries.
    private void refreshTextList() {
        // All existing entries are cleared first, so calling this again never duplicates rooms.
        if (textList.getItemCount() > 0) {
            textList.removeAll();
        }
        for (int k = 0; k < iconPanel.items.size(); k++) {
            textList.addItem(((ToolbarSpec) iconPanel.items.elementAt(k)).tooltip);
        }
    }

    /**
     * Waits up to 3000 ms for the image to load. The image is returned even if loading timed out
     * or failed, and the wait is stopped early on interruption.
     */
    private Image loadRoomImage(String src) {
        MediaTracker mt = new MediaTracker(this);
        Image img = null;
        try {
            img = getToolkit().getImage(src);
        } catch (Exception x) {
            System.out.println("IRCFavor.java Exception: " + x);
        }
        mt.addImage(img, 0);
        try {
            mt.waitForAll(3000);
        } catch (Exception ex) {
        }
        return img;
    }

    /**
     Acts on the given room according to the frame mode.
     */
    public void joinRoom(String room) {
        // Every path through here hides the frame first; mode then decides what happens to the
        // room name.
        setVisible(false);
        switch (mode) {
            case MODE_JOIN:
                session.request("Join", room);
                break;
            case MODE_PRIVATE:
                session.request("New private", room);
                break;
            case MODE_SEND:
                if (changeRoomWindow != null) {
                    changeRoomWindow.partRoom(room);
                }
                break;
        }

    }
}
