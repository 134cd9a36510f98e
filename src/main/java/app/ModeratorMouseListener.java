package app;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ModeratorMouseListener extends MouseAdapter {

	private final ModerationFrame owner;

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		Object object = e.getSource();
		// Only presses whose source is the owning frame itself are forwarded. Presses on other
		// components are ignored.
		if (object == owner) {
			owner.framePressed(e);
		}
	}

	/**
	 * @param frame the moderation frame whose mouse presses are forwarded
	 */
	ModeratorMouseListener(ModerationFrame frame) {
		super();
		owner = frame;
	}

}
