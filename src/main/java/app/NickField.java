package app;

import java.awt.Font;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Text field for entering a new nick name
 */
public class NickField extends TextField implements ActionListener {

	IrcConnection owner;

	/**
	 * Creates a new NickField
	 * 
	 * @param owner IrcConnection which owns this NickFied
	 */
	public NickField(IrcConnection owner) {
		addActionListener(this);
		this.owner = owner;
		setFont(new Font("TimesRoman", Font.PLAIN, 14));
	}

	/**
	 * Sends a nick command with the entered name when connected
	 * 
	 * @param evt Event that we received from the window system
	 */
	public void actionPerformed(ActionEvent evt) {
		String nick = getText().trim();

		// Without a connection the typed name is dropped. Nothing is sent and the field is left as
		// typed.
		if (owner.socket != null) {
			owner.out.println("nick " + nick);
		}
	}
}
