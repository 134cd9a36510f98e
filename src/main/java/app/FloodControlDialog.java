/*
 * Lets the user switch flood control on or off and pick four limits from drop-down lists, then
 * counts incoming messages per sender and ignores senders who go over the limits. The constructor
 * restores the on/off state from the session and the list selections from the session's settings
 * string. The Ok handler stores the on/off state in the session and, when it is on, calls
 * applySettings, which parses the selected items, clears all counts and starts a TimerThread built
 * with this dialog and the flush rate. Between flushes, recordMessage adds up message and
 * character counts per nick!host key. handle, which receives the TimerThread, checks those counts
 * against the limits, passes offenders to the session's ignore dialog and clears everything for
 * the next interval.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Dialog that implements the flood control feature of the room
 * window.</p>
 *
 * <p>
 * Input: code invocation</p>
 *
 * <p>
 * Output: together with RoomWindow, controls the flood filter list</p>
 *
 */

public class FloodControlDialog
    extends Dialog
    implements EventHandler, ActionListener, ItemListener, WindowListener
{

    RoomWindow frame;
    IrcConnection session;
    Label label;
    Checkbox onCheckbox, offCheckbox;
    CheckboxGroup modeGroup;
    Choice flushRateChoice;
    Choice ignoreTimeChoice;
    Choice maxMessageChoice;
    Choice maxCharsChoice;
    /**
     * Limits in the units shown in the lists (seconds, lines, characters), filled in by
     * applySettings from the text of the selected items.
     */
    int flushRate;
    int ignoreTime;
    int maxMessages;
    int maxCharacters;
    Button okButton;

    TimerThread flushTimer; // view the settings from above as commands
    // and do them during the flush routine.

    Vector floodKeys;
    /**
     * Per-sender counters indexed by the key's position in floodKeys; with 20 slots, only the
     * first 20 distinct senders in a flush interval are counted.
     */
    short[] messageCounts;
    short[] charCounts;
    Vector pendingFloods;

    public FloodControlDialog(RoomWindow frame, String title)
    {
        super(frame, title, false);
        this.addWindowListener(this);

        this.frame = frame;
        this.session = frame.session;

        Font titleFont = new Font("TimesRoman", Font.BOLD, 14);
        Font normalFont = new Font("TimesRoman", Font.PLAIN, 14);

        Container topPanel = new Panel();
        topPanel.setLayout(new FlowLayout());

        Container mainPanel = new Panel();
        mainPanel.setLayout(new GridLayout(4, 2));

        Container bottomPanel = new Panel();
        bottomPanel.setLayout(new FlowLayout());

        label = new Label("Flood control mode:");
        label.setFont(titleFont);
        topPanel.add(label);

        modeGroup = new CheckboxGroup();

        onCheckbox = new Checkbox("On", modeGroup, session.floodControlEnabled);
        onCheckbox.addItemListener(this);
        onCheckbox.setFont(normalFont);
        topPanel.add(onCheckbox);

        offCheckbox = new Checkbox("Off", modeGroup, !session.floodControlEnabled);
        offCheckbox.addItemListener(this);
        offCheckbox.setFont(normalFont);
        topPanel.add(offCheckbox);

        label = new Label("Flush rate:");
        label.setFont(titleFont);
        mainPanel.add(label);

        // The settings string holds list indices, not values, separated by "|". The first
        // hasMoreTokens uses whitespace delimiters, and each nextToken("|") switches the tokenizer
        // to "|" for every later call. A non-numeric token makes parseInt throw out of the
        // constructor, and an index past the end of a list makes select throw.
        StringTokenizer t = new StringTokenizer(session.floodSettings);
        int value;

        flushRateChoice = new Choice();
        flushRateChoice.addItemListener(this);

        ignoreTimeChoice = new Choice();
        ignoreTimeChoice.addItemListener(this);

        maxMessageChoice = new Choice();
        maxMessageChoice.addItemListener(this);

        maxCharsChoice = new Choice();
        maxCharsChoice.addItemListener(this);

        for (value = 1; value <= 5; value++)
        {
            flushRateChoice.addItem(String.valueOf(value) + " secs");
        }

        if (t.hasMoreTokens())
        {
            // Example: the token "2" selects the third item, "3 secs"; with no token, the default
            // index 1 gives "2 secs".
            flushRateChoice.select(Integer.parseInt(t.nextToken("|")));
        }
        else
        {
            flushRateChoice.select(1);
        }
        // The lists can only be edited while flood control is on, matching the enable logic in
        // itemStateChanged.
        flushRateChoice.setEnabled(session.floodControlEnabled);
        mainPanel.add(flushRateChoice);

        label = new Label("Ignore time:");
        label.setFont(titleFont);
        mainPanel.add(label);

        for (value = 10; value <= 100; value += 10)
        {
            ignoreTimeChoice.addItem(String.valueOf(value) + " secs");
        }

        if (t.hasMoreTokens())
        {
            ignoreTimeChoice.select(Integer.parseInt(t.nextToken("|")));
        }
        else
        {
            // Default index 2 selects "30 secs".
            ignoreTimeChoice.select(2);
        }
        ignoreTimeChoice.setEnabled(session.floodControlEnabled);
        mainPanel.add(ignoreTimeChoice);

        label = new Label("Max message: ");
        label.setFont(titleFont);
        mainPanel.add(label);

        // Items run from "2 lines" to "9 lines", so the default index 1 is "3 lines".
        for (value = 2; value < 10; value++)
        {
            maxMessageChoice.addItem(String.valueOf(value) + " lines");
        }

        if (t.hasMoreTokens())
        {
            maxMessageChoice.select(Integer.parseInt(t.nextToken("|")));
        }
        else
        {
            maxMessageChoice.select(1);
        }
        maxMessageChoice.setEnabled(session.floodControlEnabled);
        mainPanel.add(maxMessageChoice);

        label = new Label("Max characters: ");
        label.setFont(titleFont);
        mainPanel.add(label);

        // Nine items from 200 to 1000 in steps of 100; the default index 1 is "300".
        for (value = 200; value <= 1000; value += 100)
        {
            maxCharsChoice.addItem(String.valueOf(value));
        }

        if (t.hasMoreTokens())
        {
            maxCharsChoice.select(Integer.parseInt(t.nextToken("|")));
        }
        else
        {
            maxCharsChoice.select(1);
        }
        maxCharsChoice.setEnabled(session.floodControlEnabled);
        mainPanel.add(maxCharsChoice);

        okButton = new Button("  Ok  ");
        okButton.addActionListener(this);
        okButton.setFont(IRC.buttonFont);
        bottomPanel.add(okButton);

        setLayout(new BorderLayout());
        add("North", topPanel);
        add("Center", mainPanel);
        add("South", bottomPanel);

        // The keys grow without limit, but both counter arrays are fixed at 20 slots, so a key's
        // index doubles as its counter index only below 20.
        floodKeys = new Vector(5, 1);
        messageCounts = new short[20];
        charCounts = new short[20];
        setSize(300, 200);
    }

    //from ItemListener
    public void itemStateChanged(ItemEvent evt)
    {
        // The choice lists also report to this listener but are ignored here. The enabled state is
        // read from the group rather than from the event, so any checkbox event gives the same
        // result.
        if (evt.getSource() instanceof Checkbox)
        {
            boolean enabled = (modeGroup.getSelectedCheckbox() == onCheckbox);
            flushRateChoice.setEnabled(enabled);
            ignoreTimeChoice.setEnabled(enabled);
            maxMessageChoice.setEnabled(enabled);
            maxCharsChoice.setEnabled(enabled);
        }
    }

    //from ActionListener interface
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() instanceof Button)
        {
            // Any running timer is stopped before the new mode is read, so choosing Off leaves
            // flushTimer null.
            this.setVisible(false);
            if (flushTimer != null)
            {
                flushTimer.stop();
            }
            flushTimer = null;

            // Assignment, not comparison: the session flag takes the radio state, and
            // applySettings runs only when that state is On.
            if (session.floodControlEnabled =
                (modeGroup.getSelectedCheckbox() == onCheckbox))
            {
                applySettings();
            }
        }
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
     * Closing only hides the dialog; the timer and counts are left as they are.
     */
    public void windowClosing(WindowEvent e)
    {
        setVisible(false);
    }

    /**
     * call this method to change the state of the flood mode check
     * boxes. Triggers an itemStateChanged event.
     */
    public void setFloodMode(boolean floodEnabled)
    {
        // itemStateChanged is called directly with an event whose source is the chosen box, so the
        // lists' enabled state follows the new mode.
        Checkbox box = floodEnabled ? onCheckbox : offCheckbox;
        modeGroup.setSelectedCheckbox(box);
        itemStateChanged(new ItemEvent(box,
                                       0,
                                       box,
                                       0));
    }

    public void applySettings() //call it when enabling the flood control
    {
        // Each item's text is a number, optionally followed by a unit, so the first whitespace
        // token is the value: "3 secs" gives 3 and "300" gives 300.
        StringTokenizer t =
            new StringTokenizer(flushRateChoice.getSelectedItem());
        flushRate = Integer.parseInt(t.nextToken());

        t = new StringTokenizer(ignoreTimeChoice.getSelectedItem());
        ignoreTime = Integer.parseInt(t.nextToken());

        t = new StringTokenizer(maxMessageChoice.getSelectedItem());
        maxMessages = Integer.parseInt(t.nextToken());

        t = new StringTokenizer(maxCharsChoice.getSelectedItem());
        maxCharacters = Integer.parseInt(t.nextToken());

        // The old timer is stopped and all keys and counts are cleared before the new timer
        // starts, so a flush never mixes counts gathered under two settings.
        if (flushTimer != null)
        {
            flushTimer.stop();
        }
        floodKeys.removeAllElements();
        for (int index = 0; index < 20; index++)
        {
            messageCounts[index] = charCounts[index] = 0;
        }
        // The timer gets this dialog as its handler and flushRate as parsed, for example 2 for "2
        // secs".
        flushTimer = new TimerThread(this, flushRate, 0);

        flushTimer.start();
    }

    public void recordMessage(String nick, String host, int numChars)
    {
        // A linear, case-insensitive search for the "nick!host" key. If nothing matches, index
        // ends equal to the old size, which is exactly the position of the key appended below.
        int index = 0;

        while (index < floodKeys.size() &&
               !((String) floodKeys.elementAt(index))
               .equalsIgnoreCase(nick + "!" + host))
        {
            index++;
        }

        if (index >= floodKeys.size())
        {
            floodKeys.addElement(nick + "!" + host);
        }

        // Senders past the twentieth still get a key but no counts, so handle can never flag them.
        // Example: a first message from a!h with 40 characters puts its key at 0 and sets its
        // counts to 1 and 40.
        if (index < 20)
        {
            messageCounts[index]++;
            charCounts[index] += numChars;
        }
        else
        {
            System.out.println("Flood control data buffer full. Error!");
        }
    }

    public void handle(TimerThread timer)
    {
        // The ignore dialog is created on the first flush that finds none, and the session's
        // ignoreListChanged flag is set when it is made.
        if (session.ignoreDialog == null)
        { //bring up the ignore list dialog
            session.ignoreDialog = new IgnoreDialog(frame, "Ignored user list");
            session.ignoreListChanged = true;
        }
        // only the first keys have counters; the rest are dropped below
        for (int index = 0; index < floodKeys.size() && index < messageCounts.length; index++)
        {
            // Either limit alone is enough: with maxMessages 3 and maxCharacters 300, a sender
            // with 3 lines of 20 characters, or 1 line of 300 characters, is added.
            if (messageCounts[index] >= maxMessages ||
                charCounts[index] >= maxCharacters)
            {
                session.ignoreDialog.addFloodIgnore
                    ( (String) floodKeys.elementAt(index));
            }
            // The counts are reset for every slot checked. Clearing floodKeys afterwards makes
            // each interval start with no keys, so the limits apply per flush interval.
            messageCounts[index] = charCounts[index] = 0;
        }
        floodKeys.removeAllElements();
    }

}
