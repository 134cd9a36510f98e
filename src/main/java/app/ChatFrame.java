package app;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

/**
    Base frame for chat windows.
 */

public abstract class ChatFrame extends Frame implements ActionListener {

    /**
        Our parent session.
     */
    IrcConnection session;

    protected Toolbar toolbar;

    /**
        Output interactions to this.
     */
    protected ChatPane transcript;

    /**
        What I say is typed here.
     */
    protected ChatInputField inputField;

    /**
        Log to this file.
     */
    protected RandomAccessFile logFile;

    /**
        Who are we talking to?
     */
    protected String target;

    /**
        Whether the frame comes to the front when a line arrives (the ToFront setting).
     */
    protected boolean bringToFront = false;

    /**
        Our popup menu.
     */
    public UserPopupMenu commandMenu;

    public ChatFrame() {
    }

    public ChatFrame(String title) {
        super(title);
    }

    public void drawInto(Toolbar dest) {
        Graphics g = transcript.view.getGraphics();
        transcript.view.update(g);
        dest.drawHoverLabel(g, 8, 8);
    }

    /**
        Replaces path separators in a file name with underscores.
     */
    protected String sanitizeFileName(String fileName) {
        if (fileName.indexOf('\\') < 0 && fileName.indexOf('/') < 0) {
            return fileName;
        }
        StringBuffer res = new StringBuffer("");
        for (int i = 0; i < fileName.length(); i++) {
            if (fileName.charAt(i) == '\\' || fileName.charAt(i) == '/') {
                res.append('_');
            } else {
                res.append(fileName.charAt(i));
            }
        }
        return res.toString();
    }

    /**
        Call back when user pick a popup menu entry.
     */
    public void onMenuCommand(String cmd) {
        if ("Recorder".equals(cmd)) {
            if (logFile != null) {
                try {
                    logFile.close();
                } catch (Exception e) {
                }
                logFile = null;
                transcript.appendColored("Recorder stopped.\n", IRC.okColor);
                return;
            }
            //
            // start log file.
            //
            String defName = target + ".log";
            defName = sanitizeFileName(defName);
            File selFile = DccTransfer.chooseFile(this, "Recorder", FileDialog.SAVE, defName);
            if (selFile == null) {
                return;
            }
            try {
                logFile = new RandomAccessFile(selFile, "rw");
            } catch (Exception e) {
                System.out.println("Error open file: " + selFile.getName());
            }
            try {
                if (logFile.length() > 0) {
                    logFile.seek(logFile.length());
                    logFile.writeBytes("\n");
                }
                logFile.writeBytes(transcript.getAllText());
                transcript.appendColored("Recorder started.\n", IRC.okColor);
            } catch (Exception e) {
                System.out.println("Error to start the recorder.");
            }
            return;
        }
        if ("Exit".equals(cmd)) {
            onExit();
            return;
        }
    }

    /**
        Called on exit; does nothing by default.
     */
    protected void onExit() {
    }

    /**
       Start log to private chat.
    */
    protected void startLogForTarget() {
        startLog(target);
    }

    /**
       Start log file by name.
     */
    protected void startLog(String name) {
        String defName;
        if (logFile != null) {
        } else {
            if (name == null) {
                defName = "tmplog";
            } else {
                defName = name;
            }
            defName = sanitizeFileName(defName);
            File selFile = new File(defName + ".log");
            if (selFile == null) {
                return;
            }
            try {
                logFile = new RandomAccessFile(selFile, "rw");
                if (logFile.length() > 0) {
                    logFile.seek(logFile.length());
                    logFile.writeBytes("\n");
                }
            } catch (Exception e) {
                System.out.println("Error open file: " + selFile.getName());
            }
        }
        transcript.appendColored("Recorder started.\n", IRC.okColor);
    }

    /**
       Stop recording.
    */
    protected void stopLog() {
        if (logFile != null) {
            try {
                logFile.close();
            } catch (Exception e) {
            }
            logFile = null;
            transcript.appendColored("Recorder stopped.\n", IRC.okColor);
        }
    }

    /**
        Returns the typed or selected target, else the default one.
     */
    protected String currentTarget() {
        String targ = inputField.getText().trim();
        if (targ.length() == 0) {
            targ = transcript.getUnquotedSelection();
        }
        if (targ != null && targ.length() > 0) {
            inputField.setText("");
        } else {
            if (target != null) {
                targ = target;
            } else {
                targ = "";
            }
        }
        return targ;
    }

    public void actionPerformed(ActionEvent ev) {
        Object c = ev.getSource();
        String cmd = ev.getActionCommand();
        if (c instanceof Button) {
            // A button of a message dialog closes that dialog.
            for (Component win = (Component) c; win != null; win = win.getParent()) {
                if (win instanceof MessageDialog) {
                    MessageDialog dlg = (MessageDialog) win;
                    if (dlg != null) {
                        dlg.dispose();
                    }
                    return;
                }
            }
        } else {
            if (c instanceof MenuItem) {
                MenuItem mi = (MenuItem) c;
                cmd = mi.getLabel();
            } else {
                cmd = ev.getActionCommand();
            }
        }
        if (cmd == null) {
            return;
        }
        if (cmd.equals("Display URL")) {
            String targ = currentTarget();
            if (targ.length() == 0) {
                targ = currentTarget();
            }
            if (targ.length() == 0) {
                transcript.appendColored("Type/select a URL, then use this menu item.\n", IRC.okColor);
                return;
            }
            if (!targ.startsWith("http://") && !targ.startsWith("https://")) {
                targ = "http://" + targ;
            }
            if (false == IRC.showFile(targ)) {
                transcript.appendColored("Access browser failed.\n", IRC.okColor);
                return;
            }
            return;
        }
        if (cmd.equals("Ping") || cmd.equals("Time") || cmd.equals("Version") || cmd.equals("Finger") || cmd.equals("JVM") || cmd.equals("OS") || cmd.equals("Action")) {
            long pingTime = 0;
            session.activeFrame = this;
            boolean isPing = cmd.equals("Ping");
            cmd = cmd.toUpperCase();
            String origCmd = cmd;
            if (isPing) {
                pingTime = (new Date()).getTime() / 1000;
                cmd = cmd + " " + String.valueOf(pingTime);
            }
            if (cmd.equals("ACTION")) {
                if (inputField.getText().length() == 0) {
                    transcript.appendColored("Type an action, then use menu.\n", IRC.okColor);
                    return;
                }
                String msg = inputField.getText();
                inputField.setText("");
                transcript.appendText("* > " + msg + "\n");
                session.out.println("privmsg " + target + " :\u0001ACTION " + msg + "\u0001");
                return;
            }
            String targ = currentTarget();
            if (targ == null || targ.length() == 0) {
                targ = target;
            }
            transcript.appendColored("[CTCP " + targ + " " + origCmd + "]\n", IRC.okColor);
            session.out.println("privmsg " + targ + " :\u0001" + cmd + "\u0001");
            if (isPing) {
                int ind;
                if (-1 != (ind = session.pingNicks.indexOf(targ.toUpperCase()))) {
                    session.pingNicks.removeElementAt(ind);
                    session.pingTimes.removeElementAt(ind);
                }
                session.pingNicks.addElement(targ.toUpperCase());
                session.pingTimes.addElement(new Long(pingTime));
            }
            return;
        }
        if (cmd.substring(0, 4).equals("DCC ")) {
            String targ = currentTarget();
            if (targ == null) {
                transcript.appendColored("You must select a nick before using DCC functions.\n", IRC.okColor);
                return;
            }
            if (cmd.equals("DCC chat")) {
                // Start a private chat.
                DccChatWindow cw = new DccChatWindow(session, targ, DccChatWindow.MODE_SERVER);
                cw.setLocation(getLocation().x + 20, getLocation().y + 20);
                cw.setVisible(true);
                cw.inputField.requestFocus();
                if (session.autoLogAll) {
                    cw.startLogForTarget();
                }
                return;
            }
            if (cmd.equals("DCC send")) {
                // Send a file.
                DccTransfer df = new DccTransfer(session, targ, DccTransfer.SEND_MODE, null);
                session.dccTransfers.addElement(df);
                df.setLocation(getLocation().x + 20, getLocation().y + 20);
                df.setVisible(true);
                df.requestFocus();
                df.startTransfer();
                return;
            }
            if (cmd.equals("DCC receive")) {
                // Receive a file - show frame.
                DccTransferFrame dr = new DccTransferFrame(session, targ, DccTransferFrame.MODE_RECEIVE);
                dr.setLocation(getLocation().x + 20, getLocation().y + 20);
                dr.setVisible(true);
                dr.requestFocus();
                return;
            }
            return;
        } // EO DCC command
        if (cmd.equals("Get info")) {
            String targ = currentTarget();
            if (targ == null || targ.length() == 0) {
                targ = target;
            }
            session.rooms[session.currentRoomIndex()].showWhois(targ);
            return;
        }
    }
}
