/*
 * Keeps a ten-slot ignore list of nick and host masks for one room window, with an on/off switch
 * copied into client.ignoreEnabled. The slots are filled at construction from client.ignoreList,
 * split on '|' and ','. No method here writes edits back to that string. isIgnored matches an
 * incoming nick and hostname against the current field texts. The two add methods fill the first
 * empty slot, and the flood variant also turns ignoring on and queues a FloodIgnore on the flood
 * control dialog.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class IgnoreDialog extends Dialog implements ActionListener, ItemListener, WindowListener
{
    IrcConnection client;
    Label label;
    TextField[] ignoreFields;
    CheckboxGroup modeGroup;
    Checkbox onCheckbox, offCheckbox;
    Button okButton;
    RoomWindow chatWindow;
    
    public IgnoreDialog(RoomWindow chatWindow, String title) {
	super(chatWindow, title, false);
	addWindowListener(this);
	this.chatWindow = chatWindow;
	client = chatWindow.session;

	Panel top, bottom;

	top = new Panel();
	top.setLayout(new FlowLayout());
	bottom = new Panel();
	bottom.setLayout(new FlowLayout());

	label = new Label("Ignore mode:");
	label.setFont(new Font("TimesRoman", Font.BOLD, 16));
	top.add(label);

	modeGroup = new CheckboxGroup();
	onCheckbox = new Checkbox("On", modeGroup, client.ignoreEnabled);
	onCheckbox.addItemListener(this);
	onCheckbox.setFont(new Font("TimesRoman", Font.PLAIN, 16));
	top.add(onCheckbox);
	offCheckbox = new Checkbox("Off", modeGroup, !client.ignoreEnabled);
	offCheckbox.addItemListener(this);
	offCheckbox.setFont(new Font("TimesRoman", Font.PLAIN, 16));
	top.add(offCheckbox);

	Panel center = new Panel();
	center.setLayout(new GridLayout(11, 1));

	label = new Label("Users should be ignored:", Label.CENTER);
	label.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	center.add(label);
	ignoreFields = new TextField[10];
	// hasMoreTokens first uses whitespace delimiters, but the first nextToken("|,") switches the
	// delimiters to '|' and ',' for good. "bob|*@isp.net" fills slots with "bob" and "*@isp.net".
	// A list of just "|" passes hasMoreTokens and then throws, which is caught, and the slot stays
	// empty.
	StringTokenizer tokenizer = new StringTokenizer(client.ignoreList);
	for (int i = 0; i < 10; i++) {
	    ignoreFields[i] = new TextField();
	    ignoreFields[i].setFont(new Font("TimesRoman", Font.PLAIN, 14));
	    // The fields can be edited only while ignoring is on.
	    ignoreFields[i].setEnabled(client.ignoreEnabled);
	    center.add(ignoreFields[i]);
	    if (tokenizer.hasMoreTokens())
		try {
		    ignoreFields[i].setText(tokenizer.nextToken("|,"));
		} catch (NoSuchElementException e) {
		}
	}

	okButton = new Button("  Ok  ");
	okButton.addActionListener(this);
	okButton.setFont(IRC.buttonFont);
	bottom.add(okButton);

	setLayout(new BorderLayout());
	add("North", top);
	add("Center", center);
	add("South", bottom);
	pack();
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

    public void windowClosing(WindowEvent event) {
	setVisible(false);
    }
    
    /**
     * Any button only hides the dialog. The fields keep their text, and isIgnored reads them
     * directly.
     */
    public void actionPerformed(ActionEvent event) {
	if (!(event.getSource() instanceof Button))
	    return;

	setVisible(false);
    }

    public void itemStateChanged(ItemEvent event) {
	if (!(event.getSource() instanceof Checkbox))
		return;

	client.ignoreEnabled = (event.getSource() == onCheckbox);
	for (int i = 0; i < 10; i++) {
	    ignoreFields[i].setEnabled(client.ignoreEnabled);
	}
    }

    public void setIgnoreMode(boolean isOn) {
	Checkbox checkbox = (isOn) ? onCheckbox : offCheckbox;
	modeGroup.setSelectedCheckbox(checkbox);
	// setSelectedCheckbox fires no item event. The listener is called by hand so client.ignoreEnabled
	// and the field states follow the new selection.
	itemStateChanged(new ItemEvent(checkbox, 0, checkbox, 0));
    }
    
    // Each entry is nick[!user][@host]; the last part after the nick is matched
    // against the hostname, with anything up to a '*' dropped.
    public boolean isIgnored(String nick, String hostname) 
    {	
	// Tests the checkbox, not client.ignoreEnabled.
	if (modeGroup.getSelectedCheckbox() == offCheckbox)
	    return false;

	// It's currently turned on.

	String hostPart = "";
	StringTokenizer tokenizer;
	
	for (int i = 0; i < 10; i++) {
	    // An entry with nothing before its '!' or '@' is read as "*", any nick.
	    String entry = ignoreFields[i].getText().trim();
	    // "@host" becomes "*@host" so that the nick token exists.
	    tokenizer = new StringTokenizer(entry.startsWith("!") || entry.startsWith("@") ? "*" + entry : entry);
	    if (tokenizer.hasMoreTokens()) {
		hostPart = "";
		// Later nextToken() calls keep the '!' and '@' delimiters, so "nick!user@host" yields user
		// and then host, and hostPart ends as the last part.
		String entryNick = tokenizer.nextToken("!@");
		if (entryNick.equals("*"))
		    entryNick = "";
		if (tokenizer.hasMoreTokens())
		    hostPart = tokenizer.nextToken();
		if (tokenizer.hasMoreTokens())
		    hostPart = tokenizer.nextToken();
		
		int index;
		// Only the text after the first '*' is kept. For example, "*@*.isp.net" gives any nick and
		// ".isp.net", which matches any hostname that contains it.
		if ((index = hostPart.indexOf("*")) >= 0)
		    hostPart = hostPart.substring(index + 1).trim();

		// An entry with no host part, such as "bob", has hostPart "", which every hostname
		// contains. So nick bob, compared case-insensitively, matches from any host.
		if (((entryNick.length() == 0) || entryNick.equalsIgnoreCase(nick)) && (hostname.indexOf(hostPart) >= 0))
		    return true;
	    }
	}
		    
	return false; // This user is not in the ignore list.
    }

    // Add a (flooding) nick to the first free slot of the ignore list and turn ignoring on.
    public int addFloodIgnore(String nick) {
	// Returns the slot filled, or -1 when all ten are full, in which case nothing is queued or
	// announced.
	TextComponent textComponent = null;
	for (int i = 0; i < 10; i++) {
	    textComponent = ignoreFields[i];
	    if (textComponent.getText().trim().length() == 0) {
		textComponent.setText(nick);
		modeGroup.setSelectedCheckbox(onCheckbox);
		itemStateChanged(new ItemEvent(onCheckbox, 0, onCheckbox, 0));
		chatWindow.transcript.appendColored(new StringBuffer("[client] Flooding: ").append(nick).append(" will be ignored temporarily.\n").toString(), IRC.alertColor);
		// The pending flood list is created the first time it is needed.
		if (client.floodControlDialog.pendingFloods == null)
		    client.floodControlDialog.pendingFloods = new Vector<FloodIgnore>(1, 1);
		client.floodControlDialog.pendingFloods.addElement(new FloodIgnore(chatWindow, nick));
		return i;
	    }
	}
	
	return -1;
    }
    
    /**
     * Stores "nick@host", or the bare nick if hostname is empty. Unlike addFloodIgnore, it leaves
     * the on/off mode unchanged.
     */
    public int addIgnoreMask(String nick, String hostname) {
	TextComponent textComponent = null;
	for (int i = 0; i < 10; i++) {
	    textComponent = ignoreFields[i];
	    if (textComponent.getText().trim().length() == 0) {
		if (hostname.length() > 0)
		    textComponent.setText(new StringBuffer(String.valueOf(nick)).append("@").append(hostname).toString());
		else
		    textComponent.setText(nick);
		return i;
	    }
	}

	return -1;
    }
}
