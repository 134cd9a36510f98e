package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * This is the ColorDialog class.
 *
 * This is the dialog that pops up from the Preferences menu to change
 * the appearance of an IRCRoom.
 */

public class ColorDialog extends Dialog implements ActionListener, ItemListener, AdjustmentListener, WindowListener {
	// private Sliders
	Label redLabel;

	Scrollbar redBar;

	Label greenLabel;

	Scrollbar greenBar;

	Label blueLabel;

	Scrollbar blueBar;

	Choice choice;

	ColorPalette palette;

	Frame frame;

	Label label;

	ColorSwatch swatch;

	Color[] colors;

	RoomWindow room;

	Button okButton, setColorButton, cancelButton;

	/**
	 * Creates the dialog
	 * <p>
	 * @param frame top level frame
	 * @param title the window's title
	 * @param room the room the changes will affect
	 */
	public ColorDialog(Frame frame, String title, RoomWindow room)
	{
		// Non-modal. The room changes only when Ok is pressed.
		super(frame, title, false); /*
									 * non-modal dialog
									 */
		addWindowListener(this);
		setResizable(false); /*
							 * User can not change the size of this window
							 */

		this.frame = frame;
		this.room = room;

		Panel sliderPanel = new Panel();
		Panel centerPanel = new Panel();
		Panel buttonPanel = new Panel();

		setLayout(new BorderLayout());
		sliderPanel.setLayout(new FlowLayout());
		centerPanel.setLayout(new BorderLayout());
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 10));

		choice = new Choice();
		/*
		 * Builds up Choices in the upper left combo box
		 */
		choice.addItemListener(this);
		choice.addItem("Background of audience list");
		choice.addItem("Background of nick name entry");
		choice.addItem("Background of entry line");
		choice.addItem("Background of display area");
		choice.addItem("Background of selected text");
		choice.addItem("Regular message");
		choice.addItem("Private message");
		choice.addItem("DCC chat message");
		choice.addItem("Regular system message");
		choice.addItem("Important system message");
		choice.addItem("Highlighted word/nick name");
		choice.addItem("URL");
		// Item 3 is the display area. The sliders and swatch below are set from the display area
		// background to match it.
		choice.select(3);

		/*
		 * The mapping from selected item to current color:
		 * 0_ Audience list 1_ Nick name entry 2_ Entry line 3_ Display
		 * area 4_ Selected text 5_ Regular message 6_ Private message 7_ DCC chat
		 * message 8_ Regular system message 9_ Important system message 10_ Highlighted
		 * word/nick name 11_ URL
		 */

		colors = new Color[12]; // Make colors indexably referenced to get colors

		// Indexes follow the order of the choice items. The Ok handler writes them back by the
		// same indexes.
		colors[0] = room.audienceList.getBackground();
		colors[1] = room.nickField.getBackground();
		colors[2] = room.inputField.getBackground();
		colors[3] = room.transcript.view.getBackground();
		colors[4] = room.session.highlightColor;
		colors[5] = room.transcript.color;
		colors[6] = room.session.privateColor;
		colors[7] = room.session.chatColor;
		colors[8] = IRC.okColor;
		colors[9] = IRC.alertColor;
		colors[10] = room.session.nickColor;
		colors[11] = room.session.linkColor;

		redLabel = new Label("Red", Label.CENTER);
		redLabel.setForeground(Color.red);
		redLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
		sliderPanel.add(redLabel);

		// The visible amount is 100, so the highest value the bar reaches is 355 - 100 = 255,
		// which is the top of a color channel.
		redBar = new Scrollbar(Scrollbar.VERTICAL, room.transcript.view.getBackground().getRed(), 100, 0, 355);
		redBar.addAdjustmentListener(this);
		sliderPanel.add(redBar);

		// Green slider
		greenLabel = new Label("Green", Label.CENTER);
		greenLabel.setForeground(Color.green);
		greenLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
		sliderPanel.add(greenLabel);

		greenBar = new Scrollbar(Scrollbar.VERTICAL, room.transcript.view.getBackground().getGreen(), 100, 0, 355);
		greenBar.addAdjustmentListener(this);
		sliderPanel.add(greenBar);

		// Blue slider
		blueLabel = new Label("Blue", Label.CENTER);
		blueLabel.setFont(new Font("TimesRoman", Font.BOLD, 16));
		blueLabel.setForeground(Color.blue);
		sliderPanel.add(blueLabel);

		blueBar = new Scrollbar(Scrollbar.VERTICAL, room.transcript.view.getBackground().getBlue(), 100, 0, 355);
		blueBar.addAdjustmentListener(this);
		sliderPanel.add(blueBar);

		palette = new ColorPalette(20, this); /*
											 * sidelength: 20 parent: this
											 */
		palette.setSize(80, 80);

		swatch = new ColorSwatch(this);
		swatch.setSize(60, 60);
		swatch.applyColor(room.transcript.view.getBackground());

		okButton = new Button("  Ok  ");
		okButton.addActionListener(this);
		okButton.setFont(IRC.buttonFont);
		buttonPanel.add(okButton);

		setColorButton = new Button("Set color");
		setColorButton.addActionListener(this);
		setColorButton.setFont(IRC.buttonFont);
		buttonPanel.add(setColorButton);

		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setFont(IRC.buttonFont);
		buttonPanel.add(cancelButton);

		Panel leftPanel = new Panel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.add("North", choice);
		leftPanel.add("Center", sliderPanel);
		centerPanel.add("West", leftPanel);
		centerPanel.add("Center", swatch);
		centerPanel.add("East", palette);

		add("Center", centerPanel);
		add("South", buttonPanel);


		// Centers the dialog over the frame, e.g. frame width 600 and dialog width 400 give x =
		// frame x + 100.
		pack(); /*
				 * this causes the items to be laid out first
				 */
		setLocation(frame.getLocation().x + ((frame.getSize().width - getSize().width) >> 1),
				frame.getLocation().y + ((frame.getSize().height - getSize().height) >> 1));
		setVisible(true);
	}

	/*
	 * -------------------------------------------------------- Action and input
	 * listeners for ColorDialog --------------------------------------------------
	 * ------
	 */

	/**
	 * Handles the Ok, Set color and Cancel buttons
	 * <p>
	 * @param evt Event that we received from the window system
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() instanceof Button) {
			Button b = (Button) evt.getSource();

			// All twelve stored colors are applied together. Regular message color also sets the
			// display panel's text color.
			if (b == okButton) {
				// adjust background color of audience list
				room.audienceList.setBackground(room.session.colors[0] = colors[0]);

				// adjust entry color of nickfield
				room.nickField.setBackground(room.session.colors[1] = colors[1]);

				// adjust background color of the entry line
				room.inputField.setBackground(room.session.colors[3] = colors[2]);

				// adjust background color of the display area
				room.transcript.view.setBackground(room.session.colors[2] = colors[3]);

				room.session.highlightColor = colors[4];

				// adjust text color
				room.transcript.color = colors[5];

				room.session.privateColor = colors[6];

				room.session.chatColor = colors[7];

				IRC.okColor = colors[8];

				IRC.alertColor = colors[9];

				room.session.nickColor = colors[10];

				room.session.linkColor = colors[11];

				dispose();
			} else if (b == setColorButton) {
				// Slider color
				colors[choice.getSelectedIndex()] = currentColor();
				setColorButton.setEnabled(false);
			} else if (b == cancelButton) {
				// Nothing has been applied to the room yet, so disposing is enough to discard the
				// changes.
				dispose();
			}
		}
	}

	/*
	 * --------------------------------------------------------------------------
	 * Misc. Routines --------------------------------------------------------------
	 * ------------
	 */

	/**
	 * Retrives the color currently selected
	 * <p>
	 * @return current color (i.e. value of sliders)
	 */
	public Color currentColor() {
		int r = redBar.getValue();
		int g = greenBar.getValue();
		int b = blueBar.getValue();

		return new Color(r, g, b);
	}

	/**
	 * Updates the scrollbars to the properties of the given color
	 * <p>
	 * @param c the current color in use
	 */
	private void setSliders(Color c) {
		redBar.setValue(c.getRed());
		greenBar.setValue(c.getGreen());
		blueBar.setValue(c.getBlue());
	}

	/**
	 * Shows the stored color of the newly chosen item
	 * <p>
	 * @param evt Event that we received from the windowing system
	 */
	public void itemStateChanged(ItemEvent evt) {
		// Shows the stored color for the item, not the current slider position.
		Color c = colors[choice.getSelectedIndex()];
		swatch.applyColor(c);
		swatch.repaint();
		setSliders(c);
		setColorButton.setEnabled(true);
	}

	/**
	 * Shows the color given by the sliders
	 * <p>
	 * @param evt Event that we received from the windowing system
	 */
	public void adjustmentValueChanged(AdjustmentEvent evt) {
		// The swatch previews the sliders. The stored colors change only on Set color.
		swatch.applyColor(currentColor());
		swatch.repaint();
		setColorButton.setEnabled(true);
	}

	/**
	 * Disposes the dialog
	 * <p>
	 * @param e Event that we received from the windowing system
	 */
	public void windowClosing(WindowEvent e) {
		setVisible(false); /*
							 * hide the dialog, then release its resources
							 */
		dispose();
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	};

	public void windowDeiconified(WindowEvent e) {
	};

	public void windowActivated(WindowEvent e) {
	};

	public void windowDeactivated(WindowEvent e) {
	};

	public void windowOpened(WindowEvent e) {
	};
}
