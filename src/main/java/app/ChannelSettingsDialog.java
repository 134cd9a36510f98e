/*
 * Builds a modal AWT dialog that edits a chat room's modes, topic, key, user limit and ban list,
 * and turns the edits into raw IRC lines written to session.out. The constructor only lays out
 * empty widgets, and refresh copies the room's current flags and strings from the RoomWindow into
 * them, so refresh has to run before the dialog is shown. setChannel points the same dialog at
 * another room without rebuilding it. On Apply, actionPerformed reads every widget, sends one MODE
 * line and, if the topic changed, a TOPIC line, then hides the dialog. Unban sends one "-b" line
 * per selected entry; Cancel and the window close button only hide the dialog, and Cancel first
 * restores the room's values.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Modal dialog for a room host: shows the room's topic, modes and banned users, and sends the
 * changes as raw IRC lines through session.out.
 */
public class ChannelSettingsDialog extends Dialog
													 implements ActionListener, WindowListener { 	 
	/**
	 * channel and session are always replaced together by setChannel, and every line the dialog
	 * sends names channel.roomName and goes through session.out.
	 */
	RoomWindow channel; //the chat object
	IrcConnection session;
	Checkbox inviteOnly;			  // is the room invite_only
	Checkbox privateCheck;      // is the room private
	Checkbox secretCheck;       // is the room secret
	Checkbox moderatedCheck;    // whether the room is moderated
  Checkbox noExternalCheck;   // is external message allowed
	Checkbox hostTopicOnlyCheck;// host topic protection
	Checkbox keyCheck;					// is the room has a key
	Checkbox limitCheck;				// is there a limit
	TextField topicField;				// topic string of the room
	TextField keyField;					// key string of the room
	TextField limitField;				// number limit allowed in the room
	List bannedList;						// banned user list
	Label titleLabel;            // label for settings
	Label statusLabel;           // label for settings
	Button applyButton;          // apply new settings
	Button unbanButton;          // unban 
	Button cancelButton;         // cancel all

  /**
   * The room window owns the dialog and the third super argument makes it modal, so while it is
   * shown it blocks input to that window; the widgets stay empty until refresh is called.
   */
  public ChannelSettingsDialog(RoomWindow chat) {
  	super(chat, "Host control for room: " + chat.roomName, true);
  	this.addWindowListener(this);
  	channel = chat;
  	session = chat.session;
  	this.setResizable(false);
    	
  	//Panel1 for all, with member panel2 and panel3
  	Panel panel1=new Panel(), panel2=new Panel(), panel3=new Panel();
   	panel1.setLayout(new BorderLayout());
    	
  	//panel5 for checkboxes
  	Panel panel5=new Panel(), panel6=new Panel();
  	// The grid takes twelve components, filled row by row: the "Room"/"Status" headers, the six
  	// flag checkboxes in pairs, then the key checkbox beside its field and the limit checkbox
  	// beside its field.
  	panel5.setLayout(new GridLayout(7,2));
  	panel3.setLayout(new BorderLayout());
    	
  	//Title:
  	titleLabel = new Label("You can change the following settings", Label.CENTER);
  	titleLabel.setFont(new Font("Helvetica", Font.BOLD, 14));
  	panel1.add("North", titleLabel);
  
  	//A panel for the topic:
  	Panel topicPanel = new Panel();
  	topicPanel.setLayout(new BorderLayout());
  	statusLabel = new Label("Topic: ", Label.CENTER);
  	statusLabel.setFont(new Font("Helvetica", Font.BOLD, 14));
  	topicPanel.add("West", statusLabel);
  	topicField = new TextField();
  	topicField.setFont(new Font("Helvetica", Font.PLAIN, 14));
    topicPanel.add("Center", topicField);  	
  	
  	// arrange the layout
  	panel1.add("Center", topicPanel);
  	panel1.add("South", panel2);  	
  	// titleLabel and statusLabel are reused: the labels created above stay in their panels while
  	// the fields move on, and after construction titleLabel points at the banned-list heading and
  	// statusLabel at the "Status" header.
  	this.titleLabel = new Label("Room ", Label.RIGHT);
  	this.titleLabel.setFont(new Font("Helvetica", Font.BOLD, 14));
  	panel5.add(this.titleLabel);
  	this.statusLabel = new Label("Status", Label.LEFT);
  	this.statusLabel.setFont(new Font("Helvetica", Font.BOLD, 14));
  	panel5.add(this.statusLabel);
		this.inviteOnly = new Checkbox("Invite only");
		this.inviteOnly.setFont(new Font("Helvetica", Font.PLAIN, 14));
		panel5.add(this.inviteOnly);
		this.moderatedCheck = new Checkbox("Moderated");
		this.moderatedCheck.setFont(new Font("Helvetica", Font.PLAIN, 14));
		panel5.add(this.moderatedCheck);
		this.secretCheck = new Checkbox("Secret");
		this.secretCheck.setFont(new Font("Helvetica", Font.PLAIN, 14));
		panel5.add(this.secretCheck);
		this.noExternalCheck = new Checkbox("No external messages");
		this.noExternalCheck.setFont(new Font("Helvetica", Font.PLAIN, 14));
		panel5.add(this.noExternalCheck);
		this.privateCheck = new Checkbox("Private");
		this.privateCheck.setFont(new Font("Helvetica", Font.PLAIN, 14));
		panel5.add(this.privateCheck);
		this.hostTopicOnlyCheck = new Checkbox("Host set topic only");
		this.hostTopicOnlyCheck.setFont(new Font("Helvetica", Font.PLAIN, 14));
		panel5.add(this.hostTopicOnlyCheck);
		this.keyCheck = new Checkbox("Key to join the room:");
		this.keyCheck.setFont(new Font("Helvetica", Font.PLAIN, 14));
		panel5.add(this.keyCheck);
		this.keyField = new TextField();
		this.keyField.setFont(new Font("Helvetica", Font.PLAIN, 14));
		panel5.add(this.keyField);
		this.limitCheck = new Checkbox("Max number users:");
		this.limitCheck.setFont(new Font("Helvetica", Font.PLAIN, 14));
		panel5.add(this.limitCheck);
    this.limitField = new TextField(4);
    this.limitField.setFont(new Font("Helvetica", Font.PLAIN, 14));
    panel5.add(this.limitField);
    	
  	//A panel for the banned list:
  	panel2.add("West", panel5);
  	panel2.add("East", panel3);

    // Six visible rows with multiple selection on, so one Unban press can lift several bans.
    this.bannedList = new List(6, true);
    this.bannedList.setFont(new Font("Helvetica", Font.PLAIN, 14));
    panel3.add("Center", this.bannedList);  	
  	panel6.setLayout(new BorderLayout());
  	Panel panel7 = new Panel();
  	panel7.setLayout(new FlowLayout());
  	this.applyButton = new Button("Apply settings");
    this.applyButton.addActionListener(this);
    this.applyButton.setFont(IRC.buttonFont);
    panel7.add(this.applyButton);
  	this.unbanButton = new Button("Unban");
    this.unbanButton.addActionListener(this);
    this.unbanButton.setFont(IRC.buttonFont);
    panel7.add(this.unbanButton);
  	this.cancelButton = new Button("Cancel");
    this.cancelButton.addActionListener(this);
    this.cancelButton.setFont(IRC.buttonFont);
    panel7.add(this.cancelButton);
    	
  	this.titleLabel = new Label("Banned user list", Label.CENTER);
  	this.titleLabel.setFont(new Font("Helvetica", Font.BOLD, 16));
  	panel3.add("North", titleLabel);
  	panel3.add("North", this.titleLabel);
  	panel3.add("Center", this.bannedList);
  	panel3.add("South", panel7);
  	panel2.add("West", panel5);
  	panel2.add("Center", panel3);  	
  	this.setLayout(new BorderLayout());
  	this.add("Center", panel1);
    pack();    	
  }

  /**
   * Only retargets the dialog; the widgets still show the previous room until refresh runs, and
   * the ban list is filled by neither method.
   */
  public void setChannel(RoomWindow chat) {
  	this.channel = chat;
  	this.session = chat.session;
    this.setTitle("Host control for room: " + chat.roomName);
  }
  
  public void refresh() {
  	this.topicField.setText(this.channel.topic);
  	this.inviteOnly.setState(this.channel.inviteOnly);
  	this.privateCheck.setState(this.channel.privateRoom);
  	this.secretCheck.setState(this.channel.secret);
  	this.noExternalCheck.setState(this.channel.noExternalMessages);
  	this.moderatedCheck.setState(this.channel.moderated);
  	this.hostTopicOnlyCheck.setState(this.channel.topicProtected);
    this.keyCheck.setState(this.channel.keyed);
    this.keyField.setText(this.channel.key);
    // When the room already has a non-empty key the field is read-only, so Apply sends the current
    // key back; otherwise the host may type a new one.
    if (this.channel.keyed && this.channel.key.length()>0)
    	this.keyField.setEditable(false);
    else
    	this.keyField.setEditable(true);
    this.limitCheck.setState(this.channel.limited);
    this.limitField.setText(this.channel.limit);
  }
  
  /**
   * Apply restates all eight flags in one line, each letter going to exactly one side; with
   * invite-only and limit "10" checked and key unchecked with field "abc", plus becomes "+il",
   * minus "-psmntk", params " 10 abc", giving "mode #room +il-psmntk 10 abc".
   */
  public synchronized void actionPerformed(ActionEvent ev) {
  	StringBuffer plusModes = new StringBuffer("+");
  	StringBuffer minusModes = new StringBuffer("-");
  	String modeParams = "";
  	if (ev.getSource() instanceof Button) {
	  	Button button = (Button) ev.getSource();
  		if (button == this.applyButton) { // apply settings
		  	if (this.inviteOnly.getState())
		  		plusModes.append('i');
		  	else
		  		minusModes.append('i');
		  	if (this.privateCheck.getState())
		  		plusModes.append('p');
		  	else
		  		minusModes.append('p');
		  	if (this.secretCheck.getState())
		  		plusModes.append('s');
		  	else
		  		minusModes.append('s');
		  	if (this.moderatedCheck.getState())
		  		plusModes.append('m');
		  	else
		  		minusModes.append('m');
		  	if (this.noExternalCheck.getState())
		  		plusModes.append('n');
		  	else
		  		minusModes.append('n');
		  	if (this.hostTopicOnlyCheck.getState())
		  		plusModes.append('t');
		  	else
		  		minusModes.append('t');
		  	if (this.limitCheck.getState()) {
		  		plusModes.append('l');
		  		// trim drops spaces typed at either end of the field before it is sent as a
		  		// parameter.
		  		modeParams += (" " + this.limitField.getText().trim());
		  	}
		  	else
		  		minusModes.append('l');
		  	if (this.keyCheck.getState()) {
		  		plusModes.append('k');
		  		modeParams += (" " + this.keyField.getText().trim());
		  	}
		  	else {
		  		minusModes.append('k');
		  		modeParams += (" " + this.keyField.getText().trim());
		  	}		  	
		  	// If no box is checked the plus part stays a bare "+", so the joined string is
		  	// "+-ipsmntlk" followed by the key parameter.
		  	plusModes.append(minusModes.toString());
		  	plusModes.append(modeParams);
		  	this.session.out.println("mode " + this.channel.roomName + " " + plusModes.toString());
		  	// The comparison is exact, so a whitespace-only edit still sends a TOPIC line; the ':'
		  	// marks the topic as the trailing parameter so it may contain spaces.
		  	if (!this.channel.topic.equals(this.topicField.getText())) 
		  		this.session.out.println("topic " + this.channel.roomName + " :" + this.topicField.getText());
		  	// Hiding rather than disposing keeps the dialog for reuse; the edited values stay in
		  	// the widgets until refresh.
		  	this.setVisible(false);
  		}
  		else if (button == this.unbanButton) { // unban the selected users
  			// Sends one "-b" line per selected entry. The list itself is not changed here: the
  			// room's MODE -b line takes the entry out.
  			int[] selection = this.bannedList.getSelectedIndexes();
  			int i;
  			for (i=0; i<selection.length; i++) {
	  			this.session.out.println("mode " + this.channel.roomName + " -b "
  				                      + this.bannedList.getItem(selection[i]));
  			}
  		}
  		else if (button == this.cancelButton) {
  			// Refreshing before hiding discards the unsent edits, so the next showing starts from
  			// the room's values.
  			this.refresh();
  			this.setVisible(false);
  		}
  	}
  }

	public void windowActivated(WindowEvent event) {}
	public void windowDeactivated(WindowEvent event) {}
	public void windowOpened(WindowEvent event) {}
	public void windowClosed(WindowEvent event) {}
	public void windowIconified(WindowEvent event) {}
	public void windowDeiconified(WindowEvent event) {}
	/**
	 * Hides like Cancel but without refresh, so edits stay in the widgets.
	 */
	public void windowClosing(WindowEvent event) {
		this.setVisible(false);
	}

}
