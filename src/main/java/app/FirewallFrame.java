/*
 * Lets the user turn SOCKS proxying on or off and edit its host and port, all held in static
 * fields of IRC together with a shared SocksConnector. Ticking the checkbox updates
 * IRC.firewallEnabled at once and creates the connector on first enable. Ok commits host and port
 * and pushes them into an existing connector. Closing the window or pressing Ok only hides the
 * frame.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class FirewallFrame extends Frame implements ActionListener, ItemListener, WindowListener {
	Checkbox useSocksBox;
	TextField socksHostField;
	TextField socksPortField;

	Button okButton;

	public FirewallFrame(boolean firewallEnabled) {
		super("Firewall setup");
		addWindowListener(this);

		Panel gridPanel = new Panel();
		gridPanel.setLayout(new GridLayout(3, 2));

		// Starts checked only if the caller says the firewall is on and a non-empty host is
		// already set.
		boolean useSocks = firewallEnabled && IRC.socksServer != null && IRC.socksServer.length() > 0;

		gridPanel.add(new Label("Use socks server:"));
		String s = (useSocks) ? "Yes" : "No";
		gridPanel.add(useSocksBox = new Checkbox(s));
		useSocksBox.addItemListener(this);
		useSocksBox.setState(useSocks);

		gridPanel.add(new Label("Socks host:", Label.LEFT));
		gridPanel.add(socksHostField = new TextField());
		socksHostField.setText(IRC.socksServer);
		socksHostField.setEnabled(useSocks);

		gridPanel.add(new Label("Socks port:", Label.LEFT));
		gridPanel.add(socksPortField = new TextField());
		socksPortField.setText("" + IRC.socksPort);
		socksPortField.setEnabled(useSocks);

		setLayout(new BorderLayout());
		add("North", gridPanel);

		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout());
		okButton = new Button("Ok");
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		add("South", buttonPanel);

		pack();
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
	 * Closing discards unsaved host and port edits, but a checkbox change has already taken
	 * effect.
	 */
	public void windowClosing(WindowEvent e) {
		setVisible(false);
	}

	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() instanceof Checkbox) {
			IRC.firewallEnabled = useSocksBox.getState();
			if(IRC.firewallEnabled) {
				useSocksBox.setLabel("Yes");
				// Built once, with the values already in IRC rather than the edited fields; host
				// and port typed since then only reach it through Ok.
				if(IRC.socksProxy == null) {
					IRC.socksProxy = new SocksConnector(IRC.socksServer, IRC.socksPort, "user");
				}
			}
			else {
				useSocksBox.setLabel("No");
			}
			// Both fields are editable only while proxying is on.
			socksHostField.setEnabled(IRC.firewallEnabled);
			socksPortField.setEnabled(IRC.firewallEnabled);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() instanceof Button) {
			// A port that is no number changes no setting, and the frame stays visible.
			try {
				IRC.socksPort = Integer.parseInt(socksPortField.getText());
			}
			catch(NumberFormatException ex) {
				return;
			}
			IRC.socksServer = socksHostField.getText().trim();
			// With no connector yet, the new host and port stay in IRC and are picked up when the
			// checkbox first creates one.
			if(IRC.socksProxy != null) {
				IRC.socksProxy.setSocksServer(IRC.socksServer, IRC.socksPort, "");
			}
			setVisible(false);
		}
	}

}
