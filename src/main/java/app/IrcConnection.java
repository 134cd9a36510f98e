package app;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

/**
 * One session with an IRC server: its socket, its settings and its room windows.
 * (skeleton: behaviour is being filled in)
 */
public class IrcConnection implements Runnable {
    /* connection */
    Socket socket;
    PrintWriter out;
    String server = "", serverPassword;
    int port = 6667;
    /* the user */
    String nick = "", originalNick = "", realName = "", email = "", identdUser = "";
    String awayMessage, awayNick, adAdminNick = "", pushNick;
    long lastActiveTime = System.currentTimeMillis();
    /* the room to enter at connect */
    String roomToJoin = "";
    /* windows */
    RoomWindow rooms[] = new RoomWindow[10];
    RoomWindow activeRoom;
    ChatFrame activeFrame;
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
    /* the profile's section "config" */
    ConfigSection config;
    /* display settings */
    Font fonts[] = new Font[4];
    Color colors[] = new Color[4];
    Color tickerColor = Color.blue, privateColor = Color.magenta, chatColor = Color.blue,
          nickColor = Color.red, linkColor = Color.blue, highlightColor = Color.cyan;
    int maxLines = 500;
    String audiencePosition = "LEFT", tickerMode = "Scroll";
    /* options */
    boolean activityLog = true, enableCtcp = true, messageWrap = true, privateChatWindow = true,
            showTimestamp, toFront, autoLogAll, audioEnabled, privateAudioPrompt, dccAutoGet,
            sortAudience = true, directConnect;
    /* tools */
    boolean monitorEnabled, autoHostEnabled, notifyEnabled, ignoreEnabled, floodControlEnabled,
            ignoreListChanged, limitSupported;
    String monitorAction = "popup", monitorList = "", notifyMode = "popup", notifyNicks = "",
           ignoreList = "", floodSettings = "", addHosts = "", removeHosts = "",
           stockServer = "", adFile, adPollUrl = "", searchKeyword = "";
    int monitorEvents, pollMinutes = 10, listPosition;
    boolean nickOnline[] = new boolean[9];
    Vector pingNicks = new Vector(), pingTimes = new Vector();

    public void run() {}
    public void connect() {}
    public void closeConnection() {}
    public void releaseResources() {}
    public int currentRoomIndex() { return -1; }
    public int findRoom(String name) { return -1; }
    public int roomCount() { return 0; }
    public void removeRoom(RoomWindow room) {}
    public void updateRoom(RoomWindow room, String key) {}
    public void request(String command, String arg) {}
    public PrivateChatWindow openPrivateChat(String nick) { return null; }
    public String lookupHost(String nick) { return null; }
    public byte[] resolveAddress(String nick) { return null; }
    public String timePrefix() { return ""; }
    public void saveProfile(RoomWindow room) {}
    public void showOwnMessage(String text) {}
}
