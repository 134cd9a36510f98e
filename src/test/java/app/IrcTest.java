package app;

import static org.junit.Assert.assertTrue;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;

/**
 * Base of the tests: one ngircd on 127.0.0.1 and one client program (IRC.main) per test run;
 * each test logs its users in as sessions of that program and drives their windows with the
 * AWT events a user's clicks and keys make.
 */
public abstract class IrcTest {
    static int port;
    static File home;
    static IrcConnection formSession;
    static File browserLog;

    @BeforeClass
    public static void startProgram() throws Exception {
        if (home != null)
            return;
        port = startServer("");
        home = Files.createTempDirectory("irc-home").toFile();
        System.setProperty("user.home", home.getPath());
        System.setProperty("sound.log", new File(home, "sound.log").getPath());
        browserLog = new File(home, "browser.log");
        File browser = new File(home, "browser");      // the browser stand-in, logging to this run's own file
        try (FileWriter w = new FileWriter(browser)) {
            w.write("#!/bin/sh\nBROWSER_LOG='" + browserLog + "' exec '" + new File("../stubs/browser.sh").getCanonicalPath()
                    + "' \"$1\"\n");
        }
        browser.setExecutable(true);
        try (FileWriter w = new FileWriter(new File(home, "irc.ini"))) {
            w.write("[config]\nServer = 127.0.0.1\nPort = " + port + "\nNick = alice\nRoom = #test\n"
                    + "Browser = " + browser + "\n");
        }
        IRC.main(new String[0]);
        formSession = (IrcConnection) IRC.connections.elementAt(0);
    }

    /** Starts an ngircd on a free port of 127.0.0.1 with extra config lines; stops with the JVM. */
    static int startServer(String extra) throws Exception {
        int p = freePort();
        File dir = Files.createTempDirectory("ngircd").toFile();
        File conf = new File(dir, "ngircd.conf");
        try (FileWriter w = new FileWriter(conf)) {
            w.write("[Global]\nName = irc" + p + ".localhost\nInfo = test\nListen = 127.0.0.1\nPorts = " + p
                    + "\nAdminInfo1 = t\nAdminInfo2 = t\nAdminEMail = t@localhost\nPidFile = " + dir + "/pid\n"
                    + extra + "[Limits]\nMaxNickLength = 30\nMaxConnectionsIP = 0\n[Options]\nPAM = no\nIdent = no\nDNS = no\n");
        }
        Process server = new ProcessBuilder("/usr/sbin/ngircd", "-n", "-f", conf.getPath())
            .redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 50; i++) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", p)) {
                return p;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("ngircd did not start");
    }

    /** A user logged in to the test server, in the given room. */
    static IrcConnection login(String nick, String room) {
        return login(nick, room, "127.0.0.1", port);
    }

    static IrcConnection login(String nick, String room, String host, int serverPort) {
        IrcConnection session = new IrcConnection();
        session.server = host;
        session.port = serverPort;
        session.nick = nick;
        session.roomToJoin = room;
        IRC.connections.addElement(session);
        session.connect();
        waitFor(() -> room(session, room) != null && room(session, room).audienceList.findEntry(nick) != null
                && room(session, room).transcript.getSize().width > 0);
        return session;
    }

    static RoomWindow room(IrcConnection session, String name) {
        int i = session.findRoom(name);
        return i < 0 ? null : session.rooms[i];
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Waits until the program thread is gone or idle, in its sleep or its socket read and in no AWT
     * call: a press that stops the thread comes only then, since a thread stopped inside an AWT
     * call can leave the toolkit locked for good.
     */
    static void idle(Thread thread) {
        waitFor(() -> {
            String stack = thread == null ? "[]" : java.util.Arrays.toString(thread.getStackTrace());
            return stack.equals("[]") || !stack.contains("awt.")
                && (stack.contains("java.lang.Thread.sleep(") || stack.contains("Socket$SocketInputStream.read("));
        });
    }

    /** The frame's transcript with each run of white space as one space, so a line the pane wrapped still matches. */
    static String text(ChatFrame frame) {
        return frame.transcript.getAllText().replaceAll("\\s+", " ");
    }

    static void waitForText(ChatFrame frame, String part) {
        try {
            waitFor(() -> text(frame).contains(part));
        } catch (AssertionError e) {
            throw new AssertionError("no '" + part + "' in: " + text(frame));
        }
    }

    /** Types a line and presses Enter. */
    static void type(TextField field, String line) {
        field.setText(line);
        field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, line));
    }

    static void click(Button button) {
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    /** Chooses a room window menu entry by its resource key. */
    static void menu(RoomWindow room, String key) {
        MenuItem item = new MenuItem(IRC.resources.getString(key));
        room.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
    }

    /** The open message dialog with that title, waited for. */
    static MessageDialog dialog(String title) {
        return window(MessageDialog.class, d -> d.getTitle().startsWith(title));
    }

    /** The DCC request dialog whose extra info starts so, waited for. */
    static MessageDialog request(String info) {
        return window(MessageDialog.class, d -> String.valueOf(d.getExtraInfo()).startsWith(info));   // seen null under load
    }

    /** The shown window of that class that the test picks, waited for. */
    @SuppressWarnings("unchecked")
    static <T extends Window> T window(Class<T> type, java.util.function.Predicate<T> which) {
        Object found[] = new Object[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isVisible() && which.test((T) w))
                    found[0] = w;
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** Clicks the dialog's button of that label. */
    static void answer(MessageDialog dialog, String label) {
        for (Component c : components(dialog))
            if (c instanceof Button && ((Button) c).getLabel().equals(label)) {
                click((Button) c);
                return;
            }
        throw new AssertionError("no button " + label);
    }

    static java.util.List<Component> components(java.awt.Container c) {
        java.util.List<Component> all = new java.util.ArrayList<>();
        for (Component child : c.getComponents()) {
            all.add(child);
            if (child instanceof java.awt.Container)
                all.addAll(components((java.awt.Container) child));
        }
        return all;
    }

    /* File dialogs drawn by AWT itself, so a test can fill them in like a user. */
    static {
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
    }

    /**
     * Answers the open file dialog: types the file's path in its name field and presses Enter.
     * Returns the name the dialog offered. Start what opens the dialog with EventQueue.invokeLater.
     */
    static String chooseFile(File file) {
        java.awt.FileDialog found = window(java.awt.FileDialog.class, d -> true);
        String offered = found.getFile();
        waitFor(() -> {                        // once the dialog has its fields, it takes the answer
            try {
                EventQueue.invokeAndWait(() -> {
                    TextField name = null;
                    for (Component c : components(found))
                        if (c instanceof TextField)
                            name = (TextField) c;       // the last one is the file name field
                    if (name != null)
                        type(name, file.getPath());
                });
                Thread.sleep(100);
            } catch (Exception e) {
            }
            return !found.isVisible();
        });
        return offered;
    }

    /** Clicks the entry of that label in a menu bar or menu; a check box entry flips. */
    static void pick(java.awt.MenuContainer menu, String label) {
        MenuItem item = findItem(menu, label);
        if (item == null)
            throw new AssertionError("no menu entry " + label);
        if (item instanceof java.awt.CheckboxMenuItem) {
            java.awt.CheckboxMenuItem box = (java.awt.CheckboxMenuItem) item;
            box.setState(!box.getState());
            box.dispatchEvent(new java.awt.event.ItemEvent(box, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, label,
                box.getState() ? java.awt.event.ItemEvent.SELECTED : java.awt.event.ItemEvent.DESELECTED));
        } else
            item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
    }

    static MenuItem findItem(java.awt.MenuContainer menu, String label) {
        if (menu instanceof java.awt.MenuBar) {
            for (int i = 0; i < ((java.awt.MenuBar) menu).getMenuCount(); i++) {
                MenuItem found = findItem(((java.awt.MenuBar) menu).getMenu(i), label);
                if (found != null)
                    return found;
            }
        } else if (menu instanceof java.awt.Menu) {
            for (int i = 0; i < ((java.awt.Menu) menu).getItemCount(); i++) {
                MenuItem item = ((java.awt.Menu) menu).getItem(i);
                if (item.getLabel().equals(label))
                    return item;
                MenuItem found = item instanceof java.awt.Menu ? findItem((java.awt.Menu) item, label) : null;
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Clicks the toolbar button of that command. */
    static void press(Toolbar bar, String command) {
        int index = -1;
        for (int i = 0; i < bar.items.size(); i++)
            if (command.equals(((Emoticon) bar.items.elementAt(i)).code))
                index = i;
        for (int x = 1; index >= 0 && x < 2000; x++)
            if (bar.indexAt(x, 5) == index) {
                int at = x;
                onEventThread(() -> {
                    bar.dispatchEvent(new java.awt.event.MouseEvent(bar, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, at, 5, 0, false));
                    bar.dispatchEvent(new java.awt.event.MouseEvent(bar, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, at, 5, 1, false));
                });
                return;
            }
        throw new AssertionError("no toolbar button " + command);
    }

    /**
     * Runs the steps on the event thread and waits for them: pointer events sent there come
     * together, with no real pointer event or paint of that thread between them.
     */
    static void onEventThread(Runnable steps) {
        try {
            if (EventQueue.isDispatchThread())
                steps.run();
            else
                EventQueue.invokeAndWait(steps);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitForBrowser(String url) {
        waitFor(() -> read(browserLog).contains(url + "\n"));
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A file's text; "" while it does not exist. */
    static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Ticks a check box as a click does. */
    static void check(java.awt.Checkbox box) {
        box.setState(true);
        box.dispatchEvent(new java.awt.event.ItemEvent(box, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, box,
                                                       java.awt.event.ItemEvent.SELECTED));
    }
}
