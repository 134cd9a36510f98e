/*
 * Drives the ad, ticker, upgrade and zip features through the client's own windows. Each test logs
 * users into rooms with the IrcTest helpers and works the AWT controls by clicking or dispatching
 * events. It then waits for the effect to show in a room transcript, on a room's ticker strip or
 * in files on disk. The static helpers onTicker, choose and pick read the ticker and fire the item
 * events that a user's selection would send, because Choice.select and List.select called from
 * code raise no ItemEvent. IRC.version and the AdPollUrl setting are put back in finally blocks,
 * so later tests see them unchanged.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.ctcu.Client;
import com.ibm.ctcu.Server;
import com.ibm.qinggong.zip.Zip;

import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Issue: ads on the ticker, ad poll, upgrade from a peer, and the zip utility. */
public class AdsTest extends IrcTest {

    /**
     * Looks the text up among the room ticker's items, bounded by its itemCount; a non-negative
     * index means the text is on the strip.
     */
    static boolean onTicker(RoomWindow room, String text) {
        return Item.indexOfName(room.topicBar.item, text, room.topicBar.itemCount) >= 0;
    }

    /**
     * select alone would leave the editor's item listener unaware, so the SELECTED event is
     * dispatched by hand, carrying the label as its item.
     */
    static void choose(java.awt.Choice choice, String label) {
        choice.select(label);
        choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, label, ItemEvent.SELECTED));
    }

    /**
     * Same as choose, for a List; here the event's item is the picked index.
     */
    static void pick(java.awt.List list, int index) {
        list.select(index);
        list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, index, ItemEvent.SELECTED));
    }

    @Test
    public void adminPostsAndRemovesAdsOnTheRoomsTicker() throws Exception {
        IrcConnection admin = login("ada7", "#ads7");
        IrcConnection viewer = login("viv7", "#ads7");
        IrcConnection other = login("eve7", "#ads7");
        RoomWindow a = room(admin, "#ads7"), v = room(viewer, "#ads7");
        // viv7 makes ada7 an admin with /setadm; the Post ad item in ada7's Tools menu is enabled
        // only after this, as the check below shows.
        type(v.inputField, "/setadm ada7");
        type(a.inputField, "/join #ads7b");
        // A second room is needed later to post an ad to a room other than the one the editor was
        // opened from.
        type(v.inputField, "/join #ads7b");
        waitFor(() -> room(admin, "#ads7b") != null && room(viewer, "#ads7b") != null);
        RoomWindow vb = room(viewer, "#ads7b");
        assertTrue(a.toolsMenu.getItem(RoomWindow.TOOLS_POST_AD).isEnabled());
        menu(a, "tools.postad");
        AdEditor ed = admin.adEditor;
        waitFor(ed::isVisible);
        ed.adTextField.setText("Sale");
        ed.urlField.setText("http://sale.example/");
        ed.imageUrlField.setText("http://sale.example/s.gif");
        // Replace with these fields adds Sale; the next Replace adds News as entry 1, as the later
        // getItem(1) check relies on.
        click(ed.replaceButton);
        ed.adTextField.setText("News");
        ed.urlField.setText("");
        ed.imageUrlField.setText("");
        click(ed.replaceButton);
        pick(ed.adList, 0);         // an ad with a URL first: News has none
        pick(ed.adList, 1);
        ed.adTextField.setText("Old news");
        // With entry 1 picked, Replace changes that entry's text in place instead of adding one.
        click(ed.replaceButton);
        assertEquals("Old news", ed.adList.getItem(1));
        pick(ed.adList, 1);
        // Delete removes the picked entry, leaving only Sale.
        click(ed.deleteButton);
        assertEquals(1, ed.adList.getItemCount());
        ed.adTextField.setText("Pic");      // an image URL and no link URL
        ed.imageUrlField.setText("http://pic.example/p.gif");
        click(ed.replaceButton);
        pick(ed.adList, 1);
        // Picking Pic brings back an empty link URL and its image URL, so the two URLs are kept
        // apart per ad.
        assertEquals("|http://pic.example/p.gif", ed.urlField.getText() + "|" + ed.imageUrlField.getText());
        click(ed.deleteButton);
        // Save: the file dialog answered with a file of the temp folder
        File ads = new File(Files.createTempDirectory("ads7").toFile(), "ads.txt");
        // Save opens a modal FileDialog that blocks the click below, so this thread finds it,
        // waits for it to show, then answers with the file name and hides it.
        new Thread(() -> {
            FileDialog found = window(FileDialog.class, d -> true);
            try {
                Thread.sleep(500);      // the native dialog is up
            } catch (InterruptedException e) {
            }
            found.setFile(ads.getName());
            found.setVisible(false);
        }).start();
        // The dialog opens in this folder, so the answered name lands in the temp folder.
        IRC.profileName = ads.getParent();     // the folder the last file dialog was in
        click(ed.saveButton);
        // Each saved ad is one line of text, link URL and image URL joined by two backslashes (the
        // Java literal doubles each one); carriage returns are dropped so either line ending
        // passes.
        assertEquals("Sale\\\\http://sale.example/\\\\http://sale.example/s.gif\n",
                     new String(Files.readAllBytes(ads.toPath())).replace("\r", ""));
        click(ed.clearListButton);
        assertEquals(0, ed.adList.getItemCount());
        // Clear empties the list, and Load from the saved path must bring back exactly the one ad.
        ed.adFileField.setText(ads.getPath());
        click(ed.loadButton);
        assertEquals(1, ed.adList.getItemCount());
        // post the selected ad to this room, then remove it
        pick(ed.adList, 0);
        click(ed.postButton);
        waitFor(() -> onTicker(v, "Sale"));
        assertTrue(onTicker(a, "Sale"));
        // The ticker item keeps the ad's link URL, not its image URL.
        assertEquals("http://sale.example/", v.topicBar.item[Item.indexOfName(v.topicBar.item, "Sale", v.topicBar.itemCount)].url);
        click(ed.removeButton);
        waitFor(() -> !onTicker(v, "Sale") && !onTicker(a, "Sale"));
        // to the other room, sent through this one
        choose(ed.roomChoice, "#ads7b");
        pick(ed.adList, 0);
        click(ed.postButton);
        waitFor(() -> onTicker(vb, "Sale"));
        assertFalse(onTicker(v, "Sale"));
        click(ed.removeButton);
        waitFor(() -> !onTicker(vb, "Sale"));
        // to all rooms, then remove all
        choose(ed.roomChoice, "All rooms");
        pick(ed.adList, 0);
        click(ed.postButton);
        waitFor(() -> onTicker(v, "Sale") && onTicker(vb, "Sale"));
        // Remove all must clear every room's ticker, the admin's own included.
        click(ed.removeAllButton);
        waitFor(() -> v.topicBar.itemCount == 0 && vb.topicBar.itemCount == 0 && a.topicBar.itemCount == 0);
        // posted every 5 minutes: the first round goes at once; Done stops it
        choose(ed.intervalChoice, "5 mins");
        waitFor(() -> onTicker(v, "Sale"));
        // Kept before Done, because Done disposes the editor and clears the session's adEditor
        // reference, as the check after it shows.
        AutoPostThread poster = ed.poster;
        click(ed.doneButton);
        waitFor(() -> !poster.isAlive());
        assertTrue(admin.adEditor == null && !ed.isDisplayable());
        menu(a, "tools.postad");            // closing the window stops it as well
        AdEditor closed = admin.adEditor;
        choose(closed.intervalChoice, "5 mins");
        AutoPostThread closedPoster = closed.poster;
        // WINDOW_CLOSING is sent as the window manager would, to check that closing stops the
        // poster just as Done does.
        closed.dispatchEvent(new java.awt.event.WindowEvent(closed, java.awt.event.WindowEvent.WINDOW_CLOSING));
        waitFor(() -> !closedPoster.isAlive());
        // an ad line from anyone else is plain text
        type(room(other, "#ads7").inputField, "ad#ads7:Fake");
        // eve7 holds no admin rights, so the line arrives as ordinary chat and adds nothing to the
        // ticker.
        waitForText(v, "<eve7> ad#ads7:Fake");
        assertFalse(onTicker(v, "Fake"));
    }

    @Test
    public void adPollAddsTheUrlsLinesToEveryRoomsTicker() throws Exception {
        File source = Files.createTempFile("ads7", ".txt").toFile();
        try (FileWriter w = new FileWriter(source)) {
            // Two ad lines in a file URL: the first with text and link URL split by one backslash,
            // the second with text only.
            w.write("Polled one\\http://one.example/\nPolled two\n");
        }
        ConfigSection config = IRC.profile.getSection("config");
        config.setValue("AdPollUrl", source.toURI().toString());
        config.setValue("PollMinutes", "1");
        IrcConnection user;
        // The poll URL only has to be set while this session logs in; it is cleared in finally
        // even if login fails, so sessions made later do not poll it.
        try {
            user = login("poll7", "#poll7");
        } finally {
            config.setValue("AdPollUrl", "");
        }
        type(room(user, "#poll7").inputField, "/join #poll7b");
        waitFor(() -> room(user, "#poll7b") != null);
        RoomWindow r1 = room(user, "#poll7"), r2 = room(user, "#poll7b");
        waitFor(() -> onTicker(r1, "Polled one"));
        // Polled two must reach both rooms, the one joined after login too, within 15 seconds; the
        // loop checks every 100 ms and leaves the verdict to the assertion below.
        long end = System.currentTimeMillis() + 15000;
        while (!(onTicker(r1, "Polled two") && onTicker(r2, "Polled two")) && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue(onTicker(r1, "Polled two") && onTicker(r2, "Polled two"));
        // The backslash in the polled line gives the ticker item its URL.
        assertEquals("http://one.example/", r1.topicBar.item[Item.indexOfName(r1.topicBar.item, "Polled one", r1.topicBar.itemCount)].url);
    }

    @Test
    public void tickerScrollsReversesOnDragAndOpensTheClickedUrl() throws Exception {
        IrcConnection user = login("tick7", "#tick7");
        BannerCanvas bar = room(user, "#tick7").topicBar;
        bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 10, 1, false));      // a click on
        bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_RELEASED, 0, 0, 100, 10, 1, false));     // no items: nothing
        String url = "http://tick.example/" + port;
        // The backslash splits the item's name from its URL, which is opened on a click later.
        bar.addItem("Ticker sale\\" + url);
        // First the strip image exists and has scrolled in from the right edge; then scrollX falls
        // further, so the strip moves left by default.
        waitFor(() -> bar.im != null && bar.scrollX < bar.getSize().width - 4);
        int x = bar.scrollX;
        waitFor(() -> bar.scrollX < x);
        // drag to the right: the strip turns and keeps showing
        bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 10, 1, false));
        bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_RELEASED, 0, 0, 200, 10, 1, false));
        assertTrue(bar.scrollDelta < 0);
        waitFor(() -> bar.scrollX < 0);
        int y = bar.scrollX;
        waitFor(() -> bar.scrollX > y && bar.scrollX < 0);
        // a press on the item's middle stops the strip under the pointer; the paint after it shows
        // the hand cursor, and the release opens the item's URL
        int period = bar.scrollW + bar.scrollGap, middle = bar.scrollX + period + bar.item[0].w / 2;
        // Enter, move and press run in one event-thread task, so no other event-thread work comes
        // between the hover and the press.
        onEventThread(() -> {
            bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_ENTERED, 0, 0, middle, 10, 0, false));
            bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_MOVED, 0, 0, middle, 10, 0, false));
            bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0, 0, middle, 10, 1, false));
        });
        waitFor(() -> bar.getCursor().getType() == Cursor.HAND_CURSOR);
        bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_RELEASED, 0, 0, middle, 10, 1, false));
        // The release keeps the hovered item's URL in hoverURL and hands it to the browser.
        assertEquals(url, String.valueOf(bar.hoverURL));
        waitForBrowser(url);
        bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_EXITED, 0, 0, 0, 0, 0, false));
        waitFor(() -> bar.getCursor().getType() == Cursor.DEFAULT_CURSOR);
        for (int i = 0; i < 11; i++)        // past ten items the first ones leave the strip, and their width with them
            bar.addItem("Ticker item " + i);
        // Expected width is each item's width plus one gap, less one gap, since gaps sit only
        // between items: widths 50 and 60 with gap 10 give 120.
        int strip = -bar.scrollGap;
        for (int i = 0; i < bar.itemCount; i++)
            strip += bar.item[i].w + bar.scrollGap;
        assertEquals(strip, bar.scrollW);
    }

    @Test
    public void upgradeFromAPeerWithANewerVersion() throws Exception {
        // The distribution zip holds a folder entry and one file, so installing must create the
        // folder as well as write the file.
        File dir = Files.createTempDirectory("upgrade7").toFile(), zip = new File(dir, IRC.DISTRIBUTION);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("upgrade7/"));        // a folder's own entry
            out.putNextEntry(new ZipEntry("upgrade7/readme.txt"));
            out.write("release 9.9".getBytes());
        }
        // The peer-side server offers this zip under the current version, so the first request
        // finds equal versions and declines.
        Server server = new Server(new IRC(), 14999, zip.getPath(), IRC.version);
        server.start();
        // The upgrade writes into the working folder; the downloaded zip and the unzipped folder
        // are removed in finally.
        File saved = new File(IRC.DISTRIBUTION), unzipped = new File("upgrade7");
        String version = IRC.version;
        try {
            IrcConnection me = login("upme7", "#up7");
            IrcConnection peer = login("peer7", "#up7");
            RoomWindow r = room(me, "#up7");
            // The upgrade needs the peer's host address, so the test waits until the audience list
            // knows it.
            waitFor(() -> r.audienceList.findEntry("peer7") != null && r.audienceList.getHostOf("peer7").length() > 0);
            r.audienceList.select(r.audienceList.indexOfNick("peer7"));
            menu(r, "help.upgradeircclient");
            waitForText(r, "Your party's client version is " + IRC.version + ". No need to upgrade.");
            waitForText(r, "is upgrading from you.");
            // Compared as numbers, 1.10 is newer than 1.9 (10 > 9), although the string "1.10"
            // sorts before "1.9".
            IRC.version = "1.9";        // dotted parts compare as numbers
            server.setVersion("1.10");
            // With no audience selection, the peer's nick is taken from the input field.
            r.audienceList.deselect(r.audienceList.getSelectedIndex());
            r.inputField.setText("peer7");
            menu(r, "help.upgradeircclient");
            // Declining the restart still has to install the release.
            answer(dialog("Restart warning"), "Don't");
            waitForText(r, "Release 1.10 has been installed successfully.");
            assertEquals("release 9.9", new String(Files.readAllBytes(new File(unzipped, "readme.txt").toPath())));
            r.inputField.setText("nobody7");
            menu(r, "help.upgradeircclient");
            waitForText(r, "[client] Failed to get the selected user's host address.");
            Files.write(zip.toPath(), "no archive".getBytes());      // a file that can't be unzipped is not reported installed
            r.inputField.setText("peer7");
            menu(r, "help.upgradeircclient");
            waitForText(r, "could not be installed.");
            // a file that stops short, or an empty one that can't be written, is not installed; an error comes instead
            try (ServerSocket other = new ServerSocket(0)) {
                new Thread(() -> {
                    for (String rest : new String[] {"LENGTH:100\nabc", "LENGTH:0\n"})
                        try (Socket s = other.accept()) {
                            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                            in.readLine();
                            s.getOutputStream().write("VERSION:9.9\n".getBytes());
                            in.readLine();
                            s.getOutputStream().write(("FILENAME:part7.zip\n" + rest).getBytes());
                        } catch (Exception e) {
                        }
                }).start();
                // The first download goes to a plain file path and stops short; the second targets
                // the folder itself, which can't be written as a file, so even the empty transfer
                // fails.
                for (File to : new File[] {new File(dir, "part7.zip"), dir}) {
                    // Clearing the window first makes the awaited failure text come from this
                    // attempt only.
                    menu(r, "file.clearwindow");
                    Client client = new Client(r, "127.0.0.1", IRC.version);
                    client.setPort(other.getLocalPort());
                    client.setFile(to.getPath());
                    // run is called on this thread, so it returns only after the attempt has
                    // ended.
                    client.run();
                    waitForText(r, "[client] Failed to receive the file.");
                    assertFalse(text(r).contains("has been downloaded"));
                }
            }
        } finally {
            IRC.version = version;
            saved.delete();
            new File(unzipped, "readme.txt").delete();
            unzipped.delete();
            server.stop();
        }
    }

    @Test
    public void zipMainZipsTheComFolder() throws Exception {
        File dir = Files.createTempDirectory("zip7").toFile(), sub = new File(dir, "com/sub");
        sub.mkdirs();
        Files.write(new File(dir, "com/a.txt").toPath(), "aaa".getBytes());
        Files.write(new File(sub, "b.bin").toPath(), new byte[5000]);
        // Zip's main runs in a child JVM with the temp folder as working folder. It must write
        // test.zip holding the two files under com; a size of 2 means no folder entries.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "com.ibm.qinggong.zip.Zip")
            .directory(dir).inheritIO().start();
        assertEquals(0, p.waitFor());
        try (ZipFile z = new ZipFile(new File(dir, "test.zip"))) {
            assertEquals(2, z.size());
            assertEquals(3, z.getEntry("com/a.txt").getSize());
            assertEquals(5000, z.getEntry("com/sub/b.bin").getSize());
        }
        // the path in the zip, from a full folder name, stored; a plain file; a file that can't be read
        Zip zipper = new Zip(new File(dir, "t7.zip").getPath(), "pkg");
        // STORED keeps the data uncompressed, and the sizes read back must still match.
        zipper.setMethod(ZipOutputStream.STORED);
        zipper.zip(new File(dir, "com").getPath());
        try (ZipFile z = new ZipFile(new File(dir, "t7.zip"))) {
            assertEquals(2, z.size());
            assertEquals(5000, z.getEntry("pkg/sub/b.bin").getSize());
        }
        // A plain file is stored under the prefix as its own name alone.
        zipper.zip(new File(dir, "com/a.txt").getPath());
        try (ZipFile z = new ZipFile(new File(dir, "t7.zip"))) {
            assertEquals(3, z.getEntry("pkg/a.txt").getSize());
        }
        // A link to a missing file can't be read, so zipping com must now throw IOException.
        Files.createSymbolicLink(new File(sub, "gone").toPath(), new File(dir, "missing").toPath());
        assertThrows(IOException.class, () -> zipper.zip(new File(dir, "com").getPath()));
    }
}
