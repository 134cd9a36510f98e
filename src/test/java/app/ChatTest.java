package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.Dialog;
import java.awt.Window;

import org.junit.Test;

/** Issue: build, start, connect and chat in a room. */
public class ChatTest extends IrcTest {

    @Test
    public void startShowsTheConnectFormAndConnectOpensTheRoom() {
        ConnectPanel form = null;
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isVisible() && ((Dialog) w).getComponent(0) instanceof ConnectPanel)
                form = (ConnectPanel) ((Dialog) w).getComponent(0);
        assertNotNull("connect form shown", form);
        form.serverField.setText("127.0.0.1:" + port);
        form.roomField.setText("#start");
        form.nickField.setText("starter");
        click(form.connectButton);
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
        String before = text(b);
        type(a.inputField, "");
        a.audienceList.select(a.audienceList.indexOfNick("bob2"));
        type(a.inputField, "just for you");
        waitFor(() -> bob.privateChats.size() == 1);
        waitForText((PrivateChatWindow) bob.privateChats.elementAt(0), "<alice2> just for you");
        assertTrue(text(a).contains("whisper to bob2> just for you"));
        assertEquals("an empty line sends nothing", before, text(b));
    }
}
