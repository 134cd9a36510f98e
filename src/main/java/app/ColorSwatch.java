package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

class ColorSwatch extends Canvas {
	Color color;
	Color textColor = Color.black;
	String text = "";

	ColorDialog dialog;

	int selectedIndex;

	public ColorSwatch(ColorDialog owner) {
		dialog = owner;
	}

	public void paint(Graphics g) {
		g.setColor(color);
		g.fillRect(20, 10, 40, 40);
		g.setColor(textColor);
		g.drawString(text, 28, 35);
		// Text and text colour are reset after every paint, so the sample text appears only on the
		// paint that follows applyColor.
		text = "";
		textColor = Color.black;
	}

	public void applyColor(Color c) {
		// Entries below index 5 set the fill. Later ones draw "test" in c over colors[3].
		if((selectedIndex = dialog.choice.getSelectedIndex()) < 5) {
			color = c;
		}
		else {
			color = dialog.colors[3];
			textColor = c;
			text = "test";
		}
		repaint();
	}
}
