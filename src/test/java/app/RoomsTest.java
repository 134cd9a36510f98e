/*
 * Drives the room and hosting features end to end against a live IRC server. Each test logs in one
 * or more sessions through the base class helpers and works the AWT widgets by clicking, typing or
 * dispatching synthetic events. It then waits with waitFor or waitForText until the server's
 * replies have reached the windows, because replies arrive on other threads. Each test uses its
 * own prefix for nicks and rooms, so its rooms never show up in another test's lists. doubleClick
 * stands in for the action event AWT sends for a list double click, and holdAfter makes a
 * session's sending thread pause after a chosen command until a condition holds.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.EventQueue;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/** Issue: rooms and hosting. */
public class RoomsTest extends IrcTest {

    /** Double click on a list row, as AWT reports it. */
    static void doubleClick(List list, int row) {
        // The row is selected first so that handlers reading the list's selection find it. The
        // action event's command is the row's text.
        list.select(row);
        list.dispatchEvent(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, list.getItem(row)));
    }

    /**
     * From now on, when the session has sent a line that starts so, its sender waits until the
     * condition holds: the server's reply is in before the sender goes on.
     */
    static void holdAfter(IrcConnection s, String start, java.util.function.BooleanSupplier condition) {
        // The wrapper writes through to the captured writer, so the session's output is unchanged.
        // Only println(String) is overridden, so only lines sent that way are checked, and the
        // prefix match is case sensitive.
        java.io.PrintWriter real = s.out;
        s.out = new java.io.PrintWriter(real) {
            public void println(String line) {
                real.println(line);
                // The wait happens after the line is written, on whichever thread called println,
                // for example the thread running a button's handler. The wrapper stays installed,
                // so every later matching line waits again.
                if (line.startsWith(start))
                    waitFor(condition);
            }
        };
    }

    @Test
    public void joinNewPublicRoomAndFavourites() throws Exception {
        IrcConnection s = login("r3fav", "#r3fav");
        menu(room(s, "#r3fav"), "room.joinnew");
        FavoriteRoomsFrame f = s.joinDialog;
        assertTrue(f.isVisible());
        // Favourites loaded earlier come first. The three rooms added below land at before, before
        // + 1 and before + 2, and the indices used later count from there.
        int before = f.iconPanel.items.size();
        click(f.joinButton);                    // nothing typed, nothing chosen: a warning
        answer(dialog("Warning message"), "Ok");
        for (java.awt.Window w : f.getOwnedWindows())
            assertFalse("Ok only closes the warning", w.isVisible());
        f.roomName.setText("#r3favb");
        // setText produces no key event, so a key release is dispatched by hand to run the field's
        // key handling before the buttons are checked.
        f.roomName.dispatchEvent(new KeyEvent(f.roomName, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_B, 'b'));
        assertTrue(f.addButton.isEnabled() && f.joinButton.isEnabled());
        click(f.joinButton);
        // A room window exists only once the server has answered the join, so it is waited for.
        // The frame is already hidden by then.
        waitFor(() -> room(s, "#r3favb") != null);
        assertFalse(f.isVisible());
        // These are added without being joined. In order they become #r3favc, #r3favd and #r3fave
        // after the loaded favourites.
        for (String name : new String[] {"#r3favc", "#r3favd", "#r3fave"}) {
            f.roomName.setText(name);
            click(f.addButton);
        }
        // No icon was chosen for the last one added, yet it still carries an image.
        assertNotNull("default icon", ((ToolbarSpec) f.iconPanel.items.lastElement()).image);
        // The text list view lets rows be selected by index.
        pick(f.viewMenu, "Text list");
        assertEquals("#r3fave", f.textList.getItem(before + 2));
        f.textList.select(before + 2);
        // Removing #r3fave leaves #r3favc and #r3favd, so the count is before + 2.
        click(f.removeButton);
        assertEquals(before + 2, f.textList.getItemCount());
        f.textList.select(before);
        // An absolute path is used because the saved entry and the favourite's name are compared
        // with the file's full path.
        File icon = new File("gif/rooms.gif").getAbsoluteFile();
        // The icon button opens a file chooser. The click is posted to the event queue so that
        // this thread stays free to answer the chooser with chooseFile.
        EventQueue.invokeLater(() -> click(f.selectIconButton));
        chooseFile(icon);
        // The chosen path is stored as the name of the selected favourite's ToolbarSpec. It is
        // waited for because the choice is handled on the event thread.
        waitFor(() -> icon.getPath().equals(((ToolbarSpec) f.iconPanel.items.elementAt(before)).name));
        click(f.saveButton);
        // The saved myrooms file must hold the icon path followed by #r3favc twice, separated by
        // bars.
        assertTrue(new String(Files.readAllBytes(new File(home, "myrooms").toPath())).contains(icon + "|#r3favc|#r3favc"));
        doubleClick(f.textList, before + 1);
        waitFor(() -> room(s, "#r3favd") != null);
        // A fresh frame reads the saved file back, so it holds the loaded favourites plus the two
        // additions that were kept.
        FavoriteRoomsFrame g = new FavoriteRoomsFrame(s);
        assertEquals(before + 2, g.iconPanel.items.size());
        g.setVisible(true);
        FavorCanvas c = g.iconPanel;
        waitFor(() -> c.getWidth() > 0);
        // The test assumes the icons sit row by row in square cells. A cell is 50 pixels when the
        // canvas is wider than 400, 30 when narrower than 200, and 40 otherwise. For example, a
        // width of 300 gives w = 40 and cols = 7; with before = 9 the icon is at column 2, row 1,
        // so x = 85 and y = 45, five pixels inside the cell.
        int w = c.getWidth() > 400 ? 50 : c.getWidth() < 200 ? 30 : 40, cols = c.getWidth() / w;
        int x = before % cols * w + 5, y = before / cols * w + 5;
        // The move comes first, then a press and release with a click count of 2. On the event
        // thread these act as a double click on #r3favc, which joins it.
        onEventThread(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 2, false));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 2, false));
        });
        waitFor(() -> room(s, "#r3favc") != null);
        g.dispose();
    }

    @Test
    public void joinNewPrivateRoomAsksForPrivateMode() {
        IrcConnection s = login("r3priv", "#r3priv");
        // The private-room entry opens the same join dialog. The server's error reply below is the
        // only visible proof that a MODE +p was sent after the join.
        menu(room(s, "#r3priv"), "room.newprivate");
        s.joinDialog.roomName.setText("#r3privb");
        click(s.joinDialog.joinButton);
        waitFor(() -> room(s, "#r3privb") != null);
        // ngircd has no private mode: it answers the MODE +p with "unknown mode char"
        waitForText(room(s, "#r3privb"), "p is unknown mode char for #r3privb");
    }

    @Test
    public void changeRoomKeepsTheWindow() {
        IrcConnection s = login("r3chg", "#r3chg");
        // A second session stays in the old room so that it can see the first one leave.
        IrcConnection other = login("r3chgo", "#r3chg");
        RoomWindow r = room(s, "#r3chg");
        // The +m makes the old room moderated. The last wait shows the flag is cleared once the
        // window has moved to the new room.
        type(r.inputField, "/mode #r3chg +m");
        waitFor(() -> r.moderated);
        menu(r, "room.changeroom");
        assertEquals("#r3chg", s.joinDialog.roomName.getText());
        s.joinDialog.roomName.setText("#r3chgb");
        // The thread that sends the join is held until the window carries the new room's title, so
        // the reply is handled before that thread sends anything else.
        holdAfter(s, "join #r3chgb", () -> r.getTitle().equals("Room: #r3chgb"));      // a fast reply
        click(s.joinDialog.joinButton);
        waitForText(room(other, "#r3chg"), "r3chg has left");
        // The window's own nick list must show the user again for the new room.
        waitFor(() -> r.audienceList.findEntry("r3chg") != null && r.getTitle().equals("Room: #r3chgb"));
        // The same window object is reused and is now filed under the new name. The old name is
        // gone and only one room is counted.
        assertSame(r, room(s, "#r3chgb"));
        assertNull(room(s, "#r3chg"));
        assertEquals(1, s.roomCount());
        waitFor(() -> !r.moderated);
    }

    @Test
    public void roomListShowsSortedMatchingRoomsAndJoins() {
        IrcConnection b = login("r3listb", "#r3lista");
        IrcConnection a = login("r3lista", "#r3listz");        // ngircd lists the newest room first
        // Only #r3listz has a topic, which is why the #r3lista row ends with a space after the
        // user count.
        type(room(a, "#r3listz").inputField, "/topic #r3listz :last one");
        // This third room does not contain the keyword, so the list must leave it out.
        login("r3listc", "#r3other");
        menu(room(b, "#r3lista"), "room.roomlist");
        RoomListFrame f = b.roomListFrame;
        f.keywordField.setText("r3list");
        click(f.listButton);
        waitFor(() -> f.roomList.getItemCount() == 2);
        // Rows read "name (users) topic" and are sorted by name, so #r3lista comes first even
        // though the server sends #r3listz first.
        assertEquals("#r3lista (1) ", f.roomList.getItem(0));
        assertEquals("#r3listz (1) last one", f.roomList.getItem(1));
        f.roomList.select(1);
        click(f.closeButton);                   // joins nothing: the list read next still counts one user
        assertFalse(f.isVisible());
        menu(room(b, "#r3lista"), "room.roomlist");
        click(f.listButton);
        waitFor(() -> f.roomList.getItemCount() == 2);
        assertEquals("#r3listz (1) last one", f.roomList.getItem(1));
        // A double click joins the room on that row and hides the frame.
        doubleClick(f.roomList, 1);
        waitFor(() -> room(b, "#r3listz") != null);
        assertFalse(f.isVisible());
    }

    @Test
    public void getInfoFillsTheInfoWindowAndJoinsItsRoom() {
        IrcConnection b = login("r3infob", "#r3infob");
        // The user is now in two rooms, so the info window must list two rooms.
        type(room(b, "#r3infob").inputField, "/join #r3info");
        IrcConnection a = login("r3infoa", "#r3info");
        RoomWindow r = room(a, "#r3info");
        waitFor(() -> r.audienceList.findEntry("r3infob") != null);
        r.audienceList.select(r.audienceList.indexOfNick("r3infob"));
        click(r.getInfoButton);
        UserInfoWindow w = a.whoisWindow;
        // The room list and the idle time are filled from the server's replies, so the test waits
        // for both before checking fields.
        waitFor(() -> w.roomList.getItemCount() == 2 && w.idleValueLabel.getText().length() > 0);
        assertEquals("r3infob", w.nicknameField.getText());
        assertEquals("r3infob's Personal Info", w.getTitle());
        // The email field is built as user@host, so it ends with the host shown in the from-host
        // field.
        assertTrue(w.emailField.getText().endsWith("@" + w.fromHostField.getText()));
        assertTrue(w.serverField.getText().startsWith("irc"));
        // The order of the rooms is not fixed, so the row holding #r3infob is found before the
        // double click.
        doubleClick(w.roomList, w.roomList.getItem(0).equals("#r3infob") ? 0 : 1);
        waitFor(() -> room(a, "#r3infob") != null);
        RoomWindow r2 = room(a, "#r3infob");
        // With no nick selected, Get Info shows the session's own details, titled "My Personal
        // Info".
        r2.audienceList.deselect(r2.audienceList.indexOfNick("r3infob"));
        click(r2.getInfoButton);
        waitFor(() -> "r3infoa".equals(w.nicknameField.getText()));
        assertEquals("My Personal Info", w.getTitle());
    }

    @Test
    public void inviteByNickAndByPattern() {
        IrcConnection a = login("r3inva", "#r3inv");
        IrcConnection b = login("r3invb", "#r3invb");
        IrcConnection c = login("r3invc", "#r3invc");
        RoomWindow r = room(a, "#r3inv");
        assertTrue(r.inviteButton.isEnabled());
        // A plain nick typed in the input field is invited at once. The invited session then gets
        // a dialog tagged "invite_dialog".
        r.inputField.setText("r3invb");
        click(r.inviteButton);
        MessageDialog d = dialog("Invitation");
        assertEquals("invite_dialog", d.getExtraInfo());
        answer(d, "Accept invitation");
        waitFor(() -> room(b, "#r3inv") != null);
        // A nick with a wildcard is looked up with WHO instead, and the matches are listed in an
        // InviteFrame.
        r.inputField.setText("r3invc*");
        // The clicking thread is held after the WHO line until the list shows one user, so the
        // assertions right after the click can see it.
        holdAfter(a, "who r3invc*", () -> a.inviteFrame.userList.getItemCount() == 1);
        click(r.inviteButton);
        InviteFrame f = a.inviteFrame;
        assertEquals(1, f.userList.getItemCount());
        // Rows read as the nick, then a space and a parenthesis.
        assertTrue(f.userList.getItem(0).startsWith("r3invc ("));
        f.userList.select(0);
        click(f.infoButton);
        waitFor(() -> a.whoisWindow != null && "r3invc".equals(a.whoisWindow.nicknameField.getText()));
        // A double click invites the user on that row, who accepts through the same kind of
        // dialog.
        doubleClick(f.userList, 0);
        answer(dialog("Invitation"), "Accept invitation");
        waitFor(() -> room(c, "#r3inv") != null);
    }

    @Test
    public void keyedRoomAsksForThePassword() {
        IrcConnection a = login("r3keya", "#r3key");
        // This gives the room the key "sesame". The keyed flag shows the mode has come back from
        // the server.
        type(room(a, "#r3key").inputField, "/mode #r3key +k sesame");
        waitFor(() -> room(a, "#r3key").keyed);
        IrcConnection b = login("r3keyb", "#r3keyb");
        type(room(b, "#r3keyb").inputField, "/join #r3key");
        // The server refuses the unkeyed join, and the client answers by asking for the password
        // in a dialog tagged "password".
        MessageDialog d = dialog("Password needed to join room #r3key");
        assertEquals("password", d.getExtraInfo());
        d.setText("sesame");
        answer(d, "Ok");
        waitFor(() -> room(b, "#r3key") != null);
        // An accepted password is kept in the config under Password0.
        assertEquals("sesame", b.config.getValue("Password0"));
    }

    @Test
    public void hostControlsActOnTheSelectedNick() {
        IrcConnection a = login("r3hosta", "#r3host");
        IrcConnection b = login("r3hostb", "#r3host");
        IrcConnection c = login("r3hostc", "#r3host");
        IrcConnection d = login("r3hostd", "#r3host");
        RoomWindow r = room(a, "#r3host"), rb = room(b, "#r3host"), rc = room(c, "#r3host");
        waitFor(() -> r.audienceList.findEntry("r3hostd") != null);
        // Only the first user to join holds host rights, so only that user's host menu and kick
        // button are enabled.
        assertTrue(r.hostMenu.isEnabled() && r.kickOutButton.isEnabled());
        assertFalse(rb.hostMenu.isEnabled() || rb.kickOutButton.isEnabled());
        r.audienceList.select(r.audienceList.indexOfNick("r3hostb"));
        menu(r, "host.addashost");
        // The mode change is checked from a third session's list and from b's own menu, which
        // becomes enabled once b is host.
        waitFor(() -> rc.audienceList.isOpOf("r3hostb") && rb.hostMenu.isEnabled());
        // The host's list keeps the selection and adds a suffix to the label, such as (host) or
        // (spkr).
        waitFor(() -> "r3hostb (host)".equals(r.audienceList.getSelectedItem()));
        menu(r, "host.removeashost");
        waitFor(() -> !rc.audienceList.isOpOf("r3hostb") && !rb.hostMenu.isEnabled());
        waitFor(() -> "r3hostb".equals(r.audienceList.getSelectedItem()));
        menu(r, "host.allowtospeak");
        waitFor(() -> rc.audienceList.findEntry("r3hostb").isSpeaker());
        waitFor(() -> "r3hostb (spkr)".equals(r.audienceList.getSelectedItem()));
        menu(r, "host.disallowtospeak");
        waitFor(() -> !rc.audienceList.findEntry("r3hostb").isSpeaker());
        waitFor(() -> "r3hostb".equals(r.audienceList.getSelectedItem()));
        // The ban is set as *!*@ followed by the selected user's host.
        menu(r, "host.banuser");
        waitForText(rc, "r3hosta sets mode +b *!*@");
        r.inputField.setText("go away");
        synchronized (r.audienceList.entries) {     // holds the server's KICK: it alone takes the nick out
            click(r.kickOutButton);
            // Holding the entries lock keeps the reply handler from changing the list while this
            // assertion runs.
            assertNotNull(r.audienceList.findEntry("r3hostb"));
        }
        waitForText(rb, "You have been kicked out of the room by r3hosta (go away)");
        // After the kick, three users remain: the host, r3hostc and r3hostd.
        waitFor(() -> rc.audienceList.findEntry("r3hostb") == null && r.audienceList.findEntry("r3hostb") == null
                && r.audienceLabel.getText().equals("Audience (3)"));
        r.inputField.setText("");
        r.audienceList.select(r.audienceList.indexOfNick("r3hostc"));
        // The popup's first item is the one used here to act on r3hostc. Its action is delivered
        // straight to the window's listener, with the item as source and its label as command, and
        // it empties r3hostc's list.
        java.awt.MenuItem kickAndBan = r.audiencePopup.getItem(0);
        r.actionPerformed(new ActionEvent(kickAndBan, ActionEvent.ACTION_PERFORMED, kickAndBan.getLabel()));
        waitFor(() -> rc.audienceList.getItemCount() == 0);
        synchronized (r.audienceList.entries) {
            // A typed /kick is checked the same way, with the list locked while the command is
            // sent.
            type(r.inputField, "/kick r3hostd bye now");
            assertNotNull(r.audienceList.findEntry("r3hostd"));
        }
        waitForText(room(d, "#r3host"), "kicked out of the room by r3hosta (bye now)");
        // After this kick only the host is left, so the label reads Audience (1).
        waitFor(() -> r.audienceList.findEntry("r3hostd") == null && r.audienceLabel.getText().equals("Audience (1)"));
        // The ban mask set earlier is lifted, built from the host found in the host's own entry.
        type(r.inputField, "/mode #r3host -b *!*@" + r.audienceList.getHostOf("r3hosta"));
    }

    @Test
    public void roomStatusShowsAndAppliesTheRoomsSettings() {
        IrcConnection a = login("r3stata", "#r3stat");
        IrcConnection b = login("r3statb", "#r3stat");
        RoomWindow r = room(a, "#r3stat"), rb = room(b, "#r3stat");
        type(r.inputField, "/topic #r3stat :old topic");
        // The ban is waited for in the other session, so the server has it before the status
        // window is opened.
        type(r.inputField, "/mode #r3stat +b bad!*@*");
        waitForText(rb, "+b bad!*@*");
        // The menu is posted to the event queue. The window then fills in its topic and ban list
        // from the server, so both are waited for.
        EventQueue.invokeLater(() -> menu(r, "host.roomstatus"));
        waitFor(() -> r.roomStatusWindow != null && r.roomStatusWindow.bannedList.getItemCount() == 1);
        ChannelSettingsDialog d = r.roomStatusWindow;
        waitFor(() -> d.isVisible() && d.topicField.getText().equals("old topic"));
        assertFalse(d.moderatedCheck.getState());
        d.moderatedCheck.setState(true);
        d.topicField.setText("new topic");
        // Apply sends the topic and the moderated mode and hides the dialog. The other session's
        // flags show that the server accepted them.
        click(d.applyButton);
        waitFor(() -> rb.moderated && rb.topic.equals("new topic"));
        assertFalse(d.isVisible());
        EventQueue.invokeLater(() -> menu(r, "host.roomstatus"));
        // Opening it again shows the same dialog object.
        waitFor(d::isVisible);
        d.bannedList.select(0);
        click(d.unbanButton);
        waitForText(rb, "-b bad!*@*");
        waitFor(() -> d.bannedList.getItemCount() == 0);
        type(r.inputField, "/mode #r3stat +b worse!*@*");
        // A ban set while the dialog is open is added to its list.
        waitFor(() -> d.bannedList.getItemCount() == 1 && d.bannedList.getItem(0).equals("worse!*@*"));
        d.secretCheck.setState(true);
        // Cancel discards the unapplied secret change, while the moderated setting applied earlier
        // stays checked.
        click(d.cancelButton);
        assertFalse(d.secretCheck.getState());
        assertTrue(d.moderatedCheck.getState());
    }

    @Test
    public void autoHostControlAppliesItsRules() {
        IrcConnection a = login("r3autoa", "#r3auto");
        IrcConnection b = login("r3autob", "#r3auto");
        IrcConnection c = login("r3autoc", "#r3auto");
        login("r3autoe", "#r3auto");
        RoomWindow ra = room(a, "#r3auto"), rb = room(b, "#r3auto");
        // This makes r3autoc and r3autoe hosts. b is not a host yet, so its host menu starts
        // disabled.
        type(ra.inputField, "/mode #r3auto +oo r3autoc r3autoe");
        waitFor(() -> rb.audienceList.isOpOf("r3autoc") && rb.audienceList.isOpOf("r3autoe"));
        assertFalse(rb.hostMenu.isEnabled());
        // The typed command turns the host menu on for this client alone.
        type(rb.inputField, "/enablehost");
        assertTrue(rb.hostMenu.isEnabled());
        menu(rb, "host.autohostcontrol");
        AutoOpDialog d = rb.autoHostWindow;
        assertTrue(d.isVisible());
        // The rules: give host to masks matching r3autod and to r3autoa, take it from r3autoc, and
        // with all-but-listed also take it from any host not on the lists.
        d.onBox.setState(true);
        d.addFields[0].setText("r3autod@*");
        d.addFields[1].setText("r3autoa");
        d.removeFields[0].setText("r3autoc@*");
        d.allButListedBox.setState(true);
        click(d.okButton);
        // The rules act only once b is a host. r3autoc loses host by the remove rule and r3autoe
        // by all-but-listed.
        type(ra.inputField, "/mode #r3auto +o r3autob");
        waitFor(() -> !rb.audienceList.isOpOf("r3autoc") && !rb.audienceList.isOpOf("r3autoe"));
        IrcConnection dd = login("r3autod", "#r3auto");
        // A user matching the add rule is given host on joining.
        waitFor(() -> room(dd, "#r3auto").audienceList.isOpOf("r3autod"));
        // The session applying the rules is not removed by them.
        assertTrue("the user stays host", rb.audienceList.isOpOf("r3autob"));
    }

    @Test
    public void autoPlaySendsTheFilesLines() throws Exception {
        IrcConnection a = login("r3playa", "#r3play");
        RoomWindow r = room(a, "#r3play");
        File file = new File(home, "play.txt");
        try (FileWriter w = new FileWriter(file)) {
            // The file has two lines with a blank line between them. Only the two lines are heard,
            // since Slide sends one line per click.
            w.write("line one\n\nline two\n");
        }
        EventQueue.invokeLater(() -> menu(r, "host.autoplay"));
        waitFor(() -> r.autoMessagePlayer != null && r.autoMessagePlayer.isVisible());
        FilePlayerDialog p = r.autoMessagePlayer;
        p.fileField.setText(file.getPath());
        p.speedField.setText("1");
        p.pauseField.setText("1");
        click(p.startButton);
        // Alone in the room, the player pauses. It resumes once another user joins.
        waitForText(r, "No listener in the room, auto file player paused");
        IrcConnection b = login("r3playb", "#r3play");
        RoomWindow rb = room(b, "#r3play");
        waitForText(rb, "<r3playa> line two");
        // playerThread is private and is read by reflection, so the test can wait until the thread
        // is idle before pressing Stop.
        java.lang.reflect.Field player = FilePlayerDialog.class.getDeclaredField("playerThread");
        player.setAccessible(true);
        idle((Thread) player.get(p));
        click(p.stopButton);
        String before = text(rb);
        click(p.slideButton);
        // Each Slide sends the next line. A line appears in the text as the nick tag, the line and
        // a trailing space.
        waitFor(() -> !p.advanceRequested && text(rb).equals(before + "<r3playa> line one "));
        click(p.slideButton);
        waitFor(() -> text(rb).equals(before + "<r3playa> line one <r3playa> line two "));
        idle((Thread) player.get(p));
        click(p.stopButton);

        b.out.println("part #r3play");                  // without Loop, listeners who come late hear the file
        waitFor(() -> r.audienceList.getItemCount() == 1);
        // With Loop off, the player thread ends after the last line, as the wait for it to die
        // shows.
        p.loopCheckbox.setState(false);
        // The current length is kept so that only a pause message written after this start counts.
        int seen = text(r).length();
        click(p.startButton);
        waitFor(() -> text(r).indexOf("No listener in the room", seen) >= 0);
        RoomWindow rc = room(login("r3playc", "#r3play"), "#r3play");
        waitForText(rc, "<r3playa> line two");
        Thread ended = (Thread) player.get(p);
        waitFor(() -> !ended.isAlive());
        String heard = text(rc);
        click(p.slideButton);                           // after a play that ended, Slide starts a new one
        waitFor(() -> text(rc).equals(heard + "<r3playa> line one "));
        idle((Thread) player.get(p));
        click(p.stopButton);
    }

    @Test
    public void moderationListsSubmittedMessages() throws Exception {
        IrcConnection a = login("r3moda", "#r3mod");
        IrcConnection b = login("r3modb", "#r3mod");
        RoomWindow r = room(a, "#r3mod"), rb = room(b, "#r3mod");
        type(r.inputField, "/mode #r3mod +m");
        waitFor(() -> r.moderated && rb.moderated);
        // In a moderated room, a private message to the host is collected in the moderation frame,
        // which then opens.
        type(rb.inputField, "/msg r3moda may I speak?");
        waitFor(() -> r.moderationFrame != null && r.moderationFrame.isVisible());
        ModerationFrame m = r.moderationFrame;
        waitFor(() -> m.messages.getItemCount() == 1);
        assertTrue(m.messages.getItem(0).startsWith("r3modb:"));
        File log = new File(home, "moderation.log");
        // Log opens a file chooser. It is posted to the event queue so that chooseFile can answer
        // it from this thread.
        EventQueue.invokeLater(() -> click(m.log));
        chooseFile(log);
        waitFor(() -> m.messageLog != null);
        type(rb.inputField, "/msg r3moda please");
        waitFor(() -> m.messages.getItemCount() == 2);
        waitFor(() -> log.length() > 0);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("please"));
        m.messages.select(1);
        // select fires no item event, so one is dispatched by hand to let the frame enable its
        // buttons.
        m.messages.dispatchEvent(new ItemEvent(m.messages, ItemEvent.ITEM_STATE_CHANGED, 1, ItemEvent.SELECTED));
        assertTrue(m.allow.isEnabled());
        // Allow gives the sender voice, and Disallow takes it away.
        click(m.allow);
        waitFor(() -> rb.audienceList.findEntry("r3modb").isSpeaker());
        m.messages.select(1);
        m.reply.setText("not now");
        // The reply text is also sent to the user as a private message, which appears in the
        // user's first private chat window.
        click(m.disallow);
        waitFor(() -> !rb.audienceList.findEntry("r3modb").isSpeaker());
        waitForText((PrivateChatWindow) b.privateChats.elementAt(0), "<r3moda> not now");
        // A press on the frame itself clears the choice, so Allow is disabled again.
        m.dispatchEvent(new MouseEvent(m, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        assertFalse(m.allow.isEnabled());
        m.messages.select(0);
        // Remove deletes only the selected row, and Clear empties the list.
        click(m.remove);
        assertEquals(1, m.messages.getItemCount());
        m.messages.select(0);
        // Kick removes the selected message's sender from the room, which empties that sender's
        // nick list.
        click(m.kick);
        waitFor(() -> rb.audienceList.getItemCount() == 0);
        click(m.clear);
        assertEquals(0, m.messages.getItemCount());
        m.dispatchEvent(new WindowEvent(m, WindowEvent.WINDOW_CLOSING));
        assertFalse(m.isVisible());
    }
}
