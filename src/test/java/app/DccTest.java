/*
 * Drives the client's DCC features end to end between two sessions logged in to the test server:
 * chat, file send with save, automatic get and resume, receive where the peer picks the file, and
 * the viewer. Each test puts both users in one room with pair, picks a DCC entry, and answers the
 * peer's offer dialog, found by its extra info through request, and the file dialogs through
 * chooseFile. Success is read from window text, transfer status labels and the saved bytes.
 * Sockets opened by the test itself act as peers that stop early, to check that the program's
 * transfer threads then end.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Issue: private chat, client to client (CTCP) and DCC: the DCC jobs. */
public class DccTest extends IrcTest {

    /** Two users in one room, the first with the second selected in its audience. */
    static RoomWindow[] pair(IrcConnection alice, IrcConnection bob, String room) {
        RoomWindow a = room(alice, room), b = room(bob, room);
        // Both sessions must list each other before the select, since indexOfNick looks the nick
        // up in the list; the DCC entries picked later on the first window then reach the selected
        // user, as each test's dialog shows.
        waitFor(() -> a.audienceList.findEntry(bob.nick) != null && b.audienceList.findEntry(alice.nick) != null);
        a.audienceList.select(a.audienceList.indexOfNick(bob.nick));
        return new RoomWindow[] {a, b};
    }

    static byte[] content(int size) {
        byte data[] = new byte[size];
        // Each byte is a fixed function of its index, so both copies of a transfer compare byte
        // for byte; the i / 256 term breaks the 256 byte period that i * 7 alone would have, e.g.
        // i = 300 gives 2100 + 1 = 2101, stored as 53.
        for (int i = 0; i < size; i++)
            data[i] = (byte) (i * 7 + i / 256);
        return data;
    }

    @Test
    public void dccChatConnectsBothWaysAndReportsTheClose() {
        IrcConnection alice = login("dcAlice", "#dcchat"), bob = login("dcBob", "#dcchat");
        RoomWindow r[] = pair(alice, bob, "#dcchat");
        // Alice offers the chat; Bob's accept dialog is found by extra info that starts with the
        // offering nick.
        pick(r[0].getMenuBar(), "DCC chat");
        answer(request("dcc_chat_dialog dcAlice "), "Accept");
        DccChatWindow aw = window(DccChatWindow.class, w -> w.session == alice);
        DccChatWindow bw = window(DccChatWindow.class, w -> w.session == bob);
        assertEquals("DCC chat with dcAlice", bw.getTitle());
        waitForText(aw, "DCC Connection established.");
        waitForText(bw, "DCC Connection established.");
        assertTrue(aw.serverSocket.isClosed());                 // the offer's port is let go once taken
        type(aw.inputField, "hello direct");
        waitForText(bw, "<dcAlice> hello direct");
        type(bw.inputField, "hi back");
        waitForText(aw, "<dcBob> hi back");
        // Exit is pressed only once Bob's chat thread is idle; Bob's window must then be gone at
        // once, while Alice learns of the close later through her end of the connection.
        idle(bw.thread);
        press(bw.toolbar, "Exit");
        assertFalse(bw.isDisplayable());
        waitForText(aw, "DCC chat with dcBob closed.");
    }

    /** The newest transfer of a session once it has a new one. */
    static DccTransfer newTransfer(IrcConnection session, int before) {
        // before is the count the caller already knows of, so each call returns only the next
        // transfer; the send test passes 0 to 3 as Bob's transfers pile up in the one session.
        waitFor(() -> session.dccTransfers.size() > before);
        return (DccTransfer) session.dccTransfers.lastElement();
    }

    static void received(DccTransfer t) {
        // endsWith is used because the status text begins with the saved file's name.
        waitFor(() -> t.statusLabel.getText().endsWith("has been received successfully."));
    }

    @Test
    public void dccSendSavesViewsGetsAutomaticallyAndResumes() throws Exception {
        IrcConnection alice = login("dsAlice", "#dcsend"), bob = login("dsBob", "#dcsend");
        RoomWindow r[] = pair(alice, bob, "#dcsend");
        File source = new File(home, "notes.txt"), saved = new File(home, "saved.txt");
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 300; i++)
            lines.append("line ").append(i).append('\n');
        Files.write(source.toPath(), lines.toString().getBytes());

        EventQueue.invokeLater(() -> pick(r[0].getMenuBar(), "DCC send"));
        chooseFile(source);
        MessageDialog offer = request("dcc_send_dialog dsAlice notes.txt ");
        // The offer's extra info ends with a space and the size in bytes, 2590 here.
        assertTrue(offer.getExtraInfo().endsWith(" " + source.length()));
        // Save opens a file dialog that blocks, so it is pressed through invokeLater while
        // chooseFile fills the dialog; that dialog offers the sender's file name.
        EventQueue.invokeLater(() -> answer(offer, "Save"));
        assertEquals("notes.txt", chooseFile(saved));
        DccTransfer t = newTransfer(bob, 0);
        received(t);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved.toPath()));
        // Alice's sending transfer has let its listening socket go once the file went out.
        assertTrue(((DccTransfer) alice.dccTransfers.lastElement()).serverSocket.isClosed());
        click(t.viewButton);
        waitFor(() -> bob.dccViewer != null && bob.dccViewer.isVisible());
        assertEquals(lines.toString(), bob.dccViewer.textArea.getText());

        pick(r[1].getMenuBar(), "DCC auto get");                // saved into incoming/ unasked
        // The auto get target is deleted first, so the comparison below reads only what this
        // transfer wrote.
        File incoming = new File(IRC.installPath + "incoming", "notes.txt");
        incoming.delete();
        // The send here is typed as a command; no offer is answered because auto get saves without
        // asking, and newTransfer waits for Bob's second transfer.
        EventQueue.invokeLater(() -> type(r[0].inputField, "/dcc send dsBob"));
        chooseFile(source);
        received(newTransfer(bob, 1));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(incoming.toPath()));
        incoming.delete();
        // The directory is removed and auto get picked again to switch it off, so the sends that
        // follow ask Bob once more.
        incoming.getParentFile().delete();
        pick(r[1].getMenuBar(), "DCC auto get");

        byte part[] = new byte[1500];                           // a broken off transfer resumes
        System.arraycopy(Files.readAllBytes(source.toPath()), 0, part, 0, part.length);
        // The save target now holds only the first 1500 of the 2590 bytes.
        Files.write(saved.toPath(), part);
        // This send starts from a private chat window's command menu, not from the room.
        PrivateChatWindow w = alice.openPrivateChat("dsBob");
        w.setVisible(true);
        EventQueue.invokeLater(() -> pick(w.commandMenu, "DCC send"));
        chooseFile(source);
        MessageDialog again = request("dcc_send_dialog dsAlice notes.txt ");
        EventQueue.invokeLater(() -> answer(again, "Save"));
        chooseFile(saved);
        // Choosing a file that exists raises the exists dialog; after Resume the transfer must be
        // in resume mode and the saved file must equal the source.
        answer(dialog("DCC file exists"), "Resume");
        DccTransfer resumed = newTransfer(bob, 2);
        received(resumed);
        assertEquals(DccTransfer.RESUME_MODE, resumed.mode);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved.toPath()));

        EventQueue.invokeLater(() -> type(r[0].inputField, "/dcc send dsBob"));
        chooseFile(source);
        MessageDialog declined = request("dcc_send_dialog dsAlice notes.txt ");
        // The sending transfer is taken before Bob answers, while it is still Alice's newest.
        DccTransfer sender = (DccTransfer) alice.dccTransfers.lastElement();
        EventQueue.invokeLater(() -> answer(declined, "Save"));
        cancelFile();                                           // no file chosen: the receive window goes
        // Bob's receive window still counts as his fourth transfer, even though it closes without
        // a file.
        DccTransfer none = newTransfer(bob, 3);
        waitFor(() -> !none.isDisplayable());
        String port = declined.getExtraInfo().split(" ")[4];   // a receiver that takes one block and closes
        // The port is the fifth space separated field of the offer's extra info; the test connects
        // in Bob's place.
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", Integer.parseInt(port))) {
            new java.io.DataInputStream(s.getInputStream()).readFully(new byte[DccTransfer.BLOCK_SIZE]);
        }
        // After the peer goes, the sender's thread has to end rather than hang.
        waitFor(() -> !sender.thread.isAlive());
    }

    /** Presses Cancel in the open file dialog. Start what opens the dialog with EventQueue.invokeLater. */
    static void cancelFile() {
        // Like chooseFile, the Cancel click is repeated on the event thread until the dialog
        // hides, since a dialog found as shown may not have its buttons yet.
        java.awt.FileDialog found = window(java.awt.FileDialog.class, d -> true);
        waitFor(() -> {
            try {
                EventQueue.invokeAndWait(() -> {
                    for (java.awt.Component c : components(found))
                        if (c instanceof java.awt.Button && ((java.awt.Button) c).getLabel().equals("Cancel"))
                            click((java.awt.Button) c);
                });
                // The pause gives the dialog time to close before its visibility is read;
                // exceptions are ignored and the loop tries again until waitFor runs out after ten
                // seconds.
                Thread.sleep(100);
            } catch (Exception e) {
            }
            return !found.isVisible();
        });
    }

    @Test
    public void dccReceiveAsksThePeerWhoPicksAFileThatArrivesWithItsName() throws Exception {
        IrcConnection bob = login("drBob", "#dcrecv"), alice = login("drAlice", "#dcrecv");
        // Bob logs in first, so pair selects Alice in Bob's room window and the receive request
        // goes to her.
        RoomWindow r[] = pair(bob, alice, "#dcrecv");
        File source = new File(home, "picture.dat"), saved = new File(home, "received.dat");
        Files.write(source.toPath(), content(5000));
        // Bob's receive frame opens at once, titled with the peer, and Alice gets a dialog whose
        // extra info starts with Bob's nick.
        pick(r[0].getMenuBar(), "DCC receive");
        DccTransferFrame receiving = window(DccTransferFrame.class, f -> f.connection == bob);
        assertEquals("DCC receive from drAlice", receiving.getTitle());
        MessageDialog ask = request("dcc_receive_dialog drBob ");
        // Send opens Alice's file dialog to pick the file; Bob's save dialog then offers the name
        // picture.dat that came with it.
        EventQueue.invokeLater(() -> answer(ask, "Send"));
        chooseFile(source);
        assertEquals("picture.dat", chooseFile(saved));
        waitFor(() -> receiving.status.getText().equals("File received.dat has been received successfully."));
        // The frame learned the size, 5000 bytes, from the transfer.
        assertEquals(5000, receiving.fileSize);
        assertArrayEquals(content(5000), Files.readAllBytes(saved.toPath()));
        assertTrue(receiving.serverSocket.isClosed());

        pick(r[0].getMenuBar(), "DCC receive");                // a sender that closes within the header line
        DccTransferFrame cut = window(DccTransferFrame.class, f -> f.connection == bob && f != receiving);
        MessageDialog again = request("dcc_receive_dialog drBob ");
        // The port is the fourth field of this dialog's extra info; the header is written without
        // its line end and the socket closed, and Bob's worker thread has to end.
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", Integer.parseInt(again.getExtraInfo().split(" ")[3]))) {
            s.getOutputStream().write("DCC_RECEIVE picture.dat".getBytes());
        }
        waitFor(() -> !cut.worker.isAlive());
        // The still open request is cancelled so it is not found by later lookups.
        answer(again, "Cancel");

        try (java.net.ServerSocket taker = new java.net.ServerSocket(0)) {    // a receiver that takes one block and closes
            // Bob's connection sends a raw DCC RECEIVE request naming the test's own listening
            // port, so Alice's program becomes the sender that connects to taker.
            bob.out.println("privmsg drAlice :\001DCC RECEIVE Unknown 2130706433 " + taker.getLocalPort() + "\001");
            MessageDialog ask2 = request("dcc_receive_dialog drBob 2130706433 ");
            EventQueue.invokeLater(() -> answer(ask2, "Send"));
            chooseFile(source);
            DccTransferFrame sending = window(DccTransferFrame.class, f -> f.port == taker.getLocalPort());
            try (java.net.Socket s = taker.accept()) {
                java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
                // The header line is skipped up to its newline, one buffer of file data is read,
                // and the socket closes; Alice's sending worker has to end.
                while (in.read() != '\n')
                    ;
                in.readFully(new byte[DccTransferFrame.bufferSize]);
            }
            waitFor(() -> !sending.worker.isAlive());
        }
    }

    @Test
    public void dccViewerEditsSavesSendsDeletesShowsImagesAndPlaysSounds() throws Exception {
        IrcConnection alice = login("dvAlice", "#dcview"), bob = login("dvBob", "#dcview");
        RoomWindow r[] = pair(alice, bob, "#dcview");
        pick(r[0].getMenuBar(), "DCC viewer");
        // The viewer belongs to the session and is kept in its dccViewer field.
        DccViewer v = alice.dccViewer;
        assertTrue(v.isVisible());

        File memo = new File(home, "memo.txt"), copy = new File(home, "memo2.txt"), got = new File(home, "memo3.txt");
        Files.write(memo.toPath(), "first draft\n".getBytes());
        EventQueue.invokeLater(() -> click(v.loadButton));
        chooseFile(memo);
        waitFor(() -> v.textArea.getText().equals("first draft\n"));
        v.textArea.setText("second draft\n");
        EventQueue.invokeLater(() -> click(v.saveButton));
        chooseFile(copy);
        // The saved copy is 13 bytes: the 12 characters of "second draft" and the newline.
        waitFor(() -> copy.length() == 13);
        click(v.deleteButton);
        answer(dialog("Delete confirmation"), "Yes");
        assertFalse(copy.exists());
        // Send asks for a nick and then offers the text to Bob as a file whose name starts with
        // tmp.
        click(v.sendButton);
        MessageDialog to = dialog("Nick name for DCC send");
        to.setText("dvBob");
        answer(to, "Ok");
        MessageDialog offer = request("dcc_send_dialog dvAlice tmp");
        EventQueue.invokeLater(() -> answer(offer, "Save"));
        chooseFile(got);
        received(newTransfer(bob, 0));
        assertEquals("second draft\n", new String(Files.readAllBytes(got.toPath())));

        File picture = new File(home, "wide.gif");                // red left strip, blue beyond
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(600, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(java.awt.Color.blue);
        g.fillRect(0, 0, 600, 400);
        g.setColor(java.awt.Color.red);
        g.fillRect(0, 0, 100, 400);
        javax.imageio.ImageIO.write(image, "gif", picture);
        // With the image box ticked, a load shows a picture, and the scrollbar maxima match its
        // 600 by 400 size.
        check(v.imageCheckbox);
        EventQueue.invokeLater(() -> click(v.loadButton));
        chooseFile(picture);
        waitFor(() -> v.horizontalScrollbar.getMaximum() == 600 && v.verticalScrollbar.getMaximum() == 400);
        waitForColor(v.imageCanvas, java.awt.Color.red);
        // setValue alone fires no adjustment event in AWT, so one is sent; scrolling 150 takes the
        // view past the 100 pixel red strip, turning the checked pixel blue.
        v.horizontalScrollbar.setValue(150);
        v.horizontalScrollbar.dispatchEvent(new java.awt.event.AdjustmentEvent(v.horizontalScrollbar,
            java.awt.event.AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, java.awt.event.AdjustmentEvent.TRACK, 150));
        waitForColor(v.imageCanvas, java.awt.Color.blue);

        File sound = new File(home, "bell.au"), log = new File(System.getProperty("sound.log"));
        byte noise[] = content(1234);
        // The first four bytes are replaced by the .snd mark of the au sound format, so the rest
        // of the 1234 bytes load as sound.
        System.arraycopy(".snd".getBytes(), 0, noise, 0, 4);
        Files.write(sound.toPath(), noise);
        check(v.audioCheckbox);
        EventQueue.invokeLater(() -> click(v.loadButton));
        chooseFile(sound);
        waitFor(() -> v.playButton.isEnabled());
        click(v.playButton);
        // The log named by the sound.log property records the length played.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("played 1234 bytes"));
    }

    /** Waits until the component, painted into an image of its own, shows that colour near its top left corner. */
    static void waitForColor(java.awt.Component c, java.awt.Color expected) {
        waitFor(() -> {
            // A component of 10 pixels or less is not laid out yet, and pixel (10, 10) would be
            // outside the image.
            if (c.getWidth() <= 10 || c.getHeight() <= 10)
                return false;
            java.awt.image.BufferedImage shot = new java.awt.image.BufferedImage(c.getWidth(), c.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
            try {
                // Painting into an offscreen image on the event thread makes the check independent
                // of what is on screen.
                EventQueue.invokeAndWait(() -> c.paint(shot.getGraphics()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return expected.getRGB() == shot.getRGB(10, 10);
        });
    }
}
