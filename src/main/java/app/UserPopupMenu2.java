/*
 * Builds the popup of actions for a selected audience member, with every item, including those in
 * the DCC and CTCP submenus, sending its ActionEvent to the one listener passed in. Most labels
 * come from IRC.resources, while the CTCP labels are fixed English strings. showMenu enables or
 * disables the leading moderation and host items by position before showing the popup, so it
 * depends on the order in which the constructor adds them.
 */
package app;

import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;

public class UserPopupMenu2 extends PopupMenu {
    ActionListener listener;
    
    Menu dccMenu, ctcpMenu
    ;
    /**
     * The order of additions matters: showMenu enables items 0 to 5 by index, so inserting or
     * moving anything before the second separator shifts which items it toggles.
     */
    public UserPopupMenu2(ActionListener l) {
        super();
        this.listener = l;
        MenuItem kickAndBanItem, banItem, kickItem, addHostItem, removeHostItem;
        add(kickAndBanItem = new MenuItem(IRC.resources.getString("popmenu.kickandban")));
        kickAndBanItem.addActionListener(l);
        
        add(banItem = new MenuItem(IRC.resources.getString("popmenu.banuser")));
        banItem.addActionListener(l);
        
        add(kickItem = new MenuItem(IRC.resources.getString("popmenu.kickout")));
        kickItem.addActionListener(l);
        
        addSeparator();
        
        add(addHostItem = new MenuItem(IRC.resources.getString("host.addashost")));
        addHostItem.addActionListener(l);
        
        add(removeHostItem = new MenuItem(IRC.resources.getString("host.removeashost")));
        removeHostItem.addActionListener(l);
        addSeparator();
        
        dccMenu = new Menu(IRC.resources.getString("dcc"));
        add(dccMenu);
        MenuItem dccChatItem, dccSendItem, dccReceiveItem;
        
        dccMenu.add(dccChatItem = new MenuItem(IRC.resources.getString("dcc.dccchat")));
        dccChatItem.addActionListener(l);
        
        dccMenu.add(dccSendItem = new MenuItem(IRC.resources.getString("dcc.dccsend")));
        dccSendItem.addActionListener(l);
        
        dccMenu.add(dccReceiveItem = new MenuItem(IRC.resources.getString("dcc.dccreceive")));
        dccReceiveItem.addActionListener(l);
                
        ctcpMenu = new Menu("CTCP");
        add(ctcpMenu);
        MenuItem pingItem, timeItem, versionItem, fingerItem, osItem, jvmItem;
        
        ctcpMenu.add(pingItem = new MenuItem("Ping"));
        pingItem.addActionListener(l);
        
        ctcpMenu.add(timeItem = new MenuItem("Time"));
        timeItem.addActionListener(l);
        
        ctcpMenu.add(versionItem = new MenuItem("Version"));
        versionItem.addActionListener(l);
        
        ctcpMenu.add(fingerItem = new MenuItem("Finger"));
        fingerItem.addActionListener(l);
        
        ctcpMenu.add(osItem = new MenuItem("OS"));
        osItem.addActionListener(l);
        
        ctcpMenu.add(jvmItem = new MenuItem("JVM"));
        jvmItem.addActionListener(l);
        
        addSeparator();
        
        MenuItem getInfoItem;
        add(getInfoItem = new MenuItem(IRC.resources.getString("popmenu.getinfo")));
        getInfoItem.addActionListener(l);
        
        MenuItem privateChatItem;
        add(privateChatItem = new MenuItem(IRC.resources.getString("popmenu.privatechat")));
        privateChatItem.addActionListener(l);
    }
    
    /**
     * Positions 0 to 5 cover kick-and-ban, ban, kick, the separator, add-as-host and
     * remove-as-host, all enabled only when isHost is true. When the first item's label starts
     * with "Display URL", the positions shift by two.
     */
    public void showMenu(Component c, int x, int y, boolean isHost) {
        int i = 0;
        
        if (getItem(0).getLabel().startsWith("Display URL")) {
            i += 2;
        }
        getItem(i).setEnabled(isHost);   // kick user and ban
        getItem(i + 1).setEnabled(isHost);   // ban user
        getItem(i + 2).setEnabled(isHost);   // kick user
        getItem(i + 3).setEnabled(isHost);   // separator
        getItem(i + 4).setEnabled(isHost);   // add as host
        getItem(i + 5).setEnabled(isHost);   // remove as host
        
        // The popup opens at (x, y) relative to component c, which callers pass already offset.
        super.show(c, x, y);
    }
}
