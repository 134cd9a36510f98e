/*
 * Builds a popup with a Display URL item, a DCC submenu of three items, a CTCP submenu of six, and
 * a Get info item, with every item sending its events to the one listener passed in. No item sets
 * an action command, so the listener receives each item's label, such as "Ping", and must match
 * those exact strings.
 */
package app;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;

public class UserPopupMenu extends PopupMenu {
	ActionListener listener;

	Menu dccMenu;
	Menu ctcpMenu;

	public UserPopupMenu(ActionListener al) {
		listener = al;

		MenuItem menuItem = null;
		add(menuItem = new MenuItem("Display URL"));
		menuItem.addActionListener(al);

		addSeparator();

		dccMenu = new Menu("DCC");
		add(dccMenu);

		dccMenu.add(menuItem = new MenuItem("DCC chat"));
		menuItem.addActionListener(al);

		dccMenu.add(menuItem = new MenuItem("DCC send"));
		menuItem.addActionListener(al);

		dccMenu.add(menuItem = new MenuItem("DCC receive"));
		menuItem.addActionListener(al);

		ctcpMenu = new Menu("CTCP");
		add(ctcpMenu);

		ctcpMenu.add(menuItem = new MenuItem("Ping"));
		menuItem.addActionListener(al);

		ctcpMenu.add(menuItem = new MenuItem("Time"));
		menuItem.addActionListener(al);

		ctcpMenu.add(menuItem = new MenuItem("Version"));
		menuItem.addActionListener(al);

		ctcpMenu.add(menuItem = new MenuItem("Finger"));
		menuItem.addActionListener(al);

		ctcpMenu.add(menuItem = new MenuItem("OS"));
		menuItem.addActionListener(al);

		ctcpMenu.add(menuItem = new MenuItem("JVM"));
		menuItem.addActionListener(al);

		addSeparator();

		add(menuItem = new MenuItem("Get info"));
		menuItem.addActionListener(al);
	}
}
