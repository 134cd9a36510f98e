/*
 * Builds a window with the rooms from owner.rooms on the left and, on the right, a CardLayout that
 * switches between an icon canvas and a text list. The View menu's two checkbox items choose the
 * card, and itemStateChanged keeps them mutually exclusive. Refresh rebuilds the room list from
 * owner.rooms. Close only hides the window, while closing it from the title bar disposes it. A
 * missing shortcut action file is reported on the console, and the window is built anyway.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.CheckboxMenuItem;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

public class ShortcutFrame extends Frame implements ActionListener,
						    ItemListener, WindowListener {
    Label titleLabel;
    List roomList;
    ShortcutCanvas iconPanel;
    UserList textPanel;

    CheckboxGroup viewGroup;
    Checkbox instantRadio, prepareRadio;

    Button refreshButton, closeButton;
    IrcConnection owner;
    Menu viewMenu;

    Panel cardPanel = new Panel();
    Panel textCardPanel = new Panel();
    Panel iconCardPanel = new Panel();

    public ShortcutFrame(IrcConnection owner) {
	super("Short cut to actions");
	addWindowListener(this);

	this.owner = owner;

	// check the short cut action file
	File shortcutFile = new File(IRC.installPath + "gif/shortcut");
	if (!shortcutFile.exists()) {
	    System.out.println("Short cut action file is not available.");
	}

	setResizable(true);

	MenuBar bar = new MenuBar();
	setMenuBar(bar);
	viewMenu = new Menu("View");
	bar.add(viewMenu);

	Panel panel = new Panel();
	panel.setLayout(new BorderLayout());

	Panel panel2 = new Panel();
	panel2.setLayout(new BorderLayout());

	Panel radioPanel = new Panel();
	radioPanel.setLayout(new FlowLayout());

	setLayout(new BorderLayout());
	// titleLabel is reassigned below, so the field ends up holding the actions title, not this
	// one.
	titleLabel = new Label("Room list ", Label.CENTER);
	titleLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
	panel.add("North", titleLabel);
	roomList = new List(8, false);
	roomList.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	panel.add("Center", roomList);

	titleLabel = new Label("Available CTCP Actions", Label.CENTER);
	titleLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
	panel2.add("North", titleLabel);

	// The group makes the two radios exclusive, with Instant action selected at start.
	viewGroup = new CheckboxGroup();
	instantRadio = new Checkbox ("Instant action", viewGroup, true);
	instantRadio.setFont(new Font ("TimesRoman", Font.PLAIN, 16));
	radioPanel.add (instantRadio);
	prepareRadio = new Checkbox ("Prepare action", viewGroup, false);
	prepareRadio.setFont(new Font ("TimesRoman", Font.PLAIN, 16));
	radioPanel.add (prepareRadio);
	Panel specialAction = new Panel();
	specialAction.setLayout(new BorderLayout());
	specialAction.add("North", radioPanel);
	iconPanel = new ShortcutCanvas(this);
	// The cards are named "Icon" and "Text", and every show call must use these exact names.
	cardPanel.setLayout(new CardLayout());
	iconCardPanel.setLayout(new BorderLayout());
	iconCardPanel.add("Center", iconPanel);
	cardPanel.add("Icon", iconCardPanel);
	iconPanel.setVisible(true);
	textPanel = new UserList(this, false);
	textPanel.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	textCardPanel.setLayout(new BorderLayout());
	textCardPanel.add("Center", textPanel);
	cardPanel.add("Text", textCardPanel);
	((CardLayout) cardPanel.getLayout()).show(cardPanel, "Icon");
	specialAction.add("Center", cardPanel);
	panel2.add("Center", specialAction);

	Panel centerPanel = new Panel();
	centerPanel.setLayout(new BorderLayout());
	centerPanel.add("West", panel);
	centerPanel.add("Center", panel2);

	// set menu
	boolean iconView = true;
	CheckboxMenuItem item;
	// Icon panel is added first and Text list second, and itemStateChanged relies on these
	// positions through getItem(0) and getItem(1).
	viewMenu.add(item = new CheckboxMenuItem ("Icon panel"));
	item.addItemListener (this);
	item.setState (iconView);
	viewMenu.add (item = new CheckboxMenuItem ("Text list"));
	item.addItemListener (this);
	item.setState (!iconView);
	if (iconView) {
	    ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Icon");
	} else {
	    ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Text");
	}

	Panel panelBottom = new Panel();
	panelBottom.setLayout(new FlowLayout());
	refreshButton = new Button("Refresh room list");
	refreshButton.addActionListener(this);
	refreshButton.setFont(IRC.buttonFont);
	panelBottom.add(refreshButton);
	closeButton = new Button("Close");
	closeButton.addActionListener(this);
	closeButton.setFont(IRC.buttonFont);
	panelBottom.add(closeButton);

	add("Center", centerPanel);
	add("South", panelBottom);

	refreshRoomList();

	pack();

	iconPanel.repaint();
    }

    /**
     * Scans the fixed slots 0 to 9 of owner.rooms, so the array needs at least ten entries. Null
     * slots are skipped and rows follow slot order, so rooms in slots 0 and 3 give two rows in
     * that order.
     */
    public void refreshRoomList() {
	if (roomList.getItemCount() > 0) {
	    roomList.removeAll();
	}

	for (int i = 0; i < 10; i++) {
	    if (owner.rooms[i] != null) {
		roomList.addItem(owner.rooms[i].roomName);
	    }
	}
    }

    public void windowClosed(WindowEvent evt) {}
    public void windowIconified(WindowEvent evt) {}
    public void windowDeiconified(WindowEvent evt) {}
    public void windowActivated(WindowEvent evt) {}
    public void windowDeactivated(WindowEvent evt) {}
    public void windowOpened(WindowEvent evt) {}
    public void windowClosing(WindowEvent evt) {
	setVisible(false);
	dispose();
    }

    public void actionPerformed(ActionEvent evt) {
	if (evt.getSource() instanceof Button) {
	    Button target = (Button) evt.getSource();
	    if (target == refreshButton) {
		refreshRoomList();
	    } else if (target == closeButton) {
		// Only hides the frame, unlike windowClosing, which disposes it.
		setVisible(false);
	    }
	}
    }

    /**
     * Each pick sets both items explicitly, so exactly one stays checked even when the user clicks
     * the item that is already checked, which would otherwise untick it. Items are matched by
     * label text, which must equal the labels given in the constructor.
     */
    public void itemStateChanged(ItemEvent e) {
	if (e.getSource() instanceof CheckboxMenuItem) {
	    CheckboxMenuItem target = (CheckboxMenuItem) e.getSource();
	    if (target.getLabel().equals("Icon panel")) {
		((CheckboxMenuItem) viewMenu.getItem(0)).setState(true);
		((CheckboxMenuItem) viewMenu.getItem(1)).setState(false);
		((CardLayout) cardPanel.getLayout()).show(cardPanel, "Icon");
	    } else if (target.getLabel().equals("Text list")) {
		((CheckboxMenuItem) viewMenu.getItem(1)).setState(true);
		((CheckboxMenuItem) viewMenu.getItem(0)).setState(false);
		((CardLayout) cardPanel.getLayout()).show(cardPanel, "Text");
	    }
	}
    }
}
