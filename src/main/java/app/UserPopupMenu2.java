package app;

import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;

/**
 * showMenu enables and disables items by position, so the first six entries must stay in the order
 * built below.
 */
public class UserPopupMenu2 extends PopupMenu {
    ActionListener listener;
    
    Menu dccMenu, ctcpMenu
    ;
    public UserPopupMenu2(ActionListener l) {
        super();
        this.listener = l;
        MenuItem k1, k2, k3, k4, k5;
        // Positions 0 to 2 are the kick/ban items.
        add(k1 = new MenuItem(IRC.resources.getString("popmenu.kickandban")));
        k1.addActionListener(l);
        
        add(k2 = new MenuItem(IRC.resources.getString("popmenu.banuser")));
        k2.addActionListener(l);
        
        add(k3 = new MenuItem(IRC.resources.getString("popmenu.kickout")));
        k3.addActionListener(l);
        
        // Position 3 is this separator, and positions 4 and 5 are the host items.
        addSeparator();
        
        add(k4 = new MenuItem(IRC.resources.getString("host.addashost")));
        k4.addActionListener(l);
        
        add(k5 = new MenuItem(IRC.resources.getString("host.removeashost")));
        k5.addActionListener(l);
        addSeparator();
        
        dccMenu = new Menu(IRC.resources.getString("dcc"));
        add(dccMenu);
        MenuItem d1, d2, d3;
        
        dccMenu.add(d1 = new MenuItem(IRC.resources.getString("dcc.dccchat")));
        d1.addActionListener(l);
        
        dccMenu.add(d2 = new MenuItem(IRC.resources.getString("dcc.dccsend")));
        d2.addActionListener(l);
        
        dccMenu.add(d3 = new MenuItem(IRC.resources.getString("dcc.dccreceive")));
        d3.addActionListener(l);
                
        // These labels are literal, not from resources. With no action command set, the listener
        // receives the label text as the command.
        ctcpMenu = new Menu("CTCP");
        add(ctcpMenu);
        MenuItem c1, c2, c3, c4, c5, c6;
        
        ctcpMenu.add(c1 = new MenuItem("Ping"));
        c1.addActionListener(l);
        
        ctcpMenu.add(c2 = new MenuItem("Time"));
        c2.addActionListener(l);
        
        ctcpMenu.add(c3 = new MenuItem("Version"));
        c3.addActionListener(l);
        
        ctcpMenu.add(c4 = new MenuItem("Finger"));
        c4.addActionListener(l);
        
        ctcpMenu.add(c5 = new MenuItem("OS"));
        c5.addActionListener(l);
        
        ctcpMenu.add(c6 = new MenuItem("JVM"));
        c6.addActionListener(l);
        
        // showMenu never disables the items after this point.
        addSeparator();
        
        MenuItem b1;
        add(b1 = new MenuItem(IRC.resources.getString("popmenu.getinfo")));
        b1.addActionListener(l);
        
        MenuItem b2;
        add(b2 = new MenuItem(IRC.resources.getString("popmenu.privatechat")));
        b2.addActionListener(l);
    }
    
    /**
     * When the menu starts with a "Display URL" entry, the host-only block begins two positions
     * later. Without this shift the wrong items would be switched.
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
        
        super.show(c, x, y);
    }
}
