/*
 * Edits the notify settings held in the shared IrcConnection: on/off, popup or sound alert,
 * polling interval and up to nine nicknames. While notify is on, a TimerThread calls handle, which
 * sends an ISON line listing session.notifyNicks. checkNicks takes a whitespace-separated user
 * list, matches it against the nine fields, and compares the result with session.nickOnline to
 * announce each nick that appeared or vanished. Pressing Ok stops the current poller, rebuilds
 * notifyNicks from the fields and starts a new poller. The dialog is non-modal, so polling and
 * alerts continue while it is hidden.
 */
package app;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

public class NotifyDialog extends Dialog implements EventHandler, ActionListener,
	ItemListener, WindowListener {
	
	IrcConnection session;
	RoomWindow frame;
	
	Label label;
	TextField nickFields[];
	
	CheckboxGroup onOffGroup;
	Checkbox onBox, offBox;
	
	CheckboxGroup actionGroup;
	Checkbox popupBox, soundBox;

	Choice intervalChoice;

	Button okButton;
	
	/**
	 * Null whenever no poll is running. actionPerformed stops it before a new one is created.
	 */
	TimerThread poller;
	
	public NotifyDialog(RoomWindow frame, String title) {
		super(frame, title, false);
		addWindowListener(this);
		this.frame = frame;
		this.session = frame.session;

		Font smallBoldFont = new Font("TimesRoman", Font.BOLD, 14);
		Font smallPlainFont = new Font("TimesRoman", Font.PLAIN, 14);

		// create notify commands panel
		Panel toggleCheckboxesPanel;
		{
			Panel northPanel, centerPanel;
			centerPanel = new Panel();
			centerPanel.setLayout(new FlowLayout());
			northPanel = new Panel();
			northPanel.setLayout(new FlowLayout());

			label = new Label("Notify mode:");
			label.setFont(smallBoldFont);
			northPanel.add(label);
			onOffGroup = new CheckboxGroup();
			onBox = new Checkbox("On", onOffGroup, session.notifyEnabled);
			onBox.addItemListener(this);
			onBox.setFont(smallPlainFont);
			northPanel.add(onBox);
			offBox = new Checkbox("Off", onOffGroup, !session.notifyEnabled);
			offBox.addItemListener(this);
			offBox.setFont(smallPlainFont);
			northPanel.add(offBox);

			actionGroup = new CheckboxGroup();
			popupBox = new Checkbox("Popup dialog", actionGroup, false);
			popupBox.addItemListener(this);
			popupBox.setFont(smallPlainFont);
			centerPanel.add(popupBox);
			soundBox = new Checkbox("Sound", actionGroup, false);
			soundBox.addItemListener(this);
			soundBox.setFont(smallPlainFont);
			centerPanel.add(soundBox);
			if (session.notifyMode.equalsIgnoreCase("popup"))
				popupBox.setState(true);
			else
				soundBox.setState(true);

			intervalChoice = new Choice();
			for (int i = 20; i <= 90; i += 10)
				intervalChoice.addItem(i + " secs");
			// Items run 20, 30, … 90, so index 1 selects "30 secs".
			intervalChoice.select(1);
			centerPanel.add(intervalChoice);

			label = new Label("Notify me when the following nicks logon/off:",
				Label.CENTER);
			label.setFont(smallPlainFont);

			toggleCheckboxesPanel = new Panel();
			toggleCheckboxesPanel.setLayout(new BorderLayout());
			toggleCheckboxesPanel.add(BorderLayout.NORTH, northPanel);
			toggleCheckboxesPanel.add(BorderLayout.CENTER, centerPanel);
			toggleCheckboxesPanel.add(BorderLayout.SOUTH, label);
		}

		Panel nickFieldsPanel;
		{
			nickFieldsPanel = new Panel();
			nickFieldsPanel.setLayout(new GridLayout(3, 3));
			nickFields = new TextField[9];
			// Splits the stored list on whitespace. Tokens beyond the ninth are ignored, and
			// fields without a token stay blank.
			StringTokenizer st = new StringTokenizer(session.notifyNicks);
			for (int i = 0; i < nickFields.length; i++) {
				nickFields[i] = new TextField();
				nickFields[i].setFont(smallPlainFont);
				nickFields[i].setEnabled(session.notifyEnabled);
				nickFieldsPanel.add(nickFields[i]);
				try {
					if (st.hasMoreTokens())
						nickFields[i].setText(st.nextToken());
				}
				catch (Exception e) {
				}
			}
			// The placeholder text counts as a real nick: if left unedited, Ok puts it into
			// notifyNicks.
			if (nickFields[0].getText().length() == 0)
				nickFields[0].setText("nickname");
		}

		// Create Ok button
		Panel okButtonPanel;
		{
			okButtonPanel = new Panel();
			okButtonPanel.setLayout(new FlowLayout());
			okButton = new Button("  Ok  ");
			okButton.addActionListener(this);
			okButton.setFont(IRC.buttonFont);
			okButtonPanel.add(okButton);
		}

		setLayout(new BorderLayout());
		add("North", toggleCheckboxesPanel);
		add("Center", nickFieldsPanel);
		add("South", okButtonPanel);

		setSize(300, 250);
		
		// reset nickOnline flags
		
		session.nickOnline = new boolean[9];
		// Holds one flag per nick field, in the same order. checkNicks indexes it in step with
		// nickFields.
		for (int i=0; i < session.nickOnline.length; i++)
			session.nickOnline[i] = false;
	
		if (session.notifyEnabled)
			startPolling();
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

	public void windowClosing(WindowEvent e) {
		setVisible(false);
	}

	public void itemStateChanged(ItemEvent e) {

		if (!(e.getSource() instanceof Checkbox))
			return;
		Checkbox cx = (Checkbox) e.getSource();
		
		if (cx == onBox || cx == offBox) {
			// Only enables or disables the fields. A running poller is not stopped here, but
			// handle sends nothing while Off is selected.
			session.notifyEnabled = (onOffGroup.getSelectedCheckbox() == onBox);
			for (int i = 0; i < 9; i++)
				nickFields[i].setEnabled(session.notifyEnabled);
			intervalChoice.setEnabled(session.notifyEnabled);
			return;
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (!(e.getSource() instanceof Button))
			return;

		// The only button is Ok. The old poller is stopped before startPolling so at most one
		// timer runs.
		setVisible(false);
		
		// stop polling
		if (poller != null)
			poller.stop();
		poller = null;
			
		// assemble notify nicknames
		if (session.notifyEnabled) {
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < 9; i++)
				if (nickFields[i].getText().trim().length() > 0)
					sb.append(nickFields[i].getText().trim() + " ");
			// Each nick is followed by one space, e.g. "alice bob ". This string is sent unchanged
			// after "ISON ".
			session.notifyNicks = sb.toString();
			startPolling();
		}
	}

	public void selectOnOff(boolean on) {
		// enables or disables notifying
		Checkbox cx = on ? onBox : offBox;
		onOffGroup.setSelectedCheckbox(cx);
		// AWT does not fire item events for programmatic selection, so the handler is called
		// directly to apply the same field enabling.
		itemStateChanged(new ItemEvent(cx, 0, cx, 0));
	}
	
	public void checkNicks(String userList) {
		// checks whether the user list contains
		// any nick that we want to be notified about

		if (onOffGroup.getSelectedCheckbox() == offBox)
			return;
		
		// Tokens are compared case-insensitively with every non-empty field, so two fields holding
		// the same nick are both marked online.
		StringTokenizer st = new StringTokenizer(userList.trim());
		String nick = null;
		
		boolean onlineNow[] = new boolean[9];
		for (int i=0; i < onlineNow.length; i++)
			onlineNow[i] = false;

		while (st.hasMoreTokens()) {
			nick = st.nextToken();
			for (int i = 0; i < 9 ; i++) {
				String s = nickFields[i].getText().trim();
				if (s.length() != 0 && nick.equalsIgnoreCase(s))
					onlineNow[i] = true;
			}
		}
		
		for (int i=0; i < onlineNow.length; i++)
			if (onlineNow[i] != session.nickOnline[i]) {
				// The condition below stores the new state into nickOnline and branches on it, so
				// each change is reported once.
				String doorbellMessage = "";
				
				// just found a transition
				if (session.nickOnline[i] = onlineNow[i]) {
					doorbellMessage = " is on IRC";
				}
				else {
					doorbellMessage = " has left IRC";
				}
				nick = nickFields[i].getText().trim();
				if (nick.length() > 0) {
					// Popup mode shows a non-modal message dialog. Sound mode writes a client line
					// into the transcript and plays the doorbell sound.
					if (actionGroup.getSelectedCheckbox() == popupBox) {
						MessageDialog messageDialog = new MessageDialog(
							frame, "Notify user logon to IRC network",
							false, nick+doorbellMessage, false, "Ok");
						messageDialog.setExtraInfo("monitor_dialog");
						messageDialog.pack();
						messageDialog.setVisible(true);
					}
					else if (actionGroup.getSelectedCheckbox() == soundBox) {
						frame.transcript.appendColored("[client] " + nick + doorbellMessage + "\n",
							IRC.okColor);
						IRC.playSound(IRC.doorbellSound);
					}
				}
			}
	}
	
	public void startPolling() {
		// Clearing the flags makes the first check after a restart announce every listed nick that
		// is present.
		if (session.notifyEnabled) {
			for (int i=0; i < session.nickOnline.length; i++)
				session.nickOnline[i] = false;

			// start polling timer
			StringTokenizer st = new StringTokenizer(intervalChoice.getSelectedItem());
			// The first token of e.g. "30 secs" parses to 30, which is passed negated to
			// TimerThread.
			poller = new TimerThread(this, -Integer.parseInt(st.nextToken()), 0);
			poller.start();
		}
	}

	/**
	 * Sends a request only while On is selected and an output stream exists. Otherwise the tick is
	 * ignored.
	 */
	public void handle(TimerThread pollingTimer) {
		// re-issue polling:
		if (onOffGroup.getSelectedCheckbox() == onBox && session.out != null)
			session.out.println("ISON " + session.notifyNicks);
	}
} // End of Class NotifyDialog
