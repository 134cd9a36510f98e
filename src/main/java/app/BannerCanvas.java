package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Scrolling banner of text or image items that can be hovered and clicked.
 */
public class BannerCanvas extends Canvas implements Runnable, MouseListener, MouseMotionListener {

	/**
	 * True means scrolling. False shows only the last added item, fixed at x=10.
	 */
	boolean circular = true;
	
	public int hoverIndex;
	public int itemCount = 1;
	public Item[] item;
	public FontMetrics fontMetrics;
	public final int scrollGap = 30;
	public Font font;
	public int scrollX, baseline, scrollW;
	public URL hoverURL;
	int scrollDelta;
	public Thread scrollThread;
	public Color lineColor, textColor, backColor;
	public Dimension size = new Dimension(1,1);
	Image im;
	Graphics offscreen;
	boolean hover = false;
	boolean running = false;
	int mouseX;
	int dragX;
	boolean dragging = false;
	Frame frame;
	int width, height;
	/**
	 * This is first the array capacity of 20. The constructor then resets it to 10, the item cap
	 * used by addItem.
	 */
	int initSize = 20;

	public BannerCanvas(Frame frame, String events[], int nEvents,
		int delta, int width, int height,
		Color textColor, Color backColor, Color lineColor) {

		addMouseListener(this);
		addMouseMotionListener(this);
		this.frame = frame;
		this.width = width;
		this.height = height;

		MediaTracker pics = new MediaTracker(this);

		setSize(width, height);
		this.itemCount = nEvents;
		// Allocated while initSize is still 20, so nEvents must not exceed 20.
		item = new Item[initSize];

		// maximum number of items kept before the head item is dropped
		initSize = 10;

		for (int i=0; i<itemCount; i++) {
			StringTokenizer st = new StringTokenizer(events[i], "\\");
			if (st.hasMoreTokens())
				item[i] = new Item(st.nextToken());
			if (st.hasMoreTokens())
				this.item[i].url = st.nextToken();
			if (st.hasMoreTokens())
				st.nextToken();
		}

		try {
			pics.waitForAll(3000);
		}
		catch (Exception e) { }

		this.scrollDelta = delta;
		this.textColor = textColor;
		this.lineColor = lineColor;
		this.backColor = backColor;
		start();

	}

	public void addItem(String eventName) {

		StringTokenizer st = new StringTokenizer(eventName, "\\");

		if (st.hasMoreTokens()) {
			String name = st.nextToken();

			// skip duplicates
			for (int i=0; i < itemCount; i++) {
				// Duplicates are exact, case-sensitive text matches.
				if (item[i].text.equals(name))
					return;
			}

			// remove head item if necessary
			if (itemCount >= initSize) {
				scrollW -= item[0].w + scrollGap;
				Item.removeRange(item, 0, itemCount);
				itemCount--;
			}

			item[itemCount] = new Item(name);

			if (st.hasMoreTokens())
				item[itemCount].url = st.nextToken();
			else
				item[itemCount].url = "http://banner.example";

			// wait up to ten seconds for the image width to become known
			int timeOut = 10;

			// Initalize the Font and FontSize for display
			if (fontMetrics == null)
				layoutItems();

			// Text width is the default. It is replaced by the image width once that width is
			// known.
			item[itemCount].w = fontMetrics.stringWidth(item[itemCount].text);

			if (item[itemCount].im != null) {
				// getWidth stays negative until the image loads. This polls once a second, up to
				// ten times, and blocks the calling thread.
				while (! ((item[itemCount].w = item[itemCount].im.getWidth(this)) >= 0) ) {
					try {
						Thread.sleep(1000);
						if (--timeOut == 0)
							break;
					}
					 catch (Exception e) { break; }
				}
			}
			// If the width is still unknown, the item falls back to its text.
			if (timeOut == 0 || item[itemCount].w < 0) {
				item[itemCount].w = fontMetrics.stringWidth(item[itemCount].text);
				item[itemCount].im = null;
			}

			// Gaps sit only between items. For example, widths 50 and 70 give 50 + 30 + 70 = 150.
			if (itemCount == 0)
				scrollW += item[itemCount].w;
			else
				scrollW += item[itemCount].w + scrollGap;
			itemCount++;
			if (!circular)
				repaint();
		}
	}

	public void removeItem(String eventName) {
		StringTokenizer st = new StringTokenizer(eventName, "\\");
		String name = st.nextToken();
		int n = Item.indexOfName(item, name, itemCount);

		if (n == -1)
			return;

		int w = item[n].w;
		if (scrollW > w + scrollGap)
			scrollW -= w+scrollGap;
		Item.removeRange(item, n, itemCount);
		itemCount--;
		// An empty banner resets so the next item enters from the right edge.
		if (itemCount <= 0) {
			scrollW = 0;
			scrollX = getSize().width;
		}
		if (! circular)
			repaint();
	}

	public void clearItems() {
		// Array slots are left in place and are overwritten by later adds.
		itemCount = 0;
		scrollW = 0;
		scrollX = getSize().width;
	}


	/**
	 * Turning scrolling on restarts at the right edge and forces leftward motion.
	 */
	public void setScrolling(boolean scrolling) {
		circular = scrolling;
		if (circular) {
			scrollX = size.width;
			scrollDelta = Math.abs(scrollDelta);
		}
		if (! circular)
			repaint();
	}

	public void layoutItems() {

		int w = getSize().width;
		int h = getSize().height;
		// The width is zero before the canvas is shown. A 10x10 fallback keeps createImage from
		// getting a zero size.
		if (w <= 0) {w = 10; h= 10;}
		size.width = w;
		size.height = h;

		if (offscreen != null) {
		      offscreen.finalize();
		}
		if (im != null) {
			im = null;
		}

		// scale the font to the canvas height, at most 20 points
		int baseSize = 16;
		// The font scales to the height minus a 10 px margin. For example, with h=40 and a
		// 16-point height of 19, 16*30/19 = 25, which is capped to 20.
		int fontSize = baseSize*(h-10)/getFontMetrics(
			new Font("TimesRoman", Font.BOLD, baseSize)).getHeight();
		if (fontSize > 20)
			fontSize = 20;
		font = new Font("TimesRoman", Font.BOLD, fontSize);
		fontMetrics = getFontMetrics(font);
		int heightUsed = fontMetrics.getHeight();

		scrollX = w;
		// Centres the text vertically in the canvas.
		baseline = ((h-heightUsed)>>1) + fontMetrics.getAscent();
		scrollW = 0;
		for (int i=0; i < itemCount; i++) {
			if (item[i].im == null)
				item[i].w = fontMetrics.stringWidth(item[i].text);
			else
				item[i].w = size.height * item[i].im.getWidth(this) / item[i].im.getHeight(this);
			scrollW += item[i].w + scrollGap;
		}
		// Drops the trailing gap. With no items this leaves 0.
		if (itemCount > 0)
			scrollW -= scrollGap;

		// Create an offscreen image for double buffering
		im = this.createImage(w, h);
		offscreen = im.getGraphics();

	} /* layoutItems */

	/**
	 * Method introduced to override base method
	 * update(Graphics) to get rid of auto erasing background.
	 */
	public synchronized void update(Graphics g) {
		paint(g);
	} /* update */

	public void paint(Graphics g) {

		// If the item composite image is stale, recreate it.
		if (getSize().height != size.height || getSize().width != size.width ||
			im == null)
			layoutItems();

		Dimension d = size;
		offscreen.setColor(backColor);
		offscreen.fillRect(0,0, d.width, d.height);

		if (itemCount <=0) {
			g.drawImage(im, 0, 0, this);
			return;
		}

		if (hover && circular) {
			int endX = 0;
			int stripX = mouseX;

			// mouse over the banner
			hoverIndex = -1;

			// Walks the strip from scrollX, wrapping the index, to find the item under the mouse.
			// Nothing is hovered left of scrollX.
			if (stripX > scrollX) {
				stripX = stripX - scrollX;
				for (int i=0; endX + scrollX < d.width; i++) {
					int w = item[i].w;
					endX += w;
					if (stripX < endX && stripX > endX-w ) {
						hoverIndex = i % itemCount;
						break;
					}
					endX += scrollGap;
					if (i >= itemCount-1)
						i = -1;
				}
			}
		}

		offscreen.setFont(font);
		int nextX = 0;
		boolean hovered = false;

		// Draws items repeatedly, wrapping, until the content passes the right edge. nextX grows
		// by at least 30 per pass, so the break is always reached.
		for (int i=0; true; i++) {
			if (i >= itemCount)
				i = 0;

			if (circular == false) {
				// Static mode always draws and marks the last added item.
				i = itemCount - 1;
				hoverIndex = i;
			}

			// if we are hovering over this link then set accordingly

			if (i == hoverIndex && hover) {
				offscreen.setColor(lineColor);
				hovered = true;
				if (frame != null && getCursor().getType() != Cursor.HAND_CURSOR)
					setCursor( new Cursor (Cursor.HAND_CURSOR));
			}
			else
				offscreen.setColor(textColor);

			int x = nextX;
			nextX += item[i].w + scrollGap;

			// each item has a position and for event names w is the # of pixels
			// required to cover the string
			// For images, w is the # of pixels for the scaled image

			if (x+scrollX + item[i].w >= 0) {
				if (item[i].im == null) {
					if (circular)
						offscreen.drawString(item[i].text, x+scrollX, baseline);
					else
						offscreen.drawString(item[i].text, 10, baseline);
				}
				else {
					if (circular)
						offscreen.drawImage(item[i].im, x+scrollX, 0, item[i].w,
							size.height, this);
					else
						offscreen.drawImage(item[i].im, 10, 0, item[i].w,
							size.height, this);
				}
				// The buffer is drawn to screen once it covers the width.
				if (scrollX + nextX > d.width) {
					if (! hovered && frame != null &&
						getCursor().getType() != Cursor.DEFAULT_CURSOR)
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					if (im != null)
						g.drawImage(im,0,0,this);
					else
						System.out.println("im = null again!");
					break;
				}
			}
		}
	} /* paint */

	public synchronized void advance() {
		if (itemCount > 0)
			scrollX -= scrollDelta;

		// Do horizontal scrolling or right to left scrolling
		if (scrollDelta > 0) {
			// Leftward: once the whole strip has left the view, it re-enters at x=30. Rightward:
			// from zero or right of it (a new strip starts at the right edge) it jumps back to
			// -scrollW-30.
			if (scrollX+scrollW < 0)
				scrollX = scrollGap;
		}
		else {
			if (scrollX >= 0)
				scrollX = -scrollW-scrollGap;
		}

		repaint();
	} /* advance */

	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		while (running) {
			if (circular && !dragging)
				advance();
			try {
				// About 20 steps a second, each moving scrollDelta pixels.
				Thread.sleep(50);
			}
			 catch (InterruptedException e) { }
		}
	} /* run */

	public void start() {
	      if (!running) {
			scrollThread = new Thread(this);
			running = true;
			scrollThread.start();
	      }
	  }

	public void mouseReleased(MouseEvent e) {
		dragging = false;
		// The drag direction sets the scroll direction. Dragging right makes the delta negative,
		// so the strip moves right.
		if (dragX < e.getX())
			scrollDelta = -Math.abs(scrollDelta);
		else
			scrollDelta = Math.abs(scrollDelta);
		// A right button release only changes direction.
		if (e.isMetaDown() || e.getButton() == MouseEvent.BUTTON3)
			return;

		// open the URL of the hovered item
		if (hoverIndex >= 0 && hoverIndex < itemCount) {
			if (item[hoverIndex].url != null && item[hoverIndex].url.length() != 0) {
				try {
					// A malformed URL clears hoverURL. A blank URL leaves the previous value.
					hoverURL = new URL(item[hoverIndex].url);
					IRC.showFile(hoverURL.toString());
				}
				 catch (Exception ea) {
					hoverURL = null;
				}
			}
		}
	} /* mouseReleased */

	public void mousePressed(MouseEvent e) {
		this.dragX = e.getX();
		dragging = true;
	}

	public void mouseEntered(MouseEvent e) {
		hover = true;
		repaint();
	}

	public void mouseExited(MouseEvent e) {
		hover = false;
		repaint();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		mouseX = e.getX();
	}

	public void mouseDragged(MouseEvent e) {
	}
}
