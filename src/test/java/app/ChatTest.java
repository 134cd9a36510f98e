/*
 * Runs the chat client end to end against the test server from IrcTest: the connect form, room
 * chat and whispers, slash commands, nick changes, topics, leaving and quitting, the server list
 * and the toolbar. Each test logs in users with nicks and rooms of its own, so the tests don't see
 * each other's traffic. It acts through a room window's fields, buttons and menus, then waits for
 * the transcript text or the session state that the server's replies bring.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import java.awt.Dialog;
import java.awt.Window;

import org.junit.Test;

/** Issue: build, start, connect and chat in a room. */
public class ChatTest extends IrcTest {

    @Test
    public void startShowsTheConnectFormAndConnectOpensTheRoom() {
        ConnectPanel form = null;
        // The form is the visible Dialog whose first component is a ConnectPanel bound to
        // formSession; other sessions' dialogs are passed over.
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isVisible() && ((Dialog) w).getComponent(0) instanceof ConnectPanel
                && ((ConnectPanel) ((Dialog) w).getComponent(0)).settings == formSession)
                form = (ConnectPanel) ((Dialog) w).getComponent(0);
        assertNotNull("connect form shown", form);
        form.serverField.setText("127.0.0.1:" + port);
        form.roomField.setText("#start");
        form.nickField.setText("starter");
        click(form.connectButton);
        // Connecting is done once the room window exists and lists the nick in its audience.
        waitFor(() -> room(formSession, "#start") != null
                && room(formSession, "#start").audienceList.findEntry("starter") != null);
        assertEquals("Room: #start", room(formSession, "#start").getTitle());
    }

    @Test
    public void twoUsersChatAndWhisper() {
        IrcConnection alice = login("alice2", "#chat");
        IrcConnection bob = login("bob2", "#chat");
        RoomWindow a = room(alice, "#chat"), b = room(bob, "#chat");
        waitFor(() -> a.audienceList.findEntry("bob2") != null);
        assertEquals("Audience (2)", a.audienceLabel.getText());
        type(a.inputField, "hello");
        waitForText(b, "<alice2> hello");
        type(b.inputField, "hi alice2");
        waitForText(a, "<bob2> hi alice2");
        // Bob's transcript is saved before the empty line is typed, so the final check can show
        // that the empty line sent nothing.
        String before = text(b);
        type(a.inputField, "");
        // With bob2 selected in the audience, a typed line goes to him alone and opens a private
        // chat window on his side; the sender's room shows it as a whisper.
        a.audienceList.select(a.audienceList.indexOfNick("bob2"));
        type(a.inputField, "just for you");
        waitFor(() -> bob.privateChats.size() == 1);
        waitForText((PrivateChatWindow) bob.privateChats.elementAt(0), "<alice2> just for you");
        assertTrue(text(a).contains("whisper to bob2> just for you"));
        assertEquals("an empty line sends nothing", before, text(b));
    }

    @Test
    public void typedCommands() {
        IrcConnection alice = login("alice3", "#cmd");
        IrcConnection bob = login("bob3", "#cmd");
        RoomWindow a = room(alice, "#cmd"), b = room(bob, "#cmd");
        type(a.inputField, "/me waves");
        waitForText(b, "* alice3 waves");
        type(a.inputField, "/msg bob3 secret");
        waitFor(() -> bob.privateChats.size() == 1);
        waitForText((PrivateChatWindow) bob.privateChats.elementAt(0), "<alice3> secret");
        type(a.inputField, "/notice bob3 note");
        waitForText(b, "-alice3- note");
        type(a.inputField, "/lusers");
        waitForText(a, "Current local users");
        type(a.inputField, "/away gone fishing");
        waitForText(a, "marked as being away");
        type(b.inputField, "/whois alice3");
        // After /away, whois on alice3 shows her away message.
        waitForText(b, "alice3 gone fishing");
        type(a.inputField, "/away");
        waitForText(a, "no longer marked as being away");
        type(a.inputField, "/maxline 50");
        // /maxline sets the room transcript's line limit.
        assertEquals(50, a.transcript.getMaxLines());
        type(a.inputField, "/debug on");
        // debugMode is a static flag shared by all sessions, so it is turned off again right away.
        assertTrue(IRC.debugMode);
        type(a.inputField, "/debug off");
        type(a.inputField, "/clear");
        assertEquals("", text(a));
        type(a.inputField, "/join #cmd2");
        waitFor(() -> room(alice, "#cmd2") != null);
        // /join opens a separate window for the new room.
        assertTrue(room(alice, "#cmd2") != a);
    }

    @Test
    public void quitCommandClosesTheSession() {
        IrcConnection carol = login("carol3", "#bye", "localhost", port);
        IrcConnection dave = login("dave3", "#bye");
        RoomWindow c = room(carol, "#bye");
        waitFor(() -> c.audienceList.findEntry("dave3") != null);
        type(c.inputField, "/quit see you");
        waitForText(room(dave, "#bye"), "carol3 has quit IRC");
        // After /quit the session leaves IRC.connections and its room window is disposed.
        waitFor(() -> !IRC.connections.contains(carol) && !c.isDisplayable());
    }

    @Test
    public void nickFieldRenamesAndReportsANickInUse() {
        IrcConnection alice = login("alice4", "#nick");
        IrcConnection bob = login("bob4", "#nick");
        RoomWindow a = room(alice, "#nick"), b = room(bob, "#nick");
        waitFor(() -> b.audienceList.findEntry("alice4") != null);
        type(a.nickField, "alicia4");
        waitFor(() -> b.audienceList.findEntry("alicia4") != null && b.audienceList.findEntry("alice4") == null);
        assertEquals("alicia4", alice.nick);
        type(a.nickField, "bob4");
        // A rename to a nick already taken keeps the old nick and reports it in the room.
        waitForText(a, "'bob4' is already in use");
    }

    @Test
    public void setTopicShowsInTheOthersTitleAndTicker() {
        IrcConnection alice = login("alice5", "#topic");
        IrcConnection bob = login("bob5", "#topic");
        RoomWindow a = room(alice, "#topic"), b = room(bob, "#topic");
        // With an empty input field the button only prompts; the second push sends the typed text
        // as the topic.
        click(a.setTopicButton);
        waitForText(a, "Type a new topic, then push this button.");
        a.inputField.setText("news of the day");
        click(a.setTopicButton);
        // The other member sees the topic in the window title and as an item on the ticker.
        waitFor(() -> b.getTitle().equals("Room: #topic [Topic: news of the day]")
                && Item.indexOfName(b.topicBar.item, "news of the day", b.topicBar.itemCount) >= 0);
    }

    @Test
    public void leaveRoomThenExitAsksAndQuits() {
        IrcConnection alice = login("alice6", "#stay", "localhost", port);
        IrcConnection bob = login("bob6", "#stay");
        type(room(alice, "#stay").inputField, "/join #go");
        waitFor(() -> room(alice, "#go") != null);
        RoomWindow go = room(alice, "#go");
        click(go.leaveRoomButton);
        // Leaving drops the room from the session and disposes its window, while the other room
        // stays open.
        waitFor(() -> alice.findRoom("#go") < 0 && !go.isDisplayable());
        RoomWindow stay = room(alice, "#stay");
        waitFor(() -> stay.audienceList.findEntry("bob6") != null);
        menu(stay, "file.exit");
        // Exit asks first, and Yes quits the whole session.
        answer(dialog("Quit confirmation"), "Yes");
        waitForText(room(bob, "#stay"), "alice6 has quit IRC");
        assertFalse(IRC.connections.contains(alice));
    }

    @Test
    public void serverListEditsAndConnects() throws Exception {
        IrcConnection alice = login("alice7", "#servers");
        RoomWindow a = room(alice, "#servers");
        menu(a, "file.connect");
        ServerListFrame list = IRC.serverPanel;
        waitFor(list::isVisible);
        type(list.serverField, "irc.example.org");
        // A server typed with no port gets 6667 appended and is selected in the list.
        assertEquals("irc.example.org:6667", list.serverList.getSelectedItem());
        click(list.editButton);
        assertEquals("irc.example.org:6667", list.serverField.getText());
        click(list.removeButton);
        assertEquals(-1, java.util.Arrays.asList(list.serverList.getItems()).indexOf("irc.example.org:6667"));
        type(list.serverField, "127.0.0.1:" + port);
        Thread.sleep(3000);     // as a user would: the server takes a moment to let the old nick go
        SocksConnector proxy = IRC.socksProxy;
        IRC.socksProxy = fastServer(alice);
        // The proxy that stalls on QUIT is put in for these connects; both settings are restored
        // in finally.
        IRC.firewallEnabled = true;
        try {
            click(list.connectButton);
            waitForText(a, "You are in room '#servers'");
            // Nine reconnects, then a tenth after an explicit disconnect, must each end back in
            // the same room.
            for (int i = 0; i < 10; i++) {
                menu(a, i == 9 ? "file.disconnect" : "file.connect");
                type(list.serverField, "127.0.0.1:" + port);
                click(list.connectButton);
                waitForText(a, "You are in room '#servers'");
            }
        } finally {
            IRC.firewallEnabled = false;
            IRC.socksProxy = proxy;
        }
        // After all of them the window and the session are still alive.
        assertTrue(a.isDisplayable() && IRC.connections.contains(alice));
        int second = startServer("");
        menu(a, "file.connect");
        type(list.serverField, "localhost:" + second);
        click(list.connectButton);
        // A different server gives a new session with one room, on that server's port.
        waitFor(() -> list.connection != alice && list.connection.roomCount() == 1);
        assertEquals(second, list.connection.port);
        // Quitting closes the second session, so it does not linger into later tests.
        type(list.connection.rooms[list.connection.currentRoomIndex()].inputField, "/quit");
    }

    /** Connects as to a server so fast that it has closed the connection before a QUIT's writer returns. */
    static SocksConnector fastServer(IrcConnection session) {
        // The connector skips any proxy and opens a direct socket whose output stream is wrapped.
        return new SocksConnector("", 0, "") {
            public java.net.Socket connectTo(String host, int port) {
                try {
                    return new java.net.Socket(host, port) {
                        public java.io.OutputStream getOutputStream() throws java.io.IOException {
                            return new java.io.FilterOutputStream(super.getOutputStream()) {
                                public void write(byte b[], int off, int len) throws java.io.IOException {
                                    out.write(b, off, len);
                                    // After writing a line that starts with quit, the write waits
                                    // until the session's socket is cleared, so the reader has
                                    // seen the close before the writer returns.
                                    if (new String(b, off, len).regionMatches(true, 0, "quit", 0, 4))
                                        waitFor(() -> session.socket == null);      // the reader has seen the close
                                }
                            };
                        }
                    };
                } catch (java.io.IOException e) {
                    // A failed connect returns null instead of throwing.
                    return null;
                }
            }
        };
    }

    @Test
    public void serverStatusShowsTheUserCounts() {
        IrcConnection alice = login("alice8", "#status");
        RoomWindow a = room(alice, "#status");
        menu(a, "file.serverstatus");
        waitForText(a, "Current global users");
    }

    @Test
    public void toolbarButtonRunsItsMenuCommand() {
        IrcConnection alice = login("alice9", "#tools");
        RoomWindow a = room(alice, "#tools");
        // The toolbar button runs the same command as the Room list menu item, so the room list
        // frame opens.
        press(a.toolbar, "Room list");
        waitFor(() -> alice.roomListFrame != null && alice.roomListFrame.isVisible());
    }
}
