/*
 * Builds a form of five labelled text fields (server, room, nickname, real name and email)
 * prefilled from an IrcConnection, with optional Connect and Cancel buttons below it. On Connect,
 * actionPerformed reads the fields back, normalizes server, port and room, writes them into that
 * same IrcConnection object and then calls its connect, so the settings object is shared state
 * edited in place. Either button then hides the enclosing Dialog.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ConnectPanel extends Panel implements ActionListener {
	IrcConnection settings;

    TextField serverField;
    TextField roomField;
	TextField nickField;
    TextField realNameField;
    TextField emailField;

	Button connectButton;
	Button cancelButton;

	ConnectPanel(String actionButtonName, IrcConnection newSettings) {
		settings = newSettings;

		Container formPanel = new Panel();
		formPanel.setLayout(new GridLayout(5,2));

		Label serverLabel = new Label("IRC server (required): ");
		serverLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
        formPanel.add(serverLabel);
        serverField = new TextField();
        serverField.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        // Shows host and port joined as "host:6667", the same form that actionPerformed splits
        // back at the first colon.
        serverField.setText(settings.server + ":" + settings.port);
        formPanel.add(serverField);

		Label roomLabel = new Label("Room to enter (required): ");
		roomLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
        formPanel.add(roomLabel);
        roomField = new TextField();
        roomField.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        roomField.setText(settings.roomToJoin);
        formPanel.add(roomField);

		Label nickLabel = new Label("Nickname (required): ");
		nickLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
        formPanel.add(nickLabel);
        nickField = new TextField();
        nickField.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        nickField.setText(settings.nick);
        formPanel.add(nickField);

		Label realNameLabel = new Label("Real name (optional): ");
		realNameLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
        formPanel.add(realNameLabel);
        realNameField = new TextField();
        realNameField.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        realNameField.setText(newSettings.realName);
        formPanel.add(realNameField);

		Label emailLabel = new Label("Email (optional): ");
		emailLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
        formPanel.add(emailLabel);
        emailField = new TextField();
        emailField.setFont(new Font("TimesRoman", Font.PLAIN, 16));
        emailField.setText(newSettings.email);
        formPanel.add(emailField);

		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout());

		// Only whether actionButtonName is null matters here; with null the panel has no buttons
		// and is never registered as a listener on anything.
		if(actionButtonName != null) {
			connectButton = new Button("Connect");
			connectButton.addActionListener(this);
			connectButton.setFont(IRC.buttonFont);
			buttonPanel.add(connectButton);

			cancelButton = new Button("Cancel");
			cancelButton.addActionListener(this);
			cancelButton.setFont(IRC.buttonFont);
			buttonPanel.add(cancelButton);
		}

		setLayout(new BorderLayout());
		add("North", formPanel);
		add("South", buttonPanel);
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == connectButton) {
			String s = null;

			// Blank server text leaves both server and port as they were.
			if((s = serverField.getText().trim()).length() != 0) {
				// Splits at the first colon. "host:7000" gives port 7000; no colon, nothing after it or
				// a port that is no number gives 6667.
				int sep = s.indexOf(':');
				if(sep < 0) {
					settings.server = s;
					settings.port = 6667;
				}
				else {
					settings.server = s.substring(0, sep);
					try {
						settings.port = Integer.parseInt(s.substring(sep + 1).trim());
					} catch(NumberFormatException x) {
						settings.port = 6667;
					}
				}
			}

			// A room "chat" becomes "#chat", while "#chat" or "&chat" are kept as typed; blank
			// text keeps the previous room.
			if((s = roomField.getText().trim()).length() != 0) {
				if(!s.startsWith("#") && !s.startsWith("&")) {
					s = "#" + s;
				}
				settings.roomToJoin = s;
			}

			// A blank nickname keeps the previous one.
			if(nickField.getText().trim().length() != 0) {
				settings.nick = nickField.getText().trim();
			}

			// Unlike the required fields, these are written even when blank, so clearing a box
			// clears the stored value.
			settings.realName = realNameField.getText().trim();
			settings.email = emailField.getText().trim();

			// Runs after every field is written, so connect sees the new values.
			settings.connect();
		}

		// Reached for Cancel as well as Connect; the dialog is hidden rather than disposed, so it
		// can be shown again.
		if(getParent() instanceof Dialog) {
			getParent().setVisible(false);
		}
	}
}
