/*
 * Holds the room's monitor settings in its own controls and reacts to user events reported by the
 * room window. The constructor loads the mode, the action, the event bitmask and up to five watch
 * entries from the session. After that, the controls themselves are the live settings: notifyEvent
 * reads the radio groups, event boxes and text fields directly, and the Ok button only hides the
 * dialog. When an enabled event involves a user who matches an entry's nick and host pattern,
 * notifyEvent shows a popup, plays a sound or brings the room window to the front. For joins in
 * popup mode, it may instead send the entry's auto message.
 */
package app;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

/**
 * Monitor dialog box of the room window. The monitor list works as a kind of
 * paging function to notify people about user events in the room.
 */

public class MonitorDialog
    extends Dialog
    implements ActionListener, ItemListener, WindowListener
{
    RoomWindow roomWindow;
    Label label;
    /**
     * Five watch entries. Each is "nick@domain", optionally followed by a space or ":" and an auto
     * message for joins; "*" as the nick, or a leading "*" in the domain, acts as a wildcard.
     */
    TextField[] monitorFields;
    Checkbox onCheckbox;
    Checkbox offCheckbox;
    Checkbox soundCheckbox;
    Checkbox popupCheckbox;
    Checkbox focusCheckbox; //get roomWindow for a focus
    CheckboxGroup modeGroup;
    /**
     * Exactly one of popup, sound or focus is selected, and notifyEvent uses it to choose the
     * action.
     */
    CheckboxGroup actionGroup;
    /**
     * Indexed by the event constants, so an eventType passed to notifyEvent must be 0 to 7.
     */
    Checkbox[] eventCheckboxes;
    CheckboxGroup eventGroup;
    Button okButton;

    //defines the eight user events to be monitored in room window.
    static final int JOIN = 0;
    static final int LEAVE = 1;
    static final int QUIT = 2;
    static final int MODE = 3;
    static final int NICK = 4;
    static final int TOPIC = 5;
    static final int MESSAGE = 6;
    static final int NOTICE = 7;

    public MonitorDialog(RoomWindow roomWindow, String title)
    {
        super(roomWindow, title, false);
        this.addWindowListener(this);

        this.roomWindow = roomWindow;

        Font titleFont = new Font("TimesRoman", Font.BOLD, 14);
        Font normalFont = new Font("TimesRoman", Font.PLAIN, 14);

        Container topPanel = new Panel();
        topPanel.setLayout(new FlowLayout());

        Container controlPanel = new Panel();
        controlPanel.setLayout(new FlowLayout());

        Container bottomPanel = new Panel();
        bottomPanel.setLayout(new FlowLayout());

        //Start laying out UI components now, first the top panel.
        label = new Label("Monitor mode:");
        label.setFont(titleFont);
        topPanel.add(label);

        modeGroup = new CheckboxGroup();

        onCheckbox = new Checkbox("On", modeGroup,
                                  roomWindow.session.monitorEnabled);
        onCheckbox.addItemListener(this);
        onCheckbox.setFont(normalFont);
        topPanel.add(onCheckbox);

        offCheckbox = new Checkbox("Off", modeGroup,
                                   !roomWindow.session.monitorEnabled);
        offCheckbox.addItemListener(this);
        offCheckbox.setFont(normalFont);
        topPanel.add(offCheckbox);

        //Now lay out the control panel
        actionGroup = new CheckboxGroup();

        popupCheckbox = new Checkbox("Popup dialog", actionGroup, false);
        popupCheckbox.setFont(normalFont);
        controlPanel.add(popupCheckbox);

        soundCheckbox = new Checkbox("Sound", actionGroup, false);
        soundCheckbox.setFont(normalFont);
        controlPanel.add(soundCheckbox);

        focusCheckbox = new Checkbox("Get focus", actionGroup, false);
        focusCheckbox.setFont(normalFont);
        controlPanel.add(focusCheckbox);

        //first check the settings, then proceed to other things.
        if (roomWindow.session.monitorAction.equalsIgnoreCase("popup"))
        {
            popupCheckbox.setState(true); //this sets the group item
        }
        else if (roomWindow.session.monitorAction.equalsIgnoreCase("focus"))
        {
            focusCheckbox.setState(true);
        }
        else
        {
            soundCheckbox.setState(true);
        }

        //start creating the checkbox objects
        eventCheckboxes = new Checkbox[8];
        // The boxes are created in a different order than the constants, but each is stored at its
        // constant's index. The panel adds them by index: Join, Leave, Quit, Mode, Nick, Topic,
        // Message, Notice.
        eventCheckboxes[JOIN] = new Checkbox("Join");
        eventCheckboxes[LEAVE] = new Checkbox("Leave");
        eventCheckboxes[QUIT] = new Checkbox("Quit");
        eventCheckboxes[MODE] = new Checkbox("Mode");
        eventCheckboxes[TOPIC] = new Checkbox("Topic");
        eventCheckboxes[NICK] = new Checkbox("Nick");
        eventCheckboxes[MESSAGE] = new Checkbox("Message");
        eventCheckboxes[NOTICE] = new Checkbox("Notice");

        Container eventPanel = new Panel();
        // GridLayout ignores the column count when rows is nonzero, so the eight boxes fill 2 rows
        // of 4.
        eventPanel.setLayout(new GridLayout(2, 3));

        for (int index = 0; index < 8; index++)
        {
            eventPanel.add(eventCheckboxes[index]);
            eventCheckboxes[index].setEnabled(roomWindow.session.monitorEnabled);
            // Bit n of monitorEvents checks event n: for example, 65 (bits 0 and 6) checks Join
            // and Message.
            eventCheckboxes[index].setState( (roomWindow.session.monitorEvents & (1 << index)) != 0);
        }

        Container centerPanel = new Panel();
        // Six rows: the prompt label and the five entry fields.
        centerPanel.setLayout(new GridLayout(6, 1));

        label = new Label("Prompt me when the above happen:",
                          Label.CENTER);
        label.setFont(normalFont);

        centerPanel.add(label);
        monitorFields = new TextField[5];
        // Entries are separated by "|". The first hasMoreTokens uses whitespace delimiters until
        // nextToken("|") switches the tokenizer to "|".
        StringTokenizer t = new StringTokenizer(roomWindow.session.monitorList);

        for (int index = 0; index < 5; index++)
        {
            monitorFields[index] = new TextField();
            monitorFields[index].setFont(normalFont);
            monitorFields[index].setEnabled(roomWindow.session.monitorEnabled);
            centerPanel.add(monitorFields[index]);
            // Any exception while reading an entry leaves that field empty, and the loop moves on
            // to the next field.
            try
            {
                if (t.hasMoreTokens())
                {
                    monitorFields[index].setText(t.nextToken("|"));
                }
            }
            catch (Exception e)
            {}
        }

        // If no first entry was stored, the first field shows a sample of the expected format.
        if (monitorFields[0].getText().length() == 0)
        {
            monitorFields[0].setText("nick@host/domain");
        }

        //Finally, create the Ok button and lay out the components.
        okButton = new Button("  Ok  ");
        okButton.addActionListener(this);
        okButton.setFont(IRC.buttonFont);
        bottomPanel.add(okButton);

        Container northPanel = new Panel();
        northPanel.setLayout(new BorderLayout());
        northPanel.add("North", topPanel);
        northPanel.add("Center", eventPanel);
        northPanel.add("South", controlPanel);

        setLayout(new BorderLayout());
        add("North", northPanel);
        add("Center", centerPanel);
        add("South", bottomPanel);

        pack();
    }

    //from WindowListener
    public void windowClosed(WindowEvent e)
    {}
    public void windowIconified(WindowEvent e)
    {}
    public void windowDeiconified(WindowEvent e)
    {}
    public void windowActivated(WindowEvent e)
    {}
    public void windowDeactivated(WindowEvent e)
    {}
    public void windowOpened(WindowEvent e)
    {}
    /**
     * Hiding keeps the controls, and with them the active settings that notifyEvent reads.
     */
    public void windowClosing(WindowEvent evt)
    {
        setVisible(false);
    }

    public void itemStateChanged(ItemEvent evt)
    {
        // Only On and Off change anything here; the action and event boxes have no listener in
        // this dialog, and any other source returns early. Turning the mode off disables the entry
        // fields and event boxes, while notifyEvent checks the mode group itself.
        if (evt.getSource() instanceof Checkbox)
        {
            Checkbox checkbox = (Checkbox) evt.getSource();
            boolean enabled = false;

            if (checkbox == onCheckbox)
            {
                enabled = true;
            }
            else if (checkbox == offCheckbox)
            {
                enabled = false;
            }
            else
            {
                return;
            }

            for (int index = 0; index < 5; index++)
            {
                monitorFields[index].setEnabled(enabled);
            }
            for (int index = 0; index < 8; index++)
            {
                eventCheckboxes[index].setEnabled(enabled);
            }
        }
    }

    public void actionPerformed(ActionEvent evt)
    {
        // Ok only hides the dialog, and nothing is written back to the session, because the
        // controls hold the settings.
        if (evt.getSource() instanceof Button)
        {
            setVisible(false);
        }
    }

    /**
     * notifies this dialog about a change in state of one user.
     */
    public void notifyEvent(String userName, int eventType)
    {
        // Both checks read the controls' current state, so changes take effect at once, without
        // pressing Ok.
        if (modeGroup.getSelectedCheckbox() == offCheckbox)
        {
            return;
        }
        if (! (eventCheckboxes[eventType].getState()))
        {
            return;
        }

        // The host is looked up once per event and compared with each entry's domain.
        String userHost = roomWindow.audienceList.getHostOf(userName);
        String message = "";
        String domain = "";

        for (int index = 0; index < 5; index++)
        {
            String monitorName = monitorFields[index].getText().trim();
            if (monitorName.length() == 0)
            {
                continue;
            }
            domain = "";    // an entry without "@domain" matches any host

            StringTokenizer t = new StringTokenizer(monitorName, " :"); //the rest may hold an auto message for joins.

            if (t.hasMoreTokens())
            {
                // Example: "bob@*.net:hello" yields the token "bob@*.net" and leaves ":hello" in
                // the tokenizer.
                monitorName = t.nextToken();
            }

            int offset;

            // Splits "bob@*.net" into the nick "bob" and the domain "*.net"; a nick of "*" is
            // cleared so it matches any user. Without "@", the whole token is the nick and the
            // domain stays empty.
            if ( (offset = monitorName.indexOf("@")) >= 0)
            { //if domain name is specified
                domain = monitorName.substring(offset + 1).trim();
                monitorName = monitorName.substring(0, offset).trim();
                if (monitorName.equals("*"))
                {
                    monitorName = "";
                }
            }

            // Everything up to and including the first "*" is dropped, so "*.net" becomes ".net"
            // and matches wherever it occurs in userHost.
            if ( (offset = domain.indexOf("*")) >= 0)
            { //wildcard prefix: match the rest of the domain anywhere.
                domain = domain.substring(offset + 1).trim();
            }

            // The nick comparison ignores case, but the domain test uses indexOf and is
            // case-sensitive. An empty domain matches any host, because indexOf("") is 0.
            if ( (monitorName.length() == 0 ||
                  monitorName.equalsIgnoreCase(userName)))
            {
                //Must match the nickname and the domain
                if (userHost.indexOf(domain) >= 0)
                {
                    // Only the popup action builds a message or sends an auto message; the sound
                    // and focus actions ignore the event type.
                    if (actionGroup.getSelectedCheckbox() == popupCheckbox)
                    {

                        switch (eventType)
                        {
                            case JOIN:
                                message = " has come into room " +
                                    roomWindow.roomName;

                                // For the example entry, the remaining text is ":hello". Switching
                                // the delimiters to line breaks takes the rest of the entry as one
                                // token, and substring(1) drops the ":", giving "hello".
                                if (t.hasMoreTokens())
                                {
                                    // the token starts with the separator after the name
                                    String autoMessage = t.nextToken("\r\n").substring(1).trim();
                                    // Sent as an IRC PRIVMSG line to the joining user and echoed
                                    // in the transcript. The return skips the popup, so a join
                                    // with an auto message shows no dialog.
                                    roomWindow.session.out.println("privmsg " +
                                        userName + " :" + autoMessage);
                                    roomWindow.transcript.appendColored("Auto message to " +
                                        userName + "> " + autoMessage + "\n",
                                        roomWindow.session.privateColor);
                                    return;
                                }
                                break;

                            case LEAVE:
                                message = " has left room " +
                                    roomWindow.roomName;
                                break;

                            case QUIT:
                                message = " has quit the server";
                                break;

                            case MODE:
                                message = " has changed the mode for the room";
                                break;

                            case NICK:
                                message = " has changed nick name";
                                break;

                            case TOPIC:
                                message = " has changed the topic for the room";
                                break;

                            case MESSAGE:
                                message = " has sent some messages";
                                break;

                            case NOTICE:
                                message = " has sent a notice";
                                break;

                            // An eventType outside 0 to 7 already fails at the event-box check
                            // above, so this branch is never reached with such values.
                            default:
                                break;
                        }

                        // A non-modal dialog titled with the room name, showing nick@host followed
                        // by the event text and a period.
                        MessageDialog md = new MessageDialog(roomWindow,
                            "Monitor user for room: " + roomWindow.roomName,
                            false,
                            userName + "@" + userHost + message + ".", false,
                            "Ok");
                        md.setExtraInfo("monitor_dialog");
                        md.pack();
                        md.setVisible(true);
                    }
                    else if (actionGroup.getSelectedCheckbox() == soundCheckbox)
                    {
                        // The sound and focus actions fire for any enabled event type.
                        IRC.playSound(IRC.doorbellSound);
                    }
                    else
                    {
                        roomWindow.toFront();
                    }
                    // Stops at the first matching entry, so one event triggers at most one action.
                    break;
                }
            }
        }
    }
}
