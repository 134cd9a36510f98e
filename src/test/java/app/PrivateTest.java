/*
 * Checks private chats, CTCP requests and replies, and the private-window commands between
 * sessions logged into the same room. The helper together waits until the other user appears in
 * the audience, since selecting a nick before it arrives would find nothing. Tests use short
 * marker messages typed afterwards as sync points, so an absence checked later means the event has
 * really been handled.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Issue: private chat, client to client (CTCP) and DCC: the private chat and CTCP jobs. */
public class PrivateTest extends IrcTest {

    static RoomWindow together(IrcConnection session, String room, String other) {
        RoomWindow r = room(session, room);
        // The other user's join may still be on its way, so the test waits for the nick before
        // selecting it.
        waitFor(() -> r.audienceList.findEntry(other) != null);
        return r;
    }

    @Test
    public void privateChatWindowsOpenReuseRecordAndClose() throws Exception {
        IrcConnection alice = login("pvAlice", "#pv"), bob = login("pvBob", "#pv");
        RoomWindow a = together(alice, "#pv", "pvBob"), b = room(bob, "#pv");
        a.audienceList.select(a.audienceList.indexOfNick("pvBob"));
        pick(a.audiencePopup, "Private chat");
        PrivateChatWindow aw = (PrivateChatWindow) alice.privateChats.elementAt(0);
        assertEquals("Private chat with pvBob (@127.0.0.1)", aw.getTitle());
        type(aw.inputField, "psst");
        waitFor(() -> bob.privateChats.size() == 1);
        PrivateChatWindow bw = (PrivateChatWindow) bob.privateChats.elementAt(0);
        waitForText(bw, "<pvAlice> psst");
        // /query to a nick that already has a window must reuse it, so the count stays at 1.
        type(b.inputField, "/query pvAlice");
        assertEquals("reused", 1, bob.privateChats.size());
        type(bw.inputField, "yes?");
        waitForText(aw, "<pvBob> yes?");

        // Picking the checked item switches bob's private chat window off, so alice's next message
        // shows as a whisper in the room.
        pick(b.getMenuBar(), "Private chat window");           // off: a whisper in the room
        type(aw.inputField, "again");
        waitForText(b, "whisper from pvAlice> again");
        assertFalse(text(bw).contains("again"));

        // The command menu acts on the nick typed in the entry line, not on a selection.
        aw.inputField.setText("pvBob");                         // the popup works on the typed nick
        pick(aw.commandMenu, "Get info");
        waitFor(() -> alice.whoisWindow != null && alice.whoisWindow.nicknameField.getText().equals("pvBob"));
        aw.inputField.setText("https://pv.example/Secure");
        pick(aw.commandMenu, "Display URL");
        waitForBrowser("https://pv.example/Secure");
        assertFalse(read(browserLog).contains("http://https://pv.example"));

        File log = new File(home, "pvBob.log");
        // The recorder opens a modal file chooser, so it is started from the event queue while
        // chooseFile answers it.
        EventQueue.invokeLater(() -> press(aw.toolbar, "Recorder"));
        assertEquals("pvBob.log", chooseFile(log));
        waitForText(aw, "Recorder started.");
        type(aw.inputField, "on the record");
        press(aw.toolbar, "Exit");
        assertFalse(aw.isDisplayable());
        assertFalse(alice.privateChats.contains(aw));
        String logged = new String(Files.readAllBytes(log.toPath()));
        // The log holds the earlier reply as well as the new line, so the recorder writes what the
        // window already showed.
        assertTrue(logged, logged.contains("<pvBob> yes?") && logged.contains("> on the record"));
    }

    @Test
    public void ctcpRequestsGoOutAndRepliesShowWhereAsked() {
        IrcConnection alice = login("coAlice", "#co"), bob = login("coBob", "#co");
        RoomWindow a = together(alice, "#co", "coBob"), b = together(bob, "#co", "coAlice");
        bob.realName = "Bob Real";
        bob.email = "bob@example.org";
        // With nobody selected the ping goes to every member, the sender included.
        pick(a.getMenuBar(), "Ping");                            // nobody selected: the whole audience
        waitForText(a, "[CTCP coAlice PING]");
        waitForText(a, "[CTCP coBob PING]");
        waitFor(() -> text(a).matches(".*\\[CTCP PING reply from coBob: \\d+ seconds\\].*"));
        a.audienceList.select(a.audienceList.indexOfNick("coBob"));
        pick(a.audiencePopup, "Version");
        waitForText(a, "[CTCP coBob VERSION]");
        waitForText(a, "[CTCP VERSION reply from coBob: IRC client for Java " + IRC.version + "]");
        type(a.inputField, "/ctcp coBob time");
        waitForText(a, "[CTCP coBob TIME]");
        waitForText(a, "[CTCP TIME reply from coBob: ");

        // A request made from a private window gets its reply in that window, while one made from
        // the room shows in the room.
        PrivateChatWindow w = alice.openPrivateChat("coBob");   // a private window asks: it gets the reply
        w.setVisible(true);
        type(w.inputField, "/jvm coBob");
        waitForText(w, "[CTCP JVM reply from coBob: " + System.getProperty("java.vendor") + " "
                    + System.getProperty("java.version") + "]");
        pick(w.commandMenu, "OS");
        waitForText(w, "[CTCP coBob OS]");
        waitForText(w, "[CTCP OS reply from coBob: ");
        pick(a.getMenuBar(), "Finger");                         // the room asks again: the room gets it
        waitForText(a, "[CTCP FINGER reply from coBob: Bob Real (bob@example.org) Idle ");
        assertFalse(text(w).contains("FINGER"));

        a.inputField.setText("waves");
        a.audienceList.deselect(a.audienceList.indexOfNick("coBob"));
        // With text in the entry line and no selection, Action sends it as an action to the whole
        // room.
        press(a.toolbar, "Action");
        waitForText(b, "* coAlice waves");
    }

    @Test
    public void ctcpIsAnsweredOnlyWhenEnabled() {
        IrcConnection alice = login("ciAlice", "#ci"), bob = login("ciBob", "#ci");
        RoomWindow a = together(alice, "#ci", "ciBob"), b = together(bob, "#ci", "ciAlice");
        // Picking the checked item turns CTCP off for bob.
        pick(b.getMenuBar(), "Enable CTCP");                    // off: no answers
        type(a.inputField, "/version ciBob");
        type(a.inputField, "asked");
        // Once bob shows the message typed after the request, the request has reached him.
        waitForText(b, "<ciAlice> asked");                     // bob has had the request
        type(b.inputField, "/me grins");
        // Bob's action shows on alice's side after any reply would have, so a missing VERSION
        // reply means none was sent.
        waitForText(a, "* ciBob grins");
        assertFalse(text(a).contains("VERSION reply"));
    }
}
