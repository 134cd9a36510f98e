/*
 * Lists users who can be invited to the room of its RoomWindow. Double-clicking an entry sends an
 * IRC invite for that user to the room. Get Info asks the room window for a whois on the selected
 * user and leaves the frame open. Inviting and Cancel both clear client.inviteFrame and dispose
 * the frame.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

public class InviteFrame extends Frame
    implements ActionListener, WindowListener
{
    List userList;
    Button infoButton, cancelButton;
    Label hintLabel;
    RoomWindow chatWindow;
    IrcConnection client;
    
    public InviteFrame(RoomWindow chatWindow, int width, int height) {
	super("Visible users can be invited");
	addWindowListener(this);
	this.chatWindow = chatWindow;
	this.client = chatWindow.session;

	Panel p;

	setResizable(true);
	setSize(width, height);
	setLayout(new BorderLayout());

	hintLabel = new Label("Double click to invite: ", Label.CENTER);
	hintLabel.setFont(new Font("Courier", Font.BOLD, 18));
	add("North", hintLabel);
	
	// Create a single-selection list of users.
	userList = new List(8, false);
	userList.addActionListener(this);
	userList.setFont(new Font("Courier", Font.PLAIN, 18));
	userList.setVisible(true);
	add("Center", userList);

	p = new Panel();
	p.setLayout(new FlowLayout());

	infoButton = new Button("Get Info");
	infoButton.addActionListener(this);
	infoButton.setFont(IRC.buttonFont);
	p.add(infoButton);

	cancelButton = new Button("Cancel");
	cancelButton.addActionListener(this);
	cancelButton.setFont(IRC.buttonFont);
	p.add(cancelButton);

	add("South", p);

	pack();
    }

    public void actionPerformed(ActionEvent event) {
	// The selection is read before the source is checked, and only Get Info uses it.
	int indexes[] = userList.getSelectedIndexes();

	if (!(event.getSource() instanceof Button) && event.getSource() != userList)
	    return;

	Object source = event.getSource();

	if (source == infoButton) {
	    if (indexes.length == 0) {
		chatWindow.transcript.appendText("Select one people first.\n");
		return;
	    }
	    // The whois target is the first whitespace-separated word of the selected item.
	    StringTokenizer tokenizer = new StringTokenizer(userList.getItem(indexes[0]));
	    if (tokenizer.hasMoreTokens()) {
		String user = tokenizer.nextToken();
		chatWindow.showWhois(user);
	    }
	    return;
	} else if (source == cancelButton) {
	    // Do nothing.
	} else {
	    // A List fires an action event on a double-click or Enter, which is how an invite is
	    // triggered.
	    String item = userList.getSelectedItem();
	    String username = null;
	    if (item != null) {
		// The nick is the text up to the character before '('. For example, "bob (away)" has '('
		// at 4, so this takes "bob" from positions 0 to 2, then trims it.
		username = item.substring(0, item.indexOf("(") - 1).trim();
		// Sends a raw line such as "invite bob #room" on the connection's output stream.
		client.out.println(new StringBuffer("invite ").append(username).append(" ").append(chatWindow.roomName).toString());
	    }
	}
	
	// Close the invite frame.
	client.inviteFrame = null;
	dispose();
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    /**
     * Closing the window disposes it without clearing client.inviteFrame.
     */
    public void windowClosing(WindowEvent event) {
	setVisible(false);
	dispose();
    }
}
