/*
 * Modal dialog for choosing a font family, style and size for one target component, with a text
 * area previewing the choice. The constructor builds the three choices from the target's current
 * font, centres itself over the owner and shows itself, so creating it blocks until the dialog is
 * disposed. Any change to a choice rebuilds the preview font. Ok builds the same font for the
 * target, and for a Button target also makes it the default IRC.buttonFont. Cancel or closing the
 * window leaves the target untouched.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class FontDialog extends Dialog
implements ActionListener, ItemListener, WindowListener {
	Label fontTypeLabel;
	Choice fontChoice;

	Label fontStyleLabel;
	Choice fontStyleChoice;


	Label fontSizeLabel;
	Choice fontSizeChoice;

	Label spareLabel;

	TextArea previewArea;
	Frame owner;

	Component target;

	Button okButton;
	Button cancelButton;

	public FontDialog(Frame owner, String title, Component newTarget) {
		// Passing true makes the dialog modal, which is why setVisible at the end of the
		// constructor blocks.
		super(owner, title, true);
		addWindowListener(this);

		this.owner = owner;
		setResizable(true);

		target = newTarget;

		Container choicePanel = new Panel();
		Container previewPanel = new Panel();
		Container buttonPanel = new Panel();

		setLayout(new BorderLayout());
		choicePanel.setLayout(new FlowLayout());
		previewPanel.setLayout(new BorderLayout());
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 10));

		fontTypeLabel = new Label("Font type", Label.CENTER);
		fontTypeLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
		choicePanel.add(fontTypeLabel);

		fontChoice = new Choice();
		fontChoice.addItemListener(this);
		String fontList[] = null;

		// Any exception here, such as from a target with no font, is only logged, leaving the
		// family list with whatever names were added before it.
		try {
			fontList = Toolkit.getDefaultToolkit().getFontList();
			for(int i = 0; i < fontList.length; i++) {
				fontChoice.addItem(fontList[i]);
			}
			fontChoice.select(target.getFont().getName());
		}
		catch(Exception e) {
			System.out.println("Failed to get font list.");
		}
		choicePanel.add(fontChoice);

		fontStyleLabel = new Label("Font style", Label.CENTER);
		fontStyleLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
		choicePanel.add(fontStyleLabel);

		fontStyleChoice = new Choice();
		fontStyleChoice.addItemListener(this);
		fontStyleChoice.addItem("Plain");
		fontStyleChoice.addItem("Bold");
		fontStyleChoice.addItem("Italic");
		fontStyleChoice.addItem("Bold italic");

		// Selects by index, which relies on the item order Plain, Bold, Italic, Bold italic matching
		// Font.PLAIN 0, BOLD 1, ITALIC 2 and BOLD + ITALIC 3.
		fontStyleChoice.select(target.getFont().getStyle());
		choicePanel.add(fontStyleChoice);

		fontSizeLabel = new Label("Font size", Label.CENTER);
		fontSizeLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
		choicePanel.add(fontSizeLabel);

		fontSizeChoice = new Choice();
		fontSizeChoice.addItemListener(this);
		// Offers the even sizes 6 to 70, 33 entries in all; the loop stops before 72.
		for(int i = 6; i < 72; i += 2) {
			fontSizeChoice.addItem(Integer.toString(i));
		}
		fontSizeChoice.select(Integer.toString(target.getFont().getSize()));
		choicePanel.add(fontSizeChoice);

		previewArea = new TextArea("Test of the font settings\n");
		// Starts as the target's own font rather than one composed from the choices.
		previewArea.setFont(target.getFont());

		okButton = new Button("  Ok  ");
		okButton.addActionListener(this);
		okButton.setFont(IRC.buttonFont);
		buttonPanel.add(okButton);

		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setFont(IRC.buttonFont);
		buttonPanel.add(cancelButton);

		previewPanel.add("North", choicePanel);
		previewPanel.add("Center", previewArea);
		add("Center", previewPanel);
		add("South", buttonPanel);
		pack();
		// Halving the size difference centres the dialog: an 800-wide owner at x 100 with a
		// 400-wide dialog gives x = 100 + 200 = 300.
		setLocation(owner.getLocation().x + ((owner.getSize().width - getSize().width) >> 1),
						owner.getLocation().y + ((owner.getSize().height - getSize().height) >> 1));

		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() instanceof Button) {
			Button source = (Button)e.getSource();
			if(source == cancelButton) {
				// Closes without touching the target.
				dispose();
			}
			else if(source == okButton) {
				Font newFont = null;
				// Stays PLAIN if the selected style text matches none of the four labels.
				int fontStyle = Font.PLAIN;
				String fs = fontStyleChoice.getSelectedItem();
				if(fs.equals("Plain")) {
					fontStyle = Font.PLAIN;
				}
				else if(fs.equals("Bold")) {
					fontStyle = Font.BOLD;
				}
				else if(fs.equals("Italic")) {
					fontStyle = Font.ITALIC;
				}
				else if(fs.equals("Bold italic")) {
					fontStyle = Font.BOLD + Font.ITALIC;
				}

				// The size text always parses, because every item came from Integer.toString.
				target.setFont(newFont = new Font(fontChoice.getSelectedItem(),
																fontStyle,
																Integer.parseInt(
																	fontSizeChoice.getSelectedItem())));
				// Updates the shared button font read by dialogs and panels built later; buttons
				// already shown keep their font.
				if(target instanceof Button) {
					IRC.buttonFont = newFont;
				}
				dispose();
			}
		}
	}

	/**
	 * Uses the same style mapping as Ok, runs for a change in any of the three choices, and
	 * touches only the preview.
	 */
	public void itemStateChanged(ItemEvent e) {
		int fontStyle = Font.PLAIN;
		String fs = fontStyleChoice.getSelectedItem();
		if(fs.equals("Plain")) {
			fontStyle = Font.PLAIN;
		}
		else if(fs.equals("Bold")) {
			fontStyle = Font.BOLD;
		}
		else if(fs.equals("Italic")) {
			fontStyle = Font.ITALIC;
		}
		else if(fs.equals("Bold italic")) {
			fontStyle = Font.BOLD + Font.ITALIC;
		}

		previewArea.setFont(new Font(fontChoice.getSelectedItem(),
												fontStyle,

												Integer.parseInt(
														fontSizeChoice.getSelectedItem())));
	}

	/**
	 * Closing the window acts like Cancel.
	 */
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
