/*
 * Runs one IRC session. The constructor loads every setting from the profile's "config" section;
 * connect starts a reader thread whose run opens the socket, registers with PASS, NICK and USER,
 * and passes each received line to handleLine. handleLine splits the prefix, command and
 * parameters and dispatches to the handlers for joins, parts, modes, numeric replies, messages and
 * CTCP or DCC requests, which update the RoomWindow slots, the private chat windows and the
 * dialogs. socket and out are shared between the reader thread and callers on other threads;
 * closeConnection clears them so that a replaced reader can see it is stale. The hosts table is
 * filled from message prefixes and from replies 302, 311 and 352, and is also the monitor that
 * lookupHost waits on.
 */
package app;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One session with an IRC server: its socket, its settings (read from the profile's section
 * "config") and its windows. A reader thread turns the server's lines into the windows' output.
 */
public class IrcConnection implements Runnable {
    /* connection */
    Socket socket;
    /**
     * null whenever no socket is open; request and lookupHost test for this before they write.
     */
    PrintWriter out;
    /**
     * lookupHost compares the calling thread with this one so the reader never waits for a reply
     * that only it can read.
     */
    Thread reader;
    String server = "", serverPassword;
    int port = 6667;
    /**
     * registered is set by reply 001; quitting is read when the reader ends, to choose between
     * tearing the session down and only reporting the closed connection.
     */
    boolean registered, quitting;
    /* the user */
    String nick = "", originalNick = "", realName = "", email = "", identdUser = "";
    String awayMessage, awayNick, adAdminNick = "", pushNick;
    long lastActiveTime = System.currentTimeMillis();
    /* the room to enter at connect */
    String roomToJoin = "";
    /* windows */
    RoomWindow rooms[] = new RoomWindow[10];
    /**
     * Set to the window of the last room the user joined and cleared by removeRoom;
     * currentRoomIndex falls back to the first open slot when it is null.
     */
    RoomWindow activeRoom;
    ChatFrame activeFrame;
    /**
     * privateChats is searched by target nick ignoring case; dccTransfers is searched by port when
     * a RESUME or ACCEPT arrives.
     */
    Vector privateChats = new Vector(), dccTransfers = new Vector();
    UserInfoWindow whoisWindow;
    DccViewer dccViewer;
    FavoriteRoomsFrame joinDialog;
    RoomListFrame roomListFrame;
    InviteFrame inviteFrame;
    NotifyDialog notifyDialog;
    IgnoreDialog ignoreDialog;
    FloodControlDialog floodControlDialog;
    AdEditor adEditor;
    StockWatchFrame stockWatchFrame;
    ShortcutFrame shortcutFrame;
    AdPollThread adPoller;
    /* the profile's section "config" */
    ConfigSection config;
    /* display settings */
    Font fonts[] = new Font[4];
    Color colors[] = new Color[4];
    Color textColor, tickerColor, privateColor, chatColor, nickColor, linkColor, highlightColor;
    int maxLines;
    String audiencePosition, tickerMode;
    /* options */
    boolean activityLog, enableCtcp, messageWrap, privateChatWindow, showTimestamp, toFront,
            autoLogAll, audioEnabled, privateAudioPrompt, dccAutoGet, sortAudience, directConnect;
    /* tools */
    boolean monitorEnabled, autoHostEnabled, notifyEnabled, ignoreEnabled, floodControlEnabled,
            ignoreListChanged, limitSupported;
    String monitorAction, monitorList, notifyMode, notifyNicks, ignoreList, floodSettings,
           addHosts, removeHosts, stockServer, adFile, adPollUrl, searchKeyword = "";
    int monitorEvents, pollMinutes, listPosition;
    boolean nickOnline[] = new boolean[9];
    /**
     * Parallel vectors: a nick in upper case and, at the same index, a Long send time in seconds;
     * ctcpReply looks up and removes the pair.
     */
    Vector pingNicks = new Vector(), pingTimes = new Vector();
    /* profile keys of fonts[] and colors[]: audience list, nick field, display area, entry line */
    static final String fontNames[] = {"AudienceFont", "NickFont", "DisplayFont", "EntryFont"};
    static final String colorNames[] = {"AudienceColor", "NickColor", "DisplayColor", "EntryColor"};
    /* nick -> host of every user seen, for lookupHost */
    Hashtable hosts = new Hashtable();

    /**
     * A session with the settings of the profile's section "config".
     */
    public IrcConnection() {
        // The new section is added to the profile at once, so the setValue calls in saveProfile
        // write into the profile that gets saved.
        if ((config = IRC.profile.getSection("config")) == null)
            IRC.profile.addSection(config = new ConfigSection("config"));
        server = get("Server", "127.0.0.1");
        port = Integer.parseInt(get("Port", "6667"));
        nick = get("Nick", "guest");
        realName = get("RealName", "");
        email = get("Email", "");
        identdUser = get("IdentdUser", System.getProperty("user.name"));
        roomToJoin = get("Room", "#test");
        // Read without a default so a missing password stays null; run then sends no PASS and
        // saveProfile writes no key.
        serverPassword = config.getValue("ServerPassword");
        adAdminNick = get("AdAdmin", "");
        audiencePosition = get("AudiencePosition", "LEFT");
        tickerMode = get("TickerMode", "Scroll");
        // Each parseInt here throws NumberFormatException if the stored text is not a number, and
        // the session is not created.
        maxLines = Integer.parseInt(get("MaxLines", "500"));
        activityLog = isOn("ActivityLog", true);
        enableCtcp = isOn("EnableCtcp", true);
        messageWrap = isOn("MessageWrap", true);
        privateChatWindow = isOn("PrivateChatWindow", true);
        showTimestamp = isOn("Timestamp", false);
        toFront = isOn("ToFront", false);
        autoLogAll = isOn("AutoLogAll", false);
        audioEnabled = isOn("Audio", false);
        privateAudioPrompt = isOn("PrivateAudioPrompt", false);
        dccAutoGet = isOn("DccAutoGet", false);
        sortAudience = isOn("SortAudience", true);
        directConnect = isOn("DirectConnect", false);
        monitorEnabled = isOn("Monitor", false);
        monitorAction = get("MonitorAction", "popup");
        monitorList = get("MonitorList", "");
        monitorEvents = Integer.parseInt(get("MonitorEvents", "255"));
        autoHostEnabled = isOn("AutoHost", false);
        addHosts = get("AddHosts", "");
        removeHosts = get("RemoveHosts", "");
        notifyEnabled = isOn("Notify", false);
        notifyMode = get("NotifyMode", "popup");
        notifyNicks = get("NotifyNicks", "");
        ignoreEnabled = isOn("Ignore", false);
        ignoreList = get("IgnoreList", "");
        floodControlEnabled = isOn("FloodControl", false);
        floodSettings = get("FloodSettings", "");
        stockServer = get("StockServer", "");
        adFile = config.getValue("AdFile");
        adPollUrl = get("AdPollUrl", "");
        pollMinutes = Integer.parseInt(get("PollMinutes", "10"));
        // All four fonts default to 14 point TimesRoman and all four colours to white.
        for (int i = 0; i < 4; i++) {
            fonts[i] = getFont(fontNames[i], new Font("TimesRoman", Font.PLAIN, 14));
            colors[i] = getColor(colorNames[i], Color.white);
        }
        textColor = getColor("TextColor", Color.black);
        tickerColor = getColor("TickerColor", Color.blue);
        privateColor = getColor("PrivateMessageColor", Color.magenta);
        chatColor = getColor("DccChatColor", Color.blue);
        nickColor = getColor("HighlightNickColor", Color.red);
        linkColor = getColor("UrlColor", Color.blue);
        highlightColor = getColor("SelectionColor", Color.cyan);
    }

    String get(String key, String defaultValue) {
        // A null from getValue means the key is missing, and only then is the default used; an
        // empty stored value is returned as it is.
        String value = config.getValue(key);
        return value == null ? defaultValue : value;
    }

    boolean isOn(String key, boolean defaultValue) {
        // Only "true" in any letter case counts; "yes" or "1" read as false.
        return get(key, String.valueOf(defaultValue)).equalsIgnoreCase("true");
    }

    /** A colour is saved as "r,g,b". */
    Color getColor(String key, Color defaultValue) {
        // "255,0,0" gives red, "255,0" has two tokens and gives the default. A part that is not a
        // number throws NumberFormatException, and Color rejects parts outside 0 to 255.
        StringTokenizer t = new StringTokenizer(get(key, ""), ",");
        if (t.countTokens() != 3)
            return defaultValue;
        return new Color(Integer.parseInt(t.nextToken().trim()), Integer.parseInt(t.nextToken().trim()),
                         Integer.parseInt(t.nextToken().trim()));
    }

    /** A font is saved as "name,style,size". */
    Font getFont(String key, Font defaultValue) {
        // "Dialog,1,12" gives a 12 point bold Dialog; the name token is not trimmed, while style
        // and size are.
        StringTokenizer t = new StringTokenizer(get(key, ""), ",");
        if (t.countTokens() != 3)
            return defaultValue;
        return new Font(t.nextToken(), Integer.parseInt(t.nextToken().trim()), Integer.parseInt(t.nextToken().trim()));
    }

    void putColor(String key, Color c) {
        // Writes the "r,g,b" form that getColor reads back.
        config.setValue(key, c.getRed() + "," + c.getGreen() + "," + c.getBlue());
    }

    void putFont(String key, Font f) {
        // Writes the style as its number, matching what getFont parses.
        config.setValue(key, f.getName() + "," + f.getStyle() + "," + f.getSize());
    }

    /**
     * Opens the socket (through the SOCKS proxy when the firewall option is on), registers and
     * starts the reader thread. A connection still open is closed first.
     */
    public void connect() {
        // The old socket is closed and cleared first, so the old reader fails its socket check and
        // ends without a closed-connection notice.
        closeConnection();
        // Both flags are reset before the new reader starts, so the end of run does not treat a
        // reconnect as a quit.
        quitting = registered = false;
        // All connecting and reading happen on this thread, so connect returns at once.
        reader = new Thread(this, "IRC reader " + server);
        reader.start();
    }

    /** The reader thread: connects, registers, then handles each line from the server. */
    public void run() {
        Socket s = null;
        BufferedReader in;
        try {
            if (IRC.firewallEnabled && IRC.socksProxy != null)
                s = IRC.socksProxy.connectTo(server, port);
            else
                s = new Socket(server, port);
            // The proxy's connectTo can return null; turning that into an IOException sends it
            // through the same failure report.
            if (s == null)
                throw new java.io.IOException("no connection through the socks server");
            in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            // The local s is kept so that, after the read loop, the reader can tell whether socket
            // still belongs to it.
            socket = s;
            out = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), "ISO-8859-1"), true);
        } catch (Exception e) {
            report("[client] Can't connect to " + server + ":" + port + ": " + e.getMessage() + "\n");
            // With no room open the user has nowhere else to act, so the connect form is shown
            // again.
            if (roomCount() == 0)
                IRC.showConnectForm(this);
            return;
        }
        // PASS has to come before NICK and USER in IRC registration.
        if (serverPassword != null && serverPassword.length() > 0)
            out.println("PASS " + serverPassword);
        out.println("NICK " + nick);
        // USER sends the identd user, mode 0, the unused "*" and the real name, or the nick when
        // the real name is empty.
        out.println("USER " + identdUser + " 0 * :" + (realName.length() > 0 ? realName : nick));
        String line;
        try {
            while ((line = in.readLine()) != null) {
                if (IRC.debugMode)
                    System.out.println("<< " + line);
                // Each line has its own catch, so one line that fails to parse does not end the
                // session.
                try {
                    handleLine(line);
                } catch (Exception e) {
                    System.out.println("Error handling '" + line + "': " + e);
                    if (IRC.debugMode)
                        e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        if (socket != s)       // closed by closeConnection or replaced by a reconnect
            return;
        socket = null;
        out = null;
        // After a quit the session leaves the registry; when it was the last one, the profile is
        // saved and the program exits.
        if (quitting) {
            releaseResources();
            IRC.removeConnection(server);
            if (IRC.connections.size() <= 0) {
                IRC.profile.save();
                System.exit(0);
            }
            return;
        }
        // A drop the user did not ask for is told to each open room; the windows stay open for a
        // reconnect.
        for (int i = 0; i < rooms.length; i++)
            if (rooms[i] != null)
                rooms[i].transcript.appendColored("[client] Connection to " + server + " has been closed.\n", IRC.alertColor);
    }

    public void closeConnection() {
        // The fields are cleared before the close, so the reader, woken by the closed socket,
        // finds socket != s and returns quietly.
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
            }
        }
    }

    /** Closes every window of this session. */
    public void releaseResources() {
        // Every slot ends null, so roomCount is 0 afterwards.
        for (int i = 0; i < rooms.length; i++) {
            if (rooms[i] != null)
                rooms[i].dispose();
            rooms[i] = null;
        }
        for (int i = 0; i < privateChats.size(); i++)
            ((PrivateChatWindow) privateChats.elementAt(i)).dispose();
        privateChats.removeAllElements();
        activeRoom = null;
        // Stopping the ad poller and clearing it lets handleJoin start a new one with the next
        // first room.
        if (adPoller != null)
            adPoller.stop();
        adPoller = null;
    }

    /* --------------------------------------------------------------------------------------- */
    /* rooms                                                                                    */
    /* --------------------------------------------------------------------------------------- */

    public int currentRoomIndex() {
        // Returns the active room's slot, else the first open slot, else -1. With rooms[1]=A and
        // rooms[2]=B, active B gives 2 and no active room gives 1.
        int first = -1;
        for (int i = 0; i < rooms.length; i++) {
            if (rooms[i] != null && rooms[i] == activeRoom)
                return i;
            if (rooms[i] != null && first < 0)
                first = i;
        }
        return first;
    }

    public int findRoom(String name) {
        // Room names are compared ignoring case, and the first matching slot wins.
        for (int i = 0; i < rooms.length; i++)
            if (rooms[i] != null && rooms[i].roomName.equalsIgnoreCase(name))
                return i;
        return -1;
    }

    RoomWindow roomOf(String name) {
        int i = findRoom(name);
        return i < 0 ? null : rooms[i];
    }

    /** The room the user works in: the active one, else the first open one. */
    RoomWindow currentRoom() {
        int i = currentRoomIndex();
        return i < 0 ? null : rooms[i];
    }

    public int roomCount() {
        int n = 0;
        for (int i = 0; i < rooms.length; i++)
            if (rooms[i] != null)
                n++;
        return n;
    }

    public void removeRoom(RoomWindow room) {
        // Only the local window is freed; nothing is sent to the server here.
        for (int i = 0; i < rooms.length; i++)
            if (rooms[i] == room)
                rooms[i] = null;
        if (activeRoom == room)
            activeRoom = null;
        room.dispose();
    }

    /** Re-points a window at its (new) room name: joins it there, the window stays. */
    public void updateRoom(RoomWindow room, String key) {
        // Sends "join #room key" when a key is given, for example "join #chat secret"; handleJoin
        // then finds the same window by name and reuses it.
        room.audienceRefreshPending = true;
        out.println("join " + room.roomName + (key != null && key.length() > 0 ? " " + key : ""));
    }

    /** "Join" room [key], "New" room, "New private" room. */
    public void request(String command, String arg) {
        // Nothing is sent when there is no connection or the argument is blank.
        if (out == null || arg == null || arg.trim().length() == 0)
            return;
        String room = arg.trim();
        // A name without a room prefix gets "#", so "lobby" becomes "#lobby".
        if (!room.startsWith("#") && !room.startsWith("&"))
            room = "#" + room;
        // The argument may carry a key after the name; for "New private" only the first token
        // names the room in the MODE line, so "lobby" sends "join #lobby" and then "mode #lobby
        // +p".
        out.println("join " + room);
        if (command.equals("New private"))
            out.println("mode " + new StringTokenizer(room).nextToken() + " +p");
    }

    public PrivateChatWindow openPrivateChat(String who) {
        // An existing window for the nick is reused; a new one is only added to the list, and the
        // caller decides when to show it.
        for (int i = 0; i < privateChats.size(); i++) {
            PrivateChatWindow w = (PrivateChatWindow) privateChats.elementAt(i);
            if (w.target.equalsIgnoreCase(who))
                return w;
        }
        PrivateChatWindow w = new PrivateChatWindow(this, who);
        privateChats.addElement(w);
        return w;
    }

    /** The host of a nick: from what the session has seen, else asked with USERHOST. */
    public String lookupHost(String who) {
        // Returns at once when the host is cached, when there is no connection, or on the reader
        // thread, which is the only thread that could read the reply.
        String host = (String) hosts.get(who.toLowerCase());
        if (host != null || out == null || Thread.currentThread() == reader)
            return host;
        // The request is sent while holding the lock, and reply 302 calls notifyAll under the same
        // lock, so the reply cannot arrive before the wait starts; after 5 seconds without a reply
        // the result may still be null.
        synchronized (hosts) {
            out.println("userhost " + who);
            try {
                hosts.wait(5000);
            } catch (InterruptedException e) {
            }
        }
        return (String) hosts.get(who.toLowerCase());
    }

    /** The peer's address for a SOCKS bind: 4 address bytes and 2 for the port. */
    public byte[] resolveAddress(String who) {
        // Only the first four bytes are filled with the address; the two port bytes stay zero for
        // the caller to set. A failed lookup is reported and gives null.
        String host = lookupHost(who);
        byte address[] = new byte[6];
        try {
            System.arraycopy(InetAddress.getByName(host).getAddress(), 0, address, 0, 4);
        } catch (Exception e) {
            report("[client] Can't resolve the address of " + who + ".\n");
            return null;
        }
        return address;
    }

    public String timePrefix() {
        // Gives "[14:05] " when timestamps are on and an empty string otherwise.
        return showTimestamp ? "[" + new SimpleDateFormat("HH:mm").format(new Date()) + "] " : "";
    }

    /** Shows a line in the room the user works in. */
    void report(String text) {
        // Without an open room the text goes to standard output, trimmed.
        RoomWindow room = currentRoom();
        if (room != null)
            room.transcript.appendColored(timePrefix() + text, IRC.okColor);
        else
            System.out.println(text.trim());
    }

    /** An ad line of the ad admin, the user's own too, takes effect on every ticker it names. */
    public boolean showOwnMessage(String text) {
        // Every open room is checked with |= rather than ||, so one match does not stop the others
        // from being updated.
        boolean ad = false;
        for (int i = 0; i < rooms.length; i++)
            if (rooms[i] != null)
                ad |= handleAd(rooms[i], text);
        return ad;
    }

    /**
     * "ad:item" adds to the room's ticker, "ad#room:item" only when it is that room's;
     * an item "[del]x" removes x, "[clear]" clears the ticker.
     */
    boolean handleAd(RoomWindow room, String text) {
        // "ad#news:Hello" gives target "#news" and item "Hello"; "ad:Hello" has an empty target
        // and applies to every room.
        int colon = text.indexOf(':');
        if (!text.startsWith("ad") || colon < 0)
            return false;
        String target = text.substring(2, colon);
        String item = text.substring(colon + 1);
        // A line for another room still returns true, so it counts as an ad and is not shown as
        // text.
        if (target.length() > 0 && !target.equalsIgnoreCase(room.roomName))
            return true;
        // The item after the five characters of "[del]" is the one removed, so "[del]Sale" removes
        // "Sale".
        if (item.startsWith("[del]"))
            room.topicBar.removeItem(item.substring(5));
        else if (item.startsWith("[clear]"))
            room.topicBar.clearItems();
        else
            room.topicBar.addItem(item);
        room.topicBar.repaint();
        return true;
    }

    /**
     * Writes this window's fonts and colours, the session's options and the server list into the
     * profile and saves it.
     */
    public void saveProfile(RoomWindow room) {
        // The given window supplies the saved room and its window settings; the session supplies
        // everything else.
        config.setValue("Server", server);
        config.setValue("Port", String.valueOf(port));
        config.setValue("Nick", nick);
        config.setValue("RealName", realName);
        config.setValue("Email", email);
        config.setValue("IdentdUser", identdUser);
        config.setValue("Room", room.roomName);
        if (serverPassword != null)
            config.setValue("ServerPassword", serverPassword);
        config.setValue("AdAdmin", adAdminNick);
        config.setValue("AudiencePosition", audiencePosition);
        // The checked item among the first three ticker mode entries gives the saved label and
        // also updates tickerMode; if none is checked, the key is left as it was.
        for (int i = 0; i < 3; i++)
            if (((CheckboxMenuItem) room.tickerModeMenu.getItem(i)).getState())
                config.setValue("TickerMode", tickerMode = room.tickerModeMenu.getItem(i).getLabel());
        config.setValue("MaxLines", String.valueOf(room.transcript.getMaxLines()));
        // These assignments copy the window's state into the session as well as into the profile.
        config.setValue("ActivityLog", String.valueOf(activityLog = room.activityLogEnabled));
        config.setValue("EnableCtcp", String.valueOf(enableCtcp));
        config.setValue("MessageWrap", String.valueOf(messageWrap));
        config.setValue("PrivateChatWindow", String.valueOf(privateChatWindow));
        config.setValue("Timestamp", String.valueOf(showTimestamp));
        config.setValue("ToFront", String.valueOf(toFront));
        config.setValue("AutoLogAll", String.valueOf(autoLogAll));
        config.setValue("Audio", String.valueOf(audioEnabled));
        config.setValue("PrivateAudioPrompt", String.valueOf(privateAudioPrompt));
        config.setValue("DccAutoGet", String.valueOf(dccAutoGet));
        config.setValue("SortAudience", String.valueOf(sortAudience = room.audienceList.sorted));
        config.setValue("Monitor", String.valueOf(monitorEnabled));
        config.setValue("MonitorAction", monitorAction);
        config.setValue("MonitorList", monitorList);
        config.setValue("MonitorEvents", String.valueOf(monitorEvents));
        config.setValue("AutoHost", String.valueOf(autoHostEnabled));
        config.setValue("AddHosts", addHosts);
        config.setValue("RemoveHosts", removeHosts);
        config.setValue("Notify", String.valueOf(notifyEnabled));
        config.setValue("NotifyMode", notifyMode);
        config.setValue("NotifyNicks", notifyNicks);
        config.setValue("Ignore", String.valueOf(ignoreEnabled));
        config.setValue("IgnoreList", ignoreList);
        config.setValue("FloodControl", String.valueOf(floodControlEnabled));
        config.setValue("FloodSettings", floodSettings);
        if (adFile != null)
            config.setValue("AdFile", adFile);
        config.setValue("AutoConnect", String.valueOf(IRC.autoRegister));
        config.setValue("Firewall", String.valueOf(IRC.firewallEnabled));
        config.setValue("SocksServer", IRC.socksServer);
        config.setValue("SocksPort", String.valueOf(IRC.socksPort));
        config.setValue("Identd", String.valueOf(IRC.identdEnabled));
        // The session's font and colour arrays are first updated from this window's components,
        // then written under fontNames and colorNames.
        fonts[0] = room.audienceList.getFont();
        fonts[1] = room.nickField.getFont();
        fonts[2] = room.transcript.getFont();
        fonts[3] = room.inputField.getFont();
        colors[0] = room.audienceList.getBackground();
        colors[1] = room.nickField.getBackground();
        colors[2] = room.transcript.view.getBackground();
        colors[3] = room.inputField.getBackground();
        for (int i = 0; i < 4; i++) {
            putFont(fontNames[i], fonts[i]);
            putColor(colorNames[i], colors[i]);
        }
        putFont("ButtonFont", IRC.buttonFont);
        putColor("TextColor", room.transcript.color);
        putColor("TickerColor", tickerColor);
        putColor("PrivateMessageColor", privateColor);
        putColor("DccChatColor", chatColor);
        putColor("HighlightNickColor", nickColor);
        putColor("UrlColor", linkColor);
        putColor("SelectionColor", highlightColor);
        putColor("SystemColor", IRC.okColor);
        putColor("ImportantColor", IRC.alertColor);
        // The "servers" section is dropped and rewritten from the list, so removed servers vanish
        // and the indexes run from 0 without gaps, as main's read loop needs.
        IRC.profile.removeSection("servers");
        for (int i = 0; i < IRC.serverPanel.serverList.getItemCount(); i++)
            IRC.profile.putValue("servers", "Server" + i, IRC.serverPanel.serverList.getItem(i));
        IRC.profile.save();
        room.transcript.appendColored("[client] Profile saved.\n", IRC.okColor);
    }

    /* --------------------------------------------------------------------------------------- */
    /* the server's lines                                                                       */
    /* --------------------------------------------------------------------------------------- */

    /**
     * Splits ":prefix COMMAND params :trailing" and hands it on.
     */
    void handleLine(String line) {
        // For ":ann!al@host PRIVMSG #room :hi there", prefix is "ann!al@host", from "ann", user
        // "al", host "host", the command PRIVMSG and the parameters "#room" and "hi there".
        String prefix = "", from = "", host = "", user = "";
        if (line.startsWith(":")) {
            int sp = line.indexOf(' ');
            // A prefix with nothing after it gives no command, so the line is dropped.
            if (sp < 0)
                return;
            prefix = line.substring(1, sp);
            line = line.substring(sp + 1);
            int bang = prefix.indexOf('!'), at = prefix.indexOf('@');
            // The sender is the text before '!', else before '@', else the whole prefix, as for a
            // server name.
            from = bang >= 0 ? prefix.substring(0, bang) : (at >= 0 ? prefix.substring(0, at) : prefix);
            if (at >= 0) {
                host = prefix.substring(at + 1);
                user = bang >= 0 ? prefix.substring(bang + 1, at) : "";
                // Every prefix that carries a host refreshes the cache that lookupHost reads.
                hosts.put(from.toLowerCase(), host);
            }
        }
        String trailing = null;
        // The first " :" starts the trailing parameter, which keeps its spaces and becomes the
        // last element of p.
        int colon = line.indexOf(" :");
        if (colon >= 0) {
            trailing = line.substring(colon + 2);
            line = line.substring(0, colon);
        }
        Vector v = new Vector();
        StringTokenizer t = new StringTokenizer(line);
        while (t.hasMoreTokens())
            v.addElement(t.nextToken());
        if (trailing != null)
            v.addElement(trailing);
        if (v.size() == 0)
            return;
        // The command is upper-cased for the comparisons; a numeric reply stays digits and is
        // caught by the last branch.
        String command = ((String) v.elementAt(0)).toUpperCase();
        String p[] = new String[v.size() - 1];
        for (int i = 0; i < p.length; i++)
            p[i] = (String) v.elementAt(i + 1);
        // last is the final parameter, or an empty string when there are none.
        String last = p.length > 0 ? p[p.length - 1] : "";

        if (command.equals("PING")) {
            // The PONG echoes the server's token; without it the server drops the connection.
            out.println("PONG :" + last);
        } else if (command.equals("PRIVMSG") || command.equals("NOTICE")) {
            handleMessage(command, from, user, host, p[0], last);
        } else if (command.equals("JOIN")) {
            handleJoin(from, user, host, p[0]);
        } else if (command.equals("PART")) {
            RoomWindow room = roomOf(p[0]);
            // The user's own PART gives no output here; another user's PART goes through userLeft.
            if (room != null && !from.equalsIgnoreCase(nick))
                userLeft(room, from, "*** " + from + " has left the room.\n", MonitorDialog.LEAVE);
        } else if (command.equals("KICK")) {
            RoomWindow room = roomOf(p[0]);
            if (room == null)
                return;
            String reason = p.length > 2 ? " (" + p[2] + ")" : "";
            // When the user is the one kicked, the audience is emptied but the window stays open.
            if (p[1].equalsIgnoreCase(nick)) {
                room.audienceList.clearList();
                room.audienceLabel.setText("Audience (0)");
                room.transcript.appendColored(timePrefix() + "[client] You have been kicked out of the room by "
                                              + from + reason + ".\n", IRC.alertColor);
            } else
                userLeft(room, p[1], "*** " + p[1] + " has been kicked out by " + from + reason + ".\n", MonitorDialog.LEAVE);
        } else if (command.equals("QUIT")) {
            // The QUIT is shown only in the rooms where that user is present.
            for (int i = 0; i < rooms.length; i++)
                if (rooms[i] != null && rooms[i].isUserPresent(from))
                    userLeft(rooms[i], from, "*** " + from + " has quit IRC (" + last + ").\n", MonitorDialog.QUIT);
        } else if (command.equals("NICK")) {
            handleNick(from, last);
        } else if (command.equals("TOPIC")) {
            RoomWindow room = roomOf(p[0]);
            if (room != null) {
                setTopic(room, last);
                if (room.activityLogEnabled)
                    room.transcript.appendColored(timePrefix() + "*** " + from + " has changed the topic to: "
                                                  + last + "\n", IRC.okColor);
                monitor(room, from, MonitorDialog.TOPIC);
            }
        } else if (command.equals("MODE")) {
            handleMode(from, p);
        } else if (command.equals("INVITE")) {
            RoomWindow room = currentRoom();
            if (room == null)
                return;
            // The invitation's room name is kept in the window's inviteNick, and the dialog is
            // tagged "invite_dialog" for whoever handles its buttons.
            room.inviteNick = last;
            MessageDialog dialog = new MessageDialog(room, "Invitation", false,
                from + " invites you to join room " + last, false, "Accept invitation|Ignore");
            dialog.setExtraInfo("invite_dialog");
            dialog.pack();
            dialog.setVisible(true);
        } else if (command.equals("ERROR")) {
            report("[client] " + last + "\n");
        } else if (Character.isDigit(command.charAt(0))) {
            // A command that starts with a digit but is not a number throws here, and the per-line
            // catch in run reports it.
            handleReply(Integer.parseInt(command), p, last);
        }
    }

    void handleJoin(String from, String user, String host, String roomName) {
        RoomWindow room = roomOf(roomName);
        // For the user's own JOIN an existing window is reused; otherwise the room takes the first
        // free slot.
        if (from.equalsIgnoreCase(nick)) {
            if (room == null) {
                int slot = 0;
                while (slot < rooms.length && rooms[slot] != null)
                    slot++;
                // With all ten slots in use the room is left at once, so the server and the
                // windows stay in step.
                if (slot == rooms.length) {
                    report("[client] Too many rooms open, leaving " + roomName + ".\n");
                    out.println("part " + roomName);
                    return;
                }
                room = new RoomWindow(this, roomName);
                int n = roomCount();
                // n is counted before the new window takes its slot, so the first window sits at
                // 40,40 and the second at 70,70.
                room.setLocation(40 + 30 * n, 40 + 30 * n);
                rooms[slot] = room;
                room.setVisible(true);
                // the ad poll starts with the first room: its first round has a ticker to fill
                if (adPollUrl.length() > 0 && adPoller == null) {
                    adPoller = new AdPollThread(this);
                    adPoller.start();
                }
            }
            room.updateTitle();
            activeRoom = room;
            // The WHO replies (352) fill the audience's user and host and the hosts cache.
            out.println("who " + roomName);
            return;
        }
        if (room == null)
            return;
        // Someone else's JOIN is only shown in a room that already has a window.
        room.audienceList.addNickWithHost(from, host, user);
        if (room.activityLogEnabled)
            room.transcript.appendColored(timePrefix() + "*** " + from + " (" + user + "@" + host
                                          + ") has joined the room.\n", IRC.okColor);
        monitor(room, from, MonitorDialog.JOIN);
        // Auto-host rules are applied to the newcomer only while the user is an operator in the
        // room.
        if (room.autoHostWindow != null && room.audienceList.isOpOf(nick))
            room.autoHostWindow.applyHostRules(from, false);
    }

    /**
     * Shared by PART, KICK and QUIT; event tells the monitor window which of them happened.
     */
    void userLeft(RoomWindow room, String who, String text, int event) {
        monitor(room, who, event);      // while the audience still holds the user's host
        room.audienceList.removeNick(who);
        if (room.activityLogEnabled)
            room.transcript.appendColored(timePrefix() + text, IRC.okColor);
    }

    void monitor(RoomWindow room, String who, int event) {
        // Reports only for users still in the audience, which is why JOIN calls this after adding
        // the user and userLeft calls it before removing.
        if (room.monitorWindow != null && room.isUserPresent(who))
            room.monitorWindow.notifyEvent(who, event);
    }

    void handleNick(String from, String newNick) {
        // The user's own new nick is stored at once; before registration there are no windows to
        // update.
        if (from.equalsIgnoreCase(nick)) {
            nick = newNick;
            if (!registered)
                return;
        }
        for (int i = 0; i < rooms.length; i++) {
            RoomWindow room = rooms[i];
            if (room == null)
                continue;
            // The nick field is set only when the new nick is the user's own.
            if (newNick.equals(nick))
                room.nickField.setText(nick);
            // The rename and the log line happen only in rooms where the old nick is present.
            if (room.isUserPresent(from)) {
                monitor(room, from, MonitorDialog.NICK);
                room.audienceList.renameNick(from, newNick);
                if (room.activityLogEnabled)
                    room.transcript.appendColored(timePrefix() + "*** " + from + " is now known as "
                                                  + newNick + ".\n", IRC.okColor);
            }
        }
    }

    void setTopic(RoomWindow room, String topic) {
        room.topic = topic;
        room.updateTitle();
        // The title always takes the new topic, but an empty topic adds no ticker item.
        if (topic.length() > 0) {
            room.topicBar.addItem(topic);
            room.topicBar.repaint();
        }
    }

    /** Channel modes: o and v change the audience marks, the others the room's mode state. */
    void handleMode(String from, String p[]) {
        // A MODE on a user rather than on an open room finds no window and is ignored.
        RoomWindow room = roomOf(p[0]);
        if (room == null)
            return;
        // A MODE without a sender prefix changes the state without being logged.
        if (room.activityLogEnabled && from.length() > 0) {
            StringBuffer b = new StringBuffer();
            for (int i = 1; i < p.length; i++)
                b.append(' ').append(p[i]);
            room.transcript.appendColored(timePrefix() + "*** " + from + " sets mode" + b + "\n", IRC.okColor);
        }
        // The mode letters start at p[1], after the room name.
        setModes(room, p, 1);
        monitor(room, from, MonitorDialog.MODE);
    }

    void setModes(RoomWindow room, String p[], int first) {
        if (p.length <= first)
            return;
        String modes = p[first];
        int arg = first + 1;
        boolean on = true, hostChanged = false;
        for (int i = 0; i < modes.length(); i++) {
            char c = modes.charAt(i);
            String value = null;
            if (c == '+' || c == '-') {
                on = c == '+';
                continue;
            }
            if ("ovbkIe".indexOf(c) >= 0 || (c == 'l' && on))
                value = arg < p.length ? p[arg++] : "";
            switch (c) {
                case 'o':
                case 'v':
                    // Status slot 0 is the operator mark, 1 the voice mark.
                    room.audienceList.setStatus(value, on, c == 'o' ? 0 : 1);
                    // A change to the user's own operator mark makes the host buttons be checked
                    // again after the loop.
                    if (c == 'o' && value.equalsIgnoreCase(nick)) {
                        hostChanged = true;
                        if (on && room.autoHostWindow != null)
                            room.autoHostWindow.applyToAllUsers();
                    }
                    break;
                case 'i': room.inviteOnly = on; break;
                case 'p': room.privateRoom = on; break;
                case 's': room.secret = on; break;
                case 'n': room.noExternalMessages = on; break;
                case 'm': room.moderated = on; break;
                case 't': room.topicProtected = on; break;
                // The key is kept only while +k is set; removing it clears the key.
                case 'k': room.keyed = on; room.key = on ? value : ""; break;
                case 'l': room.limited = on; room.limit = on ? value : ""; break;
                case 'b':               // an open room status' ban list follows the room's bans
                    if (room.roomStatusWindow == null) break;
                    if (on) room.roomStatusWindow.bannedList.add(value);
                    else room.roomStatusWindow.bannedList.remove(value);
                    break;
                default: break;
            }
        }
        // The invite and kick buttons and the host menu follow the user's operator status once
        // every mode in the line is applied.
        if (hostChanged) {
            boolean host = room.audienceList.isOpOf(nick);
            room.inviteButton.setEnabled(host);
            room.kickOutButton.setEnabled(host);
            room.hostMenu.setEnabled(host);
        }
        // The open room status window is refreshed once per MODE line, not once per letter.
        if (room.roomStatusWindow != null)
            room.roomStatusWindow.refresh();
    }

    void handleReply(int number, String p[], String last) {
        RoomWindow room;
        switch (number) {
            case 1:                 // welcome
                // Reply 001 ends registration; p[0] is the nick as the server accepted it, and the
                // start room is joined only now.
                registered = true;
                nick = p[0];
                if (originalNick.length() == 0)
                    originalNick = nick;
                if (roomToJoin.length() > 0)
                    request("Join", roomToJoin);
                return;
            case 5:                 // what the server supports
                // Any 'U' in an ELIST token sets limitSupported; "ELIST=MNU" turns it on.
                for (int i = 1; i < p.length; i++)
                    if (p[i].startsWith("ELIST=") && p[i].indexOf('U') > 0)
                        limitSupported = true;
                return;
            case 302:               // userhost: nick=+user@host ...
                StringTokenizer t = new StringTokenizer(last);
                while (t.hasMoreTokens()) {
                    String entry = t.nextToken();
                    int eq = entry.indexOf('='), at = entry.indexOf('@');
                    if (eq > 0 && at > eq) {
                        String who = entry.substring(0, eq);
                        if (who.endsWith("*"))
                            who = who.substring(0, who.length() - 1);
                        hosts.put(who.toLowerCase(), entry.substring(at + 1));
                    }
                }
                // The waiting lookupHost calls are woken even when no entry was usable; they then
                // find the cache as it is.
                synchronized (hosts) {
                    hosts.notifyAll();
                }
                return;
            case 303:               // ison
                if (notifyDialog != null)
                    notifyDialog.checkNicks(last);
                return;
            case 311:               // whois user: nick user host * :real name
                // In 311, p[1] is the nick, p[2] the user and p[3] the host; the host is cached
                // even when no whois window is open.
                hosts.put(p[1].toLowerCase(), p[3]);
                if (whoisWindow != null) {
                    whoisWindow.nicknameField.setText(p[1]);
                    whoisWindow.realNameField.setText(last);
                    whoisWindow.fromHostField.setText(p[3]);
                    whoisWindow.emailField.setText(p[2] + "@" + p[3]);
                    // Whois replies are absorbed only while the whois window exists; otherwise the
                    // break leads to the general report below.
                    return;
                }
                break;
            case 312:               // whois server
                if (whoisWindow != null) {
                    whoisWindow.serverField.setText(p[2]);
                    return;
                }
                break;
            case 317:               // whois idle
                if (whoisWindow != null) {
                    whoisWindow.idleValueLabel.setText(p[2] + " seconds");
                    return;
                }
                break;
            case 319:               // whois rooms
                if (whoisWindow != null) {
                    StringTokenizer r = new StringTokenizer(last);
                    while (r.hasMoreTokens()) {
                        String name = r.nextToken();
                        // The '@', '+' and '%' marks in front of a room name are removed before it
                        // is listed.
                        while (name.length() > 0 && "@+%".indexOf(name.charAt(0)) >= 0)
                            name = name.substring(1);
                        whoisWindow.roomList.add(name);
                    }
                    return;
                }
                break;
            case 318:               // end of whois
                if (whoisWindow != null)
                    return;
                break;
            case 321:               // list start
                return;
            case 322:               // list: me #room users :topic
                if (roomListFrame != null) {
                    // listPosition counts every 322 reply, including those the search filter
                    // drops.
                    listPosition++;
                    // An empty search keyword lists every room; otherwise the keyword is looked
                    // for in the upper-cased room name and topic.
                    if (searchKeyword.length() == 0 || p[1].toUpperCase().indexOf(searchKeyword) >= 0
                        || last.toUpperCase().indexOf(searchKeyword) >= 0)
                        roomListFrame.insertSorted(roomListFrame.roomList, p[1] + " (" + p[2] + ") " + last);
                    return;
                }
                break;
            case 323:               // list end
                if (roomListFrame != null)
                    return;
                break;
            case 324:               // room modes: me #room modes args
                if ((room = roomOf(p[1])) != null) {
                    // the reply holds all the room's modes: any it leaves out are off
                    room.inviteOnly = room.privateRoom = room.secret = room.noExternalMessages = room.moderated
                        = room.topicProtected = room.keyed = room.limited = false;
                    // The 324 reply has the room at p[1] and the mode letters at p[2].
                    setModes(room, p, 2);
                    return;
                }
                break;
            case 331:               // no topic
            case 332:               // topic
                if ((room = roomOf(p[1])) != null) {
                    // Reply 331 sets an empty topic, which clears the title's topic without adding
                    // a ticker item.
                    setTopic(room, number == 332 ? last : "");
                    return;
                }
                break;
            case 333:               // who set the topic
                return;
            case 352:               // who: me #room user host server nick flags :hops real name
                // In 352, p[5] is the nick, p[2] the user and p[3] the host.
                hosts.put(p[5].toLowerCase(), p[3]);
                if ((room = roomOf(p[1])) != null)
                    room.audienceList.fillHostAndUser(p[5], p[2] + "@" + p[3]);
                // While the invite frame is visible, each WHO line also lists that user for
                // inviting.
                if (inviteFrame != null && inviteFrame.isVisible())
                    inviteFrame.userList.add(p[5] + " (" + p[2] + "@" + p[3] + ")");
                return;
            case 315:               // end of who
                return;
            case 353:               // names: me = #room :nicks
                // In 353 the room is p[2], since p[1] holds the room's visibility mark.
                if ((room = roomOf(p[2])) != null)
                    room.updateAudience(last);
                return;
            case 366:               // end of names
                if ((room = roomOf(p[1])) != null) {
                    // After the last names line the audience built from the 353 replies is
                    // redrawn.
                    room.refreshAudience();
                    return;
                }
                break;
            case 367:               // ban list: me #room mask
                if ((room = roomOf(p[1])) != null) {
                    if (room.roomStatusWindow != null)
                        room.roomStatusWindow.bannedList.add(p[2]);
                    return;
                }
                break;
            case 368:               // end of ban list
                return;
            case 433:               // nick in use
                // In 433 p[1] is the rejected nick; before registration the connect form opens so
                // another can be chosen.
                report("[client] Nick name '" + p[1] + "' is already in use, choose another one.\n");
                if (!registered)
                    IRC.showConnectForm(this);
                return;
            case 475:               // bad room key
                // The password dialog is shown over the current room and tagged "password" for
                // whoever handles its buttons.
                room = currentRoom();
                if (room != null) {
                    MessageDialog dialog = new MessageDialog(room, "Password needed to join room " + p[1],
                                                             false, "Password: ", true, "Ok|Cancel");
                    dialog.setExtraInfo("password");
                    dialog.pack();
                    dialog.setVisible(true);
                    return;
                }
                break;
            default:
                break;
        }
        // any other reply shows in the active room
        StringBuffer b = new StringBuffer();
        // The first parameter, the user's own nick, is skipped: "401 me bob :No such nick" shows
        // "bob No such nick".
        for (int i = 1; i < p.length; i++)
            b.append(i > 1 ? " " : "").append(p[i]);
        report(b + "\n");
    }

    /* --------------------------------------------------------------------------------------- */
    /* messages and client to client requests                                                   */
    /* --------------------------------------------------------------------------------------- */

    void handleMessage(String command, String from, String user, String host, String to, String text) {
        // A target starting with '#' or '&' is a room; anything else is private, and the current
        // room is used.
        boolean toRoom = to.startsWith("#") || to.startsWith("&");
        RoomWindow room = toRoom ? roomOf(to) : currentRoom();
        // Ignored senders are dropped before flood counting, so they never count as flooding.
        if (ignoreDialog != null && ignoreDialog.isIgnored(from, user + "@" + host))
            return;
        if (floodControlDialog != null && floodControlEnabled)
            floodControlDialog.recordMessage(from, host, text.length());
        // A CTCP body sits between \001 marks and the closing mark is optional: "\001PING 123\001"
        // gives "PING 123".
        if (text.length() > 1 && text.charAt(0) == '\001') {
            String ctcp = text.substring(1, text.endsWith("\001") ? text.length() - 1 : text.length());
            // A CTCP in a NOTICE is a reply to the user's own request; one in a PRIVMSG is a
            // request.
            if (command.equals("NOTICE"))
                ctcpReply(from, ctcp);
            else
                ctcpRequest(room, toRoom, from, ctcp);
            return;
        }
        // A sender with a dot and no user part is taken to be a server.
        if (from.indexOf('.') >= 0 && user.length() == 0) {       // from the server
            report("-" + from + "- " + text + "\n");
            return;
        }
        if (!toRoom) {
            privateMessage(command, from, text);
            return;
        }
        if (room == null)
            return;
        monitor(room, from, command.equals("NOTICE") ? MonitorDialog.NOTICE : MonitorDialog.MESSAGE);
        // A room line from the ad admin that has the ad form changes the tickers and is not shown.
        if (from.equalsIgnoreCase(adAdminNick) && showOwnMessage(text))
            return;
        // With "allow selected" on, only selected nicks are shown; with "block selected" on,
        // selected nicks are hidden.
        if (((CheckboxMenuItem) room.toolsMenu.getItem(RoomWindow.TOOLS_ALLOW_SELECTED)).getState()
            && !room.isNickSelected(from))
            return;
        if (((CheckboxMenuItem) room.toolsMenu.getItem(RoomWindow.TOOLS_BLOCK_SELECTED)).getState()
            && room.isNickSelected(from))
            return;
        if (command.equals("NOTICE"))
            room.transcript.appendText(timePrefix() + "-" + from + "- " + text + "\n");
        else
            room.transcript.appendText(timePrefix() + "<" + from + "> " + text + "\n");
        pushUrl(room, from, text);
        if (toFront)
            room.toFront();
    }

    /** A line holding only a URL opens it, unless pushes are denied or only one nick may push. */
    void pushUrl(RoomWindow room, String from, String text) {
        if (!text.regionMatches(true, 0, "http://", 0, 7) && !text.regionMatches(true, 0, "https://", 0, 8)
            || text.trim().indexOf(' ') >= 0)
            return;
        // The URL opens only while the deny-all item's label equals the resource text
        // browser.denyallpush.
        if (!room.browserMenu.getItem(RoomWindow.BROWSER_DENY_ALL_PUSH).getLabel()
                .equals(IRC.resources.getString("browser.denyallpush")))
            return;
        // When a push nick is set and the accept-from-nick item is enabled, only that nick's URLs
        // open.
        if (pushNick != null && room.browserMenu.getItem(RoomWindow.BROWSER_ACCEPT_FROM_NICK).isEnabled()
            && !pushNick.equalsIgnoreCase(from))
            return;
        IRC.showFile(text.trim());
    }

    void privateMessage(String command, String from, String text) {
        RoomWindow room = currentRoom();
        if (room != null && !command.equals("NOTICE")) {
            // a submitted message in a moderated room where the user is a host
            for (int i = 0; i < rooms.length; i++) {
                RoomWindow r = rooms[i];
                // A private line from a present user who is neither host nor speaker, in a
                // moderated room where the user is an operator, is queued for moderation; the
                // first such room takes it.
                if (r != null && r.moderated && r.audienceList.isOpOf(nick) && r.isUserPresent(from)) {
                    ChatUser member = r.audienceList.findEntry(from);
                    if (!member.isHost() && !member.isSpeaker()) {
                        if (r.moderationFrame == null)
                            r.moderationFrame = new ModerationFrame(this, r);
                        r.moderationFrame.addMessage(from, text);
                        r.moderationFrame.setVisible(true);
                        return;
                    }
                }
            }
        }
        // The doorbell plays only when both audio and the private audio prompt are on.
        if (audioEnabled && privateAudioPrompt)
            IRC.playSound(IRC.doorbellSound);
        // Only PRIVMSG lines open a private chat window; notices always go to the room.
        if (privateChatWindow && !command.equals("NOTICE")) {
            PrivateChatWindow w = openPrivateChat(from);
            if (!w.isVisible())
                w.setVisible(true);
            w.transcript.appendText(timePrefix() + "<" + from + "> " + text + "\n");
            if (toFront)
                w.toFront();
            if (room != null)
                pushUrl(room, from, text);
            return;
        }
        if (room != null) {
            room.transcript.appendColored(timePrefix() + (command.equals("NOTICE") ? "-" + from + "- " :
                                          "whisper from " + from + "> ") + text + "\n", privateColor);
            pushUrl(room, from, text);
        }
    }

    void ctcpRequest(RoomWindow room, boolean toRoom, String from, String ctcp) {
        StringTokenizer t = new StringTokenizer(ctcp);
        String request = t.hasMoreTokens() ? t.nextToken().toUpperCase() : "";
        // The argument is the text after the request word and one space: "PING 123" gives "123",
        // "VERSION" gives "".
        String arg = ctcp.length() > request.length() ? ctcp.substring(request.length() + 1) : "";
        String reply = null;
        // ACTION, DCC and MSGHISTORY are handled even when CTCP replies are turned off.
        if (request.equals("ACTION")) {
            if (toRoom && room != null)
                room.transcript.appendText(timePrefix() + "* " + from + " " + arg + "\n");
            else if (privateChatWindow) {
                PrivateChatWindow w = openPrivateChat(from);
                w.transcript.appendText(timePrefix() + "* " + from + " " + arg + "\n");
                w.setVisible(true);
            } else if (room != null)
                room.transcript.appendColored(timePrefix() + "* " + from + " " + arg + "\n", privateColor);
            return;
        }
        if (request.equals("DCC")) {
            dccRequest(from, arg);
            return;
        }
        if (request.equals("MSGHISTORY")) {
            RoomWindow asked = roomOf(arg.trim());
            if (asked == null)
                return;
            java.util.Vector lines = asked.transcript.lines;
            // Sends up to the last ten lines, colours stripped; with 25 lines that is indexes 15
            // to 24.
            for (int i = Math.max(0, lines.size() - 10); i < lines.size(); i++)
                out.println("notice " + from + " :\001MSGHISTORY " + asked.roomName + " "
                            + asked.transcript.stripColors((String) lines.elementAt(i)) + "\001");
            return;
        }
        // All the other requests are logged and answered only while CTCP is enabled.
        if (!enableCtcp)
            return;
        if (room != null)
            room.transcript.appendColored(timePrefix() + "[CTCP " + request + " from " + from + "]\n", IRC.okColor);
        if (request.equals("PING"))
            reply = arg;
        else if (request.equals("TIME"))
            reply = new Date().toString();
        else if (request.equals("VERSION"))
            reply = "IRC client for Java " + IRC.version;
        else if (request.equals("FINGER"))
            reply = realName + " (" + email + ") Idle " + (System.currentTimeMillis() - lastActiveTime) / 1000 + " seconds";
        else if (request.equals("OS"))
            reply = IdentdServer.osName;
        else if (request.equals("JVM"))
            reply = System.getProperty("java.vendor") + " " + System.getProperty("java.version");
        // An unknown request gets no reply, only the log line.
        if (reply != null)
            out.println("notice " + from + " :\001" + request + " " + reply + "\001");
    }

    /** A reply to a request of the user's own: shown where it was asked. */
    void ctcpReply(String from, String ctcp) {
        StringTokenizer t = new StringTokenizer(ctcp);
        String request = t.hasMoreTokens() ? t.nextToken().toUpperCase() : "";
        String arg = ctcp.length() > request.length() ? ctcp.substring(request.length() + 1) : "";
        if (request.equals("MSGHISTORY")) {
            int sp = arg.indexOf(' ');
            // A MSGHISTORY reply "#room text" is shown in that room's window, and dropped when
            // none is open.
            RoomWindow room = sp > 0 ? roomOf(arg.substring(0, sp)) : null;
            if (room != null)
                room.transcript.appendColored(arg.substring(sp + 1) + "\n", privateColor);
            return;
        }
        if (request.equals("PING")) {
            // Nicks are stored in upper case and times in seconds, so a ping sent at 1000 and
            // answered at 1003 shows "3 seconds"; an unrecorded reply shows its raw argument.
            int i = pingNicks.indexOf(from.toUpperCase());
            if (i >= 0) {
                long sent = ((Long) pingTimes.elementAt(i)).longValue();
                pingNicks.removeElementAt(i);
                pingTimes.removeElementAt(i);
                arg = (new Date().getTime() / 1000 - sent) + " seconds";
            }
        }
        String text = "[CTCP " + request + " reply from " + from + ": " + arg + "]\n";
        // The reply goes to the active chat frame while it is displayable, else to the current
        // room.
        if (activeFrame != null && activeFrame.isDisplayable())
            activeFrame.transcript.appendColored(timePrefix() + text, IRC.okColor);
        else
            report(text);
    }

    /**
     * DCC CHAT, SEND and RECEIVE offers ask the user; RESUME and ACCEPT go to the transfer
     * of that port.
     */
    void dccRequest(String from, String arg) {
        StringTokenizer t = new StringTokenizer(arg);
        String type = t.hasMoreTokens() ? t.nextToken().toUpperCase() : "";
        // rest is everything after the DCC type, trimmed.
        String rest = arg.length() > type.length() ? arg.substring(type.length() + 1).trim() : "";
        RoomWindow room = currentRoom();
        // For "RESUME file port position" the file name is skipped, then the port and byte offset
        // are parsed; only the first transfer on that port is updated.
        if (type.equals("RESUME") || type.equals("ACCEPT")) {
            t.nextToken();
            int thePort = Integer.parseInt(t.nextToken());
            long offset = Long.parseLong(t.nextToken());
            for (int i = 0; i < dccTransfers.size(); i++) {
                DccTransfer d = (DccTransfer) dccTransfers.elementAt(i);
                if (d.port != thePort)
                    continue;
                d.offset = offset;
                // A peer's RESUME puts the matching transfer in ACCEPT_MODE, and a peer's ACCEPT
                // puts it in RESUME_MODE.
                if (type.equals("RESUME")) {
                    d.mode = DccTransfer.ACCEPT_MODE;
                    d.startTransfer();
                } else {
                    d.mode = DccTransfer.RESUME_MODE;
                    d.startTransfer();
                }
                return;
            }
            return;
        }
        // The offers need a room to show their dialog; without one they are dropped.
        if (room == null)
            return;
        String info = null, title = null, buttons = null;
        if (type.equals("CHAT")) {
            t.nextToken();
            // The token after CHAT is skipped, and the next two tokens are kept in the dialog's
            // info after the sender.
            info = "dcc_chat_dialog " + from + " " + t.nextToken() + " " + t.nextToken();
            title = from + " offers a DCC chat";
            buttons = IRC.resources.getString("button.accept") + "|" + IRC.resources.getString("button.cancel");
        } else if (type.equals("SEND")) {
            info = "dcc_send_dialog " + from + " " + rest;
            if (dccAutoGet) {
                // substring(16) removes "dcc_send_dialog " and leaves the sender and the offer's
                // arguments for the transfer.
                DccTransfer d = new DccTransfer(this, info.substring(16), DccTransfer.RECEIVE_MODE, null);
                dccTransfers.addElement(d);
                d.setVisible(true);
                d.startTransfer();
                return;
            }
            // The title names the first token of the offer, the file name.
            title = from + " offers to send the file " + new StringTokenizer(rest).nextToken();
            buttons = IRC.resources.getString("button.save") + "|" + IRC.resources.getString("button.cancel");
        } else if (type.equals("RECEIVE")) {
            t.nextToken();
            info = "dcc_receive_dialog " + from + " " + t.nextToken() + " " + t.nextToken();
            title = from + " asks you to send a file";
            buttons = IRC.resources.getString("button.send") + "|" + IRC.resources.getString("button.cancel");
        } else
            return;
        MessageDialog dialog = new MessageDialog(room, "DCC request", false, title, false, buttons);
        // The info string tags the dialog with its kind, the sender and the offer's values for
        // whoever handles its buttons.
        dialog.setExtraInfo(info);
        dialog.pack();
        dialog.setVisible(true);
    }
}
