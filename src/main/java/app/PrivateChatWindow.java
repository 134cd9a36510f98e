/*
 * Shows a one-to-one chat with a single nick in its own window: a transcript, an input field in
 * query mode, a user popup menu and a toolbar with Record and Exit. Fonts and colors come from
 * slots 2 and 3 of the session arrays, and when a room is current its backgrounds are copied.
 * Closing the window hides it, stops logging, removes it from session.privateChats and disposes
 * it.
 */
package app;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

// A private chat window

public class PrivateChatWindow extends ChatFrame implements WindowListener, Closable
{
	protected boolean active = true;

	public PrivateChatWindow(IrcConnection cl, String name)
	{
		super("Private chat with " + name + " (@" + cl.lookupHost(name) +")");
		addWindowListener(this);
		session = cl;
		target = name;
		transcript = new ChatPane(session);
		transcript.setWrapping(false);
		transcript.setFont(session.fonts[2]);
		transcript.setBackground(session.colors[2]);
		transcript.frozen = session.messageWrap;
		inputField = new ChatInputField(session, ChatInputField.MODE_QUERY);
		inputField.setFont(session.fonts[3]);
		inputField.setBackground(session.colors[3]);
		int index;
		// A negative index means no room is current, so the session colors set above stay.
		if((index = session.currentRoomIndex()) >= 0) {
			transcript.view.setBackground(session.rooms[index].transcript.view.getBackground());
			inputField.setBackground(session.rooms[index].inputField.getBackground());
		}
		commandMenu = new UserPopupMenu(this);
		add(commandMenu);
		toolbar = new Toolbar(this);
		toolbar.setButtonSize(22);
		toolbar.setFillColor(new Color(255, 255, 170));
		toolbar.addItem("gif/record.gif|Recorder|Record");
		toolbar.addSeparator(30);
		toolbar.addItem("gif/exit.gif|Exit|Exit");
		toolbar.repaint();
		add("North", toolbar);
		add("Center", transcript);
		add("South", inputField);
		setSize(340, 260);
	}
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}

	public void windowClosing(WindowEvent e)
	{
		setVisible(false);
		stopLog();

		for(int i = 0; i < session.privateChats.size(); i++) {
			PrivateChatWindow w = (PrivateChatWindow) session.privateChats.elementAt(i);
			// The window is matched by identity, not by nick.
			if(this == w) session.privateChats.removeElementAt(i);
		}

		dispose();
	}

	/**
	 * The toolbar Exit item goes through the same close path.
	 */
	public void onExit() 
	{
		windowClosing(null);
	}
}
