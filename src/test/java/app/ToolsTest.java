/*
 * Tests the Tools menu through the same login and wait helpers. Each test opens a tool from the
 * room window's menu bar or by a typed command, fills in its fields, and checks the effect in
 * other logged-in sessions' windows. sounds() counts the lines in the file named by the sound.log
 * property, so a test reads the count before an action and waits for it to grow. clickIcon finds a
 * shortcut icon's position by scanning the canvas. The stock test starts a quote server on a free
 * port and points the profile at it only during the login.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Issue: Tools menu (jobs a to i). */
public class ToolsTest extends IrcTest {

    /** Clicks a check box or radio button. */
    /** How often a sound was played so far. */
    static int sounds() {
        // Each line counts as one sound played. A missing or unreadable file counts as zero, so
        // the first sound takes the count from 0 to 1.
        try {
            return Files.readAllLines(new File(System.getProperty("sound.log")).toPath()).size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void searchUserSelectsTheTypedNick() {
        IrcConnection a = login("seeker1", "#search1");
        login("sought1", "#search1");
        RoomWindow r = room(a, "#search1");
        waitFor(() -> r.audienceList.findEntry("sought1") != null);
        // The typed nick is in upper case, yet the lower-case entry is selected, so the search
        // ignores case.
        r.inputField.setText("SOUGHT1");
        pick(r.getMenuBar(), "Search user");
        assertEquals("sought1", r.audienceList.getNickAt(r.audienceList.getSelectedIndex()));
        r.inputField.setText("nobody1");
        pick(r.getMenuBar(), "Search user");
        waitForText(r, "Can't find 'nobody1' in this room.");
    }

    @Test
    public void alarmClockCountsDownPopsUpRedAndCountsUp() {
        RoomWindow r = room(login("sleeper2", "#alarm2"), "#alarm2");
        pick(r.getMenuBar(), "Alarm clock");
        CountdownFrame c = r.alarmClockWindow;
        assertTrue(c.isVisible());
        c.secondsChoice.select("3 secs");
        c.promptSecondsChoice.select("1 secs");
        click(c.startButton);
        // Labels read hours:minutes:seconds. 0:00:02 is one second after a three-second countdown
        // starts.
        waitFor(() -> c.displayLabel.getText().equals("0:00:02"));
        click(c.closeButton);
        // Close only hides the frame. When the prompt time is reached, the frame shows itself
        // again with a red display.
        waitFor(() -> c.isVisible());
        assertEquals(Color.red, c.displayLabel.getBackground());
        waitFor(() -> c.displayLabel.getText().equals("0:00:00"));
        check(c.countUpBox);
        click(c.startButton);
        click(c.closeButton);       // a count-up stays hidden
        waitFor(() -> c.displayLabel.getText().equals("0:00:02"));
        assertFalse(c.isVisible());
        // Cancel is clicked only after the timer thread is idle. The 1.5-second sleep below is
        // longer than one second, so a clock still counting would change the label.
        idle(c.timer);
        click(c.cancelButton);
        String stopped = c.displayLabel.getText();
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
        }
        assertEquals(stopped, c.displayLabel.getText());
        c.dispose();
    }

    /** Moves the mouse onto the shortcut icon and clicks it. */
    static void clickIcon(ShortcutCanvas icons, int index) {
        // The first x in the row at y = 5 that maps to the wanted icon is used. The move, press
        // and release with one click then act as a single click on it.
        int x = 0;
        while (icons.indexAt(x, 5) != index)
            x++;
        icons.dispatchEvent(new MouseEvent(icons, MouseEvent.MOUSE_MOVED, 0, 0, x, 5, 0, false));
        icons.dispatchEvent(new MouseEvent(icons, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, false));
        icons.dispatchEvent(new MouseEvent(icons, MouseEvent.MOUSE_RELEASED, 0, 0, x, 5, 1, false));
    }

    @Test
    public void shortcutActionsSendPrepareAndRefresh() {
        IrcConnection a = login("shorty3", "#short3");
        IrcConnection b = login("tall3", "#short3");
        RoomWindow ra = room(a, "#short3"), rb = room(b, "#short3");
        waitFor(() -> ra.audienceList.findEntry("tall3") != null);
        pick(ra.getMenuBar(), "Shortcut actions");
        ShortcutFrame f = a.shortcutFrame;
        waitFor(() -> f.isVisible() && f.iconPanel.getSize().width > 0);
        assertEquals("#short3", f.roomList.getItem(0));
        ra.audienceList.select(ra.audienceList.indexOfNick("tall3"));
        // Icon 0 sends its action at once for the selected nick. The line is shown in both
        // sessions.
        clickIcon(f.iconPanel, 0);
        waitForText(rb, "* shorty3 waves to tall3");
        assertTrue(text(ra).contains("* shorty3 waves to tall3"));
        // In prepare mode the command is placed in the input field instead of being sent.
        check(f.prepareRadio);
        clickIcon(f.iconPanel, 1);
        assertEquals("/me smiles at tall3", ra.inputField.getText());
        pick(f.getMenuBar(), "Text list");
        check(f.instantRadio);
        f.textPanel.select(2);
        // select fires no item event, so one is dispatched by hand. In instant mode, picking row 2
        // sends its action.
        f.textPanel.dispatchEvent(new ItemEvent(f.textPanel, ItemEvent.ITEM_STATE_CHANGED, 2, ItemEvent.SELECTED));
        waitForText(rb, "* shorty3 says goodbye to tall3");
        type(ra.inputField, "/join #short3b");
        waitFor(() -> room(a, "#short3b") != null);
        // Refresh reads the session's rooms again, which now gives two.
        click(f.refreshButton);
        assertEquals(2, f.roomList.getItemCount());
        type(ra.inputField, "/join #short3c");             // both listed rooms left: picks empty the list, then do nothing
        waitFor(() -> room(a, "#short3c") != null);
        click(room(a, "#short3b").leaveRoomButton);
        click(ra.leaveRoomButton);
        waitFor(() -> a.findRoom("#short3") < 0 && a.findRoom("#short3b") < 0);
        // Each pick finds the listed rooms gone and takes rows out of the list, so three picks
        // leave it empty without sending anything.
        for (int i = 0; i < 3; i++)
            f.textPanel.dispatchEvent(new ItemEvent(f.textPanel, ItemEvent.ITEM_STATE_CHANGED, 2, ItemEvent.SELECTED));
        assertEquals(0, f.roomList.getItemCount());
        f.dispose();
    }

    @Test
    public void monitorSendsTheAutoMessageAndPopsUpOrRings() {
        IrcConnection a = login("watcher4", "#mon4");
        RoomWindow r = room(a, "#mon4");
        pick(r.getMenuBar(), "Monitor users");
        MonitorDialog m = r.monitorWindow;
        check(m.onCheckbox);
        // An entry is a nick@host mask, optionally followed by a message sent to a match when that
        // user joins.
        m.monitorFields[0].setText("visitor4@* welcome visitor");
        m.monitorFields[1].setText("other4@elsewhere.example");
        m.monitorFields[2].setText("guest4 hi guest");      // no domain: any host
        click(m.okButton);
        IrcConnection v = login("visitor4", "#mon4");
        waitFor(() -> v.privateChats.size() == 1);
        waitForText((PrivateChatWindow) v.privateChats.elementAt(0), "<watcher4> welcome visitor");
        waitForText(r, "Auto message to visitor4> welcome visitor");
        login("guest4", "#mon4");
        waitForText(r, "Auto message to guest4> hi guest");
        type(room(v, "#mon4").inputField, "hello");
        // A line from a monitored user pops up a dialog, which is answered so that nothing is left
        // open.
        answer(dialog("Monitor user for room: #mon4"), "Ok");
        check(m.soundCheckbox);
        int before = sounds();
        // With sound checked, a nick change and a part each add one sound.
        type(room(v, "#mon4").nickField, "visitor4x");
        waitFor(() -> sounds() == before + 1);
        type(room(v, "#mon4").nickField, "visitor4");
        type(room(v, "#mon4").inputField, "/part #mon4");
        waitForText(r, "*** visitor4 has left the room.");
        waitFor(() -> sounds() == before + 2);
        m.dispose();
    }

    @Test
    public void notifyTellsWhenAListedNickIsOn() {
        login("present5", "#notify5b");
        IrcConnection a = login("notifier5", "#notify5");
        RoomWindow r = room(a, "#notify5");
        // The command opens the notify dialog and enables its fields.
        type(r.inputField, "/notify on");
        NotifyDialog n = a.notifyDialog;
        assertTrue(n.isVisible() && n.nickFields[0].isEnabled());
        check(n.soundBox);
        n.nickFields[0].setText("present5");
        n.nickFields[1].setText("absent5");
        int before = sounds();
        click(n.okButton);
        // Only a nick that is online is reported, so absent5 never appears.
        waitForText(r, "[client] present5 is on IRC");
        assertFalse(text(r).contains("absent5"));
        waitFor(() -> sounds() == before + 1);
        type(r.inputField, "/notify off");
        assertFalse(a.notifyEnabled || n.nickFields[0].isEnabled());
        n.dispose();
    }

    @Test
    public void stockWatchShowsQuotesFromTheStockServer() throws Exception {
        int p = freePort();
        // The quote server class is loaded by name and started through its main method, with the
        // port as its only argument.
        Class.forName("StockQuoteServer").getMethod("main", String[].class)
            .invoke(null, (Object) new String[] {String.valueOf(p)});
        // The address is set before login and cleared in a finally block, so only this session
        // sees it. The enabled Stock watch item shows the session took it up.
        IRC.profile.setValue("StockServer", "http://127.0.0.1:" + p + "/quote");
        IrcConnection a;
        try {
            a = login("investor6", "#stock6");
        } finally {
            IRC.profile.setValue("StockServer", "");
        }
        RoomWindow r = room(a, "#stock6");
        assertTrue(r.toolsMenu.getItem(RoomWindow.TOOLS_STOCK_WATCH).isEnabled());
        pick(r.getMenuBar(), "Stock watch");
        StockWatchFrame s = a.stockWatchFrame;
        // Symbols are separated by a space and typed in lower case, and the quote rows start with
        // them in upper case.
        s.symbolField.setText("ibm sunw");
        click(s.startButton);
        waitFor(() -> s.quoteList.getItemCount() == 2);
        assertTrue(s.quoteList.getItem(0).startsWith("IBM "));
        assertTrue(s.quoteList.getItem(1).startsWith("SUNW "));
        // Each quote also appears as an item in the room's topic bar.
        assertTrue(Item.indexOfName(r.topicBar.item, s.quoteList.getItem(0), r.topicBar.itemCount) >= 0);
        click(s.stopButton);
        s.dispose();
    }

    @Test
    public void ignoredUserIsNotShownUntilIgnoringIsOff() {
        IrcConnection a = login("quiet7", "#ign7");
        IrcConnection b = login("noisy7", "#ign7");
        RoomWindow ra = room(a, "#ign7"), rb = room(b, "#ign7");
        waitFor(() -> ra.audienceList.findEntry("noisy7") != null);
        pick(ra.getMenuBar(), "Ignored user list");
        IgnoreDialog d = a.ignoreDialog;
        check(d.onCheckbox);
        // The mask matches any user from a host ending in .0.0.1, which covers the local address
        // the test sessions use.
        d.ignoreFields[0].setText("*!*@*.0.0.1");
        click(d.okButton);
        type(rb.inputField, "ignored line");
        type(rb.inputField, "/msg quiet7 ignored whisper");
        type(rb.inputField, "/notice #ign7 ignored notice");
        type(rb.inputField, "/ctcp quiet7 VERSION");
        // leaving and coming back: lines that are shown whatever the ignore list says
        type(rb.inputField, "/part #ign7");
        type(rb.inputField, "/join #ign7");
        waitForText(ra, "*** noisy7 has left the room.");
        check(d.offCheckbox);
        type(rb.inputField, "shown line");
        waitForText(ra, "<noisy7> shown line");
        assertFalse(text(ra).contains("ignored"));
        assertFalse(text(ra).contains("VERSION"));
        assertEquals(0, a.privateChats.size());
        d.dispose();
    }

    @Test
    public void allowOrBlockMessagesFromTheSelected() {
        IrcConnection a = login("picky8", "#sel8");
        IrcConnection b = login("friend8", "#sel8");
        IrcConnection c = login("other8", "#sel8");
        RoomWindow ra = room(a, "#sel8"), rb = room(b, "#sel8"), rc = room(c, "#sel8");
        waitFor(() -> ra.audienceList.findEntry("other8") != null);
        ra.audienceList.select(ra.audienceList.indexOfNick("friend8"));
        pick(ra.getMenuBar(), "Allow messages from selected only");
        // While only selected users are allowed, the block item is disabled. Picking the same item
        // again turns allow-only off.
        assertFalse(ra.toolsMenu.getItem(RoomWindow.TOOLS_BLOCK_SELECTED).isEnabled());
        type(rc.inputField, "other one");
        waitForText(rb, "<other8> other one");
        type(rb.inputField, "friend one");
        waitForText(ra, "<friend8> friend one");
        assertFalse(text(ra).contains("other one"));
        pick(ra.getMenuBar(), "Allow messages from selected only");
        pick(ra.getMenuBar(), "Block messages from selected");
        type(rb.inputField, "friend two");
        waitForText(rc, "<friend8> friend two");
        type(rc.inputField, "other two");
        waitForText(ra, "<other8> other two");
        assertFalse(text(ra).contains("friend two"));
        pick(ra.getMenuBar(), "Block messages from selected");
    }

    @Test
    public void floodControlIgnoresAFlooderForTheIgnoreTime() throws Exception {
        IrcConnection a = login("guard9", "#flood9");
        IrcConnection b = login("flooder9", "#flood9");
        RoomWindow ra = room(a, "#flood9"), rb = room(b, "#flood9");
        waitFor(() -> ra.audienceList.findEntry("flooder9") != null);
        type(ra.inputField, "/flood on");
        FloodControlDialog f = a.floodControlDialog;
        assertTrue(f.isVisible() && f.maxMessageChoice.isEnabled());
        f.ignoreTimeChoice.select("10 secs");
        click(f.okButton);
        assertTrue(a.floodControlEnabled);
        // Eight quick lines exceed the limit, and the sender is ignored for the ten seconds
        // chosen.
        for (int i = 0; i < 8; i++)
            type(rb.inputField, "flood " + i);
        waitForText(ra, "[client] Flooding: flooder9!127.0.0.1 will be ignored temporarily.");
        assertTrue(a.ignoreDialog.isIgnored("flooder9", "x@127.0.0.1"));
        // The eight-second sleep plus the wait below outlast the ignore time, after which the
        // sender is no longer ignored.
        Thread.sleep(8000);
        waitForText(ra, "[client] Flooding: flooder9!127.0.0.1 is no longer ignored.");
        assertFalse(a.ignoreDialog.isIgnored("flooder9", "x@127.0.0.1"));
        type(ra.inputField, "/flood off");
        // The flush timer is waited on until idle before the dialog is confirmed.
        idle(f.flushTimer);
        click(f.okButton);
        assertFalse(a.floodControlEnabled);
        // A number after /flood sets the input field's flood limit.
        type(ra.inputField, "/flood 40");
        assertEquals(40, ra.inputField.floodLimit);
        f.dispose();
        a.ignoreDialog.dispose();
    }
}
