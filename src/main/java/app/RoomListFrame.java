/*
 * Shows a window where the user asks the owner's connection for a room list, filters it by keyword
 * and joins a room. Get list clears the list, resets owner.listPosition, stores the keyword on the
 * owner and writes a list command to owner.out. Join, Close and a double click share one handler,
 * and insertSorted keeps rows in case-insensitive order.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class RoomListFrame extends Frame implements ActionListener,
						    ItemListener, WindowListener {
    Label prompt;
    List roomList;
    TextField keywordField;
    Button listButton, joinButton, closeButton;
    IrcConnection owner;

    public RoomListFrame(IrcConnection owner) {
	super("Room list");

	addWindowListener(this);

	this.owner = owner;
	setResizable(true);

	Panel panel = new Panel();
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();
	panel.setLayout(layout);
	prompt = new Label("Double click a room to join: ", Label.CENTER);
	prompt.setFont(new Font("Helvetica", Font.BOLD, 14));
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.weightx = 1.0;
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	layout.setConstraints(prompt, constraints);
	panel.add(prompt);

	roomList = new List(8, false);
	roomList.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	// A List action event comes from a double click on a row, so a double click reaches
	// actionPerformed with the List as source and is handled like Join, except that the window is
	// hidden first.
	roomList.addActionListener(this);
	roomList.addItemListener(this);
	constraints.fill = GridBagConstraints.BOTH;
	constraints.weighty = 1.0;
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	layout.setConstraints(roomList, constraints);
	panel.add(roomList);

	Label keywordLabel = new Label("Keyword in room name or topic: ",
				 Label.RIGHT);
	keywordLabel.setFont(new Font("Helvetica", Font.PLAIN, 14));
	constraints.weightx = 0.0;
	constraints.weighty = 0.0;
	// GridBagConstraints.REMAINDER is 0, so this gives -1, the value of RELATIVE, which puts the
	// label next to last in its row and leaves the rest to the field.
	constraints.gridwidth = GridBagConstraints.REMAINDER - 1;
	layout.setConstraints(keywordLabel, constraints);
	panel.add(keywordLabel);
	keywordField = new TextField(10);
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	layout.setConstraints(keywordField, constraints);
	keywordField.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	panel.add(keywordField);

	Panel panelBottom = new Panel();
	listButton = new Button("Get list");
	listButton.addActionListener(this);
	listButton.setFont(IRC.buttonFont);
	panelBottom.add(listButton);
	joinButton = new Button("Join");
	joinButton.addActionListener(this);
	joinButton.setFont(IRC.buttonFont);
	// Stays disabled until itemStateChanged sees a selected row.
	joinButton.setEnabled(false);
	panelBottom.add(joinButton);
	closeButton = new Button("Close");
	closeButton.addActionListener(this);
	closeButton.setFont(IRC.buttonFont);
	panelBottom.add(closeButton);

	setLayout(new BorderLayout());
	add("Center", panel);
	add("South", panelBottom);

	pack();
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
	    if (target == listButton) {
		owner.listPosition = 0;
		roomList.removeAll();
		// The keyword is trimmed and uppercased before it is stored, so an empty or blank field
		// stores an empty string.
		owner.searchKeyword =
		    keywordField.getText().trim().toUpperCase();
		if (owner.out != null) {
		    // The filtered form is sent only when the owner reports limitSupported; otherwise the
		    // plain command asks for the whole list.
		    if (owner.limitSupported) {
			owner.out.println("list <1000,>0");
		    } else {
			// limit not supported, get the full list
			owner.out.println("list ");
		    }
		}
		return;
	    }
	}
	// Every source except Join hides the window. Close does no more; Join and a double click
	// then join the selected item if one exists.
	if (evt.getSource() != joinButton) {
	    setVisible(false);
	} 
	if (evt.getSource() == closeButton) {
	    return;
	}
	// Null when no row is selected, and then nothing is joined.
	String listItem = roomList.getSelectedItem();
	if (listItem == null) {
	    return;
	}
	int countStart = listItem.indexOf("(");
	if (countStart < 0) {
	    return;
	}
	// The room name is the text before the character that precedes the first parenthesis. For
	// "#java (12) chat", countStart is 6 and substring(0, 5) gives "#java". Rows without "(" are
	// skipped.
	String roomName = listItem.substring(0, countStart - 1).trim();
	owner.request("Join", roomName);
    }

    public void itemStateChanged(ItemEvent evt) {
	joinButton.setEnabled(roomList.getSelectedIndex() >= 0);
    }

    /**
     * A binary search on lowercased text narrows i and j until they meet, and a row equal to the
     * item found on the way ends the call with no insert. The item then goes after row k if it is
     * greater, else at k. For rows "a","c" and item "b": k=0, and "b" > "a", so i=1 and k=1, which
     * ends the loop. "b" < "c", so it is added at index 1. For an empty list k is 0 and cmp stays
     * 0, so it is added at 0.
     */
    protected void insertSorted(List l, String item) {
	String lowerItem = item.toLowerCase();
	int i = 0;
	int j = l.getItemCount() - 1;
	int k = (i + j) / 2;
	// binary search for the insert position
	int cmp = 0;
	while (i < j) {
	    cmp = lowerItem.compareTo(l.getItem(k).toLowerCase());
	    if (cmp < 0) {
		j = k - 1;
	    } else if (cmp > 0) {
		i = k + 1;
	    } else {
		return;
	    }
	    k = (i + j) / 2;
	}
	if (l.getItemCount() > 0) {
	    cmp = lowerItem.compareTo(l.getItem(k).toLowerCase());
	}
	if (cmp > 0) {
	    // this item is bigger than previous one
	    l.addItem(item, k + 1);
	    return;
	}
	// OK to insert this one before the previous item
	l.addItem(item, k);
    }
}
