package app;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * About dialog showing version and copyright information.
 */
public class AboutDialog extends Dialog implements ActionListener, WindowListener {
	Button closeButton;
	RoomWindow frame;

	public AboutDialog(RoomWindow frame) {
		// The true argument makes the dialog modal, so input to the owner window is blocked while
		// it is shown.
		super(frame, "About this application", true);
		addWindowListener(this);
		this.frame = frame;
		Label labelVersion, labelLicense, labelCopyright;

		setResizable(false);
		labelVersion = new Label("Sample IRC Client for Java V " + IRC.version + ", by Jordan Doe. ", Label.CENTER);
		labelLicense = new Label(" This software is licensed to Sample Corporation", Label.CENTER);
		labelCopyright = new Label(" Copyright Sample Corp. 1996, 1999. All rights reserved.   ", Label.CENTER);

		this.setLayout(new GridLayout(4,1));
		labelVersion.setFont(new Font("Helvetica", Font.BOLD, 14));
		add(labelVersion);
		labelLicense.setFont(new Font("Helvetica", Font.PLAIN, 14));
		add(labelLicense);
		labelCopyright.setFont(new Font("Helvetica", Font.BOLD, 14));
		add(labelCopyright);

		Panel p = new Panel();
		p.setLayout(new FlowLayout());
		closeButton = new Button("  Ok  ");
		closeButton.addActionListener(this);
		closeButton.setFont(IRC.buttonFont);
		p.add(closeButton);
		add(p);

		closeButton.requestFocus();
		pack();
		// Must follow pack() so getSize() is the packed size. Subtraction binds tighter than the
		// shift, so the size difference is halved: a 600-wide frame and a 400-wide dialog give an
		// offset of 100.
		setLocation(frame.getLocation().x + (frame.getSize().width - getSize().width >> 1),
			frame.getLocation().y + (frame.getSize().height - getSize().height >> 1));
	}

	public void actionPerformed(ActionEvent e) {
		// Disposing releases the native window, so a new AboutDialog is needed each time.
		setVisible(false);
		dispose();
	}

	public void windowClosing(WindowEvent e) {
		setVisible(false);
		dispose();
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
}
