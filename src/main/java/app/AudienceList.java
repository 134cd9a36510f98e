package app;

import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The list of favorite rooms shown in the FavoriteRoomsFrame
 */

class AudienceList extends List implements ItemListener, ActionListener {
	FavoriteRoomsFrame frame;

	/**
	 * The list of the favorite rooms
	 * 
	 * @param frame FavoriteRoomsFrame in which to put this list
	 * @param multipleMode Set true if we want multiple selections
	 *        possible at one time
	 */
	public AudienceList(FavoriteRoomsFrame frame, boolean multipleMode) {
		// Ten visible rows.
		super(10, multipleMode);
		addItemListener(this);
		addActionListener(this);
		this.frame = frame;
		// With no icon panel or items the list starts empty.
		if (frame.iconPanel == null || frame.iconPanel.items == null)
			return;


		// One entry per toolbar item, in the same order, showing its command. Indexes here match
		// the items vector.
		for (int i = 0; i < frame.iconPanel.items.size(); i++) {
			ToolbarSpec currItemSpec = (ToolbarSpec) (frame.iconPanel.items.elementAt(i));
			addItem(currItemSpec.command);
		}

	}

	/**
	 * Enables the room tools when an entry is selected
	 * 
	 * @param evt Event that was fired by the windowing system
	 */
	public void itemStateChanged(ItemEvent evt) {
		switch (evt.getStateChange()) {

		case ItemEvent.SELECTED:
		case ItemEvent.DESELECTED:
			{
				// Join stays enabled while a room name is typed, even without a selection. A
				// deselection that leaves nothing selected disables the buttons.
				boolean enableFavRoomTools = (getSelectedIndex() >= 0);
				frame.removeButton.setEnabled(enableFavRoomTools);
				frame.selectIconButton.setEnabled(enableFavRoomTools);
				if (frame.roomName.getText().length() > 0)
					frame.joinButton.setEnabled(true);
				else
					frame.joinButton.setEnabled(enableFavRoomTools);
			}
			break;
		}

	}

	public void actionPerformed(ActionEvent evt) {
		// Double-click and Enter in the list go to the frame's own handler.
		frame.actionPerformed(evt);
	}
}
