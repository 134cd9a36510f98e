/*
 * Shows details about one IRC user in a modeless window: read-only fields for name, host, server,
 * email and idle time, plus a list of the user's rooms. The OK button hides the window and clears
 * the shown values except the nickname, so the same window can be reused for the next lookup.
 * Activating a room entry asks the connection to join that room.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

// A modeless window for displaying user information.

public class UserInfoWindow extends Frame implements ActionListener, WindowListener
{
	protected IrcConnection client;
	protected String nick;
	public boolean active = true;
	Label nicknameLabel;
	TextField nicknameField;
	Label realNameLabel;
	TextField realNameField;
	Label fromHostLabel;
	TextField fromHostField;
	Label serverLabel;
	TextField serverField;
	Label emailLabel;
	TextField emailField;
	Label idleLabel;
	Label idleValueLabel;
	Label roomsLabel;
	List roomList;
	Button okButton;

	public UserInfoWindow(IrcConnection cl, String user, String title)
	{
		super(title);
		addWindowListener(this);

		client = cl;
		nick = user;

		Font smallFont = new Font("TimesRoman", Font.PLAIN, 14);

		Panel leftPanel = new Panel();
		Panel rightPanel = new Panel();
		// The two grids have six rows each, so each label sits next to its field.
		leftPanel.setLayout(new GridLayout(6, 1));
		rightPanel.setLayout(new GridLayout(6, 1));

		nicknameLabel = new Label(" Nickname:");
		nicknameLabel.setFont(smallFont);
		leftPanel.add(nicknameLabel);
		nicknameField = new TextField();
		nicknameField.setFont(smallFont);
		nicknameField.setEditable(false);
		rightPanel.add(nicknameField);

		realNameLabel = new Label(" Real name:");
		realNameLabel.setFont(smallFont);
		leftPanel.add(realNameLabel);
		realNameField = new TextField();
		realNameField.setFont(smallFont);
		realNameField.setEditable(false);
		rightPanel.add(realNameField);
 
		fromHostLabel = new Label(" From host:");
		fromHostLabel.setFont(smallFont);
		leftPanel.add(fromHostLabel);
		fromHostField = new TextField();
		fromHostField.setFont(smallFont);
		fromHostField.setEditable(false);
		rightPanel.add(fromHostField);

		serverLabel = new Label(" IRC server:");
		serverLabel.setFont(smallFont);
		leftPanel.add(serverLabel);
		serverField = new TextField();
		serverField.setFont(smallFont);
		serverField.setEditable(false);
		rightPanel.add(serverField);

		emailLabel = new Label(" Email:");
		emailLabel.setFont(smallFont);
		leftPanel.add(emailLabel);
		emailField = new TextField();
		emailField.setFont(smallFont);
		emailField.setEditable(false);
		rightPanel.add(emailField);

		idleLabel = new Label(" Idle time: ");
		idleLabel.setFont(smallFont);
		leftPanel.add(idleLabel);
		idleValueLabel = new Label("");
		idleValueLabel.setFont(smallFont);
		rightPanel.add(idleValueLabel);

		roomsLabel = new Label(" In rooms:   ");
		roomsLabel.setFont(smallFont);
		// The label is added here and then again to listPanel. AWT removes a component from its
		// old parent when it is added to a new one, so the label ends up next to the room list and
		// the left grid keeps six labels.
		leftPanel.add(roomsLabel);
		// The list shows four visible rows with single selection. Its action event fires when an
		// entry is double-clicked.
		roomList = new List(4, false);
		roomList.addActionListener(this);
		roomList.setFont(smallFont);

		okButton = new Button("  Ok  ");
		okButton.addActionListener(this);
		okButton.setFont(IRC.buttonFont);

		Panel fieldPanel = new Panel();
		fieldPanel.setLayout(new BorderLayout());
		fieldPanel.add("West", leftPanel);					
		fieldPanel.add("Center", rightPanel);					

		Panel listPanel = new Panel();
		listPanel.setLayout(new BorderLayout());
		listPanel.add("West", roomsLabel);
		listPanel.add("Center", roomList);					

		setLayout(new BorderLayout());
		add("North", fieldPanel);
		add("Center", listPanel);					

		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(okButton);
		add("South", buttonPanel);

		pack();
		// After pack, the window is widened by 100 pixels so longer values fit.
		setSize(getSize().width + 100, getSize().height);
		setResizable(true);
	}

	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}

	/**
	 * The window is only hidden, not disposed, so it can be shown again.
	 */
	public void windowClosing(WindowEvent e)
	{
		setVisible(false);
	}

  public void actionPerformed(ActionEvent event)
  {
		// okButton is the only button that reports to this listener.
		if(event.getSource() instanceof Button) {
			setVisible(false);
			realNameField.setText("");	
			fromHostField.setText("");	
			serverField.setText("");	
			emailField.setText("");	
			idleValueLabel.setText("");	
			roomList.removeAll();
		}
		else if(event.getSource() instanceof List) {
			String cmd = event.getActionCommand();
			// Only entries starting with '#' are joined, and only up to the first space, e.g.
			// "#java 12" joins "#java".
			if(cmd.charAt(0) == '#') {
			 int spaceIndex = cmd.indexOf(" ");
			 if(spaceIndex >= 0) cmd = cmd.substring(0, spaceIndex);		
			 client.request("Join", cmd);	
			}
		}
  }
}
