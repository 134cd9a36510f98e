/*
 * Runs a moderation window that lists messages submitted by users, newest first, and lets the
 * moderator grant or revoke voice, kick the sender, remove entries or log them to a file. Each
 * entry is built by addMessage as the sender, a colon, padding and the body, and both handlers get
 * the sender back by reading up to the first colon. Selecting an entry marks it with "(O)", shows
 * its body and copies it into the moderator's input field. Allow and DisAllow write raw IRC lines
 * to connection.out for the moderator's room, and Kick goes through RoomWindow.kickUser. The four
 * per-message buttons are enabled only after a selection and are disabled again by Remove or a
 * press on the frame.
 */
package app;

import com.ibm.qinggong.GUI.MessageDialog;
import com.ibm.qinggong.Misc.Log;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.StringTokenizer;

public class ModerationFrame extends Frame 
    implements ActionListener, ItemListener {

    public IrcConnection connection;
    List messages;
    Button allow, disallow, kick, remove, clear, log;
    ChatPane messageview;
    TextField reply;
    RoomWindow moderator;
    /**
     * Null means nothing is logged; the Log button sets or clears it, and addMessage appends every
     * new entry while it is set.
     */
    Log messageLog = null;

    public ModerationFrame(IrcConnection connection, RoomWindow moderator) {
        super("Moderation control");
        this.connection = connection;
        this.moderator = moderator;
        addWindowListener(new HideOnCloseListener(this));
        addMouseListener(new ModeratorMouseListener(this));
        setLayout(new BorderLayout());

        GridBagLayout gridbag = new GridBagLayout();
        Container panel1 = new Panel();
        panel1.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.WEST;
        // REMAINDER gives each component a row of its own. The list's weighty of 50 against the
        // message view's 10 sends most spare height to the list.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 1;
        Label label = new Label(" Submitted messages: ");
        gridbag.setConstraints(label, c);
        panel1.add(label);

        c.weightx = 30;
        c.weighty = 50;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        messages =  new List();
        gridbag.setConstraints(messages, c);
        messages.addItemListener(this);
        panel1.add(messages);

        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 1;
        label = new Label(
            " Message to be sent to user (Allow/Disallow): ");
        gridbag.setConstraints(label, c);
        panel1.add(label);

        c.weightx = 30;
        c.weighty = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        reply = new TextField();
        gridbag.setConstraints(reply, c);
        panel1.add(reply);

        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.anchor = GridBagConstraints.WEST;
        // Fill must go back to NONE here, because the text field above left it at HORIZONTAL and
        // this label would otherwise stretch.
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 1;
        label = new Label(" Selected message: ");
        gridbag.setConstraints(label, c);
        panel1.add(label);

        c.weightx = 30;
        c.weighty = 10;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        messageview = new ChatPane(connection);
        messageview.setSpacing(0);
        gridbag.setConstraints(messageview, c);
        panel1.add(messageview);

        add("Center", panel1);

        panel1 = new Panel();
        panel1.add(allow = new Button("Allow"));
        allow.addActionListener(this);
        panel1.add(disallow = new Button("DisAllow"));
        disallow.addActionListener(this);
        panel1.add(kick = new Button("Kick out"));
        kick.addActionListener(this);
        panel1.add(remove = new Button("Remove"));
        remove.addActionListener(this);
        panel1.add(clear = new Button("Clear"));
        clear.addActionListener(this);
        panel1.add(log = new Button("Log"));
        log.addActionListener(this);
        add("South", panel1);

        // These stay disabled until itemStateChanged sees a selection, so the per-message actions
        // always find a selected item.
        allow.setEnabled(false);
        disallow.setEnabled(false);
        kick.setEnabled(false);
        remove.setEnabled(false);
        setSize(600, 400);
    }

    public void addMessage(String from, String body) {
        // Pad the sender name to a fixed column width
        String paddedFrom = from + ":" + "          ".substring(0, Math.max(0, 9 - from.length()));
        String entry = paddedFrom + body;
        // Inserting at index 0 keeps the newest message at the top.
        messages.addItem(entry, 0);
        if (messageLog != null) {
            messageLog.append(entry + "\n");
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object target = e.getSource();
        String command = e.getActionCommand();
        Component comp = null;

        if (target instanceof Button)  {
            comp = (Component)target;
            // A button inside a MessageDialog is found by walking up its parent chain. Any such
            // button closes the dialog and handles nothing else.
            while (comp != null && !(comp instanceof MessageDialog)) {
                comp = comp.getParent();
            }
        }

        if (command == null) {
            return;
        } else if (comp != null) {
            MessageDialog md = (MessageDialog)comp;
            if (md != null) {
                md.dispose();
            }
            return;
        } else if (target == clear) {
            messages.removeAll();
            return;
        } else if (target == log) {
            File dest = DccTransfer.chooseFile(this, "Save moderation log", 
                                               FileDialog.SAVE, null);
            // Cancelling the file chooser sets messageLog to null, which stops logging of new messages.
            if (dest != null) {
                // A new Log replaces any earlier one, and only messages that arrive after this are
                // written to it.
                messageLog = new Log(dest.getPath());
            } else {
                messageLog = null;
            }
            return;
        }

        String line = messages.getSelectedItem();
        // With no selection the action does nothing, and the reply text is kept.
        if (line == null) {
            return;
        }
        if (line.startsWith("(")) {
            // Drops the three-character "(O)" marker that itemStateChanged adds to entries already
            // viewed.
            line = line.substring(3);
        }
        // The sender is the text before the first colon. For example, "(O)bob:      hi" gives
        // "bob", because the padding comes after the colon.
        String from = (new StringTokenizer(line, ":")).nextToken();
        String msg = reply.getText().trim();

        if (target == allow) {
            if (msg.length() == 0) {
                msg = "Speaking granted";
            }
            // The private message goes to the sender first, then the mode line gives them voice
            // (+v) in the moderator's room.
            connection.out.println("privmsg " + from + " :" + msg);
            connection.out.println("mode " + moderator.roomName + " +v "+ from);
        } else if (target == disallow) {
            if (msg.length() == 0) {
                msg = "Stop speaking";
            }
            connection.out.println("privmsg " + from + " :" + msg);
            connection.out.println("mode " + moderator.roomName + " -v "+ from);
        } else if (target == kick) {
            if (msg.length() == 0) {
                msg = "Inappropriate question";
            }
            // The moderator's own typed text is saved and put back, so borrowing the field for the
            // reason does not lose it.
            String typed = moderator.inputField.getText();
            moderator.inputField.setText(msg);      // kickUser sends the entry line as the reason
            moderator.kickUser(from);
            moderator.inputField.setText(typed);
        } else if (target == remove) {
            // Removing the selected message
            int index = messages.getSelectedIndex();
            // getSelectedIndex returns -1 when nothing is selected, so then nothing is removed and
            // only the view is cleared.
            if (index >= 0) {
                messages.remove(index);
                allow.setEnabled(false);
                disallow.setEnabled(false);
                kick.setEnabled(false);
                remove.setEnabled(false);
            }
            messageview.clear("");
        }
        // The reply is cleared after every per-message action, so the next action falls back to
        // its default text unless new text is typed.
        reply.setText("");
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == messages) {
            allow.setEnabled(true);
            disallow.setEnabled(true);
            kick.setEnabled(true);
            remove.setEnabled(true);
            // Read the current message
            String line = messages.getSelectedItem();
            if (line.startsWith("(") == true) {
                line = line.substring(3);
            } else {
                // Prepend the marker
                int index = messages.getSelectedIndex();
                // The first time an entry is selected it is rewritten with the "(O)" marker and
                // then selected again at the same index. The local line stays unmarked, so the
                // parsing below matches the already-marked case.
                messages.replaceItem("(O)" + line, index);
                messages.select(index);
            }

            // Parse the line

            int colonIndex = line.indexOf(':');
            String person = "", body="";

            // With no colon, or a colon in the first position, person and body both stay empty,
            // and the input field gets just ": ".
            if (colonIndex  > 0) {
                person = line.substring(0, colonIndex);
                body=line.substring(colonIndex + 1).trim();
            }

            // Fill out the input area
            moderator.inputField.setText(person + ": " + body);

            // Fill out the message view
            messageview.clear("");
            // The message view is cleared first so that it shows only the body of the selected
            // message.
            messageview.appendText(body + "\n");
        }
    }

    // A press on the frame itself clears the selection, so the per-message buttons are disabled
    // as after a removal.
    public void framePressed(MouseEvent e) {
        // The deselect happens only when something is selected, but the buttons are disabled
        // either way.
        int index = messages.getSelectedIndex();
        if (index >= 0) {
            messages.deselect(index);
        }
        allow.setEnabled(false);
        disallow.setEnabled(false);
        kick.setEnabled(false);
        remove.setEnabled(false);
    }
}
