/*
 * Starts the client and keeps what all sessions share. main sets the install folder, loads the
 * resource bundle and the profile from the user's home folder, then builds a first IrcConnection
 * and uses its config getters to fill the static options. It then fills the server list, loads the
 * doorbell sound, starts identd and the upgrade server when their conditions hold, and either
 * connects at once or shows the connect form. The static connections vector lists every session;
 * newConnection, hasConnection, removeConnection and tell all walk it. An instance serves only as
 * the upgrade server's callback, passing its events to every session.
 */
package app;

import com.ibm.ctcu.Server;
import com.ibm.ctcu.Serverable;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

/**
 * The IRC client: loads the resources and the user's profile, opens the first session and shows
 * the connect form. Holds what all sessions share.
 */
public class IRC implements Serverable {
    /**
     * Passed to the upgrade server and used in the CTCP VERSION reply.
     */
    public static String version = "1.0";
    public static ResourceBundle resources;
    /** folder of the program's data files, ends with a separator */
    public static String installPath;
    /** the user's profile; its section "config" holds the settings, "servers" the server list */
    public static IniFile profile;
    /** last folder a file dialog used */
    public static String profileName;
    /**
     * Defaults only: main replaces both with the profile's SystemColor and ImportantColor, and
     * saveProfile writes them back under those keys.
     */
    public static Color okColor = new Color(0, 128, 0), alertColor = Color.red;
    public static Font buttonFont = new Font("Helvetica", Font.PLAIN, 12);
    public static boolean debugMode, autoRegister;
    public static Image icon;
    public static ServerListFrame serverPanel;
    /**
     * Every session made by main or newConnection is added here; element 0 is the first session,
     * whose user details newConnection copies.
     */
    public static Vector connections = new Vector();
    /* firewall: connections through a SOCKS4 server */
    public static FirewallFrame firewall;
    public static boolean firewallEnabled;
    public static String socksServer = "";
    public static int socksPort = 1080;
    public static SocksConnector socksProxy;
    /* identd */
    public static boolean identdEnabled;
    public static int identdPort = 113;
    public static IdentdServer identdServer;
    /* the ticker's first items and their count */
    public static String argumentList[];
    /**
     * Set to args.length in main, so it always equals the length of argumentList.
     */
    public static int bannerData;
    /** name of a downloaded upgrade file */
    public static String upgradeFile;
    /** the file offered to peers that upgrade from this client */
    public static final String DISTRIBUTION = "irc.zip";
    public static AudioData doorbellSound;
    /**
     * Only created when the distribution file exists in the install folder; otherwise it stays
     * null.
     */
    static Server upgradeServer;

    /**
     * installPath, resources and profile must be set before the first IrcConnection is built,
     * because its constructor reads IRC.profile.
     */
    public static void main(String args[]) {
        installPath = System.getProperty("user.dir") + File.separator;
        resources = ResourceBundle.getBundle("app.resources");
        profile = new IniFile(System.getProperty("user.home") + File.separator + "irc.ini");
        argumentList = args;
        bannerData = args.length;
        // The constructor adds a "config" section to the profile when there is none, so the get
        // and isOn calls below always have a section to read.
        IrcConnection session = new IrcConnection();
        debugMode = session.isOn("Debug", false);
        autoRegister = session.isOn("AutoConnect", false);
        firewallEnabled = session.isOn("Firewall", false);
        socksServer = session.get("SocksServer", "");
        // parseInt throws NumberFormatException on a stored value that is not a number, and that
        // ends main.
        socksPort = Integer.parseInt(session.get("SocksPort", "1080"));
        identdEnabled = session.isOn("Identd", false);
        identdPort = Integer.parseInt(session.get("IdentdPort", "113"));
        buttonFont = session.getFont("ButtonFont", buttonFont);
        okColor = session.getColor("SystemColor", okColor);
        alertColor = session.getColor("ImportantColor", alertColor);
        // The proxy is built only when the firewall option is on; IrcConnection.run uses it only
        // when the flag is set and the proxy is non-null.
        if (firewallEnabled)
            socksProxy = new SocksConnector(socksServer, socksPort, "user");
        serverPanel = new ServerListFrame();
        ConfigSection servers = profile.getSection("servers");
        // Reads Server0, Server1 and so on, stopping at the first missing index; with Server0,
        // Server1 and Server3 stored, only the first two are listed.
        for (int i = 0; servers != null && servers.getValue("Server" + i) != null; i++)
            serverPanel.serverList.add(servers.getValue("Server" + i));
        if (serverPanel.serverList.getItemCount() == 0)
            serverPanel.serverList.add(session.server + ":" + session.port);
        try {
            // On any failure doorbellSound stays null, and playSound ignores null.
            doorbellSound = new AudioStream(new FileInputStream(installPath + "doorbell.au")).getData();
        } catch (Exception e) {
            System.out.println("Can't load the doorbell sound.");
        }
        if (identdEnabled) {
            // Answers with the config's IdentdUser, whose default is the system user name.
            identdServer = new IdentdServer(session.identdUser, identdPort);
            identdServer.start();
        }
        if (new File(installPath + DISTRIBUTION).exists()) {
            try {
                // Offers the distribution file on port 14999 with this version; the new IRC
                // instance receives requestUpgrade and upgradeComplete.
                upgradeServer = new Server(new IRC(), 14999, installPath + DISTRIBUTION, version);
                upgradeServer.start();
            } catch (Exception e) {
                System.out.println("Can't start the upgrade server: " + e);
            }
        }
        // The session is registered before it connects, so tell reaches it and its reader thread
        // can later remove it by server name.
        connections.addElement(session);
        if (autoRegister)
            session.connect();
        else
            showConnectForm(session);
    }

    /** The connect form: server:port, room, nick, real name and email. */
    static void showConnectForm(IrcConnection session) {
        Dialog form = new Dialog(new Frame(), "Connect to an IRC server");
        form.add("Center", new ConnectPanel("Connect", session));
        form.pack();
        form.setLocation(100, 100);
        form.setVisible(true);
    }

    /** Opens a second session to another server, with the first one's user. */
    public static IrcConnection newConnection(String host, int port) {
        // The new session first reads the config defaults, then takes the nick, real name, email
        // and room of the first session.
        IrcConnection session = new IrcConnection();
        if (connections.size() > 0) {
            IrcConnection first = (IrcConnection) connections.elementAt(0);
            session.nick = first.nick;
            session.realName = first.realName;
            session.email = first.email;
            session.roomToJoin = first.roomToJoin;
        }
        session.server = host;
        session.port = port;
        connections.addElement(session);
        session.connect();
        return session;
    }

    public static boolean hasConnection(String host) {
        // Compares server names ignoring case; the port is not compared.
        for (int i = 0; i < connections.size(); i++)
            if (((IrcConnection) connections.elementAt(i)).server.equalsIgnoreCase(host))
                return true;
        return false;
    }

    public static void removeConnection(String server) {
        // Walks backwards so a removal does not shift an unvisited element; every session with
        // that server name is removed.
        for (int i = connections.size() - 1; i >= 0; i--)
            if (((IrcConnection) connections.elementAt(i)).server.equalsIgnoreCase(server))
                connections.removeElementAt(i);
    }

    public static String timestamp() {
        return DateFormat.getDateTimeInstance().format(new Date());
    }

    /** Opens a URL with the browser command the profile names. */
    public static boolean showFile(String url) {
        // The browser command is read from the profile's "config" section; without one, nothing is
        // started.
        String browser = profile.getValue("config", "Browser");
        if (browser == null || browser.length() == 0)
            return false;
        try {
            // The array form passes the URL as a single argument. true means only that the process
            // started, not that the browser opened the page.
            Runtime.getRuntime().exec(new String[] {browser, url});
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static void playSound(AudioData sound) {
        // Each call wraps the shared data in a new stream, so the same sound can be played again.
        if (sound != null)
            AudioPlayer.player.start(new AudioDataStream(sound));
    }

    /* The upgrade server tells the user who is upgrading. */
    public void requestUpgrade(String clientName) {
        tell("[client] " + clientName + " is upgrading from you.\n");
    }

    public void upgradeComplete(String clientName) {
        tell("[client] " + clientName + " has upgraded from you.\n");
    }

    static void tell(String text) {
        // report writes into each session's current room, or to standard output when the session
        // has no room.
        for (int i = 0; i < connections.size(); i++)
            ((IrcConnection) connections.elementAt(i)).report(text);
    }
}
