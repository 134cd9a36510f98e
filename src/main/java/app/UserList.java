package app;

import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class UserList extends List implements ItemListener {
	ShortcutFrame owner;
	public UserList(ShortcutFrame owner, boolean multipleMode) {
		super(10, multipleMode);
		addItemListener(this);
		this.owner = owner;
		if(owner.iconPanel != null && owner.iconPanel.shortcuts != null) {
			for(int i = 0; i < owner.iconPanel.shortcuts.size(); i++) {
				this.addItem(((IconEntry)(owner.iconPanel.shortcuts.elementAt(i))).tooltip);
			}
		}
	}

	public void itemStateChanged(ItemEvent e) {
		switch(e.getStateChange()) {
		case ItemEvent.SELECTED:
			int roomRow;
			if((roomRow = owner.roomList.getSelectedIndex()) < 0) {
				owner.roomList.select(0);
				roomRow = 0;
			}
			String roomName = roomRow < owner.roomList.getItemCount() ? owner.roomList.getItem(roomRow).trim() : "";
			if(roomName.length() > 0) {
				int idx = owner.owner.findRoom(roomName);
				if(idx >= 0) {
					IconEntry ie = (IconEntry)(owner.iconPanel.shortcuts.elementAt(getSelectedIndex()));
					String member = owner.owner.rooms[idx].audienceList.getSelectedNicks();
					String action = owner.iconPanel.replaceAll(owner.iconPanel.replaceAll(ie.label, "$#", member.length() > 0 ? member : "all"), "$me", owner.owner.nick);
					if(owner.viewGroup.getSelectedCheckbox() == owner.instantRadio) {
						owner.owner.out.println("privmsg " + roomName + " :\u0001ACTION " + action + "\u0001");
						owner.owner.rooms[idx].transcript.appendText("* > " + action + "\n");
					}
					else {
						owner.owner.rooms[idx].inputField.setText("/me " + action);
					}
				}
				else {
					owner.roomList.delItem(roomRow);
				}
			}

			break;
		}
	}
}
