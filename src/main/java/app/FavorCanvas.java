package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 *  Handles the canvas in the FavoriteRoomsFrame
 */
class FavorCanvas extends Canvas implements MouseListener, MouseMotionListener {
	/** Our parent window */
	FavoriteRoomsFrame parent;

	/** Our IrcConnection */
	IrcConnection client;

	/** The favorite room entries read from the myrooms file */
	Vector items;

	/** Index of the icon under the mouse, or -1 */
	int hoverIndex = -1;

	/** When painting the canvas, this is the number of columns for our button bar */
	int columns = 1;

	/** true if we are hovering over an icon */
	boolean hovering = false;

	/** 1 after a press, 2 after a release on the hovered icon, reset to 0 when painted */
	int clickState;

	/** Index of the selected icon, or -1 */
	int selectedIndex = -1;

	/** True only if this was the second time we clicked on a button */
	boolean doubleClicked = false;

	/** Size of the canvas */
	Dimension size;

	/** Buffer for double buffering */
	Image buffer;

	/** Graphics context for the buffer */
	Graphics bufferGraphics;

	/**
	 * Create a new FavorCanvas.  This consists of our little toolbar.
	 * 
	 * @param parent FavoriteRoomsFrame that is instantiating us
	 */
	public FavorCanvas(FavoriteRoomsFrame parent) {
		addMouseListener(this);
		addMouseMotionListener(this);

		this.parent = parent;
		this.client = this.parent.session;

		BufferedReader reader = null;

		// read from myrooms in the home directory, else in the install directory

		String fSep = System.getProperty("file.separator");
		// The myrooms file in the user's home directory is tried first. If it can't be opened, the
		// one in the install directory is used.
		String roomsDir = System.getProperty("user.home") + fSep;

		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(roomsDir + "myrooms")));
		} catch (Exception fnfe) {
			roomsDir = IRC.installPath + fSep;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(roomsDir + "myrooms")));
			} catch (Exception fnfe2) {
				System.out.println("Can't open myrooms file");
			}
		}

		items = new Vector(16);

		MediaTracker tracker = new MediaTracker(this);
		ToolbarSpec currentItem = null;

		try {
			// If neither file opened, reader is null. The exception this raises is caught below and
			// items stays empty.
			while (reader.ready()) {
				String line = null;
				try {
					line = reader.readLine().trim();
				} catch (Exception je) {
				}
				if (line.length() == 0) // skip blank lines
					continue;

				currentItem = new ToolbarSpec(line);

				try {
					currentItem.image = getToolkit().getImage(currentItem.name);
				} catch (Exception e) {
					System.out.println("IRCFavor.java Exception: " + e);
					currentItem.image = null;
				}
				tracker.addImage(currentItem.image, 0);
				items.addElement(currentItem);
			}
			reader.close();
		} catch (Exception e) {
			System.out.println("Error when loading the myroom file:" + e);
		}
		try {
			// Waits at most 5000 ms in all for the icons. Any image still not loaded is painted as
			// a yellow box with a red cross.
			tracker.waitForAll(5000);
		} catch (Exception e) {
		}

		// Before the canvas is displayable, createImage returns null. update then rebuilds the
		// buffer once the canvas has a real size.
		createBuffer();
	}

	/**
	 * Creates the offscreen buffer at the current size
	 */
	public void createBuffer() {
		size = getSize();

		buffer = createImage(size.width, size.height);

		if (buffer != null)
			bufferGraphics = buffer.getGraphics();
	}

	/**
	 * Called by the windowing system to repaint an area of the screen
	 * that has been exposed for whatever reason.
	 *
	 * @param g Graphics object with which to draw
	 */
	public void update(Graphics g) {
		// update does not clear the canvas first, and paints through the buffer. The buffer is
		// rebuilt when it is missing or when the canvas size has changed.
		if (buffer == null || size.width != getSize().width || size.height != getSize().height) {
			createBuffer();
		}
		paint(g);
	}

	/**
	 * Called by the windowing system to repaint an area of the screen
	 * that has been exposed for whatever reason.
	 *
	 * @param g Graphics object with which to draw
	 */
	public void paint(Graphics g) {
		int W = getSize().width;
		int H = getSize().height;
		int d = 40;
		int row = 0;
		int col = 0;
		ToolbarSpec currItem = null;

		if (bufferGraphics == null) {
			return;
		}

		bufferGraphics.clearRect(0, 0, W, H);

		if (items == null)
			return;

		// Cell size is 50 when wider than 400, 30 when narrower than 200, and 40 otherwise.
		// indexAt uses the same rule, so the two must change together.
		if (W > 400)
			d = 50;
		else if (W < 200) d = 30;

		bufferGraphics.setColor(Color.white);
		for (int i = 0; i < items.size(); i++) {
			currItem = ((ToolbarSpec) items.elementAt(i));

			if (currItem.image != null && currItem.image.getWidth(this) > 0) {
				bufferGraphics.drawImage(currItem.image, col * d, row * d, d, d, this);
			} else {
				bufferGraphics.setColor(Color.yellow);
				bufferGraphics.fill3DRect(col * d, row * d, d, d, true);
				bufferGraphics.setColor(Color.red);
				bufferGraphics.drawLine(col * d, row * d, (col + 1) * d - 2, (row + 1) * d - 2);
				bufferGraphics.drawLine((col + 1) * d, row * d, col * d - 2, (row + 1) * d - 2);
			}

			// draw corners

			// top and left
			bufferGraphics.setColor(Color.white);
			bufferGraphics.drawLine(col * d + 1, row * d + 1, (col + 1) * d - 2, row * d + 1);
			bufferGraphics.drawLine(col * d + 1, row * d + 1, col * d + 1, (row + 1) * d - 2);

			// bottom and right
			bufferGraphics.setColor(Color.darkGray);
			bufferGraphics.drawLine((col + 1) * d - 2, row * d + 1, (col + 1) * d - 2, (row + 1) * d - 2);
			bufferGraphics.drawLine(col * d + 1, (row + 1) * d - 2, (col + 1) * d - 2, (row + 1) * d - 2);

			col++;
			// loop to next row
			if (((col + 1) * d) > W) {
				row++;
				columns = col;
				col = 0;
			}
		}

		// No row wrapped, so every item sits in the single row.
		if (columns == 0)
			columns = col;

		// draw hover label
		if (hoverIndex < items.size() && hoverIndex >= 0 || selectedIndex >= 0) {
			// For the label, hover wins over selection. For the pressed look below, selection wins
			// over hover.
			int draw = hoverIndex >= 0 ? hoverIndex : selectedIndex;
			int row2 = draw / columns;
			int col2 = draw % columns;
			ToolbarSpec toDraw = (ToolbarSpec) items.elementAt(draw);

			if (hovering) {
				Font f = new Font("Courier", Font.PLAIN, 12);
				FontMetrics fm = getFontMetrics(f);
				int h = fm.getHeight();
				int w = fm.stringWidth(toDraw.command);

				// determine offset of text label
				int offset = 0;
				// Moves the label left so it ends at the right edge. E.g. W = 300, col2 * d = 240,
				// w = 80 gives offset = 300 - 326 = -26.
				if (col2 * d + w + 6 > W)
					offset = W - (col2 * d + w + 6);

				bufferGraphics.setColor(Color.white);
				bufferGraphics.setFont(f);
				bufferGraphics.fillRect(col2 * d + offset, (row2 + 1) * d, w + 4, h);
				bufferGraphics.setColor(Color.black);
				bufferGraphics.drawRect(col2 * d + offset, (row2 + 1) * d, w + 4, h);
				bufferGraphics.drawString(toDraw.command, col2 * d + 2 + offset, (row2 + 1) * d + h - 3);
			}

			if (clickState == 1 || selectedIndex >= 0) {
				int draw2 = selectedIndex >= 0 ? selectedIndex : hoverIndex;
				int row3 = draw2 / columns;
				int col3 = draw2 % columns;
				ToolbarSpec toDraw2 = (ToolbarSpec) items.elementAt(draw2);

				if (toDraw2.image != null)
					bufferGraphics.drawImage(toDraw2.image, col3 * d - 1, row3 * d - 1, d, d, Color.white, this);

				bufferGraphics.setColor(Color.black);
				bufferGraphics.drawRect(col3 * d, row3 * d, d - 1, d - 1);

				// indent upper and left
				bufferGraphics.setColor(Color.darkGray);
				bufferGraphics.drawLine(col3 * d + 1, row3 * d + 1, (col3 + 1) * d - 2, row3 * d + 1);
				bufferGraphics.drawLine(col3 * d + 1, row3 * d + 1, col3 * d + 1, (row3 + 1) * d - 2);

				// hi-light bottom and right
				bufferGraphics.setColor(Color.white);
				bufferGraphics.drawLine((col3 + 1) * d - 2, row3 * d + 1, (col3 + 1) * d - 2, (row3 + 1) * d - 2);
				bufferGraphics.drawLine(col3 * d + 1, (row3 + 1) * d - 2, (col3 + 1) * d - 2, (row3 + 1) * d - 2);
			}
			// A press shows as pressed for one paint only.
			clickState = 0;
		}

		// Reset so the next paint works out columns from the width at that time.
		columns = 0;

		if (buffer != null)
			g.drawImage(buffer, 0, 0, this);
	}

	/**
	 * Does nothing
	 * 
	 * @param evt MouseEvent that was fired by the windowing system
	 */
	public void mouseClicked(MouseEvent evt) {
	}

	/**
	 * Does nothing
	 * 
	 * @param evt MouseEvent that was fired by the windowing system
	 */
	public void mouseEntered(MouseEvent evt) {
	}

	/**
	 * Clears the hovered icon when the mouse leaves the canvas.
	 * 
	 * @param evt MouseEvent that was fired by the windowing system
	 */
	public void mouseExited(MouseEvent evt) {
		hoverIndex = -1;
		repaint();
	}

	/**
	 * Respond to clicks
	 */
	public void mouseReleased(MouseEvent me) {
		int over;
		if ((over = indexAt(me.getX(), me.getY())) >= 0) {
			// The release must be on the icon that is hovered. The release after a double-click
			// press joins that room using its tooltip, then the flag is cleared.
			if (over == hoverIndex) {
				if (doubleClicked) {
					doubleClicked = false;
					parent.joinRoom(((ToolbarSpec) items.elementAt(over)).tooltip);
				} else {

					hovering = false;
					repaint();
					clickState = 2;
				}
			}
		}
	}

	/**
	 * Respond to clicks
	 */
	public void mousePressed(MouseEvent me) {
		if (hoverIndex >= 0) {
			// Pressing the selected icon deselects it. The tool buttons are enabled only when a
			// new icon becomes selected, while Join also stays enabled whenever a room name is
			// typed.
			boolean isSelected = (hoverIndex == selectedIndex);
			if (isSelected)
				selectedIndex = -1;
			else {
				selectedIndex = hoverIndex;
			}
			parent.removeButton.setEnabled(isSelected == false);
			parent.selectIconButton.setEnabled(isSelected == false);
			parent.joinButton.setEnabled(isSelected == false);

			if (parent.roomName.getText().length() > 0)
				parent.joinButton.setEnabled(true);
			else
				parent.joinButton.setEnabled(isSelected == false);
		}

		// Makes the next release on the same icon join the room.
		if (me.getClickCount() == 2)
			doubleClicked = true;

		clickState = 1;
		hovering = false;
		repaint();
	}

	/**
	 * Does nothing
	 * 
	 * @param me MouseEvent that was fired by the windowing system
	 */
	public void mouseDragged(MouseEvent me) {
	}

	/**
	 * Tracks which icon the mouse is over.
	 * 
	 * @param me MouseEvent that was fired by the windowing system
	 */
	public void mouseMoved(MouseEvent me) {

		int over;

		if ((over = indexAt(me.getX(), me.getY())) >= 0) {
			// hovering is set again only on moving to a different icon. After a press the label
			// stays hidden until then.
			if (hoverIndex != over) {
				hoverIndex = over;
				hovering = true;
			}
		} else {
			hoverIndex = -1;
			hovering = false;
		}
		repaint();
	}

	/**
	 * @return the index in the item array of the icon at the pixel
	 * location (x,y), or -1 if there is none
	 */
	public int indexAt(int x, int y) {
		int W = getSize().width;
		int d = 40;
		int row = 0;
		int col = 0;

		if (W > 400)
			d = 50;
		else if (W < 200) d = 30;

		row = y / d;
		col = x / d;

		// A point in the partial column at the right edge, or at a negative position, hits no
		// icon.
		if (x < 0 || y < 0 || (col + 1) * d > W)
			return -1;

		// Matches the layout in paint. E.g. W = 300, d = 40 gives 7 columns, and (90, 50) is row
		// 1, col 2, index 9.
		int index = row * (W / d) + col;

		if (index >= items.size())
			return -1;

		return index;

	}
}
