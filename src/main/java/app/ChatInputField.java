/*
 * Provides the text field where chat lines are typed and turns each entered line into output on
 * the session's writer. On Enter, a line starting with "/" is parsed as a command and becomes an
 * IRC protocol line, a local action or a window. Other lines go, depending on mode, to the room,
 * to selected nicks, to a private peer or raw to the console. The enclosing ChatFrame is found on
 * first need and its transcript and room window are cached. A right-click paste hands clipboard
 * text to a worker thread started in the constructor, which inserts one line at the caret or sends
 * several lines with flood pauses; the event thread and the worker share clipboardText, isAction
 * and this object's monitor.
 */
package app;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class ChatInputField
    extends TextField
    implements KeyListener, MouseListener, ActionListener, FocusListener, Runnable {

  /**
   * Connection whose writer, nick, colours and room table every send and echo goes through.
   */
  IrcConnection session;
  ChatFrame parentWindow;
  RoomWindow roomWindow;
  /**
   * Runs run() for this field; it sleeps on this object's monitor until mouseClicked supplies
   * clipboardText.
   */
  Thread worker;
  /**
   * Handoff from mouseClicked to the worker; non-null means a paste is waiting, and run sets it
   * back to null once it has taken it.
   */
  String clipboardText;
  ChatPane transcript;

  static final int MODE_CHANNEL = 0;
  static final int MODE_CONSOLE = 1;
  static final int MODE_QUERY = 2;

  /**
   * Chooses the branch of sendText; any value other than MODE_CONSOLE and MODE_QUERY takes the
   * room path.
   */
  int mode = MODE_CHANNEL;
  /**
   * Set by /ME for the line being entered and read later by sendText to pick the echo format;
   * reset for every entered line and for each multi-line paste.
   */
  boolean isAction = false;
  String actionText;
  /**
   * Writer taken from the session at construction; only the console path of sendText uses it, the
   * other paths read session.out again each time.
   */
  PrintWriter out;
  /**
   * Byte budget per batch of pasted lines, each counted as its length plus 2; changed by "/FLOOD
   * n".
   */
  int floodLimit = 512;

  Vector history;
  /**
   * Position in history; history.size() means past the newest line (empty field), and -1 only
   * before the first line is stored.
   */
  int historyIndex = -1;
  final int MAX_HISTORY = 50;
  /**
   * Set by a right press, consumed by the next click, so only a right-button click pastes.
   */
  boolean pasteArmed = false;

  /**
   * The worker starts at once but only waits, so nothing is pasted before the first armed click.
   */
  public ChatInputField(IrcConnection connection, int inputMode) {
    session = connection;
    out = session.out;
    mode = inputMode;
    worker = new Thread(this);
    worker.start();

    setFont(new Font("TimesRoman", Font.PLAIN, 14));
    // Initial capacity 30, growing by 10 elements at a time.
    history = new Vector(30, 10);

    addKeyListener(this);
    addMouseListener(this);
    addActionListener(this);
    addFocusListener(this);
  }

  /**
   * Walks up the component tree to the first ChatFrame; if none is found yet, parentWindow stays
   * null and the walk is retried on the next call.
   */
  private void resolveParentWindow() {
    if( parentWindow == null ) {
      Component c = getParent();
      while( c != null && (!(c instanceof ChatFrame)) ) {
        c = c.getParent();
      }
      parentWindow = (ChatFrame)c;
      if( parentWindow != null ) {
        transcript = parentWindow.transcript;
        // roomWindow is set only for room windows, so it stays null in query and console fields
        // and the room-only commands below skip their work there.
        if( parentWindow instanceof RoomWindow ) {
          roomWindow = (RoomWindow)parentWindow;
        }
      }
    }
  }

//======================================================================
// Here user clicked Enter or equivalent
  public void actionPerformed(ActionEvent e) {
    // A Button inside a MessageDialog also reports here; such a click only closes that dialog, and
    // a Button not inside one falls through and is handled as text.
    Component c = (Component)e.getSource();
    if( c != null && c instanceof Button ) {
      while( c != null && (!(c instanceof MessageDialog)) ) {
        c = c.getParent();
      }
      if( c != null ) {
        MessageDialog dialog = (MessageDialog)c;
        if( dialog != null )  dialog.dispose();
        return;
      }
    }

    resolveParentWindow();

    // Nothing typed
    String inputText = getText().trim();
    if( inputText == null || inputText.length() == 0 ) {
      return;
    }
    // Receives the line before the 510-character cut below.
    IRCMyCode.userEntry( inputText, mode, session.out );
    // 510 characters plus the CR LF the writer adds make the 512-byte IRC line limit; a
    // 600-character line keeps characters 0 to 509.
    if( inputText.length() > 510 ) {
      inputText = inputText.substring(0, 510);
      System.out.println("<client> Message too long, only first 510 chars are sent.\n");
    }
    // Stored before command parsing, so commands are recalled by Up and Down just like chat text.
    addToHistory(inputText);
    session.lastActiveTime = new java.util.Date().getTime(); // save last active time
    isAction = false;
    actionText = "";

    // '//' and '??' lines go to the transcript instead of the server
    if( inputText.startsWith("//") || inputText.startsWith("??") ) {
      // setText is not called on this path, so the search text stays in the field.
      if( transcript != null ) {
        transcript.find(inputText);
      }
      return;
    }

    // IRC commands start with '/'
    if( inputText.startsWith("/") ) {
      String target="", command="";
      // The field is cleared once a command is seen, even when its branch then sends nothing.
      setText("");
      StringTokenizer ct = new StringTokenizer(inputText);
      // The first token without its slash, upper-cased: "/msg nick hi" gives "MSG".
      command = ct.nextToken().substring(1).toUpperCase();
      if( command.equals("ME") ) {  // action
        isAction = true;
        // nextToken("") switches to an empty delimiter set and so returns the rest of the line;
        // "/me waves" becomes "\001ACTION waves\001", which falls through to sendText, while the
        // echo there uses actionText.
        actionText = (ct.nextToken("")).trim();
        inputText = new StringBuffer("\001ACTION ").append(actionText).append("\001").toString();
      }
      else if( command.equals("MSG") ) { // personal msg
        target = null;
        if( ct.hasMoreTokens() )  target = ct.nextToken();
        // With only a target and no text, nothing is sent.
        if( ct.hasMoreTokens() ) {
          inputText = ct.nextToken("").trim();
          session.out.println( new StringBuffer("PRIVMSG ").append(target).append(" :").append(inputText).toString() );
          transcript.appendColored(new StringBuffer(String.valueOf(session.timePrefix())).append("whisper to ").append(target)
              .append("> ").append(inputText).append("\n").toString(), session.privateColor);
        }
        return;
      }
      else if( command.equals("NOTICE")) { // personal notice
        target = null;
        if( ct.hasMoreTokens() )  target = ct.nextToken();
        if( ct.hasMoreTokens() ) {
          inputText = ct.nextToken("").trim();
          session.out.println( new StringBuffer("NOTICE ").append(target).append(" :").append(inputText).toString() );
          transcript.appendColored(new StringBuffer(String.valueOf(session.timePrefix())).append("NOTICE to ").append(target)
              .append("> ").append(inputText).append("\n").toString(), session.privateColor);
        }
        return;
      }
      else if( command.equals("CTCP") || command.equals("PING") || command.equals("TIME")
            || command.equals("FINGER") || command.equals("JVM") || command.equals("VERSION") || command.equals("OS")) {
        // Records the window that issued the request so the reply can be shown there.
        session.activeFrame = parentWindow; // window that issued this CTCP request
        if( ct.hasMoreTokens() )  target = ct.nextToken();
        // "/ctcp nick version" and "/version nick" both give VERSION; "/ctcp nick" alone gives
        // CTCP.
        if( command.equals("CTCP") && ct.hasMoreTokens() ) {
          actionText = command = ct.nextToken().toUpperCase();
        }
        else  actionText = command = command.toUpperCase();
        // A PING carries the send time in seconds. pingNicks and pingTimes are parallel vectors:
        // index i of one pairs with index i of the other. Removing an entry from both keeps them
        // aligned.
        if( actionText.equals("PING") ) {
          // Sends the time in whole seconds, so "/ping nick" at second 1000 sends "PING 1000" and
          // stores 1000 under the upper-cased nick, replacing any older entry for it.
          long ctime = new java.util.Date().getTime()/1000;
          command = new StringBuffer(actionText).append(" ").append(String.valueOf(ctime)).toString();
          int i;
          if( (i= session.pingNicks.indexOf(target.toUpperCase())) != -1 ) {
            session.pingNicks.removeElementAt(i);
            session.pingTimes.removeElementAt(i);
          }
          session.pingNicks.addElement(target.toUpperCase());
          session.pingTimes.addElement(new Long(ctime));
        }
        transcript.appendColored(new StringBuffer(String.valueOf(session.timePrefix())).append("[CTCP ").append(target)
          .append(" ").append(actionText).append("]\n").toString(), IRC.okColor );
        session.out.println( new StringBuffer("privmsg ").append(target).append(" :\001").append(command).append("\001").toString() );
        return;
      }
      else if( command.equals("JOIN") ) {
        // Requires exactly one argument; "/join" alone or with extra words does nothing but still
        // returns.
        if( ct.countTokens() == 1 )  session.request("New", ct.nextToken() );
        return;
      }
      else if( command.equals("LIST") ) {
        if( roomWindow != null ) {
          // Replays the room window's room-list menu action with a synthetic event, then sends
          // LIST anyway.
          MenuItem menuItem = roomWindow.roomMenu.getItem(RoomWindow.ROOM_ROOM_LIST);
          roomWindow.actionPerformed( new ActionEvent(menuItem, ActionEvent.ACTION_FIRST, "Room list") );
        }
        session.out.println( "LIST" );
        return;
      }
      else if( command.equals("NAMES") ) {
        transcript.appendColored("<client> You should not need this command.\n", IRC.okColor );
        return;
      }
      else if( command.equals("ENABLEHOST") ) {
        if( roomWindow != null )  roomWindow.hostMenu.setEnabled(true);
        return;
      }
      else if( command.equals("DCC") ) { // DCC chat or file transfer
        Component win;
        if( ct.hasMoreTokens() ) {
          String type = ct.nextToken();
          if( ct.hasMoreTokens() ) {
            String peerNick = ct.nextToken();
            // Each DCC window opens 20 pixels right of and below the parent window; an unknown
            // type or a missing nick does nothing.
            if( type.equalsIgnoreCase("CHAT") ) {
              win = new DccChatWindow( session, peerNick, DccChatWindow.MODE_SERVER );
              win.setLocation(parentWindow.getLocation().x+20, parentWindow.getLocation().y+20);
              win.setVisible(true);
              win.requestFocus();
            }
            else if( type.equalsIgnoreCase("SEND") ) {
              win = new DccTransfer( session, peerNick, DccTransfer.SEND_MODE, null );
              // The transfer is registered in the session's list before startTransfer runs.
              session.dccTransfers.addElement(win);
              win.setLocation(parentWindow.getLocation().x+20, parentWindow.getLocation().y+20);
              win.setVisible(true);
              win.requestFocus();
              ((DccTransfer)win).startTransfer();
            }
            else if( type.equalsIgnoreCase("RECEIVE") ) {
              win = new DccTransferFrame( session, peerNick, DccTransferFrame.MODE_RECEIVE );
              win.setLocation(parentWindow.getLocation().x+20, parentWindow.getLocation().y+20);
              win.setVisible(true);
              win.requestFocus();
            }
          }
        }
        return;
      }
      else if( command.equals("SETADM") ) {
        if( ct.hasMoreTokens() ) {
          session.adAdminNick = ct.nextToken();
          transcript.appendColored(new StringBuffer(String.valueOf(session.timePrefix())).append("<client> Ad admin nick has been changed to: '")
              .append(session.adAdminNick).append("'.\n").toString(), IRC.okColor );
          // The post-ad tool is enabled only when the new admin nick is the user's own nick.
          if( session.adAdminNick.equals(session.nick) ) {
            roomWindow.toolsMenu.getItem(RoomWindow.TOOLS_POST_AD).setEnabled(true);
          }
        }
        return;
      }
      else if( command.equals("DEBUG") ) {
        if( ct.hasMoreTokens() ) {
         String newMode = ct.nextToken();
         // Any word other than "on" turns debug off; no word leaves it unchanged.
         if( newMode.equalsIgnoreCase("on") )  IRC.debugMode = true;
         else  IRC.debugMode = false;
        }
        return;
      }
      else if( command.equals("CLEAR") ) {
        transcript.clear("");
        return;
      }
      else if( command.equals("QUERY") ) {
        if( ct.hasMoreTokens() ) {
          PrivateChatWindow queryWindow = session.openPrivateChat( ct.nextToken() );
          queryWindow.inputField.requestFocus();
          queryWindow.setVisible(true);
        }
        return;
      }
      else if( command.equals("NOTIFY") ) {
        // Without a room window no return is reached here, and the line goes on to sendText at the
        // end of actionPerformed.
        if( roomWindow != null ) {
          if( session.notifyDialog == null ) {
            session.notifyDialog = new NotifyDialog(roomWindow, "Notify when users logon");
          }
          session.notifyDialog.setLocation(getLocation().x+20, getLocation().y+20);
          session.notifyDialog.setVisible(true);
          if( ct.hasMoreTokens() )  session.notifyDialog.selectOnOff(ct.nextToken().equalsIgnoreCase("on"));
          return;
        }
      }
      else if( command.equals("FLOOD") ) {
        // This local mode holds the argument and hides the field of the same name within this
        // branch.
        String mode = null;
        if( ct.hasMoreTokens() ) {
          try {
            // "/flood 1024" sets the limit and returns; "/flood on" fails to parse and opens the
            // dialog with its mode on.
            floodLimit = Integer.parseInt(mode=ct.nextToken());
            return;
          } catch (NumberFormatException e2) {}
        }
        if( roomWindow != null ) {
          if( session.floodControlDialog == null ) {
            session.floodControlDialog = new FloodControlDialog(roomWindow, "Flood control");
          }
          session.floodControlDialog.setLocation(getLocation().x+20, getLocation().y+20);
          session.floodControlDialog.setVisible(true);
          if( mode != null )  session.floodControlDialog.setFloodMode(mode.equalsIgnoreCase("on"));
          return;
        }
      }
      else if( command.equals("OSNAME") ) {
        IdentdServer.osName = ct.nextToken();
        return;
      }
      else if( command.equals("KICK") ) {  // /KICK [#room] nick [reason]
        // In console mode no return is reached, so the line goes on to sendText as text.
        if( mode == MODE_CHANNEL || mode == MODE_QUERY ) {
          if( mode == MODE_CHANNEL && !roomWindow.audienceList.findEntry(session.nick).isHost() ) {
            transcript.appendColored( "You are not a room host.\n", IRC.alertColor );
            return;
          }
          if( ct.hasMoreTokens() ) {
            target = ct.nextToken();
          }
          String reasonText=null, kickFrom;
          // A first argument starting with "#" names the room and the nick follows; otherwise the
          // current room window supplies the room.
          if( target.startsWith("#") ) {
            kickFrom = target;
            target = null;
          }
          else {
            if( roomWindow == null ) {  // not in a room window
              transcript.appendColored( "Missing room name.\n", IRC.okColor );
              return;
            }
            kickFrom = roomWindow.roomName;
          }
          if( target == null ) {
            if( ct.hasMoreTokens() ) {
              target = ct.nextToken();
            }
            else {
              transcript.appendColored( "Missing parameter.\n", IRC.okColor );
              return;
            }
          }
          String reason="";
          if( ct.hasMoreTokens() ) {
            // The reason is the rest up to the line end, so "/kick #room nick spam" sends "kick
            // #room nick :spam".
            reasonText = ct.nextToken("\r\n").trim();
            reason = new StringBuffer(" :").append(reasonText).toString();
          }
          RoomWindow rm = roomWindow;
          // From a query window the room is looked up among the session's rooms by name.
          if( roomWindow == null ) {

            int roomNo = session.findRoom(kickFrom);
            if( roomNo < 0 ) {
              transcript.appendColored(new StringBuffer("You are not in room ").append(kickFrom).append(".\n").toString(), IRC.okColor );
              return;
            }
            rm = session.rooms[roomNo];
          }
          // The KICK is sent only if the nick is present; the server's KICK takes the nick out of
          // the list.
          if( rm.isUserPresent(target) ) {
            session.out.println( new StringBuffer("kick ").append(kickFrom).append(" ").append(target).append(reason).toString() );
          }
          // The log line is written whether or not the KICK was sent.
          if( rm.activityLogEnabled ) {
            transcript.appendColored( new StringBuffer("<").append(session.nick).append("> has kicked ").append(target)
                .append(" out of the room: '").append(kickFrom).append("' at ").append(IRC.timestamp()).append(".\n")
                .toString(), IRC.okColor );
          }
          return;
        }
      }
      else if( command.equals("QUIT") ) {
        String reason = "";
        if( ct.hasMoreTokens() ) {
          // The rest of the line is used untrimmed, so its leading space stays in the reason.
          reason = ct.nextToken("\n");
        }
        session.quitting = true;  // the user's own quit ends the program with its last connection
        session.out.println(new StringBuffer("quit :").append(reason).toString());
        return;
      }
      else if( command.equals("MAXLINE") ) {
        try {
          if( ct.hasMoreTokens() ) {
            // Only a parseable number changes the limit; an argument that fails to parse shows the
            // error below.
            parentWindow.transcript.setMaxLines(Integer.parseInt(ct.nextToken()));
          }
        } catch (Exception e1) {
          transcript.appendColored( "Number format is wrong.\n", IRC.alertColor );
        }
        return;
      }
      else if( command.equals("USERLIST") ) {
        if( roomWindow != null && ct.hasMoreTokens() ) {
          roomWindow.setChatLayout(ct.nextToken());
        }
        return;
      }
      else {
        // "/away lunch" sends "AWAY :lunch"; "/back" with no text sends "AWAY", and both store or
        // clear the session's away message.
        if( command.equals("AWAY") || command.equals("BACK") ) {
          if( ct.hasMoreTokens() ) {
            session.awayMessage = ct.nextToken("");
            inputText = "/" + command + " :" + session.awayMessage.trim();
          }
          else {
            session.awayMessage = null;
            inputText = "/AWAY";
          }
        }
        // any other command goes to the server as typed
        try {
          // Drops the slash, so "/mode #room +o nick" goes out as "mode #room +o nick".
          session.out.println( inputText.substring(1) );
        } catch (Exception e1) { return; }

        return;
      }
    }  // end of IRC command handling

    // Reached by plain text and by the command branches above that do not return.
    setText("");
    sendText( inputText );
  }

  /**
   * Called by Enter on the event thread and by the paste worker; it reads isAction and actionText
   * as last set, and the worker sets isAction to false before pasting.
   */
  private void sendText( String inputText ) {
    resolveParentWindow();
    switch(mode) {
      // Covers MODE_CHANNEL as well as any mode value not listed.
      default:
        try {
          // If user selected destinations, send to only those.
          AudienceList2 audienceList = roomWindow.audienceList;
          int[] selections = audienceList.getSelectedIndexes();
          String recipients;
          // With nicks selected, the line goes only to them: selections at list rows 2 and 5 give
          // "privmsg nickA,nickB :text".
          if( selections.length > 0 ) {  // private whisper
            recipients = formatSelection(selections, audienceList);
            session.out.println( new StringBuffer("privmsg ").append(recipients)
                .append(" :").append(inputText).toString() );
                if( isAction ) {
                  transcript.appendColored( new StringBuffer(String.valueOf(session.timePrefix())).append("to ").append(recipients).append("> * ")
                    .append(session.nick).append(" ").append(actionText).append("\n").toString(), session.privateColor );
                  return;
                }
                else {
                  transcript.appendColored( new StringBuffer(String.valueOf(session.timePrefix())).append("whisper to ").append(recipients)
                    .append("> ").append(inputText).append("\n").toString(), session.privateColor );
                  return;
                }
          }
          if( roomWindow == null )  return;
          // Nick completion applies only to lines sent to the whole room.
          inputText = roomWindow.audienceList.completeNick(inputText);
          session.out.println( new StringBuffer("privmsg ").append(roomWindow.roomName)
              .append(" :").append(inputText).toString() );
          if( isAction ) {
            transcript.appendText( new StringBuffer(String.valueOf(session.timePrefix())).append("* ").append(session.nick)
                .append(" ").append(actionText).append("\n").toString() );
          }
          else {
            transcript.appendText( new StringBuffer(String.valueOf(session.timePrefix())).append("> ")
                .append(inputText).append("\n").toString() );
          }
        } catch (Exception ex) {
          // Any exception raised in this branch is reported with this one message.
          transcript.appendColored( "<client> You are not connected to an IRC server.\n", IRC.alertColor );
          ex.printStackTrace();
        }
        return;
      case MODE_CONSOLE:
        transcript.appendText( new StringBuffer(String.valueOf(session.timePrefix())).append("> ")
              .append(inputText).append("\n").toString() );
        // Console text is written raw to the server, with no PRIVMSG wrapper.
        out.println( inputText );
        return;
      case MODE_QUERY:
        // Query mode expects the parent window to be a PrivateChatWindow, whose target receives
        // the line.
        PrivateChatWindow chatWin = (PrivateChatWindow)parentWindow;
        String target = chatWin.target;
        if( isAction ) {
          transcript.appendText( new StringBuffer(String.valueOf(session.timePrefix())).append("to ").append(target)
              .append("> * ").append(session.nick).append(" ").append(actionText).append("\n").toString() );
        }
        else {
          transcript.appendText( new StringBuffer(String.valueOf(session.timePrefix())).append("> ").append(inputText)
                .append("\n").toString() );
        }
        session.out.println( new StringBuffer("privmsg ").append(target)
            .append(" :").append(inputText).toString() );
        return;
    }
  }

//======================================================================
  public void keyPressed(KeyEvent e) {
    int key = e.getKeyCode();
    switch ( key ) {
      case KeyEvent.VK_ESCAPE:
        resolveParentWindow();
        // Escape restores the audience list's earlier selection.
        if( roomWindow != null )  roomWindow.audienceList.restoreSelection();
        break;
      case KeyEvent.VK_UP : case KeyEvent.VK_DOWN :
        browseHistory(key);
        break;
      default:  break;
    }
  }  

  /**
   * roomWindow is null until resolveParentWindow has run, so keys typed before the first Enter or
   * paste do not mark the room as active.
   */
  public void keyReleased (KeyEvent e ) {
    if( roomWindow != null ) {
      session.activeRoom = roomWindow;
    }
  }

  public void keyTyped (KeyEvent e) {}

//======================================================================
  public static String formatSelection( int[] indices, AudienceList2 list ) {
    StringBuffer buf = new StringBuffer("");
    for( int i=0; i< indices.length; i++ ) {
      if( i > 0 )  buf.append(",");
      buf.append( list.getNickAt(indices[i]) );
    }
    return buf.toString();
  }
  
//======================================================================
  public void addToHistory(String aLine) {
    // A repeated line is moved to the end, not stored twice; only the first match is removed.
    for( int i=0; i< history.size(); i++ ) {
      if( aLine.equals( history.elementAt(i) ) ) {
        history.removeElementAt(i);
        break;
      }
    }
    // The trim runs before the add, so the list settles at MAX_HISTORY + 1 lines: at 51 the oldest
    // goes, then the new line makes 51 again.
    if( history.size() > MAX_HISTORY )  history.removeElementAt(0);
    history.addElement(aLine);
    // Points past the newest line, so the first Up shows the line just entered.
    historyIndex = history.size();
  }

  /**
   * Probes the neighbouring index and lets the out-of-range exception mark the end: with lines
   * [a,b,c] and index 3, Up shows c at index 2, and Down from 2 fails the probe, resets to 3 and
   * clears the field.
   */
  public void browseHistory(int direction) {
    if( historyIndex < 0 )  historyIndex = 0;
    if( direction == KeyEvent.VK_UP ) {
      try {
        history.elementAt(historyIndex-1);
        historyIndex--;
      } catch (Exception e1) {  historyIndex=0;  return;  }
    }
    else if( direction == KeyEvent.VK_DOWN ) {
      try {
        history.elementAt(historyIndex+1);
        historyIndex++;
      } catch (Exception e1) {
        historyIndex = history.size();
        if( getText().length() > 0 )  setText("");
        return;
      }
    }
    String s=(String)history.elementAt(historyIndex);
    setText(s);
    setCaretPosition(s.length());
  }

//======================================================================
  public void mousePressed (MouseEvent e) {
    // A right press arms a paste that the following
    // click performs.
    if( e.isMetaDown() || e.getButton() == MouseEvent.BUTTON3 ) {
      pasteArmed = true;
    }
  }

  /**
   * Reads the clipboard as a string on the event thread; contents that cannot be read as a string
   * cancel the paste.
   */
  public void mouseClicked (MouseEvent e) {
    if( !pasteArmed ) {
      return;
    }
    pasteArmed = false;
    Clipboard clipboard = getToolkit().getSystemClipboard();
    try {
      Transferable content = clipboard.getContents(this);
      clipboardText = (String) content.getTransferData(DataFlavor.stringFlavor);
    }
    catch (Exception e1) {
      return;
    }
    // The worker is lowered to minimum priority before it is woken.
    worker.setPriority( Thread.MIN_PRIORITY );
    synchronized (this) {  this.notify();  }
  }

  public void mouseExited (MouseEvent e) {}
  public void mouseEntered (MouseEvent e) {}
  public void mouseReleased (MouseEvent e) {}

  /**
   * Holds this object's monitor except while in wait, which is why mouseClicked's notify and the
   * pause below can interleave.
   */
  public synchronized void run() { 
    MessageDialog dialog;
    int sentBytes=0, buttonClicked=-2;
    String s=null, text;

    while( true ) {
      // A paste clicked while the last one was still going is taken up at once.
      try { while( clipboardText == null )  wait(); } catch (InterruptedException e) {}
      resolveParentWindow();

      // Runs of CR and LF count as one break, so empty lines are dropped: "a\r\n\r\nb" gives two
      // tokens.
      StringTokenizer ct = new StringTokenizer(clipboardText, "\n\r");
      clipboardText = null;
      // A clipboard holding only line breaks gives zero tokens and takes the multi-line branch,
      // which sends nothing and clears the field.
      if( ct.countTokens() == 1 ) {
        int caret = getCaretPosition();
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        text = getText();
        // A selection is removed first and the paste goes where it started.
        if( selStart != selEnd ) {
          text = new StringBuffer(text.substring(0,selStart)).append(text.substring(selEnd)).toString();
          caret = selStart;
        }
        s = ct.nextToken();
        // With "hello world" and "world" selected (6 to 11), pasting "there" yields "hello there"
        // with the caret at 11.
        setText(new StringBuffer(text.substring(0, caret)).append(s)
            .append(text.substring(caret)).toString());
        setCaretPosition(caret+s.length());
      }
      else {
        // multi-line paste: send line by line, pausing whenever the flood limit is reached
        sentBytes = 0;
        s = null;
        buttonClicked = -2;
        isAction = false;   // pasted lines are plain text, whatever the last typed line was
        while( ct.hasMoreTokens() ) {
          while( ct.hasMoreTokens() ) {
            s = ct.nextToken();
            // Console input is not counted, so sentBytes stays 0, every line goes out in the inner loop,
            // and the break below ends the paste.
            if( mode != MODE_CONSOLE ) {
              // The 2 counts the CR LF the writer adds to each line.
              sentBytes += s.length()+2;
            }
            // With limit 512 and 100-character lines, five lines count 510 and go out; the sixth
            // brings the count to 612, so it is held in s unsent.
            if( sentBytes >= floodLimit ) {
              break;
            }
            sendText(s);
          }
          if( mode == MODE_CONSOLE )  break;
          // The dialog appears at most once per paste, when a line is held at floodLimit.
          // Otherwise every line has gone, buttonClicked stays -2, and the next check ends the paste.
          if( buttonClicked==-2 && sentBytes >= floodLimit ) {
            dialog = new MessageDialog( parentWindow, "Flood control activated", true, "Do not type before pasting completes, otherwise screen may freeze.", false, "Continue pasting|Stop pasting" );
            dialog.setVisible(true);
            // Only a result of 0 continues; any other value ends the paste with the held line and
            // the rest unsent.
            buttonClicked = dialog.getButtonClicked();
          }

          if( buttonClicked != 0 )  break;
          // The wait cursor stays on until the whole paste finishes.
          setCursor(new Cursor(Cursor.WAIT_CURSOR));
          if( sentBytes >= floodLimit ) {
            // After a 30 second pause the held line is sent first, and the count restarts at that
            // line's length plus 2. The pause waits on this monitor, so a click or a typed line
            // meanwhile is not held up.
            long end = System.currentTimeMillis()+30000L, left;
            while( (left = end-System.currentTimeMillis()) > 0 )
              try { wait(left); } catch (InterruptedException e) {}
            sendText(s);
            sentBytes = s.length()+2;
          }
        }
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Clears the field after a multi-line paste, including one stopped from the dialog.
        setText("");
      }
    }
  }

//======================================================================
  public void focusGained (FocusEvent e) {
    // Focus marks this field's room window as the session's active room, as typing does in
    // keyReleased.
    if( roomWindow != null ) {
      session.activeRoom = roomWindow;
    }
  }
  
  public void focusLost (FocusEvent e) {}
}
