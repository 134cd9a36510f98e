package app;

/**
 * One nick put on the ignore list for flooding. After the flood control dialog's ignore time it
 * takes the nick off the list again and drops itself from the pending floods.
 */
public class FloodIgnore implements EventHandler {
    RoomWindow chatWindow;
    String nick;
    TimerThread timer;

    public FloodIgnore(RoomWindow chatWindow, String nick) {
        this.chatWindow = chatWindow;
        this.nick = nick;
        // Fires once, ignoreTime seconds from now.
        timer = new TimerThread(this, chatWindow.session.floodControlDialog.ignoreTime, 1);
        timer.start();
    }

    public void handle(TimerThread timer) {
        IrcConnection session = chatWindow.session;
        // addFloodIgnore wrote the nick as the whole text of one ignore field.
        if (session.ignoreDialog != null) {
            for (int i = 0; i < session.ignoreDialog.ignoreFields.length; i++) {
                if (session.ignoreDialog.ignoreFields[i].getText().trim().equalsIgnoreCase(nick)) {
                    session.ignoreDialog.ignoreFields[i].setText("");
                    chatWindow.transcript.appendColored("[client] Flooding: " + nick + " is no longer ignored.\n", IRC.okColor);
                }
            }
        }
        if (session.floodControlDialog.pendingFloods != null)
            session.floodControlDialog.pendingFloods.removeElement(this);
    }
}
