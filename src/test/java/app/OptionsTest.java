/*
 * Drives the running chat client through its Options, File, Browser and Help menus against local
 * test servers, and checks each setting where it takes effect: colours and fonts on the room
 * window's parts, audience order and ticker state, connections in a SOCKS server's log, ident
 * replies, server passwords, and URLs reaching the browser log. The small helpers here stand in
 * for user clicks, because setting a menu item's state or a choice's selection fires no listener
 * by itself. Several settings live in static fields of IRC or in the shared profile, so the tests
 * that change them put them back in finally blocks.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

/** Issue: options, network settings, profile, URLs and help. */
public class OptionsTest extends IrcTest {

    /** Ticks or unticks a check item of a room window menu. */
    static void tick(RoomWindow room, Menu menu, int index, boolean on) {
        // The index must name a check item; any other menu item makes this cast throw
        // ClassCastException.
        CheckboxMenuItem item = (CheckboxMenuItem) menu.getItem(index);
        item.setState(on);
        // setState only moves the tick mark and sends no ItemEvent, so the window's handler is
        // called directly with an event that matches the new state.
        room.itemStateChanged(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item,
                                            on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    /** Chooses a menu entry on the event thread, for entries that open a modal dialog. */
    static void menuLater(RoomWindow room, String key) {
        // Posting the choice lets the test thread go on to find and drive the modal dialog, which
        // would otherwise hold a direct call until it closed.
        EventQueue.invokeLater(() -> menu(room, key));
    }

    /** Chooses a menu item as a click does: through the item's own listeners. */
    static void choose(MenuItem item) {
        // Dispatching the event runs the listeners added to the item, so the test takes the same
        // path as a user's click instead of calling the window's handler.
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
    }

    /** The shown window of that class, waited for. */
    static <T extends Window> T shown(Class<T> type) {
        // The filter accepts every window of the class, so no other property of the window is
        // checked.
        return window(type, w -> true);
    }

    /** Chooses File > Save profile and reads the file it wrote; the shared profile is put back after. */
    static IniFile saveAndReload(RoomWindow room) {
        // The copy taken first is what the finally block puts back, so the save does not leave its
        // changes in the shared profile.
        IniFile before = IRC.profile.copy();
        try {
            menu(room, "file.saveprofile");
            waitForText(room, "Profile saved.");
            // Reading the file anew shows what reached the disk, not what the in-memory profile
            // holds.
            return new IniFile(IRC.profile.getFileName());
        } finally {
            IRC.profile = before;
            // Saving the copy writes the old contents back over the file that the menu entry just
            // wrote.
            before.save();
        }
    }

    @Test
    public void colorDialogSetsEachItemOnOkAndCancelKeepsThem() {
        IrcConnection s = login("colorist", "#colors");
        RoomWindow r = room(s, "#colors");
        Color okBefore = IRC.okColor, alertBefore = IRC.alertColor;
        try {
            menu(r, "options.color");
            ColorDialog d = shown(ColorDialog.class);
            // Each of the 12 items gets its own colour (10+i, 100+i, 200+i), so every part can be
            // told apart; for example item 4 gets (14, 104, 204) and must end up as the highlight
            // colour.
            Color picked[] = new Color[12];
            for (int i = 0; i < 12; i++) {
                d.choice.select(i);
                // Selecting a Choice in code fires no ItemEvent, so one is dispatched so that the
                // dialog loads item i before the bars are moved.
                d.choice.dispatchEvent(new ItemEvent(d.choice, ItemEvent.ITEM_STATE_CHANGED, d.choice.getItem(i), ItemEvent.SELECTED));
                d.redBar.setValue(10 + i);
                d.greenBar.setValue(100 + i);
                d.blueBar.setValue(200 + i);
                picked[i] = new Color(10 + i, 100 + i, 200 + i);
                click(d.setColorButton);
            }
            d.choice.select(11);   // the palette: its top-left cell is white
            d.palette.dispatchEvent(new MouseEvent(d.palette, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
            click(d.setColorButton);
            picked[11] = Color.white;
            click(d.okButton);
            // OK must close the dialog as well as apply every colour that was set.
            assertFalse(d.isDisplayable());
            assertEquals(picked[0], r.audienceList.getBackground());
            assertEquals(picked[1], r.nickField.getBackground());
            assertEquals(picked[2], r.inputField.getBackground());
            assertEquals(picked[3], r.transcript.view.getBackground());
            r.transcript.view.repaint();
            // The background property alone does not prove painting, so a pixel of the offscreen
            // image, at mid-width and 10 pixels above the bottom, must take the new colour.
            waitFor(() -> r.transcript.offscreenImage != null && ((java.awt.image.BufferedImage) r.transcript.offscreenImage)
                    .getRGB(r.transcript.view.getWidth() / 2, r.transcript.view.getHeight() - 10) == picked[3].getRGB());
            assertEquals(picked[4], s.highlightColor);
            assertEquals(picked[5], r.transcript.color);
            assertEquals(picked[6], s.privateColor);
            assertEquals(picked[7], s.chatColor);
            // The OK and alert colours are global fields of IRC rather than the session's, which
            // is why they are saved and restored around the test.
            assertEquals(picked[8], IRC.okColor);
            assertEquals(picked[9], IRC.alertColor);
            assertEquals(picked[10], s.nickColor);
            assertEquals(picked[11], s.linkColor);

            // Reopening checks Cancel: item 0 is changed and set, yet the list keeps picked[0], so
            // a set colour only applies on OK.
            menu(r, "options.color");
            ColorDialog again = shown(ColorDialog.class);
            again.choice.select(0);
            again.redBar.setValue(0);
            click(again.setColorButton);
            click(again.cancelButton);
            assertEquals(picked[0], r.audienceList.getBackground());
        } finally {
            // Only these two colours are shared beyond this session and its window, so only they
            // need putting back.
            IRC.okColor = okBefore;
            IRC.alertColor = alertBefore;
        }
    }

    @Test
    public void fontDialogSetsTheFontOfEachPart() {
        IrcConnection s = login("fonter", "#fonts");
        RoomWindow r = room(s, "#fonts");
        Font buttonsBefore = IRC.buttonFont;
        // Each key pairs with the component at the same index in parts.
        String keys[] = {"options.audiencelist", "options.displayarea", "options.nickname", "options.entryline",
                         "options.buttonfont"};
        java.awt.Component parts[] = {r.audienceList, r.transcript, r.nickField, r.inputField, r.leaveRoomButton};
        try {
            for (int i = 0; i < keys.length; i++) {
                menuLater(r, keys[i]);
                FontDialog d = shown(FontDialog.class);
                d.fontChoice.select("Monospaced");
                d.fontStyleChoice.select("Bold");
                // Sizes climb by 2 from 20, giving 20, 22, 24, 26 and 28, so each part's font
                // differs from the others.
                d.fontSizeChoice.select(String.valueOf(20 + 2 * i));
                click(d.okButton);
                // The dialog was opened with invokeLater, so its closing is waited for before the
                // font is read.
                waitFor(() -> !d.isVisible());
                assertEquals(keys[i], new Font("Monospaced", Font.BOLD, 20 + 2 * i), parts[i].getFont());
            }
            // Setting the button font also updates the global one that new windows read.
            assertEquals(r.leaveRoomButton.getFont(), IRC.buttonFont);
            Font boldItalic = new Font("Monospaced", Font.BOLD + Font.ITALIC, 16);     // as a profile's font may be
            r.transcript.setFont(boldItalic);
            menuLater(r, "options.displayarea");
            FontDialog d = shown(FontDialog.class);
            // OK without touching any choice must keep both style bits; bold plus italic is 3, a
            // value that plain or bold alone could not give.
            click(d.okButton);
            assertEquals(boldItalic, r.transcript.getFont());
        } finally {
            IRC.buttonFont = buttonsBefore;
        }
    }

    @Test
    public void sortTickerModeAndAudiencePosition() {
        IrcConnection s = login("sorter", "#sorting");
        RoomWindow r = room(s, "#sorting");
        // Sorting is turned off first so that the list keeps join order: sorter, zzsort, then
        // aasort at index 2.
        tick(r, r.optionsMenu, RoomWindow.OPTIONS_SORT_AUDIENCE, false);
        login("zzsort", "#sorting");
        IrcConnection amy = login("aasort", "#sorting");
        waitFor(() -> r.audienceList.getItemCount() == 3);
        assertEquals("aasort", r.audienceList.getNickAt(2));
        // Ticking the sort must reorder the present entries at once, putting aasort first.
        tick(r, r.optionsMenu, RoomWindow.OPTIONS_SORT_AUDIENCE, true);
        assertEquals("aasort", r.audienceList.getNickAt(0));
        login("bbsort", "#sorting");
        waitFor(() -> r.audienceList.getItemCount() == 4);
        type(room(amy, "#sorting").inputField, "/part #sorting");
        // A join and a part after sorting must both keep the list sorted, giving bbsort, sorter,
        // zzsort.
        waitFor(() -> r.audienceList.getItemCount() == 3);
        assertEquals("bbsort sorter zzsort", r.audienceList.getNickAt(0) + " " + r.audienceList.getNickAt(1)
                     + " " + r.audienceList.getNickAt(2));

        // Stop keeps the topic bar shown but not circular; Hide removes it from view.
        tick(r, r.tickerModeMenu, RoomWindow.TICKER_STOP, true);
        assertFalse(r.topicBar.circular);
        tick(r, r.tickerModeMenu, RoomWindow.TICKER_HIDE, true);
        assertFalse(r.topicBar.isVisible());
        tick(r, r.tickerModeMenu, RoomWindow.TICKER_SCROLL, true);
        assertTrue(r.topicBar.isVisible() && r.topicBar.circular);
        // The ticker modes behave as a radio group: after Scroll only item 0 is ticked and item 2
        // is not.
        assertTrue(((CheckboxMenuItem) r.tickerModeMenu.getItem(0)).getState());
        assertFalse(((CheckboxMenuItem) r.tickerModeMenu.getItem(2)).getState());

        BorderLayout layout = (BorderLayout) r.mainPanel.getLayout();
        // The /userlist command moves the side panel between the east and west regions of the main
        // panel, or takes it out of the panel for none, and records the choice in the session.
        type(r.inputField, "/userlist right");
        assertSame(r.sidePanel, layout.getLayoutComponent(BorderLayout.EAST));
        type(r.inputField, "/userlist none");
        assertFalse(r.sidePanel.getParent() == r.mainPanel);
        type(r.inputField, "/userlist left");
        assertSame(r.sidePanel, layout.getLayoutComponent(BorderLayout.WEST));
        assertEquals("LEFT", s.audiencePosition.toUpperCase());
    }

    @Test
    public void firewallSendsConnectionsAndDccThroughSocks() throws Exception {
        // A free loopback port for the SOCKS server, which the config below makes listen there
        // with no authentication and log each connect.
        int socksPort = freePort();
        File dir = Files.createTempDirectory("danted").toFile();
        File log = new File(dir, "log"), conf = new File(dir, "danted.conf");
        try (FileWriter w = new FileWriter(conf)) {
            w.write("logoutput: " + log + "\ninternal: 127.0.0.1 port = " + socksPort + "\nexternal: 127.0.0.1\n"
                    + "socksmethod: none\nclientmethod: none\nuser.privileged: root\nuser.unprivileged: nobody\n"
                    + "client pass {\n from: 127.0.0.1/32 to: 0.0.0.0/0\n}\n"
                    + "socks pass {\n from: 0.0.0.0/0 to: 0.0.0.0/0\n command: connect bind bindreply\n log: connect\n}\n");
        }
        // The process writes to the log file named in the config; the test reads that file to see
        // which connections went through the proxy.
        Process danted = new ProcessBuilder("/usr/sbin/danted", "-f", conf.getPath(), "-N", "1", "-p", dir + "/pid")
            .redirectErrorStream(true).redirectOutput(new File(dir, "out")).start();
        try {
            // The server is ready once its log reports that it is running.
            waitFor(() -> read(log).contains("running"));
            // This session logs in before the proxy is on and only serves to open the firewall
            // frame.
            IrcConnection direct = login("walldirect", "#wall");
            RoomWindow r = room(direct, "#wall");
            menu(r, "options.firewall");
            FirewallFrame f = shown(FirewallFrame.class);
            f.useSocksBox.setState(true);
            // setState fires no listener, so the frame's handler is called with a matching event
            // to enable the SOCKS fields.
            f.itemStateChanged(new ItemEvent(f.useSocksBox, ItemEvent.ITEM_STATE_CHANGED, f.useSocksBox, ItemEvent.SELECTED));
            f.socksHostField.setText("127.0.0.1");
            f.socksPortField.setText(String.valueOf(socksPort));
            click(f.okButton);
            assertFalse(f.isVisible());

            IrcConnection alice = login("wallalice", "#wall");
            // A connect entry ending with the test server's port shows that the new login went
            // through the proxy.
            assertTrue(read(log).contains("tcp/connect [: ") && read(log).contains("127.0.0.1." + port + "\n"));
            IrcConnection bob = login("wallbob", "#wall");
            RoomWindow a = room(alice, "#wall");
            waitFor(() -> a.audienceList.findEntry("wallbob") != null);
            a.audienceList.select(a.audienceList.indexOfNick("wallbob"));
            menu(a, "dcc.dccchat");
            // Bob's incoming DCC chat request is answered with the localized Accept label.
            answer(request("dcc_chat_dialog wallalice "), IRC.resources.getString("button.accept"));
            DccChatWindow chat[] = new DccChatWindow[2];
            waitFor(() -> {
                int n = 0;
                for (Window w : Window.getWindows())
                    if (w instanceof DccChatWindow && w.isVisible() && ((DccChatWindow) w).target.startsWith("wall")
                        && text((DccChatWindow) w).contains("DCC Connection established"))
                        chat[n++ % 2] = (DccChatWindow) w;
                return n == 2;
            });
            // A bindreply entry shows that the listening side of the DCC chat was set up through
            // the proxy's BIND.
            assertTrue(read(log).contains("tcp/bindreply"));
            type(chat[0].inputField, "through the wall");
            waitForText(chat[1], "through the wall");

            menu(r, "options.firewall");
            f.useSocksBox.setState(false);
            f.itemStateChanged(new ItemEvent(f.useSocksBox, ItemEvent.ITEM_STATE_CHANGED, f.useSocksBox, ItemEvent.DESELECTED));
            click(f.okButton);
            // With SOCKS off, a new login must add no line to the proxy log.
            int lines = read(log).split("\n").length;
            login("wallnone", "#wall");
            assertEquals(lines, read(log).split("\n").length);
            chat[0].dispose();
            chat[1].dispose();

            // A local socket stands in for the proxy, accepting one connection and closing it
            // without a reply.
            try (java.net.ServerSocket dropping = new java.net.ServerSocket(0)) {     // a proxy that drops the BIND request
                new Thread(() -> {
                    try {
                        dropping.accept().close();
                    } catch (Exception e) {
                    }
                }).start();
                // When the proxy closes without answering, socks4Bind gives null rather than a
                // socket.
                assertNull(new SocksConnector("127.0.0.1", dropping.getLocalPort(), "").socks4Bind(new byte[6], 6667));
            }
        } finally {
            // The firewall switch is global, so it is cleared even if an assertion fails, and the
            // proxy process is stopped with it.
            IRC.firewallEnabled = false;
            danted.destroy();
        }
    }

    @Test
    public void identdAnswersAndTheServerShowsTheUserWithoutTilde() throws Exception {
        // The included config turns on ident and DNS lookups for the test server started with that
        // directory.
        File include = Files.createTempDirectory("ngircd-ident").toFile();
        try (FileWriter w = new FileWriter(new File(include, "ident.conf"))) {
            w.write("[Options]\nIdent = yes\nDNS = yes\n");
        }
        int identPort = startServer("[Options]\nIncludeDir = " + include + "\n");
        IrcConnection s = login("identa", "#ident", "127.0.0.1", identPort);
        RoomWindow r = room(s, "#ident");
        // Ticking the identd item starts the client's ident server on IRC.identdPort.
        tick(r, r.otherOptionsMenu, RoomWindow.OTHER_IDENTD, true);
        try {
            type(r.inputField, "/osname Plan9");
            try (Socket q = new Socket("127.0.0.1", IRC.identdPort)) {
                // An ident query names two ports; the reply repeats them with spaces around the
                // comma, then USERID, the OS name set by /osname and the user name.
                q.getOutputStream().write("6193, 23\r\n".getBytes());
                assertEquals("6193 , 23 : USERID : Plan9 : " + s.identdUser,
                             new BufferedReader(new InputStreamReader(q.getInputStream())).readLine());
            }
            login("identb", "#ident", "127.0.0.1", identPort);
            // With the ident answer, the server shows the user in the join line without the
            // leading ~.
            waitForText(r, "*** identb (" + s.identdUser + "@");
        } finally {
            // The server is taken before unticking so that its thread can still be waited on after
            // the option is off.
            IdentdServer identd = IRC.identdServer;
            tick(r, r.otherOptionsMenu, RoomWindow.OTHER_IDENTD, false);
            waitFor(() -> !identd.thread.isAlive());      // an accept under way when the port closed has ended
            // The OS name is a static field, so it goes back to UNIX for later tests.
            IdentdServer.osName = "UNIX";
        }
        login("identc", "#ident", "127.0.0.1", identPort);
        // With identd off, the server marks the user with ~.
        waitForText(r, "*** identc (~" + s.identdUser + "@");
    }

    @Test
    public void serverPasswordIsSentOnTheNextConnect() throws Exception {
        int guarded = startServer("Password = sesame\n");
        IrcConnection s = login("pwuser", "#pw");
        RoomWindow r = room(s, "#pw");
        // The wrong password is tried first to show it is really sent; the right one must then let
        // the connection through.
        for (String password : new String[] {"wrong", "sesame"}) {
            menu(r, "options.serverpassword");
            com.ibm.qinggong.GUI.MessageDialog d = dialog("Set server connection password");
            d.setText(password);
            answer(d, "Ok");
            assertEquals(password, s.serverPassword);
            menu(r, "file.connect");
            ServerListFrame servers = shown(ServerListFrame.class);
            // The guarded server is added to the list and connected to, so the stored password
            // goes out on that connect.
            servers.serverField.setText("127.0.0.1:" + guarded);
            click(servers.addButton);
            click(servers.connectButton);
            if (password.equals("wrong"))
                waitForText(r, "Bad password");
        }
        waitForText(r, "You are in room '#pw'");
        // The session's port shows that it ended on the guarded server.
        assertEquals(guarded, s.port);
    }

    @Test
    public void otherOptionsAreHonouredAndSaved() throws Exception {
        IrcConnection s = login("optuser", "#opts");
        IrcConnection peer = login("optpeer", "#opts");
        RoomWindow r = room(s, "#opts"), p = room(peer, "#opts");
        // The test setup points the sound.log property at a file that grows each time a sound is
        // played.
        File sounds = new File(System.getProperty("sound.log"));
        Menu other = r.otherOptionsMenu;
        tick(r, other, RoomWindow.OTHER_ACTIVITY_LOG, false);
        tick(r, other, RoomWindow.OTHER_ENABLE_CTCP, false);
        tick(r, other, RoomWindow.OTHER_MESSAGE_WRAP, false);
        // With the private chat window off, a whisper must appear in the room and open no private
        // window.
        tick(r, other, RoomWindow.OTHER_PRIVATE_CHAT_WINDOW, false);
        tick(r, other, RoomWindow.OTHER_TIMESTAMP, true);
        tick(r, other, RoomWindow.OTHER_TO_FRONT, true);
        tick(r, other, RoomWindow.OTHER_AUTO_CONNECT, true);
        tick(r, other, RoomWindow.OTHER_AUTO_LOG_ALL, true);
        tick(r, r.optionsMenu, RoomWindow.OPTIONS_PRIVATE_AUDIO, true);
        try {
            assertFalse(r.transcript.frozen);
            long soundsBefore = sounds.length();
            p.audienceList.select(p.audienceList.indexOfNick("optuser"));
            type(p.inputField, "psst");
            waitForText(r, "] whisper from optpeer> psst");
            assertTrue(s.privateChats.isEmpty());
            // Only the private-audio option is on, so the first whisper must play nothing until
            // Audio is ticked too.
            assertEquals("no sound while Audio is off", soundsBefore, sounds.length());
            tick(r, r.optionsMenu, RoomWindow.OPTIONS_AUDIO, true);
            type(p.inputField, "psst again");
            waitFor(() -> sounds.length() > soundsBefore);
            p.audienceList.deselect(p.audienceList.indexOfNick("optuser"));
            type(p.inputField, "/ctcp optuser VERSION");
            login("optlate", "#opts");
            // This message is a marker: once it shows, the earlier join and CTCP request have
            // reached the client, so their absence below means something.
            type(p.inputField, "after");
            waitForText(r, "<optpeer> after");
            // With the activity log off the join of optlate is not shown, and with CTCP off the
            // VERSION request is not either.
            assertFalse(text(r).contains("optlate"));
            assertFalse(text(r).contains("CTCP VERSION"));
            // Ticking auto connect sets the global autoRegister, which the finally block clears.
            assertTrue(s.toFront && IRC.autoRegister);
            type(r.inputField, "/join #optslog");
            waitFor(() -> room(s, "#optslog") != null);
            // Auto log all starts a recorder for each newly joined room.
            waitForText(room(s, "#optslog"), "Recorder started.");
        } finally {
            IRC.autoRegister = false;
            if (room(s, "#optslog") != null)
                room(s, "#optslog").stopLog();
            // The recorder writes its log in the working directory under the room's name.
            new File("#optslog.log").delete();
        }
    }

    @Test
    public void saveProfileWritesWhatTheNextStartReads() {
        IrcConnection s = login("saver", "#saving");
        RoomWindow r = room(s, "#saving");
        // Each value set here differs from the defaults, so the reloaded profile can only hold it
        // if it was saved.
        Font font = new Font("Monospaced", Font.BOLD, 18);
        r.transcript.setFont(font);
        r.inputField.setBackground(Color.yellow);
        r.transcript.view.setBackground(Color.pink);
        r.transcript.color = Color.darkGray;
        s.linkColor = Color.green;
        type(r.inputField, "/userlist right");
        tick(r, r.tickerModeMenu, RoomWindow.TICKER_STOP, true);
        tick(r, r.otherOptionsMenu, RoomWindow.OTHER_TIMESTAMP, true);
        // The extra server is taken out of the shared list again even if the save fails.
        IRC.serverPanel.serverList.add("irc.example.org:6668");
        IniFile saved;
        try {
            saved = saveAndReload(r);
        } finally {
            IRC.serverPanel.serverList.remove("irc.example.org:6668");
        }
        IniFile shared = IRC.profile;
        // A new connection reads its settings from IRC.profile, so the saved profile is put in
        // place for the checks and the shared one restored after.
        IRC.profile = saved;
        try {
            IrcConnection next = new IrcConnection();
            // The new session keeps the display-area font at index 2 of fonts, and the entry-line
            // and display backgrounds at colours 3 and 2.
            assertEquals(font, next.fonts[2]);
            assertEquals(Color.yellow, next.colors[3]);
            assertEquals(Color.pink, next.colors[2]);
            assertEquals(Color.green, next.linkColor);
            assertEquals("RIGHT", next.audiencePosition.toUpperCase());
            assertEquals("Stop", next.tickerMode);
            assertTrue(next.showTimestamp);
            assertEquals("saver", next.nick);
            // The text colour, side panel position and ticker mode are checked on a window built
            // from the new session, as the next start would build it.
            RoomWindow again = new RoomWindow(next, "#saving");
            assertEquals(Color.darkGray, again.transcript.color);
            assertSame(again.sidePanel, ((BorderLayout) again.mainPanel.getLayout()).getLayoutComponent(BorderLayout.EAST));
            assertFalse(again.topicBar.circular);
            again.dispose();
            String servers = "";
            // Servers are stored as Server0, Server1 and so on; the loop reads them until the
            // first missing key.
            for (int i = 0; saved.getValue("servers", "Server" + i) != null; i++)
                servers += saved.getValue("servers", "Server" + i) + " ";
            assertTrue(servers, servers.contains("irc.example.org:6668"));
        } finally {
            IRC.profile = shared;
        }
    }

    @Test
    public void pushUrlPreviousUrlsAndDisplayUrl() {
        IrcConnection alice = login("pushalice", "#push");
        IrcConnection bob = login("pushbob", "#push");
        IrcConnection carol = login("pushcarol", "#push");
        RoomWindow a = room(alice, "#push"), b = room(bob, "#push"), c = room(carol, "#push");
        waitFor(() -> a.audienceList.getItemCount() == 3);
        // The nanoTime part makes every URL in this test unique, so older entries in the browser
        // log cannot match.
        String base = "www.example.org/" + System.nanoTime() + "/";
        a.inputField.setText(base + "room");
        click(a.pushUrlButton);
        waitForBrowser("http://" + base + "room");
        a.audienceList.select(a.audienceList.indexOfNick("pushbob"));
        a.inputField.setText(base + "private");
        click(a.pushUrlButton);
        waitForBrowser("http://" + base + "private");
        // With bob selected the push is private, so carol's transcript must not show it.
        assertFalse(text(c).contains(base + "private"));

        menu(b, "browser.denyallpush");
        a.inputField.setText(base + "denied");
        click(a.pushUrlButton);
        // With all pushes denied, the URL arrives as text in bob's private chat with alice instead
        // of opening the browser.
        waitForText(bob.openPrivateChat("pushalice"), base + "denied");
        menu(b, "browser.acceptallpush");
        b.inputField.setText("pushcarol");
        // Accept one takes the nick typed in bob's entry line, so after it only carol's pushes
        // open bob's browser.
        menu(b, "browser.acceptonepush");
        b.inputField.setText("");
        a.inputField.setText(base + "notcarol");
        click(a.pushUrlButton);
        waitForText(bob.openPrivateChat("pushalice"), base + "notcarol");
        c.audienceList.select(c.audienceList.indexOfNick("pushbob"));
        c.inputField.setText(base + "carol");
        click(c.pushUrlButton);
        waitForBrowser("http://" + base + "carol");
        assertFalse(read(browserLog).contains(base + "denied"));
        assertFalse(read(browserLog).contains(base + "notcarol"));
        a.audienceList.deselect(a.audienceList.indexOfNick("pushbob"));
        c.audienceList.deselect(c.audienceList.indexOfNick("pushbob"));

        // Alice has now pushed 4 URLs; 7 more make 11, and the menu keeps 10, so the first room
        // push drops out and the private push comes first.
        for (int i = 0; i < 7; i++) {
            a.inputField.setText(base + "more" + i);
            click(a.pushUrlButton);
        }
        assertEquals(10, a.previousUrlsMenu.getItemCount());
        assertEquals("http://" + base + "private", a.previousUrlsMenu.getItem(0).getLabel());
        // Choosing an entry copies its URL back into the entry line.
        choose(a.previousUrlsMenu.getItem(0));
        assertEquals("http://" + base + "private", a.inputField.getText());

        a.inputField.setText(base + "typed");
        menu(a, "browser.displayurl");
        waitForBrowser("http://" + base + "typed");
        a.inputField.setText("https://" + base + "secure");      // a secure link keeps its scheme
        menu(a, "browser.displayurl");
        waitForBrowser("https://" + base + "secure");
        a.inputField.setText("https://" + base + "pushed");
        click(a.pushUrlButton);
        waitForBrowser("https://" + base + "pushed");
        assertFalse(read(browserLog).contains("http://https://"));
        a.inputField.setText("");
        // Clearing the window keeps the line search below from finding an older copy of the link.
        menu(a, "file.clearwindow");
        String link = "http://o6.ex/Up" + System.nanoTime() % 100000;      // opened as written
        type(c.inputField, "see " + link);
        waitForText(a, "<pushcarol> see " + link);
        PageView v = a.transcript.view;
        int line = 0;
        while (!a.transcript.stripColors((String) v.lines.elementAt(line)).contains(link))
            line++;
        String shown = a.transcript.stripColors((String) v.lines.elementAt(line));
        int row = line, x = v.margin + a.transcript.metrics.stringWidth(shown.substring(0, shown.indexOf(link) + 7));
        // The scroll must have reached the line before its on-screen position can be worked out.
        waitFor(() -> a.transcript.verticalScroll.getValue() <= row * v.lineHeight);   // painted: the line is in view
        int y = v.getHeight() % v.lineHeight - v.bottomMargin           // the rows sit against the bottom edge
            + (row - a.transcript.verticalScroll.getValue() / v.lineHeight) * v.lineHeight + v.lineHeight / 2;
        onEventThread(() -> {       // a click just past the link's "http://"
            v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
            v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
        });
        waitForBrowser(link);
        int end = x + a.transcript.metrics.stringWidth("o6.ex");
        onEventThread(() -> {       // a press just past "http://" and a drag to the end of "o6.ex"
            v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
            v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_DRAGGED, 0, 0, end, y, 0, false));
        });
        choose(a.displayPopup.getItem(0));
        waitForBrowser("http://o6.ex");
    }

    @Test
    public void helpIndexOpensTheHelpPageAndAboutShowsTheVersion() {
        IrcConnection s = login("helper", "#help");
        RoomWindow r = room(s, "#help");
        menu(r, "help.helpindex");
        // The help index is a file URL under the install path, and the file must really exist
        // there.
        waitForBrowser("file://" + IRC.installPath + "help/index.html");
        assertTrue(new File(IRC.installPath + "help/index.html").exists());
        String browser = IRC.profile.getValue("config", "Browser");
        // An impossible browser path must give an error in the room instead of silently doing
        // nothing; the old value is put back after.
        IRC.profile.setValue("Browser", "/nonexistent/browser");
        try {
            menu(r, "help.helpindex");
            waitForText(r, "Can't locate the default browser");
        } finally {
            IRC.profile.setValue("Browser", browser);
        }
        menuLater(r, "help.about");
        AboutDialog about = shown(AboutDialog.class);
        // The dialog's first component is the label that shows the version.
        assertTrue(((Label) about.getComponent(0)).getText().contains("V " + IRC.version));
        click(about.closeButton);
        waitFor(() -> !about.isVisible());
    }
}
