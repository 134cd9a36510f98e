package app;

import com.ibm.ctcu.Client;
import com.ibm.ctcu.Upgradable;
import com.ibm.qinggong.GUI.MessageDialog;
import com.ibm.qinggong.zip.Unzip;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.StringTokenizer;

public
class RoomWindow extends ChatFrame implements ActionListener, ItemListener,
                                              WindowListener, Closable,
                                              Upgradable, FocusListener
{//begin of room window
    MenuBar menuBar;          /* menu bar */
    Menu    fileMenu,         /* "File" submenu */
            roomMenu,         /* "Room" submenu */
            browserMenu,      /* "Browser" submenu */
            toolsMenu,        /* "Tools" submenu */
            hostMenu,         /* "Host" submenu */
            optionsMenu,      /* "Options" submenu */
            dccMenu,          /* "DCC" submenu */
            helpMenu,         /* "Help" submenu */
            previousUrlsMenu, /* "previous urls" submenu */
            clientToClientMenu,   /* "client to client" submenu */
            otherOptionsMenu, /* "other options" submenu */
            fontMenu,         /* "font" submenu */
            tickerModeMenu;   /* "ticker mode" submenu */
    UserPopupMenu2 audiencePopup, /* audience list popup menu */
                  displayPopup;   /* chat display pop up menu */
    static final int
                   /* "File" menu item indexes */
                     FILE_CONNECT=0,
                     FILE_SERVER_STATUS=2,
                     FILE_SAVE_TRANSCRIPT=3,
                     FILE_RECORDER=4,
                     FILE_AWAY=6,
                     FILE_CLEAR_WINDOW=7,
                     FILE_WHATS_UP=8,
                     FILE_SAVE_PROFILE=10,
                     FILE_DISCONNECT=11,
                     FILE_EXIT=12,
                   /* "Room" menu item indexes */
                     ROOM_JOIN_NEW=0,
                     ROOM_NEW_PRIVATE=1,
                     ROOM_CHANGE_ROOM=2,
                     ROOM_ROOM_LIST=3,
                   /* "Browser" menu item indexes */
                     BROWSER_DENY_ALL_PUSH=0,
                     BROWSER_ACCEPT_ONE_PUSH=1,
                     BROWSER_ACCEPT_FROM_NICK=2,
                     BROWSER_PREVIOUS_URLS=3,
                     BROWSER_DISPLAY_URL=5,
                   /* "Host" menu item indexes */
                     HOST_ROOM_STATUS=0,
                     HOST_ADD_HOST=1,
                     HOST_REMOVE_HOST=2,
                     HOST_ALLOW_SPEAK=3,
                     HOST_DISALLOW_SPEAK=4,
                     HOST_BAN_USER=5,
                     HOST_AUTO_HOST_CONTROL=7,
                     HOST_AUTO_PLAY=8,
                   /* "Tools" menu item indexes */
                     TOOLS_CLIENT_TO_CLIENT=0,
                     TOOLS_SEARCH_USER=2,
                     TOOLS_ALARM_CLOCK=3,
                     TOOLS_SHORTCUT_ACTIONS=4,
                     TOOLS_MONITOR_USERS=5,
                     TOOLS_NOTIFY_LOGON=6,
                     TOOLS_STOCK_WATCH=7,
                     TOOLS_IGNORED_USERS=8,
                     TOOLS_ALLOW_SELECTED=9,
                     TOOLS_BLOCK_SELECTED=10,
                     TOOLS_FLOOD_CONTROL=11,
                     TOOLS_POST_AD=13,
                   /* "Options" menu item indexes */
                     OPTIONS_COLOR=0,
                     OPTIONS_FONT=1,
                     OPTIONS_SORT_AUDIENCE=2,
                     OPTIONS_TICKER_MODE=3,
                     OPTIONS_FIREWALL=4,
                     OPTIONS_SERVER_PASSWORD=5,
                     OPTIONS_AUDIO=7,
                     OPTIONS_PRIVATE_AUDIO=8,
                   /* "Options -> ticker mode" item indexes */
                     TICKER_SCROLL=0,
                     TICKER_STOP=1,
                     TICKER_HIDE=2,
                   /* "Options -> other options" item indexes */
                     OTHER_ACTIVITY_LOG=0,
                     OTHER_ENABLE_CTCP=1,
                     OTHER_MESSAGE_WRAP=2,
                     OTHER_PRIVATE_CHAT_WINDOW=3,
                     OTHER_TIMESTAMP=4,
                     OTHER_TO_FRONT=5,
                     OTHER_IDENTD=6,
                     OTHER_AUTO_CONNECT=7,
                     OTHER_AUTO_LOG_ALL=8,
                   /* "DCC" menu item indexes */
                     DCC_CHAT=0,
                     DCC_SEND=1,
                     DCC_RECEIVE=2,
                     DCC_VIEWER=4,
                     DCC_AUTO_GET=5,
                   /* "Help" menu item indexes */
                     HELP_INDEX=0,
                     HELP_UPGRADE=2,
                     HELP_ABOUT=4;
    Panel mainPanel,  /* main panel for room window */
          sidePanel;  /* audience panel at one side of the main pane */
    String         roomName;  /* room name */
    String         topic=""; /* topic of the room */
    BannerCanvas   topicBar;  /* topic display bar */
    Panel          audienceHeaderPanel; /* audience head panel */
    Label          nickLabel;   /* label of nick field at creation of a room */
    NickField      nickField;   /* nick name field at creation of a room */
    Label          audienceLabel; /* label of audience list */
    AudienceList2  audienceList;  /* audience list */
    boolean        audienceRefreshPending=true;       /* refresh audience list */
    String         inviteNick=""; /* nick you want to invite */
    String         urlHistory[];  /* url history list */
    Button         leaveRoomButton, /* leave this room button */
                   inviteButton,    /* invite others to join this room */
                   kickOutButton,   /* kick others out of this room */
                   pushUrlButton,   /* push a url to other room people */
                   getInfoButton,   /* get info of selected one */
                   setTopicButton;  /* set room topic */
    ChannelSettingsDialog  roomStatusWindow; /* room status dialog */
    AboutDialog     aboutWindow;   /* about dialog */
    boolean activityLogEnabled = true, /* activity Log writes into display */
            recorderEnabled = false,   /* record this window... */
            flag1, flag2, flag3, flag4, /* unused */
            flag5, flag6, flag7, flag8;
    String  text1 = "",
            text2 = "";
    /* auto message player window for sending message automatically */
    FilePlayerDialog autoMessagePlayer;
    /* auto host control window for manage auto operator */
    AutoOpDialog autoHostWindow;
    /* monitor window */
    MonitorDialog monitorWindow;
    String text3;
    /* alarm clock window */
    CountdownFrame alarmClockWindow;
    /* messages submitted in this moderated room */
    ModerationFrame moderationFrame;
    /* room modes shown in the room status window */
    boolean inviteOnly, privateRoom, secret, noExternalMessages,
            moderated, topicProtected, keyed, limited;
    String  key = "", limit = "";
    /***************************************************
     * room window constructor method                  *
     ***************************************************/
public
RoomWindow(IrcConnection _session, String roomName)
{//begin of constractor
    super("Room: "+roomName);
    addWindowListener(this);
    addFocusListener(this);
    this.roomName=roomName;
    this.session=_session;
    setResizable(true);   
    /* set application icon image */
    String osName=System.getProperty("os.name");
    if(osName.startsWith("Windows") || osName.startsWith(""))
    {//begin of icon image
        if(IRC.icon==null)
        {//begin of image loading
            MediaTracker mediaTracker=new MediaTracker(this);
            IRC.icon=this.getToolkit().getImage("gif/icon.gif");
            mediaTracker.addImage(IRC.icon, 0);
            try
            {//begin of try
                mediaTracker.waitForID(0, 3000);
            }//end of try
            catch(Exception e)
            {//begin of cathc
                System.out.println("Can't open icon image file");
            }//end of catch
        }//end of image loading
        try
        {//begin of id for icon image
            setIconImage(IRC.icon);
        }//end of id
        catch(Exception e)
        {//begin of catch
            System.out.println("Failed to load the icon image file");
        }//end of catch
    }//end of icon image

    /* create menu bar */
    menuBar=new MenuBar();
    setMenuBar(menuBar);
    /* create menu structure */
    MenuItem menuItem;
    CheckboxMenuItem checkboxItem;

    /* "File" menu */
    fileMenu=new Menu(IRC.resources.getString("file"));
    menuBar.add(fileMenu);
    /* "Connect" */
    fileMenu.add(menuItem=new MenuItem(IRC.resources.getString("file.connect")));
    menuItem.addActionListener(this);
    fileMenu.addSeparator();
    /* "Server status" */
    fileMenu.add(menuItem=new MenuItem(IRC.resources.getString("file.serverstatus")));
    menuItem.addActionListener(this);
    /* "Save transcript" */
    fileMenu.add(menuItem=new MenuItem(IRC.resources.getString("file.savetranscript")));
    menuItem.addActionListener(this);
    /* "Recorder" */
    fileMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("file.recorder")));
    checkboxItem.addItemListener(this);
    fileMenu.addSeparator();
    /* "Away" */
    fileMenu.add(menuItem=new MenuItem(IRC.resources.getString("file.away")));
    menuItem.addActionListener(this);
    /* "Clear window" */
    fileMenu.add(menuItem=new MenuItem(IRC.resources.getString("file.clearwindow")));
    menuItem.addActionListener(this);
    /* "whats up" */
    fileMenu.add(menuItem=new MenuItem(IRC.resources.getString("file.whatsup")));
    menuItem.addActionListener(this);
    fileMenu.addSeparator();
    /* "Save profile" */
    fileMenu.add(menuItem=new MenuItem(IRC.resources.getString("file.saveprofile")));
    menuItem.addActionListener(this);
    /* "disconnect" */
    fileMenu.add(menuItem=new MenuItem(IRC.resources.getString("file.disconnect")));
    menuItem.addActionListener(this);
    /* "Exit" */
    fileMenu.add(menuItem=new MenuItem(IRC.resources.getString("file.exit")));
    menuItem.addActionListener(this);
    /* "room" menu */
    roomMenu=new Menu(IRC.resources.getString("room"));
    menuBar.add(roomMenu);
    /* "join public room" */
    roomMenu.add(menuItem=new MenuItem(IRC.resources.getString("room.joinnew")));
    menuItem.addActionListener(this);
    /* "join private room" */
    roomMenu.add(menuItem=new MenuItem(IRC.resources.getString("room.newprivate")));
    menuItem.addActionListener(this);
    /* "change to another room" */
    roomMenu.add(menuItem=new MenuItem(IRC.resources.getString("room.changeroom")));
    menuItem.addActionListener(this);
    /* "room list" */
    roomMenu.add(menuItem=new MenuItem(IRC.resources.getString("room.roomlist")));
    menuItem.addActionListener(this);
    /* "browser" menu */
    browserMenu=new Menu(IRC.resources.getString("browser"));
    menuBar.add(browserMenu);
    /* "deny all url push" */
    browserMenu.add(menuItem=new MenuItem(IRC.resources.getString("browser.denyallpush")));
    menuItem.addActionListener(this);
    /* "accept one url push" */
    browserMenu.add(menuItem=new MenuItem(IRC.resources.getString("browser.acceptonepush")));
    menuItem.addActionListener(this);
    /* "accept url push from selected" */
    browserMenu.add(menuItem=new MenuItem(IRC.resources.getString("browser.acceptfromnick")));
    menuItem.addActionListener(this);
    browserMenu.getItem(BROWSER_ACCEPT_FROM_NICK).setEnabled(false);
    /* "selected previous urls to url address field" */
    previousUrlsMenu=new Menu(IRC.resources.getString("browser.selectpreviousurlssent"));
    browserMenu.add(previousUrlsMenu);
    browserMenu.getItem(BROWSER_PREVIOUS_URLS).setEnabled(false);

    /* separator */
    browserMenu.addSeparator();
    /* "show url" */
    browserMenu.add(menuItem=new MenuItem(IRC.resources.getString("browser.displayurl")));
    menuItem.addActionListener(this);
    /* "host" menu */
    hostMenu=new Menu(IRC.resources.getString("host"));
    menuBar.add(hostMenu);
    /* "room status" */
    hostMenu.add(menuItem=new MenuItem(IRC.resources.getString("host.roomstatus")));
    menuItem.addActionListener(this);
    /* add user as host */
    hostMenu.add(menuItem=new MenuItem(IRC.resources.getString("host.addashost")));
    menuItem.addActionListener(this);
    /* remove user as host */
    hostMenu.add(menuItem=new MenuItem(IRC.resources.getString("host.removeashost")));
    menuItem.addActionListener(this);
    /* allow user to speak in a moderated room */
    hostMenu.add(menuItem=new MenuItem(IRC.resources.getString("host.allowtospeak")));
    menuItem.addActionListener(this);
    /* cant user to speak in a moderated room */
    hostMenu.add(menuItem=new MenuItem(IRC.resources.getString("host.disallowtospeak")));
    menuItem.addActionListener(this);
    /* "ban user" from a room */
    hostMenu.add(menuItem=new MenuItem(IRC.resources.getString("host.banuser")));
    menuItem.addActionListener(this);
    hostMenu.addSeparator();
    /* auto host control set up */
    hostMenu.add(menuItem=new MenuItem(IRC.resources.getString("host.autohostcontrol")));
    menuItem.addActionListener(this);
    /* auto play from file object menu */
    hostMenu.add(menuItem=new MenuItem(IRC.resources.getString("host.autoplay")));
    menuItem.addActionListener(this);
    /* enabled once you are a host of the room */
    hostMenu.setEnabled(false);
    /* "tools" menu */
    toolsMenu=new Menu(IRC.resources.getString("tools"));
    menuBar.add(toolsMenu);
    /* client to client  */
    clientToClientMenu=new Menu(IRC.resources.getString("tools.clienttoclient"));
    /* ping */
    clientToClientMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.ping")));
    menuItem.addActionListener(this);
    /* time */
    clientToClientMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.time")));
    menuItem.addActionListener(this);
    /* version */
    clientToClientMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.version")));
    menuItem.addActionListener(this);
    /* finger */
    clientToClientMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.finger")));
    menuItem.addActionListener(this);
    /* os info CTCP os */
    clientToClientMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.os")));
    menuItem.addActionListener(this);
    /* jvm info */
    clientToClientMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.jvm")));
    menuItem.addActionListener(this);

    toolsMenu.add(clientToClientMenu);
    /* separator */
    toolsMenu.addSeparator();
    toolsMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.searchuser")));
    menuItem.addActionListener(this);
    /* alarm clock */
    toolsMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.alarmclock")));
    menuItem.addActionListener(this);
    /* auto send message for common used string */
    toolsMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.shortcutactions")));
    menuItem.addActionListener(this);
    /* monitor users on-line/off-line */
    toolsMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.monitorusers")));
    menuItem.addActionListener(this);
    /* notify when a user logs on */
    toolsMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.notifywhenuserlogon")));
    menuItem.addActionListener(this);
    /* add stock watch menu item */
    toolsMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.stockwatch")));
    menuItem.addActionListener(this);
    if(session.stockServer.length()==0)
     toolsMenu.getItem(TOOLS_STOCK_WATCH).setEnabled(false);
    /* ignore */
    toolsMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.ignoreduserlist")));
    menuItem.addActionListener(this);
    /* allow / block messages from the selected users */
    toolsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("tools.allowmessagesfromselected")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(false);
    toolsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("tools.blockmessagesfromselected")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(false);
    /* flood control */
    toolsMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.floodcontrol")));
    menuItem.addActionListener(this);
    /* separator */
    toolsMenu.addSeparator();
    /* "Post Ad" */
    toolsMenu.add(menuItem=new MenuItem(IRC.resources.getString("tools.postad")));
    menuItem.addActionListener(this);
    /* "Options" menu */
    optionsMenu=new Menu(IRC.resources.getString("options"));
    menuBar.add(optionsMenu);
    /* 0 "color" */
    optionsMenu.add(menuItem=new MenuItem(IRC.resources.getString("options.color")));
    menuItem.addActionListener(this);
    /* "fonts" */
    fontMenu=new Menu(IRC.resources.getString("options.font"));
    optionsMenu.add(fontMenu);
    /* "audience list" */
    fontMenu.add(menuItem=new MenuItem(IRC.resources.getString("options.audiencelist")));
    menuItem.addActionListener(this);
    /* "display area" */
    fontMenu.add(menuItem=new MenuItem(IRC.resources.getString("options.displayarea")));
    menuItem.addActionListener(this);
    /* "nick name" */
    fontMenu.add(menuItem=new MenuItem(IRC.resources.getString("options.nickname")));
    menuItem.addActionListener(this);
    /* "entry line" */
    fontMenu.add(menuItem=new MenuItem(IRC.resources.getString("options.entryline")));
    menuItem.addActionListener(this);
    /* "button font" */
    fontMenu.add(menuItem=new MenuItem(IRC.resources.getString("options.buttonfont")));
    menuItem.addActionListener(this);
    /* 2 "sort audience list" */
    optionsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.sortaudiencelist")));
    checkboxItem.addItemListener(this);
    /* ticker mode controller */
    tickerModeMenu=new Menu(IRC.resources.getString("options.tickermode"));
    optionsMenu.add(tickerModeMenu);
    /* "scroll" */
    tickerModeMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.scroll")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(true);
    /* "stop */
    tickerModeMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.stop")));
    checkboxItem.addItemListener(this);
    /* "hidden" */
    tickerModeMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.hide")));
    checkboxItem.addItemListener(this);
    /* fire wall setting */
    optionsMenu.add(menuItem=new MenuItem(IRC.resources.getString("options.firewall")));
    menuItem.addActionListener(this);
    /* server password setting */
    optionsMenu.add(menuItem=new MenuItem(IRC.resources.getString("options.serverpassword")));
    menuItem.addActionListener(this);
    /* separator */
    optionsMenu.addSeparator();
    /* enable key board audio */
    optionsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.audio")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(session.audioEnabled);
    /* get private msg via key board audio ? */
    optionsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.privatemessageaudioprompt")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(session.privateAudioPrompt);
    /* separator */
    optionsMenu.addSeparator();

    /* "other options" submenu */
    otherOptionsMenu=new Menu(IRC.resources.getString("options.otheroptions"));
    optionsMenu.add(otherOptionsMenu);
    /* "activity log" */
    otherOptionsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.activitylog")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(activityLogEnabled=session.activityLog);
    /* "enable CTCP" */
    otherOptionsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.enablectcp")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(session.enableCtcp);
    /* "messages wrap" */
    otherOptionsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.messagewrap")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(session.messageWrap);
    /* "private chat window" */
    otherOptionsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.privatechatwindow")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(session.privateChatWindow);
    /* "Timestamp" */
    otherOptionsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.timestamp")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(session.showTimestamp);
    /* "tofront with new message" */
    otherOptionsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.tofrontwithnewmessage")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(session.toFront);
    /* bring this window to front on new message */
    bringToFront=session.toFront;
    /* "enable identd service" */
    otherOptionsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.identd")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(IRC.identdEnabled);
    /* "auto register after connection" */
    otherOptionsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.autoconnect")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(IRC.autoRegister);
    /* "log all by default" */
    otherOptionsMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("options.autologall")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(session.autoLogAll);
    /* "DCC" submenu */
    dccMenu=new Menu(IRC.resources.getString("dcc"));
    menuBar.add(dccMenu);
    /* "dcc chat" */
    dccMenu.add(menuItem=new MenuItem(IRC.resources.getString("dcc.dccchat")));
    menuItem.addActionListener(this);
    /* "dcc send" */
    dccMenu.add(menuItem=new MenuItem(IRC.resources.getString("dcc.dccsend")));
    menuItem.addActionListener(this);
    /* "dcc receive" */
    dccMenu.add(menuItem=new MenuItem(IRC.resources.getString("dcc.dccreceive")));
    menuItem.addActionListener(this);
    dccMenu.addSeparator();
    /* "dcc viewer" */
    dccMenu.add(menuItem=new MenuItem(IRC.resources.getString("dcc.dccviewer")));
    menuItem.addActionListener(this);
    /* "dcc auto get" */
    dccMenu.add(checkboxItem=new CheckboxMenuItem(IRC.resources.getString("dcc.dccautoget")));
    checkboxItem.addItemListener(this);
    checkboxItem.setState(session.dccAutoGet);

    /* "help" menu */
    helpMenu=new Menu(IRC.resources.getString("help"));
    menuBar.add(helpMenu);
    /* "help index" */
    helpMenu.add(menuItem=new MenuItem(IRC.resources.getString("help.helpindex")));
    menuItem.addActionListener(this);
    /* separator */
    helpMenu.addSeparator();
    /* help.upgradeircclient */
    helpMenu.add(menuItem=new MenuItem(IRC.resources.getString("help.upgradeircclient")));
    menuItem.addActionListener(this);
    /* separator */
    helpMenu.addSeparator();
    /* "About..." */
    helpMenu.add(menuItem=new MenuItem(IRC.resources.getString("help.about")));
    menuItem.addActionListener(this);

    /* start construct main panel ws-layout audience panel */
    mainPanel=new Panel();
    sidePanel=new Panel();
    /* panel for the chat text display */
    Panel chatPanel=new Panel();
    sidePanel.setLayout(new BorderLayout());
    chatPanel.setLayout(new BorderLayout());
    Font myFont=new Font("Helvetica", Font.PLAIN, 14);
    /* add audience label */
    audienceHeaderPanel=new Panel();
    audienceHeaderPanel.setLayout(new BorderLayout());
    audienceLabel=new Label(IRC.resources.getString("label.room.audience"), Label.CENTER);
    audienceLabel.setFont(myFont);
    audienceLabel.setBackground(Color.lightGray);
    audienceHeaderPanel.add("Center", audienceLabel);
    sidePanel.add("North", audienceHeaderPanel);
    audiencePopup=new UserPopupMenu2(this);
    sidePanel.add(audiencePopup);
    /* construct scroll listed audience list */
    audienceList=new AudienceList2(10, true);
    audienceList.setFont(session.fonts[0]);
    audienceList.setBackground(session.colors[0]);
    sidePanel.add("Center", audienceList);
    audienceList.setWindow(this);
    audienceList.sorted=session.sortAudience;
    ((CheckboxMenuItem)optionsMenu.getItem(OPTIONS_SORT_AUDIENCE)).setState(audienceList.sorted);
    /* add nick name field */
    Panel lowerPanel=new Panel();
    lowerPanel.setLayout(new BorderLayout());
    nickLabel=new Label(IRC.resources.getString("label.room.nick"), Label.CENTER);
    nickLabel.setFont(myFont);
    lowerPanel.add("North", nickLabel);
    nickField=new NickField(session);
    nickField.setText(session.nick);
    nickField.setFont(session.fonts[1]);
    nickField.setBackground(session.colors[1]);
    if(!session.originalNick.equals(session.nick))
     toolsMenu.getItem(TOOLS_POST_AD).setEnabled(false);
    lowerPanel.add("South", nickField);
    sidePanel.add("South", lowerPanel);
    /* end of construct audience panel such as audience list, nick name */
    /* start of chat text display */
    /* construct chat tool bar */
    toolbar=new Toolbar(this, "toolbar.res");
    toolbar.setButtonSize(24);
    toolbar.setFillColor(new Color(255, 255, 170));
    toolbar.repaint();
    chatPanel.add("North", toolbar);
    transcript=new ChatPane(session);
    transcript.setWrapping(false);
    transcript.setFont(session.fonts[2]);
    transcript.setBackground(session.colors[2]);
    transcript.frozen=session.messageWrap;
    transcript.color=session.textColor;
    chatPanel.add("Center", transcript);
    displayPopup=new UserPopupMenu2(this);
    chatPanel.add(displayPopup);
    if(osName.indexOf("Windows")>=0 || osName.indexOf("")>=0)
    {//begin of display url pop up menu
        /* add pop up menu for "Dispaly url" */
        MenuItem myItem=new MenuItem("Display URL");
        displayPopup.insert(myItem, 0);
        myItem.addActionListener(this);
        displayPopup.insertSeparator(1);
    }//end of display url pop up menu
    inputField=new ChatInputField(session, 0);
    inputField.setFont(session.fonts[3]);
    inputField.setBackground(session.colors[3]);
    chatPanel.add("South", inputField);
    /* put buttons here */
    Panel buttonPanel=new Panel();
    buttonPanel.setLayout(new GridLayout(1,4));
    leaveRoomButton=new Button(IRC.resources.getString("button.leaveroom"));
    leaveRoomButton.addActionListener(this);
    leaveRoomButton.setFont(IRC.buttonFont);
    buttonPanel.add(leaveRoomButton);
    inviteButton=new Button(IRC.resources.getString("button.invite"));
    inviteButton.addActionListener(this);
    inviteButton.setFont(IRC.buttonFont);
    inviteButton.setEnabled(false);
    buttonPanel.add(inviteButton);
    kickOutButton=new Button(IRC.resources.getString("button.kickout"));
    kickOutButton.addActionListener(this);
    kickOutButton.setFont(IRC.buttonFont);
    kickOutButton.setEnabled(false);
    buttonPanel.add(kickOutButton);
    pushUrlButton=new Button(IRC.resources.getString("button.pushurl"));
    pushUrlButton.addActionListener(this);
    pushUrlButton.setFont(IRC.buttonFont);
    buttonPanel.add(pushUrlButton);
    getInfoButton=new Button(IRC.resources.getString("button.getinfo"));
    getInfoButton.addActionListener(this);
    getInfoButton.setFont(IRC.buttonFont);
    buttonPanel.add(getInfoButton);
    setTopicButton=new Button(IRC.resources.getString("button.settopic"));
    setTopicButton.addActionListener(this);
    setTopicButton.setFont(IRC.buttonFont);
    buttonPanel.add(setTopicButton);
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add("South", buttonPanel);
    mainPanel.add("West", sidePanel);
    setChatLayout(session.audiencePosition);
    mainPanel.add("Center", chatPanel);
    /* set layout first */
    setLayout(new BorderLayout());
    /* add main panel with layout */
    add("Center", mainPanel);
    topicBar=new BannerCanvas(this, IRC.argumentList, IRC.bannerData, 2, 468,
                               60, Color.yellow, session.tickerColor, Color.red);
    add("North", topicBar);
    if(session.tickerMode.equalsIgnoreCase(IRC.resources.getString("options.hide")))
    {//begin of auto hide bar
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_HIDE)).setState(true);
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_SCROLL)).setState(false);
      topicBar.setScrolling(false);
      topicBar.setVisible(false);
    }//end of auto hide bar
    else if(session.tickerMode.equalsIgnoreCase(IRC.resources.getString("options.stop")))
    {//begin of auto stop bar
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_STOP)).setState(true);
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_SCROLL)).setState(false);
      topicBar.setScrolling(false);
    }//end of auto stop bar
    /* construct monitor window */
    if(session.monitorEnabled)
     monitorWindow=new MonitorDialog(this, IRC.resources.getString("label.monitor.title")+": "+roomName);
    /* construct auto operator window */
    if(session.autoHostEnabled)
    {//begin of auto operator setting
        autoHostWindow=new AutoOpDialog(this, IRC.resources.getString("label.bot.title")+": "+roomName);
    }//end of auto operator setting
    /* construct notify window */
    if(session.notifyEnabled && session.notifyDialog==null)
     session.notifyDialog=new NotifyDialog(this, IRC.resources.getString("label.notify.title"));
    /* ignore setting here... */
    if(session.ignoreEnabled)
     session.ignoreDialog=new IgnoreDialog(this, IRC.resources.getString("label.ignore.title"));
    /* construct flood control setting */
    if(session.floodControlEnabled)
    {//begin of flood construct
        session.floodControlDialog=new FloodControlDialog(this, IRC.resources.getString("label.flood.title"));
        session.floodControlDialog.applySettings();
    }//end of flood construct
    /* add url history elements */
    urlHistory=new String[10];
    for(int i=0;i<10;i++)
     urlHistory[i]="";
    /* log all by default */
    startLog(roomName);
    /* set focus on input field */
    inputField.requestFocus();
    pack();
}//end of constractor
    /********************************************************************
     * places the audience panel at the left, the right or nowhere      *
     ********************************************************************/
public
void setChatLayout(String pos)
{//begin of chat layout set method
    if(pos.equalsIgnoreCase("LEFT") ||
       pos.equalsIgnoreCase("RIGHT") ||
       pos.equalsIgnoreCase("NONE"))
    {//begin of chat layout set
        mainPanel.remove(sidePanel);
        if(pos.equalsIgnoreCase("LEFT"))
         mainPanel.add("West", sidePanel);
        else if(pos.equalsIgnoreCase("RIGHT"))
         mainPanel.add("East", sidePanel);
    }//end of chat layout set
    mainPanel.validate();
    session.audiencePosition=pos;
}//end of chat layout set method
protected
void startLog(String fileName)
{//begin of record method
    if(session.autoLogAll)
     super.startLog(roomName);
}//end of record method
public
boolean isNickSelected(String nick)
{
  int i;
  for(i=0;i<audienceList.getItemCount();i++)
   if(nick.equals(audienceList.getNickAt(i)))
     if(audienceList.isIndexSelected(i))
      return true;
  return false;     
}
public
void updateAudience(String nickList)
{//begin of chat room audience list flash
    StringTokenizer strTokenizer=new StringTokenizer(nickList);
    String token;
    if(audienceRefreshPending)
    {//begin of refresh mode
        audienceList.clearList();
        audienceRefreshPending=false;
    }//end of refresh mode
    while(strTokenizer.hasMoreTokens())
    {//begin of refresh list
        token=strTokenizer.nextToken();
        if(token.charAt(0)=='+')
        {//begin of freed man found
            token=token.substring(1);
            audienceList.appendEntry(token, false).setSpeaker(true);
        }//end of freed man found
        else if(token.charAt(0)=='@')
        {//begin of host nick found
            token=token.substring(1);
            audienceList.appendEntry(token, true);
        }//end of host nick found
        else
        {
            audienceList.appendEntry(token, false);
        }
    }//end of refresh list     
}//end of chat room audience list flash
public
void refreshAudience()
{//begin of chat room list refresh method
    if(audienceList.sorted)
     audienceList.sort();
    else
     audienceList.refresh();
    if(audienceList.isOpOf(session.nick))
    {//begin of operator
        inviteButton.setEnabled(true);
        kickOutButton.setEnabled(true);
        setTopicButton.setEnabled(true);
        hostMenu.setEnabled(true);
    }//end of operator
    else
    {//begin of normal user
        inviteButton.setEnabled(false);
        kickOutButton.setEnabled(false);
        hostMenu.setEnabled(false);
    }//end of operator
    updateTitle();//update room title
    audienceLabel.setText("Audience ("+audienceList.entries.size()+")");
    audienceRefreshPending=true;
    transcript.appendColored(session.timePrefix()+"[client] You are in room '"+roomName+"'.\n", IRC.okColor);     
}//end of chat room list refresh method
public
boolean isHost(String nickName)
{//begin of host determination method
    if(audienceList.isOpOf(nickName))
     return true;
    return false;
}//end of host determination method
public
String updateTitle()
{//begin of update title function
    StringBuffer sBuffer=new StringBuffer("");
    if(roomName==null || roomName.length()==0)
     return "";
    sBuffer.append("Room: "+roomName);
    
    if(topic==null)
     return "";

    if(topic.length()!=0)
     sBuffer.append(" [Topic: "+topic+"]");
    setTitle(sBuffer.toString());
    return sBuffer.toString();
}//end of update title function
    /************************************************
     * kick user object method                      *
     ***********************************************/
public
void kickUser(String nickName)
{//begin of kick user method
  /* kick user nick */
  if(nickName.equalsIgnoreCase(session.nick))
   return;
  session.out.println("kick "+roomName+" "+nickName+" :"+
                    inputField.getText().trim());
  if(audienceList.findEntry(session.nick).isHost())
  {//begin of is channel host
    if(activityLogEnabled)
     transcript.appendColored("<"+session.nick+"> has kicked "+nickName+
                              " out of the room: '"+roomName+"' at "+
                              IRC.timestamp()+".\n", IRC.okColor);
 }//end of is channel host
 return;
}//end of kick user method
    /****************************************************'
     * user mode method                                  *
     ***************************************************/
private
void setUserMode(String nickName)
{//begin of mute some nick method 
  ChatUser nick;
  if((nick=audienceList.findEntry(nickName))==null)
   return;
  if(nick.getAddress().length()>0)
   session.out.println("mode "+roomName+" +b "+"*!*@"+nick.getAddress());
  else
   session.out.println("mode "+roomName+" +b "+nickName);     
  return;     
}//end of mute some nick method
    /***************************************************
     * user info request method                        *
     **************************************************/
public
void showWhois(String nickToWhois)
{//begin of show whois method
    String targetNick = "";
    int[] selectedIndexes=audienceList.getSelectedIndexes();
    /* put wait heads up message here */
    if(session.whoisWindow!=null)
    {//begin of reset menu string
     session.whoisWindow.nicknameField.setText("Wait ...");
    }//end of reset menu string
    /* nothing selected or typed: query yourself */
    if(selectedIndexes.length==0 &&
       inputField.getText().length()==0 &&
       nickToWhois==null)
    {//begin of self query command 
        /* get my own info */
        String temp=session.nick;
        if(session.whoisWindow==null)
        {//begin of self query
            session.whoisWindow=new UserInfoWindow(session, temp, "My Personal Info");
            session.whoisWindow.setLocation(getLocation().x+20, getLocation().y+20);
        }//end of self query
        else
        {//begin of reset old display
            session.whoisWindow.setTitle("My Personal Info");
            /* clean up old items */
            if(session.whoisWindow.roomList.getItemCount()>0)
             session.whoisWindow.roomList.removeAll();
        }//end of reset old display
        session.whoisWindow.setVisible(true);
        session.whoisWindow.requestFocus();
        session.out.println("whois "+temp);
        return;
    }//end of self query command

    /************************************************************
     * pick the nick to query                                   *
     ************************************************************/
    if(nickToWhois!=null)
     targetNick=audienceList.getNick(nickToWhois);
    else if(selectedIndexes.length>0)
    {//begin fetch item from list
     targetNick=audienceList.getNickAt(selectedIndexes[0]);
    }
    else if(inputField.getText().length()!=0)
    {//begin of fetch input field 
     targetNick=inputField.getText().trim();
    }
    /******************************************************************
     * show the info window, then send the whois request              *
     ******************************************************************/
    if(session.whoisWindow==null)
    {//begin of default set
        session.whoisWindow=new UserInfoWindow(session, targetNick, targetNick+"'s Personal Info");
        session.whoisWindow.setLocation(getLocation().x+20, getLocation().y+20);
    }//end of default set
    else
    {//begin of refresh menu bar items
        session.whoisWindow.setTitle(targetNick+"'s Personal Info");
        session.whoisWindow.roomList.removeAll();
    }//end of refresh menu bar items
    session.whoisWindow.setVisible(true);
    session.whoisWindow.requestFocus();
    session.out.println("whois "+targetNick);  
}//end of show whois method
/***************************************
 * check for whether user present      *
 ***************************************/
public
boolean isUserPresent(String nick)
{//begin of whoIsOnline function
    if(nick==null)
     return false;
    ChatUser myEntry=audienceList.findEntry(nick);
    if(myEntry==null)
     return false;
    return true;
}//end of whoIsOnline function
public
void processEvent(AWTEvent ev)
{//begin process event method
 super.processEvent(ev);
}//end of process event method
public
void partRoom(String newRoomName)
{//begin of part method
  String thisRoom;
  /* enable "whats up" menu item again */
  fileMenu.getItem(FILE_WHATS_UP).setEnabled(true);
  session.out.println("part "+roomName+" "+nickField.getText());
  if(logFile!=null)
  {//begin of record action
      ((CheckboxMenuItem)fileMenu.getItem(FILE_RECORDER)).setState(false);      
      transcript.appendColored("Recorder stopped.\n", IRC.okColor);
      try
      {//begin of try
          logFile.close();
      }//end of try
      catch(Exception e){}
  }//end of record action
  if(!(newRoomName.startsWith("#")) &&
     !(newRoomName.startsWith("&")))
   thisRoom="#"+newRoomName;
  else
   thisRoom=newRoomName;
  roomName=thisRoom;
  audienceList.clearList();
  this.setTitle("");//update room title
  inputField.setText("");
  topic="";
  if(roomStatusWindow!=null)
  {//begin of update room status window    
      roomStatusWindow.setChannel(this);
      roomStatusWindow.bannedList.removeAll();
  }//end of update room status window      
  session.updateRoom(this, "");
  session.out.println("mode "+roomName); //get current mode
  session.out.println("mode "+roomName+" +b");
}//end of part method
public
void onMenuCommand(String menuString)
{//begin of programetical delivered action method
    actionPerformed(new ActionEvent(toolbar, ActionEvent.ACTION_PERFORMED, menuString));
}//end of programetical delivered action method
public
void focusGained(FocusEvent fe)
{
}
public
void focusLost(FocusEvent fe)
{}
    /*******************************************************
     * handles button, menu and dialog commands            *
     *******************************************************/
public
void actionPerformed(ActionEvent ev)
{//begin of action performed method
  Object sourceComponent=ev.getSource();
  Component parent;
  String command=ev.getActionCommand();
  int indexes[];
  boolean isFromPopup=false; /* pop up menu condition flag */
  int index=0;
  parent=null;
  String password=null;
  /* a nick double clicked in the audience list */
    if(command!=null && isUserPresent(command) && sourceComponent instanceof List)
    {//begin of command handler
        showWhois(command);
        return;
    }//end of command handler
  if(sourceComponent instanceof Button)
  {//begin of get parent componet for popup dialog
      parent=(Component)sourceComponent;   
      /* check for that the current component is not messageDialog type
       * and the parent of the current component still have a chance to
       * refer to the built "dialog" window, eg: buttons.
       */
      while((parent!=null) && (!(parent instanceof MessageDialog)))
       parent=parent.getParent();
  }//end of get parent componet for popup dialog
  else if(sourceComponent instanceof MenuItem)
  {//begin of get parent menu for message dialog
      MenuComponent mc=(MenuComponent)sourceComponent;
      /* the menu option's name */
      command=((MenuItem)mc).getLabel();
      /* walk up the menu hierarchy until the display popup menu is reached */
      while(mc!=null && mc.getParent() instanceof MenuComponent &&
            (mc=(MenuComponent)mc.getParent())!=displayPopup)
      {}
      /* check if the clicked button belows to disdpay popup menu */
      if(mc==displayPopup)
       isFromPopup=true;
  }//end of get parent menu for message dialog
  if(command==null)
   return;
  /*****************************************************
   * determine where the event actually generated      *
   *****************************************************/
  if(parent!=null)
  {//begin of def messageDialog
    MessageDialog dialog=(MessageDialog)parent;
      dialog.setVisible(false);
      String dialogTag=dialog.getExtraInfo();
      if(dialogTag.equals("password"))
      {//begin of def visitors
          if(command.equals(IRC.resources.getString("button.ok")))
          {//begin of joinRequest
              /* check for title string to compose recept header string */
              String targetChannel=dialog.getTitle();
              int tempIndex=targetChannel.lastIndexOf(" ");
              targetChannel=targetChannel.substring(tempIndex+1);
              password=dialog.getText();
              session.request("Join", targetChannel+" "+
                                            password);
              session.config.setValue("Password0", password);
          }//end of joinRequest
      }//end of def visitors
      /*********************************************
       * invitation process here                   *
       *********************************************/
      else if(dialogTag.equals("invite_dialog"))
      {//begin of quit session
          if(command.equals("Accept invitation"))
           session.request("Join", inviteNick);
          
      }//end of quit session
      /*********************************************
       * quit processing process here              *
       * check for whether to quit, if so then     *
       * place it on the port with right method    *
       *********************************************/
      else if(dialogTag.equals("quit_dialog"))
      {//begin of quit session
          if(command.equals(IRC.resources.getString("button.yes")))
          {//begin of disconnect
              String quitString=null;
              if((quitString=inputField.getText()).trim().length()==0)
               quitString=IRC.resources.getString("msg.quit.display");
              /* send QUIT formal closing method to the server */
              if(session.out!=null)
               session.out.println("quit :"+quitString);
              /* check for whois dialog to be closed */
              if(session.whoisWindow!=null)   //whois dialog
               session.whoisWindow.dispose();
              if(session.inviteFrame!=null) //inviting dialog
               session.inviteFrame.dispose();
              if(session.adEditor!=null) //ad dialog
               session.adEditor.dispose();
              if(session.roomListFrame!=null) //room list dialog
               session.roomListFrame.dispose();
              if(session.stockWatchFrame!=null) //stock watch dialog
               session.stockWatchFrame.dispose();
              if(session.shortcutFrame!=null) //shortcut dialog
               session.shortcutFrame.dispose();
              if(session.floodControlDialog!=null) //flood control dialog
               session.floodControlDialog.dispose();
              IRC.removeConnection(session.server);
              if(monitorWindow!=null)
               monitorWindow.dispose();
              if(session.notifyDialog!=null) //notify when user logon
              {//begin of close notify
                  session.notifyDialog.poller=null;
                  session.notifyDialog.dispose();
              }//end of close notify
              if(IRC.debugMode)
               System.out.println("Current connection :"+IRC.connections.size());
              if(alarmClockWindow!=null) //alarm clock
               alarmClockWindow.dispose();
              /* free the connection resources */
              session.releaseResources();
              session.closeConnection();
              if(IRC.connections.size()<=0)
              {//begin of exit
                  IRC.profile.save();
                  System.out.println("Thank you for using the Acme IRC client for Java.");
                  System.exit(0);
              }//end of exit
          }//end of disconnect
      }//end of quit session
      /*****************************************
       * check for whether set away message   *
       ****************************************/
      else if(dialogTag.equals("set_away"))
      {//begin of bct
          if(command.equals("Ok"))
          {//begin of away session
              String awayHint=dialog.getText().trim();
              session.awayMessage=awayHint;
              session.awayMessage="(is away) "+session.awayMessage;
              session.out.println("away :"+session.awayMessage);
              for(int i=0;i<10;i++)
              {//begin of priv msg to other channels
                  if(session.rooms[i]!=null)
                   session.out.println("privmsg "+session.rooms[i].roomName+
                                     " :\u0001ACTION "+session.awayMessage+"\u0001"); 
              }//end of priv msg to other channels
              /* check for whether to change nick name when away */
              Container con;
              Component comp;
              if((comp=dialog.getComponent(2)) instanceof Container)
              {//begin of row
                  con=(Container)comp;
                  if((comp=con.getComponent(1)) instanceof TextField)
                  {//begin of text filed
                      /* decide whether to change nick name */
                      String nick;
                      if((nick=((TextField)comp).getText()).length()>0)
                      {//begin of new nick
                          session.awayNick=session.nick;
                          session.out.println("nick "+nick);
                      }//end of new nick
                      else
                       session.awayNick=null;
                  }//end of text filed
              }//end of row
          }//end of away session
      }//end of bct 
      /*******************************************************
       * check for whether set accept/deny other dcc client  *
       ******************************************************/
      else if(dialogTag.indexOf("dcc_chat_dialog")>=0)
      {//begin of dcc chat collection
          String theNick;
          if(command.equals(IRC.resources.getString("button.accept")))
          {//begin of accept
              theNick=dialogTag.substring(16);
              DccChatWindow dccChatWindow=new DccChatWindow(session, theNick, DccChatWindow.MODE_CLIENT);
              dccChatWindow.setLocation(getLocation().x+20, getLocation().y+20);
              dccChatWindow.setVisible(true);
              dccChatWindow.inputField.requestFocus();
              if(session.autoLogAll)
               dccChatWindow.startLogForTarget();
          }//end of accept
      }//end of dcc chat collection
      else if(dialogTag.indexOf("dcc_send_dialog")>=0)
      {//begin of dcc send collection
          String theNick;
          if(command.equals(IRC.resources.getString("button.save")))
          {//begin of accept
              theNick=dialogTag.substring(16);
              DccTransfer dccTransfer=new DccTransfer(session, theNick, DccTransfer.RECEIVE_MODE, null);
              session.dccTransfers.addElement(dccTransfer);
              dccTransfer.setLocation(getLocation().x+20, getLocation().y+20);
              dccTransfer.setVisible(true);
              dccTransfer.requestFocus();
              dccTransfer.startTransfer();
          }//end of accept
      }//end of dcc send collection
      else if(dialogTag.indexOf("dcc_receive_dialog")>=0)
      {//begin of dcc receive collection
          String theNick;
          if(command.equals(IRC.resources.getString("button.send")))
          {//begin of accept
              theNick=dialogTag.substring(19);
              DccTransferFrame dccTransferFrame=new DccTransferFrame(session, theNick, DccTransferFrame.MODE_SEND);
              dccTransferFrame.setLocation(getLocation().x+20, getLocation().y+20);
              dccTransferFrame.setVisible(true);
              dccTransferFrame.requestFocus();
          }//end of accept
      }//end of dcc receive collection
      else if(dialogTag.indexOf("recorder_dialog")>=0)
      {//begin of recorder dialog collection
          try
          {//begin of try
              /* place seeking file pointer */
              if(logFile.length()>0)
              {//begin of place log file
                  logFile.seek(logFile.length());
                  logFile.writeBytes("\n");
              }//end of place log file
              /* save all chat history */
              if(command.equals(IRC.resources.getString("button.yes")))
               logFile.writeBytes(transcript.getAllText());
              transcript.appendColored("Recorder started.\n", IRC.okColor);
          }//end of try
          catch(Exception e)
          {
              System.out.println("Error to start the recorder.");
          }
      }//end of recorder dialog collection
      else if(dialogTag.indexOf("server_password")>=0)
      {//begin of server password collection
          if(command.equals(IRC.resources.getString("button.ok")))
          {//begin of intial
              session.serverPassword=dialog.getText().trim();
          }//end of intial
      }//end of server password collection
      if(dialog!=null)
       dialog.dispose();
      return;
  }//end of def messageDialog
  /********************************************************
   * button commands and their pop up menu counterparts   *
   ********************************************************/
  if(command.equals(IRC.resources.getString("button.getinfo")))
  {//begin of whois init
      String temp;
      if(isFromPopup)
      {//begin of pop up menu case
          if((temp=getSelectedNick(true))!=null)
           showWhois(temp);
          else
           transcript.appendColored("Select the nick you want to get info.\n", IRC.okColor);
      }//end of pop up menu case
      else
      {//begin of normal case
       showWhois(null);
      }
  }//end of whois init
  else if(command.equals(IRC.resources.getString("button.settopic")))
  {//begin of set topic implementation
      String newTopic=inputField.getText();
      if(newTopic.length()==0)
      {//begin of enter new topic first
       transcript.appendColored("Type a new topic, then push this button.\n", IRC.okColor);
       return;
      }//end of enter new topic first
      session.out.println("topic "+roomName+" :"+newTopic);
      inputField.setText("");
      return;
  }//end of set topic implementation
  else if(command.equals(IRC.resources.getString("button.invite")))
  {//begin of invitation implementation
      String pattern;
      if((pattern=currentTarget()).length()==0)
      {//begin of check for nick name 
          transcript.appendColored("Type a nick/search pattern first (eg: john or *.corp.example), then push this button.\n", IRC.okColor);
          return;
      }//end of eheck for nick name
      /* add wild char check here:
       * make sure that this is the host search 
       */
      if(pattern.indexOf("*")>=0)
      {//begin of host search
          if(session.inviteFrame!=null)
           session.inviteFrame.userList.removeAll();
          else
          {//begin of default setting
              session.inviteFrame=new InviteFrame(this, 180, 350);
              session.inviteFrame.setLocation(getLocation().x+20, getLocation().y+20);
              session.inviteFrame.pack();
          }//end of default setting
          session.inviteFrame.setVisible(true);
          session.out.println("who "+pattern);
          session.inviteFrame.requestFocus();
          return;
      }//end of host search
      session.out.println("invite "+pattern+" "+roomName);
      return;
  }//end of invitation implementation
  else if(command.equals(IRC.resources.getString("button.kickout")) ||
          command.equals(IRC.resources.getString("popmenu.banuser")) ||
          command.equals(IRC.resources.getString("popmenu.kickandban")))
  {//begin of kick or mute user implementation
      indexes=audienceList.getSelectedIndexes();
      if(!command.equals(IRC.resources.getString("button.kickout")))
      {//begin of mute commands
          if(isFromPopup)
          {//begin of kick selected from display area
              String nickName;
              if((nickName=getSelectedNick(true))==null)
               transcript.appendColored("Select name to ban, then try again.\n", IRC.okColor);
              else
               setUserMode(nickName);
          }///end of kick selected from display area
          else
          {//begin of kick selected from audience list
              String mask=inputField.getText().trim();
              if(indexes.length==0 && mask.length()==0)
              {//begin of nick name or ban mask selection check
                  transcript.appendColored("Select nick names or enter the ban mask you want to ban.\n", IRC.okColor);
                  transcript.appendColored("Ban mask format: nick!user@host. Wild card '*' allowed.\n", IRC.okColor);
                  return;
              }//end of nick name or ban mask selection check
              else
              {//begin of has nick item
                  if(mask.length()==0)
                  {//begin of user item kick
                      for(int i=0;i<indexes.length;i++)
                       setUserMode(audienceList.getNickAt(indexes[i]));
                  }//end of user item kick
                  else
                  {//begin of bam mask kick
                      session.out.println("mode "+roomName+" +b "+mask);
                  }//end of bam mask kick
              }//begin of has nick item
          }//end of kick selected from audience list
      }//end of mute commands
      /* process kick out command */
      if(!command.equals(IRC.resources.getString("popmenu.banuser")))
      {//begin of kick user
          if(isFromPopup)
          {//begin of kick selected from display area
              String nickName;
              if((nickName=getSelectedNick(true))==null)
               transcript.appendColored("Select names to kick out, then try again.\n", IRC.okColor);
              else
              {//begin of get select nick
                  kickUser(nickName);
              }//end of get select nick
          }//end of kick selected from display area
          else
          {//begin of kick selected from audience list
              if(indexes.length==0)
               transcript.appendColored("Select names to kick out, then try again.\n", IRC.okColor);
              else
              {//begin of find nicks
                  for(int i=indexes.length-1;i>=0;i--)
                   kickUser(audienceList.getNickAt(indexes[i]));
              }//end of find nicks
          }//end of kick selected from audience list
      }//end of kick user
  }//end of kick or mute user implementation
  else if(command.equals(IRC.resources.getString("button.pushurl")))
  {//begin of url push implementatio
      String urlStr;
      urlStr=currentTarget();
      if(urlStr!=null && urlStr.length()==0)
      {//begin of push url
          transcript.appendColored("Type a URL, then push this button.\n", IRC.okColor);
          return;
      }//end of push url
      if(urlStr!=null && ((urlStr.length()<7) || !urlStr.substring(0,7).equalsIgnoreCase("http://"))
         && !urlStr.regionMatches(true, 0, "https://", 0, 8))
       urlStr="http://"+urlStr;
      try
      {//begin of try to get url
          int[] selectedItems=audienceList.getSelectedIndexes();
          if(selectedItems.length>0)
          {
              String targets=ChatInputField.formatSelection(selectedItems, audienceList);
              transcript.appendColored("sent URL: '"+urlStr+"' privately to "+targets+"\n", session.privateColor);
              session.out.println("privmsg "+targets+" :"+urlStr);
          }
          else
          {
              transcript.appendText("show URL: '"+urlStr+"' to room "+roomName+"\n");
              session.out.println("privmsg "+roomName+" :"+urlStr);
          }
          int i;
          for(i=0;i<10;i++)
          {//begin of add existing item to the list
              browserMenu.getItem(BROWSER_PREVIOUS_URLS).setEnabled(true);
              if(urlHistory[i].length()==0)
              {//begin of add item
                  urlHistory[i]=urlStr;
                  previousUrlsMenu.add(new MenuItem(urlHistory[i])).addActionListener(this);
                  break;
              }//end of add item
          }//end of add existing item to the list
          int k;
          if(i==10)
          {//begin of remove old item of the table and archive new one
              while(previousUrlsMenu.getItemCount()>0)
               previousUrlsMenu.remove(0);
              for(k=0;k<9;k++)
              {//begin of shift items
                  urlHistory[k]=urlHistory[k+1];
                  previousUrlsMenu.add(new MenuItem(urlHistory[k])).addActionListener(this);
              }//end of shift items
              urlHistory[k]=urlStr;
              previousUrlsMenu.add(new MenuItem(urlHistory[k])).addActionListener(this);
          }//end of remove old item of the table and archive new one
      }//end of try to get url
      catch(Exception ce)
      {//begin of catch
          System.out.println("Exception: "+ce);
      }//end of catch
      inputField.setText("");
  }//end of url push implementatio
  /*******************************************
   * "File" menu command checks here         *
   ******************************************/
  if(command.equals(IRC.resources.getString("file.exit")) ||
     command.equals(IRC.resources.getString("button.leaveroom")))
  {//begin of exit
      int roomCount=session.roomCount();
      String closeHint;
      if(session.socket==null)
       closeHint="close the chat window";
      else
       closeHint="disconnect from: "+session.server;
      /* other rooms are still open: just leave this one */
      if(roomCount!=1 && !command.equals(IRC.resources.getString("file.exit")))
      {//begin of leave room
          setVisible(false);
          session.removeRoom(this);
          session.out.println("part "+roomName+" "+nickField.getText());
          return;
      }//end of leave room
      MessageDialog dialog=new MessageDialog(this, "Quit confirmation",
                                    false,
                                    "Are you sure that you want to "+closeHint+"?",
                                    false,
                                    "Yes|No");
      dialog.setExtraInfo("quit_dialog");
      dialog.pack();
      dialog.setVisible(true);
      return;
  }//end of exit
  else if(command.equals(IRC.resources.getString("room.changeroom")) ||
          command.equals(IRC.resources.getString("room.joinnew")) ||
          command.equals(IRC.resources.getString("room.newprivate")) )
  {//begin of roomlist implementation
      if(session.joinDialog==null)
       session.joinDialog=new FavoriteRoomsFrame(session);
      else
       session.joinDialog.setSession(session);
      /************************************************
       * what mode it should be to switch to new room *
       ***********************************************/
      if(command.equals(IRC.resources.getString("room.changeroom")))
      {//begin of change room dialog
          session.joinDialog.changeRoomWindow=this;
          session.joinDialog.mode=FavoriteRoomsFrame.MODE_SEND;
          session.joinDialog.roomName.setText(roomName);
          session.joinDialog.joinButton.setEnabled(true);
      }//begin of change room dialog
      else if(command.equals(IRC.resources.getString("room.joinnew")))
      {//begin of join new channel dialog
       session.joinDialog.mode=0;
      }//end of join new channel dialog
      else if(command.equals(IRC.resources.getString("room.newprivate")))
      {//begin of creation new channel
       session.joinDialog.mode=1;
      }//end of creation new channel
      session.joinDialog.setLocation(getLocation().x+20, getLocation().y+20);
      session.joinDialog.setVisible(true);
      session.joinDialog.requestFocus();
      return;
  }//end of roomlist implementation
  else if(command.equals(IRC.resources.getString("room.roomlist")))
  {//begin of channel list implementation
      if(session.roomListFrame==null)
       session.roomListFrame=new RoomListFrame(session);
      else
       session.roomListFrame.roomList.removeAll();
      session.roomListFrame.setSize(440,360);
      session.roomListFrame.setLocation(getLocation().x+20, getLocation().y+20);
      session.roomListFrame.setTitle("Room list");
      session.roomListFrame.setVisible(true);
      session.roomListFrame.requestFocus();
      return;
  }//end of channel list implementation
  else if(command.equals(IRC.resources.getString("host.roomstatus")))
  {//begin of room status implementation
      if(roomStatusWindow==null)
      {//begin of room status initialization
          roomStatusWindow=new ChannelSettingsDialog(this);
          roomStatusWindow.setLocation(getLocation().x+20, getLocation().y+20);
          session.out.println("mode "+roomName);
          session.out.println("mode "+roomName+" +b");
      }//end of room status initialization
      roomStatusWindow.pack();
      roomStatusWindow.setVisible(true);
      return;
  }//end of room status implementation
  /*********************************************
   * browser menu commands come here           *
   *********************************************/
  else if(command.equals(IRC.resources.getString("browser.denyallpush")))
  {//begin of call for deny
      browserMenu.getItem(BROWSER_DENY_ALL_PUSH).setLabel(IRC.resources.getString("browser.acceptallpush"));
      browserMenu.getItem(BROWSER_ACCEPT_ONE_PUSH).setEnabled(false);
      browserMenu.getItem(BROWSER_ACCEPT_FROM_NICK).setEnabled(false);
      browserMenu.getItem(BROWSER_PREVIOUS_URLS).setEnabled(false);
  }//end of call for deny
  else if(command.equals(IRC.resources.getString("browser.acceptallpush")))
  {//begin of change to accept mode
      browserMenu.getItem(BROWSER_DENY_ALL_PUSH).setLabel(IRC.resources.getString("browser.denyallpush"));
      browserMenu.getItem(BROWSER_ACCEPT_ONE_PUSH).setEnabled(true);
      browserMenu.getItem(BROWSER_PREVIOUS_URLS).setEnabled(true);
  }//end of change to accept mode
  else if(command.equals(IRC.resources.getString("browser.acceptonepush")))
  {//begin of check for the nick name
      if(inputField.getText().trim().length()==0)
      {//begin of no nick text
          transcript.appendColored("Type the nick name you accept push, then use menu.\n", IRC.okColor);
          session.pushNick=null;
          browserMenu.getItem(BROWSER_ACCEPT_FROM_NICK).setEnabled(false);
          return;
      }//end of no nick text
      session.pushNick=inputField.getText();
      transcript.appendColored("Only '"+session.pushNick+"' can push you URLs.\n", IRC.okColor);
      browserMenu.getItem(BROWSER_ACCEPT_FROM_NICK).setEnabled(true);
  }//end of check for the nick name
  else if(command.equals(IRC.resources.getString("browser.acceptfromnick")))
  {//begin of reminder display
      transcript.appendColored("You only accept URL push from '"+session.pushNick+"'.\n", IRC.okColor);
  }//end of reminder display
  else if(command.equals(IRC.resources.getString("browser.displayurl")))
  {//begin of url displayer command
      String theUrl;
      /* from html area to get the url typed by people to acces */
      theUrl=transcript.getUnquotedSelection();
      if(theUrl.length()==0)
       theUrl=currentTarget();
      if(theUrl==null || theUrl.length()==0)
      {//begin of set url in the input field
       transcript.appendColored("Type/select a URL, then use this menu item.\n", IRC.okColor);
       return;
      }//end of set url in the input field... 
      if(!theUrl.startsWith("http://") && !theUrl.startsWith("https://"))
       theUrl="http://"+theUrl;
      if(!IRC.showFile(theUrl))
      {//begin of check for return value
       transcript.appendColored("Access browser failed.\n", IRC.okColor);
      }//end of check for return value
  }//end of url displayer command
  else if(command.equals(IRC.resources.getString("file.away")))
  {//begin of away implmentation
      if(session.awayMessage==null)
      {//begin of create a away dialog
          /* compose away message to ask whether put text away mode */
          MessageDialog dialog=new MessageDialog(this, "Set away message",
                                                        false,
                                                        "Away message: ",
                                                        true, "Ok|Cancel");
          dialog.setExtraInfo("set_away");
          /* add a panel to decide whether change current nick to temp nick */
          Container con=new Panel();
          con.add(new Label("My away nick: "));
          con.getComponent(0).setFont(new Font("Helvetica", Font.PLAIN, 14));
          con.add(new TextField(12));
          con.getComponent(1).setFont(new Font("Helvetica", Font.PLAIN, 14));
          /* check for existing nick first */
          if(session.awayNick!=null)
           ((TextField)con.getComponent(1)).setText(session.awayNick);
          dialog.add("Center", con);
          /* check for whether there is some more... */
          String temp=inputField.getText().trim();
          if(temp.length()!=0)
          {//begin of restore lost string
              dialog.setText(temp);
              inputField.setText("");
          }//end of restore lost string
          dialog.pack();
          dialog.setVisible(true);
          return;
      }//end of create a away dialog
      else
      {//begin of unset away user
          session.awayMessage=null;
          session.out.println("away");
          for(int i=0;i<10;i++)
          {//begin of priv msg to other channels
              if(session.rooms[i]!=null)
               session.out.println("privmsg "+session.rooms[i].roomName+
                                 " :\u0001ACTION is back\u0001"); 
          }//end of priv msg to other channels
          /* request to change nick here */
          if(session.awayNick!=null && !(session.nick.equals(session.awayNick)))
          {//begin of change nick if necessary
              String currentNick=session.nick;
              session.out.println("nick "+session.awayNick);
              session.awayNick=currentNick;
          }//end of change nick if necessary
      }//end of unset away user
  }//end of away implmentation
  /************************************************
   * monitor user sub menu commands here          *
   ***********************************************/
  else if(command.equals(IRC.resources.getString("tools.monitorusers")))
  {//begin of monitor new dialog
      if(monitorWindow==null)
       monitorWindow=new MonitorDialog(this, "");
      monitorWindow.setTitle("Monitor for room: "+roomName);
      monitorWindow.setLocation(getLocation().x+20, getLocation().y+20);
      monitorWindow.setVisible(true);
      return;
  }
  /*******************************************
   * notify setting menu commands here
   *******************************************/ 
  else if(command.equals(IRC.resources.getString("tools.notifywhenuserlogon")))
  {//begin of notify frame constructor
      if(session.notifyDialog==null)
      {//begin of create new
       session.notifyDialog=new NotifyDialog(this, command);
      }//end of create new
      session.notifyDialog.setLocation(getLocation().x+20, getLocation().y+20);
      session.notifyDialog.setVisible(true);
  }//end of notify frame constructor
  /*******************************************
   * search menu command here
   ******************************************/
  else if(command.equals(IRC.resources.getString("tools.searchuser")))
  {//begin of user search
      String searchNick=currentTarget();
      if(searchNick.length()==0)
      {//begin of text
          transcript.appendColored("Type the nick name you want to search, then use menu.\n", IRC.okColor);
          return;
      }//end of text
      int itemCount=audienceList.getItemCount(),i;
      for(i=0;i<itemCount;i++)
      {//begin of looking for search candidate
          try
          {//begin of try
           if(searchNick.equalsIgnoreCase(audienceList.getNickAt(i)))
            {
              audienceList.select(i);
              break;
            }
           }//end of try
         catch(Exception ie){}
      }//end of looking for search candidate
      if(i==itemCount)
      {
          transcript.appendColored("Can't find '"+searchNick+"' in this room.\n", IRC.okColor);
          return;
      }
      return;
  }
  /************************************************
   * clock menu command here
   ************************************************/
  else if(command.equals(IRC.resources.getString("tools.alarmclock")))
  {//begin of alarm clock
      if(alarmClockWindow==null)
       alarmClockWindow=new CountdownFrame(command);
      alarmClockWindow.setLocation(getLocation().x+20, getLocation().y+20);
      alarmClockWindow.setVisible(true);
      return;
  }
  /*************************************************
   * host operations are here                      *
   *************************************************/
  else if(command.equals(IRC.resources.getString("host.addashost")) ||
          command.equals(IRC.resources.getString("host.removeashost"))
         )
  {//begin of add new host
      String modeChange=command.equals(IRC.resources.getString("host.addashost"))?" +o ":" -o "; 
      indexes=audienceList.getSelectedIndexes();
      if(isFromPopup)
      {//begin of selected in display area
          String nickName;
          if((nickName=getSelectedNick(true))==null)
          {//begin of nick name check
           transcript.appendColored("Select a nick you want to change host privilege.\n", IRC.okColor);
           return;
          }//end of nick name check
          session.out.println("mode "+roomName+modeChange+nickName);
      }
      else
      {//begin of selected in host list
          if(indexes.length==0)
          {//begin of selection check
              transcript.appendColored("Select nick names you want to change host privilege.\n", IRC.okColor);
              return;
          }//end of selection check
          for(int i=0;i<indexes.length;i++)
           session.out.println("mode "+roomName+modeChange+audienceList.getNickAt(indexes[i]));
      }
  }//end of add new host
  else if (command.equals(IRC.resources.getString("file.clearwindow")))
  {//begin of clear trabscript
      transcript.clear("");
      return;
  }//end of clear transcript
  else if(command.equals(IRC.resources.getString("help.helpindex")))
  {//begin of help index file
      if(!IRC.showFile("file://"+IRC.installPath+"help/index.html")){
          transcript.appendColored("Can't locate the default browser or the help file not found.\n", IRC.alertColor);
          return;
      }
  }//end of help index file
  else if(command.equals(IRC.resources.getString("help.about")))
  {
      if(aboutWindow==null)
       aboutWindow=new AboutDialog(this);
      aboutWindow.setVisible(true);
      return;
  }
  else if(command.equals(IRC.resources.getString("file.connect")))
  {//begin of server panel construction
       IRC.serverPanel.setLocation(getLocation().x+20,
                          getLocation().y+20);
       IRC.serverPanel.open(session);
      return;
  }//end of server panel construction
  else if(command.length()>5 && command.substring(0,5).equals("http:")) /* url link */
  {//begin of url address selection
      inputField.setText(command);
      return;
  }//end of url address selection
  else if (command.equals("Audience list"))
  {//begin of audience list setter
      new FontDialog(this, "Font Selection for audience list", audienceList);
      return;
  }//end of audience list setter
  else if (command.equals("Display area"))
  {//begin of display area setter
      new FontDialog(this, "Font Selection for display area", transcript);
      return;
  }
  else if (command.equals("Nick name"))
  {//begin of nick name setter
      new FontDialog(this, "Font Selection for nick name entry", nickField);
      return;
  }
  else if (command.equals("Entry line"))
  {//begin of entry line setter
      new FontDialog(this, "Font Selection for entry line", inputField);
      return;
  }
  else if (command.equals("Button font"))
  {//begin of button font setter
      new FontDialog(this, "Font Selection for buttons", leaveRoomButton);
      return;
  }
  else if (command.equals(IRC.resources.getString("options.color")))
  {//begin of color setter
      new ColorDialog(this, "Color customization", this);
      return;
  }//end of color setter
  else if(command.equals(IRC.resources.getString("dcc.dccviewer")))
  {//begin of dcc viewer implementation
      if(session.dccViewer==null)
      {//begin of check for already defined dialog
       session.dccViewer=new DccViewer(session, null);
      }//end of check for already defined dialog
      session.dccViewer.setLocation(getLocation().x+20, getLocation().y+20);
      session.dccViewer.pack();
      session.dccViewer.setVisible(true);
      return;
  }//end of dcc viewer implementation
  else if(command.equals(IRC.resources.getString("tools.postad")))
  {//begin of output ad to commander
     if(session.adEditor==null)
      session.adEditor=new AdEditor(roomName, session);
     session.adEditor.setLocation(getLocation().x+10, getLocation().y+10);
     session.adEditor.setVisible(true);
     return;
  }//end of output ad to commander
  else if(command.equals(IRC.resources.getString("tools.stockwatch")))
  {//begin of stock watch construction method
       if(session.stockWatchFrame==null)
        session.stockWatchFrame=new StockWatchFrame(this, "Stock watch");
      else
           session.stockWatchFrame.client=this;
      session.stockWatchFrame.setLocation(getLocation().x+20, getLocation().y+20);
      session.stockWatchFrame.pack();
      session.stockWatchFrame.setVisible(true);
      return;
   }//end of stock watch construction method
  else if(command.equals(IRC.resources.getString("tools.ignoreduserlist")))
  {//begin of ignore user dialog
      if(session.ignoreDialog==null)
      {//begin of check 
       session.ignoreDialog=new IgnoreDialog(this, "Ignored user list");
       session.ignoreDialog.setLocation(getLocation().x+20, getLocation().y+20);
      }//end of check
      session.ignoreDialog.setVisible(true);
      return;
  }//end of ignore user dialog
  else if(command.equals(IRC.resources.getString("tools.floodcontrol")))
  {//begin of flood control command implementation
      if(session.floodControlDialog==null)
      {//begin of check for flood control dialog definition
       session.floodControlDialog=new FloodControlDialog(this, "Flood control");
       session.floodControlDialog.setLocation(getLocation().x+20, getLocation().y+20);
      }//end of check for flood control dialog definition
      session.floodControlDialog.setVisible(true);
  }//end of flood control command implementation
  else if(command.equals(IRC.resources.getString("host.allowtospeak")))
  {//begin of allow muted user to speak in mode mode room
      indexes=audienceList.getSelectedIndexes();
      if(indexes.length==0)
       transcript.appendColored("Select nick names you allow to speak.\n", IRC.okColor);
      for(int i=0;i<indexes.length;i++)
       session.out.println("mode "+roomName+" +v "+
                         audienceList.getNickAt(indexes[i]));
  }//end of allow muted user to speak in mode mode room
  else if(command.equals(IRC.resources.getString("host.disallowtospeak")))
  {//begin of allow muted user to speak in mode mode room
      indexes=audienceList.getSelectedIndexes();
      if(indexes.length==0)
       transcript.appendColored("Select nick names you disallow to speak.\n", IRC.okColor);
      for(int i=0;i<indexes.length;i++)
       session.out.println("mode "+roomName+" -v "+
                         audienceList.getNickAt(indexes[i]));
  }//end of allow muted user to speak in mode mode room
  /***********************************************
   * client to client action commad here  *
   ***********************************************/
  else if(command.equals("Ping") ||
          command.equals("Time") ||
          command.equals("Version") ||
          command.equals("Finger") ||
           command.equals("JVM") ||
          command.equals("OS") ||
          command.equals("Action")
          )
  {//begin of ping action
      session.activeRoom=this;
      session.activeFrame=this;
      indexes=audienceList.getSelectedIndexes();
      String nick,temp;
      long pingTime=0;
      boolean isPing=command.equals("Ping");
      command=command.toUpperCase();
      temp=command;
      if(isPing)
      {//begin of get timestamp
        pingTime=(new Date()).getTime()/1000;//second measuring method
        command=command+" "+String.valueOf(pingTime);
      }
      /* CTCP ACTION sends the entry line text */
      if(command.equals("ACTION"))
      {//begin of ctcp
       String message;
       if(inputField.getText().length()==0)
       {
           transcript.appendColored("Type an action, then use menu.\n", IRC.okColor);
           return;
       } 
       message=inputField.getText();
       command="ACTION "+message;
       inputField.setText("");
       if(indexes.length==0)
       {
        transcript.appendText("* > "+message+"\n");
        session.out.println("privmsg "+roomName+" :\u0001"+
                           command+"\u0001");
        return;
       }
       temp=ChatInputField.formatSelection(indexes, audienceList);
       transcript.appendColored(""+temp+"> "+message+"\n", session.privateColor);
       session.out.println("privmsg "+temp+" :\u0001"+command+
                         "\u0001");
       return; 
      }//end of ctcp
      if(isFromPopup)
      {//begin of thie is from displayPopup
          if((nick=getSelectedNick(true))==null)
          {
           transcript.appendColored("Select a nick before doing CTCP commands.\n", IRC.okColor);
           return;
          }
          transcript.appendColored("[CTCP "+nick+" "+temp+"]\n", IRC.okColor);
          session.out.println("privmsg "+nick+" :\u0001"+command+
                            "\u0001");
          if(isPing) //handling ping
          {//begin of ping processing
           int seqNumber;
           if((seqNumber=session.pingNicks.indexOf(nick.toUpperCase()))!=-1)
           {//begin of remove existing one
            session.pingNicks.removeElementAt(seqNumber);
            session.pingTimes.removeElementAt(seqNumber);
           }//end of remove existing one
           session.pingNicks.addElement(nick.toUpperCase());
           session.pingTimes.addElement(new Long(pingTime));
          }//end of ping processing
          return;
      }//here is the end of isFromPopup
      if(indexes.length!=0)
      {//begin of send to selected hots
         for(int i=0;i<indexes.length;i++)
         {//begin of send out ping to all selected nicks
           nick=audienceList.getNickAt(indexes[i]);
           transcript.appendColored("[CTCP "+nick+" "+temp+"]\n", IRC.okColor);
           session.out.println("privmsg "+nick+" :\u0001"+command+
                            "\u0001");
          if(isPing) //handling ping
          {//begin of ping processing
            int seqNumber;
            if((seqNumber=session.pingNicks.indexOf(nick.toUpperCase()))!=-1)
             {//begin of remove existing one
             session.pingNicks.removeElementAt(seqNumber);
             session.pingTimes.removeElementAt(seqNumber);
             }//end of remove existing one
            session.pingNicks.addElement(nick.toUpperCase());
            session.pingTimes.addElement(new Long(pingTime));
          }//end of ping processing
         }//end of send out ping to all selected nicks
         return;
      }
      int i=0;
      while(i<audienceList.getItemCount())
      {//begin of all members 
        nick=audienceList.getNickAt(i);
        transcript.appendColored("[CTCP "+nick+" "+temp+"]\n", IRC.okColor);
        session.out.println("privmsg "+nick+" :\u0001"+command+
                             "\u0001");
        if(isPing) //handling ping
        {//begin of ping processing
         int seqNumber;
         if((seqNumber=session.pingNicks.indexOf(nick.toUpperCase()))!=-1)
         {//begin of remove existing one
          session.pingNicks.removeElementAt(seqNumber);
          session.pingTimes.removeElementAt(seqNumber);
         }//end of remove existing one
         session.pingNicks.addElement(nick.toUpperCase());
         session.pingTimes.addElement(new Long(pingTime));
        }//end of ping processing
        i++;
      }//end of all members
      return;
  }//end of ping action
  /* popup menu command deal here */
  else if (command.equals(IRC.resources.getString("popmenu.privatechat")))
  {//begin of private talk
    String who=getSelectedNick(isFromPopup);
    Component chatWindow;
    if(who==null)
    {//begin of nick null 
        transcript.appendColored("Select the nick that you want to talk privately.\n", IRC.okColor);
        return;
    }//end of nick null
    chatWindow=session.openPrivateChat(who);
    chatWindow.requestFocus();
    chatWindow.setVisible(true);
  }//end of private talk
  else if(command.equals(IRC.resources.getString("tools.shortcutactions")))
  {//begin of shortcut actions
      if(session.shortcutFrame==null)
       session.shortcutFrame=new ShortcutFrame(session);
      session.shortcutFrame.refreshRoomList();
      session.shortcutFrame.setVisible(true);
      session.shortcutFrame.requestFocus();
      return;
  }//end of shortcut actions
  else if(command.equals(IRC.resources.getString("host.autohostcontrol")))
  {//begin of auto operator rule definition
      if(autoHostWindow==null)
      {//begin of create new window
       autoHostWindow=new AutoOpDialog(this, "");
      }//end of create new window
      autoHostWindow.setTitle(command+": "+roomName);
      autoHostWindow.setLocation(getLocation().x+20, getLocation().y+20);
      autoHostWindow.setVisible(true);
      return;
  }//end of auto operator rule definition
  else if(command.equals(IRC.resources.getString("host.autoplay")))
  {//begin of restore auto play dialog
       if(autoMessagePlayer==null)
       {//begin of restore player
        autoMessagePlayer=new FilePlayerDialog(this, "Auto message player");
       }//end of restore player
       autoMessagePlayer.setLocation(getLocation().x+20, getLocation().y+20);
       autoMessagePlayer.setVisible(true);
       return;
  }//end of restore auto play dialog
  else if(command.equals(IRC.resources.getString("file.whatsup")))
  {//begin of what's up 
      indexes=audienceList.getSelectedIndexes();
      String others="";
      int nickIndex=-1;
      if(audienceList.getItemCount()>1) //means more than you...
      {//begin of vaild nick
          fileMenu.getItem(FILE_WHATS_UP).setEnabled(false);
          if(indexes.length==0) //no selection
           nickIndex=1; //second entry of the list as default
          else
           nickIndex=indexes[0];
           others=audienceList.getNickAt(nickIndex);
           transcript.appendColored(""+others+"> request MSGHISTORY\n", session.privateColor);
           session.out.println("privmsg "+others+
                             " :\u0001MSGHISTORY "+this.roomName+"\u0001"); 
      }//end of vaild nick
      else
      {//begin of inform no other nick in the room
       transcript.appendColored("[client] No people to provide message history.\n", IRC.okColor);
      }
      return;
  }//end of what's up
  else if(command.equals(IRC.resources.getString("file.serverstatus")))
  {
      session.out.println("lusers");
      return;
  }
  else if(command.equals(IRC.resources.getString("file.saveprofile")))
  {//begin of save profile
      session.saveProfile(this);
      return;
  }//end of save profile
  else if(command.equals(IRC.resources.getString("file.disconnect")))
  {//begin of disconnect from server
      if(session.out!=null)
      {//begin of disconnect from the current server
        session.out.println("quit :User disconnected");
        session.closeConnection();
        IRC.serverPanel.open(session);
      }//end of disconnect from the current server   
      return;
  }
  else if(command.equals(IRC.resources.getString("file.savetranscript")))
  {//begin of output all transcript to file
      String all=transcript.getAllText();
      FileOutputStream file=null;
      PrintWriter printWriter;
      File saveFile=DccTransfer.chooseFile(this, command,
                                                   FileDialog.SAVE,
                                                   null);
      if(saveFile==null)
       return;
      if(saveFile!=null)
      {//begin of file creation
       try
       {//begin of try
        file=new FileOutputStream(saveFile);
       }//end of try
       catch(Exception fe)
       {
        System.out.println("Error open file: "+saveFile.getName());
       }
      }//end of file creation
      if(file==null)
       return;
      printWriter=new PrintWriter(file, false);
      printWriter.print(all);
      printWriter.close();
      return;
  }
  else if(command.startsWith(IRC.resources.getString("dcc"))) /* DCC menu commands */
  { 
      String tempNick=getSelectedNick(isFromPopup);
      if(tempNick==null)
      {//begin of selected name first 
          transcript.appendColored("You must select a nick before using DCC functions.\n", IRC.okColor);
       return;
      }//end of reminder 
      if(command.equals(IRC.resources.getString("dcc.dccchat")))
      {//begin of chat window construction
       DccChatWindow dccChatWindow=new DccChatWindow(session, tempNick, DccChatWindow.MODE_SERVER);
       dccChatWindow.setLocation(getLocation().x+20, getLocation().y+20);
       dccChatWindow.setVisible(true);
       dccChatWindow.inputField.requestFocus();
       if(session.autoLogAll)
        dccChatWindow.startLogForTarget();
       return;
      }//end of chat window construction
      if(command.equals(IRC.resources.getString("dcc.dccsend")))
      {//begin of dcc send implementation
       DccTransfer dccTransfer=new DccTransfer(session, tempNick,
                                                DccTransfer.SEND_MODE, null);
       session.dccTransfers.addElement(dccTransfer);
       dccTransfer.setLocation(getLocation().x+20, getLocation().y+20);
       dccTransfer.setVisible(true);
       dccTransfer.requestFocus();
       dccTransfer.startTransfer();
       return;
      }//end of dcc send implementation
      if(!command.equals(IRC.resources.getString("dcc.dccreceive")))
       return;
      /* then it's Dcc receive menu command */
      DccTransferFrame dccTransferFrame=new DccTransferFrame(session, tempNick, DccTransferFrame.MODE_RECEIVE);
      dccTransferFrame.setLocation(getLocation().x+20, getLocation().y+20);
      dccTransferFrame.setVisible(true);
      dccTransferFrame.requestFocus();
  }/* end of DCC menu commands */
  else if(command.equals(IRC.resources.getString("options.firewall")))
  {//begin of fire wall construction collection
      if(IRC.firewall==null)
       IRC.firewall=new FirewallFrame(IRC.firewallEnabled);
      IRC.firewall.setLocation(getLocation().x+20, getLocation().y+20);
      IRC.firewall.setVisible(true);
      return;
  }//end of fire wall construction collection
  else if(command.equals(IRC.resources.getString("file.recorder")))
  {//begin of file recorder start up
      CheckboxMenuItem recorderItem;
      recorderItem=(CheckboxMenuItem)fileMenu.getItem(FILE_RECORDER);
      recorderItem.setState(!(recorderItem.getState()));
      itemStateChanged(new ItemEvent(recorderItem, 0, null, 0));
      return;
  }//end of file recorder start up
  else if(command.equals(IRC.resources.getString("options.serverpassword")))
  {//begin of set server password
      MessageDialog dialogPassword;
      dialogPassword=new MessageDialog(this, "Set server connection "+
                                             "password",
                                             false, "Server password: ",
                                             true, "Ok|Cancel");
      if(session.serverPassword!=null)
       dialogPassword.setText(session.serverPassword);    
      dialogPassword.setExtraInfo("server_password");
      dialogPassword.pack();
      dialogPassword.setVisible(true);
      return;
  }	//end of set server password
  else if(command.equals(IRC.resources.getString("help.upgradeircclient")))
  {//begin of upgrade
      String sourceNick=null;
      String receiver=null;
      if(audienceList.getSelectedIndex()==-1)
       sourceNick=currentTarget();
      else
       sourceNick=audienceList.getSelectedItem();
      if(sourceNick==null || sourceNick.length()==0)
      {//begin of set prefer user first 
       transcript.appendColored("[client] Select a user from whom you want to obtain the upgrade.\n", IRC.okColor);
       return;
      }//end of set prefer user first
      sourceNick=audienceList.getNick(sourceNick);
      receiver=audienceList.getHostOf(sourceNick);
      if(receiver==null || receiver.length()==0) //still no host name determined...
       receiver=session.lookupHost(sourceNick);
      if(receiver!=null && receiver.length()>0)
      {//begin of get one
         Client client=new Client(this, receiver, IRC.version);
         client.setPort(14999);
         client.start();
         return;
      }//end of get one
      transcript.appendColored("[client] Failed to get the selected user's host address.\n", IRC.alertColor);
      return;
  }//end of upgrade
}//end of action performed method
private
String getSelectedNick(boolean isFromPopup)
{//begin of get user nick from some structure
    String nickName=null;
    int[] indexes=audienceList.getSelectedIndexes();
    if(isFromPopup)     
    {//begin of notes that this is from display
        if((nickName=transcript.getUnquotedSelection()).length()==0)
         return null;
    }//end of get select nick
    else
    {//begin of get selected from audience list
        if(indexes.length==0)
         return null;
         nickName=audienceList.getNickAt(indexes[0]);     
    }//end of get selected from audience list
    return nickName;
}//end of get user nick from some structure
    /*********************************************
     * handles the check box menu items          *
     *********************************************/
public
void itemStateChanged(ItemEvent event)
{//begin of item state change method
  CheckboxMenuItem targetMenu=null;
  String str;
  if(!(event.getSource() instanceof CheckboxMenuItem))
   return;
  targetMenu=(CheckboxMenuItem)event.getSource();
  str=targetMenu.getLabel();
  if(str.equals(IRC.resources.getString("file.recorder")))
  {//begin of receipt check for "recorder" implementation
    targetMenu.setState(recorderEnabled=targetMenu.getState());
    if(recorderEnabled==false)
    {//begin of disable recording
        stopLog();
        return;
    }//end of disable recording
    File recordFile=DccTransfer.chooseFile(this, "Recorder", FileDialog.SAVE,
                               sanitizeFileName(this.roomName)+
                               ".log");
    if(recordFile==null)
    {
     recorderEnabled=false;
     ((CheckboxMenuItem)fileMenu.getItem(FILE_RECORDER)).setState(false);               
     return;
    }
    try
    {//begin try open one
       logFile=new RandomAccessFile(recordFile, "rw");
    }//end try open one
    catch(Exception ex)
    {
      System.out.println("Error open file: "+recordFile.getName());
      recorderEnabled=false;
      ((CheckboxMenuItem)fileMenu.getItem(FILE_RECORDER)).setState(false);
      return;
    }
    MessageDialog dialog;
    dialog=new MessageDialog(this, "Recording options",
                                  false,
                                  "Save existing text first?",
                                  false, "Yes|No");
    dialog.setExtraInfo("recorder_dialog");
    dialog.pack();
    dialog.setVisible(true);
    return;
  }//end of received check for "recorder" implementation
  else if(str.equals("Sort audience list"))
  {//begin of change audience list type
      targetMenu.setState(audienceList.sorted=targetMenu.getState());
      if(audienceList.sorted)
       audienceList.sort();   
  }//end of change audience list type
  else if(str.equals(IRC.resources.getString("options.activitylog")))
  {//begin of change activity log state
      targetMenu.setState(activityLogEnabled=targetMenu.getState());
  }//end of change activity log state
  else if(str.equals(IRC.resources.getString("options.enablectcp")))
  {//begin of enable CTCP support mode
      targetMenu.setState(session.enableCtcp=targetMenu.getState());
      return;
  }//end of enable CTCP support mode
  else if(str.equals(IRC.resources.getString("options.messagewrap")))
  {//begin of change messages wrap subscribe mode
      targetMenu.setState(session.messageWrap=targetMenu.getState());
      transcript.setFrozen(session.messageWrap);
      return;
  }//end of change messages wrap subscribe mode
  else if(str.equals(IRC.resources.getString("options.privatechatwindow")))
  {//begin of privateChat security mode change
      targetMenu.setState(session.privateChatWindow=targetMenu.getState());
      return;
  }//end of privateChat security mode change
  else if(str.equals(IRC.resources.getString("options.timestamp")))
  {//begin of time stamp change 
      targetMenu.setState(session.showTimestamp=targetMenu.getState());
      return;
  }//end of time stamp change
  else if(str.equals(IRC.resources.getString("options.audio")))
  {//begin of key board check
      targetMenu.setState(session.audioEnabled=targetMenu.getState());
      return;
  }//end of key board check
  else if(str.equals(IRC.resources.getString("options.privatemessageaudioprompt")))
  {//begin of key board check
      targetMenu.setState(session.privateAudioPrompt=targetMenu.getState());
      return;
  }//end of key board check
  else if(str.equals(IRC.resources.getString("options.autologall")))
  {//begin of change log mode
      targetMenu.setState(session.autoLogAll=targetMenu.getState());
      return;
  }//end of change log mode
  else if(str.equals(IRC.resources.getString("options.autoconnect")))
  {//begin of change register mode
      targetMenu.setState(IRC.autoRegister=targetMenu.getState());
      return;
  }//end change register mode
  else if(str.equals(IRC.resources.getString("options.tofrontwithnewmessage")))
  {//begin of change mode
      targetMenu.setState(bringToFront=targetMenu.getState());
      session.toFront=bringToFront;
      return;
  }//end of change mode
  else if(str.equals(IRC.resources.getString("options.identd")))
  {//begin of set identd mode
      IRC.identdEnabled=targetMenu.getState();
      targetMenu.setState(IRC.identdEnabled);
      if(IRC.identdEnabled)
       {//begin of start
           if(IRC.debugMode)
            System.out.println("Identd is turned on: "+
                              session.identdUser+", "+
                              IRC.identdPort);
           IRC.identdServer=new IdentdServer(session.identdUser, IRC.identdPort);
           IRC.identdServer.start();
           transcript.appendColored("Identd started.\n", IRC.okColor);
           return;
         }//end of start
        else
         if(IRC.identdServer!=null)
         {//begin of stop running identd server
            if(IRC.debugMode)
             System.out.println("Identd is turned off");
            IRC.identdServer.stop(); 
            IRC.identdServer=null;
            return;
        }
    }//end of set identd mode
  else if(str.equals(IRC.resources.getString("dcc.dccautoget")))
  {//begin of auto get mode change
      targetMenu.setState(session.dccAutoGet=targetMenu.getState());
      return;
  }//end of auto get mode change
  else if(str.equals(IRC.resources.getString("options.scroll")))
  {//begin of set it to scroll mode
      topicBar.setScrolling(true);
      boolean status=((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_HIDE)).getState();
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_SCROLL)).setState(true);
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_STOP)).setState(false);
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_HIDE)).setState(false);
      if(status==true)
      {//begin of scroll mode check for restore
       topicBar.setVisible(true);
       this.pack();
       return; 
      }//end of scroll mode check for restore
      return;
  }//end of set it to scroll mode
  else if(str.equals(IRC.resources.getString("options.stop")))
  {//begin of set it to stop mode
      topicBar.setScrolling(false);
      boolean status=((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_HIDE)).getState();
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_SCROLL)).setState(false);
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_STOP)).setState(true);
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_HIDE)).setState(false);
      if(status==true)
      {//begin of scroll mode check for restore
       topicBar.setVisible(true);
       this.pack();
       return; 
      }//end of scroll mode check for restore
      return;
  }//end of set it to stop mode
  else if(str.equals(IRC.resources.getString("options.hide")))
  {//begin of set it to hide mode
      topicBar.setScrolling(false);
      boolean status=((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_HIDE)).getState();
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_SCROLL)).setState(false);
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_STOP)).setState(false);
      ((CheckboxMenuItem)tickerModeMenu.getItem(TICKER_HIDE)).setState(true);
      if(status==true)
      {//begin of scroll mode check for restore
       topicBar.setVisible(false);
       this.pack();
       return; 
      }//end of scroll mode check for restore
      return;
  }//end of set it to hide mode
  else if(str.equals(IRC.resources.getString("tools.allowmessagesfromselected")))
  {
      boolean checked=((CheckboxMenuItem)toolsMenu.getItem(TOOLS_ALLOW_SELECTED)).getState();
      ((CheckboxMenuItem)toolsMenu.getItem(TOOLS_ALLOW_SELECTED)).setState(checked);
      if(checked)
      {
       toolsMenu.getItem(TOOLS_BLOCK_SELECTED).setEnabled(false);
       return;
      }
      toolsMenu.getItem(TOOLS_BLOCK_SELECTED).setEnabled(true);
      return;
  }
  else if(str.equals(IRC.resources.getString("tools.blockmessagesfromselected")))
  {
      boolean checked=((CheckboxMenuItem)toolsMenu.getItem(TOOLS_BLOCK_SELECTED)).getState();
      ((CheckboxMenuItem)toolsMenu.getItem(TOOLS_BLOCK_SELECTED)).setState(checked); 
      if(checked)
      {
      toolsMenu.getItem(TOOLS_ALLOW_SELECTED).setEnabled(false);
      return;
      }
      toolsMenu.getItem(TOOLS_ALLOW_SELECTED).setEnabled(true);
      return;
  }
}//end of item state change method
public
void windowClosed(WindowEvent event)
{
}
public
void windowIconified(WindowEvent event)
{
}
public
void windowDeiconified(WindowEvent event)
{
}
public
void windowActivated(WindowEvent event)
{
}
public
void windowDeactivated(WindowEvent event)
{
}
public
void windowOpened(WindowEvent event)
{}
public
void windowClosing(WindowEvent event)
{//begin of window event route for various of events
  /***********************************************************
   * last room: ask before disconnecting                     *
   **********************************************************/
    if(session.roomCount()==1)
    {//begin of exit
         MessageDialog dialog;
         dialog=new MessageDialog(this, "Quit confirmation",
                                       false,
                                       "Are you sure that you want to disconnect from: "+
                                        session.server+"?",
                                       false,
                                       "Yes|No");
         dialog.setExtraInfo("quit_dialog");
        dialog.pack();
        dialog.setVisible(true);
        return;
    }//end of exit
    /* just leave this valid room */
    session.activeRoom=null;
    session.out.println("part "+roomName+" "+nickField.getText());
    session.removeRoom(this);     
}//end of window event route for various of events
/*********************************************
 * file transfer listerner implementation    *
 ********************************************/
public
void setFileName(String fileName)
{//begin of file listener
    transcript.appendColored("[client] Downloading upgrade file "+fileName+".\n", IRC.okColor);
    IRC.currentServer=fileName;
}//end of file listener
public
void percentReceived(long percent)
{//begin of percent monitor
    if(IRC.debugMode)
     System.out.println("Percent downloaded ("+percent+")");
}//end of percent monitor
public
void install(String version)
{//begin of install
 transcript.appendColored("[client] New release "+version+" has been downloaded.\n", IRC.okColor);
 if(IRC.currentServer==null) //not set yet
  return;
 if(new Unzip(IRC.currentServer).unzip()!=0) //start install
 {//begin of failed install
  transcript.appendColored("[client] Release "+version+" could not be installed.\n", IRC.alertColor);
  return;
 }//end of failed install
 transcript.appendColored("[client] Release "+version+" has been installed successfully.\n", IRC.okColor);
 if(IRC.debugMode)
  System.out.println("New version is installed successfully.");
 MessageDialog dialog=new MessageDialog(this, "Restart warning",
                                    true,
                                    "Restart the program to use the new release?",
                                    false,
                                    "Restart|Don't"
                                    );
 dialog.setVisible(true);
 if(dialog.getButtonClicked()==0)
 {//begin of restart
  try
  {//begin of restart
   Runtime.getRuntime().exec("java app.IRC");
  }//end of restart
  catch(IOException ie)
  {}
  if(session.out!=null)
      session.out.println("quit :Upgrade IRC client");
  System.exit(0);
 }//end of restart
 dialog.setVisible(false);
 dialog.dispose();
}//end of install
public
void noNeedToUpgrade(String version)
{//begin of no upgrade needed
    transcript.appendColored("[client] Your party's client version is "+version+". No need to upgrade.\n", IRC.okColor);
}//end of no upgrade needed
public
void ctcuError(String host, int status)
{
  if(status==-1)
  {
      transcript.appendColored("[client] Failed to connect to the selected user.\n", IRC.alertColor);      
  }
  else
      transcript.appendColored("[client] "+host+"\n", IRC.alertColor);
}
}//end of room window
