/*
 * Drives a room window's File menu and entry line with sessions in one room: away with and without
 * a nick change, What's up history, transcript save, the recorder and log all, then the input
 * history, searches in the display with keys on the found text, and right click pasting with flood
 * control. Each step acts on one user's window and checks the text the other user's window shows,
 * or the files written.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Issue: File menu (jobs j to l) and the entry line and display keys (job m). */
public class FileMenuTest extends IrcTest {

    @Test
    public void awaySetsTellsAndChangesNickThenComesBack() {
        IrcConnection a = login("napper10", "#away10");
        IrcConnection b = login("buddy10", "#away10");
        RoomWindow ra = room(a, "#away10"), rb = room(b, "#away10");
        waitFor(() -> ra.audienceList.findEntry("buddy10") != null);
        // The away dialog's main field takes the message; the second field in its third component
        // takes a nick to use while away.
        pick(ra.getMenuBar(), "Away");
        MessageDialog d = dialog("Set away message");
        d.setText("lunch");
        ((TextField) ((Container) d.getComponent(2)).getComponent(1)).setText("nap10away");
        answer(d, "Ok");
        // Ok announces the away line in the room, renames the session, answers a message sent to
        // the away nick with that line, and a second Away returns to the old nick.
        waitForText(rb, "* napper10 (is away) lunch");
        waitFor(() -> a.nick.equals("nap10away"));
        type(rb.inputField, "/msg nap10away are you there");
        waitForText(rb, "nap10away (is away) lunch");
        pick(ra.getMenuBar(), "Away");
        waitForText(rb, "* nap10away is back");
        waitFor(() -> a.nick.equals("napper10"));
        // without an away nick the nick stays when back
        pick(ra.getMenuBar(), "Away");
        MessageDialog d2 = dialog("Set away message");
        d2.setText("phone");
        ((TextField) ((Container) d2.getComponent(2)).getComponent(1)).setText("");
        answer(d2, "Ok");
        pick(ra.getMenuBar(), "Away");
        waitForText(rb, "* napper10 is back");
        type(ra.inputField, "done");
        waitForText(rb, "<napper10> done");
        assertEquals("napper10", a.nick);
        // Splitting counts the rename lines: exactly two, going away and coming back in the first
        // round, and none in the second.
        assertEquals(2, text(rb).split("is now known as").length - 1);
    }

    @Test
    public void whatsUpShowsAMembersRecentLines() {
        IrcConnection a = login("asker11", "#whats11");
        RoomWindow ra = room(a, "#whats11");
        // Alone in the room there is no one to ask, and the entry stays enabled.
        pick(ra.getMenuBar(), "What's up");
        waitForText(ra, "[client] No people to provide message history.");
        assertTrue(ra.fileMenu.getItem(RoomWindow.FILE_WHATS_UP).isEnabled());
        IrcConnection z = login("zmember11", "#whats11");
        type(room(z, "#whats11").inputField, "the news");
        waitForText(ra, "<zmember11> the news");
        pick(ra.getMenuBar(), "What's up");
        // With a member who has spoken, the history request goes to that member and the answer
        // shows their line; afterwards the entry is disabled.
        waitForText(ra, "zmember11> request MSGHISTORY");
        waitForText(ra, " > the news ");
        assertFalse(ra.fileMenu.getItem(RoomWindow.FILE_WHATS_UP).isEnabled());
    }

    @Test
    public void clearSaveRecordAndLogAll() throws Exception {
        IrcConnection a = login("keeper12", "#file12");
        IrcConnection b = login("talker12", "#file12");
        RoomWindow ra = room(a, "#file12"), rb = room(b, "#file12");
        waitFor(() -> ra.audienceList.findEntry("talker12") != null);
        File dir = Files.createTempDirectory("file12").toFile();
        File saved = new File(dir, "saved.txt");
        // The save opens a file dialog, so it runs through invokeLater while chooseFile answers;
        // read gives "" until the file exists.
        EventQueue.invokeLater(() -> pick(ra.getMenuBar(), "Save transcript"));
        chooseFile(saved);
        waitFor(() -> read(saved).contains("[client] You are in room '#file12'.\n"));

        File recorded = new File(dir, "recorded.log");
        EventQueue.invokeLater(() -> pick(ra.getMenuBar(), "Recorder"));
        // The recorder offers the room name plus .log; after Yes the log begins with the room's
        // first transcript line, so it holds what was shown before the start too.
        assertEquals("#file12.log", chooseFile(recorded));
        answer(dialog("Recording options"), "Yes");
        waitForText(ra, "Recorder started.");
        type(rb.inputField, "for the record");
        waitForText(ra, "<talker12> for the record");
        pick(ra.getMenuBar(), "Recorder");
        waitForText(ra, "Recorder stopped.");
        String log = read(recorded);
        assertTrue(log, log.startsWith("[client] You are in room '#file12'.\n"));
        assertTrue(log, log.contains("<talker12> for the record\n"));
        type(rb.inputField, "off the record");
        waitForText(ra, "<talker12> off the record");
        // Once stopped, the recorder leaves the file as it was.
        assertEquals(log, read(recorded));

        pick(ra.getMenuBar(), "Clear window");
        assertEquals("", text(ra));

        // Log all writes the new room's log as the room name plus all.log in the working
        // directory; finally deletes it even when a check fails.
        File all = new File("#file12all.log");
        try {
            pick(ra.getMenuBar(), "Log all by default");
            type(ra.inputField, "/join #file12all");
            waitFor(() -> read(all).contains("[client] You are in room '#file12all'."));
            pick(ra.getMenuBar(), "Log all by default");
            assertFalse(a.autoLogAll);
            // The second pick turns log all off; stopLog closes the new room's log before the file
            // is deleted.
            room(a, "#file12all").stopLog();
        } finally {
            all.delete();
        }
    }

    static void key(java.awt.Component c, int code, char ch) {
        // Only a key press is sent, straight to the component, with no typed or release event.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, ch));
    }

    /** The display line the selection is in. */
    static String selectedLine(RoomWindow r) {
        // selStartLine indexes the transcript's line vector.
        return (String) r.transcript.lines.elementAt(r.transcript.view.selStartLine);
    }

    @Test
    public void entryLineFindsWalksHistoryAndPastesLineByLine() throws Exception {
        IrcConnection a = login("finder13", "#entry13");
        IrcConnection b = login("talker13", "#entry13");
        RoomWindow ra = room(a, "#entry13"), rb = room(b, "#entry13");
        // The join line puts talker13's nick in the display for the search below.
        waitForText(ra, "*** talker13 (");
        type(ra.inputField, "first apple");
        type(ra.inputField, "second pear");
        type(ra.inputField, "third apple");
        // Up walks the sent lines from the newest back, and Down past the newest leaves the field
        // empty.
        key(ra.inputField, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        assertEquals("third apple", ra.inputField.getText());
        key(ra.inputField, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        assertEquals("second pear", ra.inputField.getText());
        key(ra.inputField, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
        assertEquals("third apple", ra.inputField.getText());
        key(ra.inputField, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
        assertEquals("", ra.inputField.getText());

        // a nick found in the display: 'c' copies it, another key asks its info
        type(ra.inputField, "//talker13");
        // A // line searches the display and selects the match.
        assertEquals("talker13", ra.transcript.getUnquotedSelection());
        key(ra.transcript.view, KeyEvent.VK_C, 'c');
        assertEquals("talker13", ra.inputField.getText());
        key(ra.transcript.view, KeyEvent.VK_I, 'i');
        waitFor(() -> a.whoisWindow != null && a.whoisWindow.nicknameField.getText().equals("talker13"));
        a.whoisWindow.dispose();

        type(ra.inputField, "//apple");
        // The first //apple finds the first line and the next one goes on to the third; ?? then
        // searches back and finds the pear line between them.
        assertTrue(selectedLine(ra), selectedLine(ra).contains("> first apple"));
        type(ra.inputField, "//apple");
        assertTrue(selectedLine(ra), selectedLine(ra).contains("> third apple"));
        type(ra.inputField, "??pear");
        assertTrue(selectedLine(ra), selectedLine(ra).contains("> second pear"));
        type(ra.inputField, "it's");
        type(ra.inputField, "//'");                 // a lone quote selected is no nick
        assertEquals("", ra.transcript.getUnquotedSelection());
        type(ra.inputField, "/clear");
        type(ra.inputField, "only line");
        type(ra.inputField, "??only");              // found on the first line; the next search goes on from the top
        type(ra.inputField, "//only");
        assertTrue(selectedLine(ra), selectedLine(ra).contains("> only line"));

        // a right click pastes; a paste past the limit asks whether to go on
        MouseEvent press = new MouseEvent(ra.inputField, MouseEvent.MOUSE_PRESSED, 0,
            InputEvent.BUTTON3_DOWN_MASK | InputEvent.META_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3);
        // The press carries the button 3 and meta masks and the click the meta mask; the pair
        // counts as a right click on the field.
        MouseEvent click = new MouseEvent(ra.inputField, MouseEvent.MOUSE_CLICKED, 0,
            InputEvent.META_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3);
        Toolkit.getDefaultToolkit().getSystemClipboard()
            .setContents(new StringSelection("pasted one\npasted two\npasted three"), null);
        type(ra.inputField, "/me waves13");
        ra.inputField.dispatchEvent(press);
        ra.inputField.dispatchEvent(click);
        waitForText(rb, "<finder13> pasted three");
        // Each pasted line goes out as its own message.
        assertTrue(text(ra).contains("> pasted one > pasted two > pasted three"));
        assertTrue(text(rb).contains("<finder13> pasted one <finder13> pasted two "));
        // The flood setting sets the limit the next paste runs into, raising the flood dialog.
        type(ra.inputField, "/flood 20");
        Toolkit.getDefaultToolkit().getSystemClipboard()
            .setContents(new StringSelection("held one\nheld two\nheld three"), null);
        ra.inputField.dispatchEvent(press);
        ra.inputField.dispatchEvent(click);
        answer(dialog("Flood control activated"), "Stop pasting");
        // Entering the block waits while another thread holds the field's monitor.
        synchronized (ra.inputField) {      // the paste has ended
        }
        type(ra.inputField, "after the paste");
        waitForText(rb, "<finder13> after the paste");
        assertTrue(text(rb).contains("<finder13> held one "));
        // Stop pasting leaves only the first held line sent.
        assertFalse(text(rb).contains("held two"));
        // the limit reached on the last line asks as well; while the paste pauses, a paste click is taken
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("held four\nheld five"), null);
        ra.inputField.dispatchEvent(press);
        ra.inputField.dispatchEvent(click);
        answer(dialog("Flood control activated"), "Continue pasting");
        waitForText(rb, "<finder13> held four");
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("one line"), null);
        // The last click goes through the event thread from a new thread; the thread has to
        // finish, so the click must not block there.
        Thread clicker = new Thread(() -> onEventThread(() -> {
            ra.inputField.dispatchEvent(press);
            ra.inputField.dispatchEvent(click);
        }));
        clicker.start();
        waitFor(() -> !clicker.isAlive());
    }
}
