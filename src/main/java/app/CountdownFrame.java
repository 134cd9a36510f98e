/*
 * A small timer window that counts up from zero or down from a chosen start time, and can pop
 * itself up when a count-down nears its end. startCountdown reads the drop-down choices into the
 * hours, minutes and seconds fields and hands the frame to a TimerThread. handle then moves those
 * same fields by one second per call and redraws the label. Start and Cancel interrupt the running
 * thread. Switching mode resets every choice and enables or disables the time inputs.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

public class CountdownFrame extends Frame implements EventHandler, ActionListener, ItemListener, WindowListener {
    Label modeLabel;
    CheckboxGroup modeGroup;
    Checkbox countUpBox;
    Checkbox countDownBox;
    Choice hoursChoice;
    Choice minutesChoice;
    Choice secondsChoice;
    Choice promptMinutesChoice;
    Choice promptSecondsChoice;
    Label displayLabel;
    Button startButton;
    Button cancelButton;
    Button closeButton;
    TimerThread timer;
    /**
     * hours, minutes and seconds hold the clock as shown. startCountdown briefly uses minutes and
     * seconds for the prompt time before overwriting them with the start time.
     */
    int hours;
    int minutes;
    int seconds;
    /**
     * Seconds left in a count-down. In count-up mode every time choice is reset to zero, so this
     * is 0.
     */
    int remainingSeconds;
    /**
     * Prompt point in seconds: the prompt choices' minutes times 60 plus their seconds.
     */
    int promptThreshold;

    public CountdownFrame(String title) {
        super(title);
        this.addWindowListener(this);
        Font boldFont = new Font("TimesRoman", Font.BOLD, 14);
        Font font = new Font("TimesRoman", Font.PLAIN, 14);
        Container modePanel = new Panel();
        modePanel.setLayout(new FlowLayout());

        Container startTimePanel = new Panel();
        startTimePanel.setLayout(new FlowLayout());
        Container buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout());

        modeLabel = new Label("Clock mode:");
        modeLabel.setFont(boldFont);
        modePanel.add(modeLabel);
        modeGroup = new CheckboxGroup();
        countUpBox = new Checkbox("Count up", modeGroup, false);
        countUpBox.addItemListener(this);
        countUpBox.setFont(font);
        modePanel.add(countUpBox);
        // Count down starts selected, so the time and prompt choices begin enabled.
        countDownBox = new Checkbox("Count down", modeGroup, true);
        countDownBox.addItemListener(this);
        countDownBox.setFont(font);
        modePanel.add(countDownBox);

        hoursChoice = new Choice();
        hoursChoice.addItemListener(this);
        minutesChoice = new Choice();
        minutesChoice.addItemListener(this);
        secondsChoice = new Choice();
        secondsChoice.addItemListener(this);

        // Each entry starts with its number, followed by a space and a unit. startCountdown parses
        // only the first token, so this layout must be kept. Hours run from 0 to 10; minutes and
        // seconds run from 0 to 59.
        for (int i = 0; i <= 10; i++)
            hoursChoice.addItem(i + " hours");
        hoursChoice.select(0);
        startTimePanel.add(hoursChoice);
        for (int i = 0; i < 60; i++)
            minutesChoice.addItem(i + " mins");
        minutesChoice.select(0);
        startTimePanel.add(minutesChoice);
        for (int i = 0; i < 60; i++)
            secondsChoice.addItem(i + " secs");
        secondsChoice.select(0);
        startTimePanel.add(secondsChoice);

        // modeLabel is reassigned here, so from now on the field refers to the prompt label rather
        // than the clock-mode label.
        modeLabel = new Label("Prompt me when I have:");
        modeLabel.setFont(font);
        Container promptPanel = new Panel();
        promptPanel.setLayout(new FlowLayout());
        promptPanel.add(modeLabel);

        promptMinutesChoice = new Choice();
        promptMinutesChoice.addItemListener(this);
        promptSecondsChoice = new Choice();
        promptSecondsChoice.addItemListener(this);

        for (int i = 0; i < 60; i++)
            promptMinutesChoice.addItem(i + " mins");
        promptMinutesChoice.select(0);
        promptPanel.add(promptMinutesChoice);
        for (int i = 0; i < 60; i++)
            promptSecondsChoice.addItem(i + " secs");
        promptSecondsChoice.select(0);
        promptPanel.add(promptSecondsChoice);

        startButton = new Button("Start");
        startButton.addActionListener(this);
        startButton.setFont(IRC.buttonFont);
        buttonPanel.add(startButton);
        cancelButton = new Button("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.setFont(IRC.buttonFont);
        buttonPanel.add(cancelButton);
        closeButton = new Button("Close");
        closeButton.addActionListener(this);
        closeButton.setFont(IRC.buttonFont);
        buttonPanel.add(closeButton);

        Container topPanel = new Panel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add("North", modePanel);
        topPanel.add("Center", startTimePanel);
        topPanel.add("South", promptPanel);

        displayLabel = new Label("00:00:00", Label.CENTER);
        displayLabel.setFont(new Font("Helvetica", Font.BOLD, 16));

        this.setLayout(new BorderLayout());
        this.add("North", topPanel);
        this.add("Center", displayLabel);
        this.add("South", buttonPanel);

        this.pack();
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() instanceof Button) {
            Button button = (Button) evt.getSource();
            // Interrupting the running thread and dropping its reference before startCountdown
            // creates a new one keeps a single timer thread on the fields.
            if (button == startButton) {
                if (timer != null)
                    timer.interrupt();
                timer = null;
                startCountdown();
            } else if (button == closeButton) {
                // Close only hides the frame, so a running timer keeps calling handle. That is how
                // handle can show the window again once a count-down reaches the prompt time.
                this.setVisible(false);
            } else if (button == cancelButton) {
                if (timer != null)
                    timer.interrupt();
                timer = null;
            }
        }
    }

    public void itemStateChanged(ItemEvent evt) {
        // The Choice lists also send their events to this listener, but only a mode change on a
        // Checkbox resets the inputs. In count-up mode every choice is zeroed and disabled, so
        // counting always starts at 0:00:00.
        if (evt.getSource() instanceof Checkbox) {
            promptMinutesChoice.select(0);
            promptSecondsChoice.select(0);
            promptMinutesChoice.setEnabled(modeGroup.getSelectedCheckbox() == countDownBox);
            promptSecondsChoice.setEnabled(modeGroup.getSelectedCheckbox() == countDownBox);
            hoursChoice.select(0);
            minutesChoice.select(0);
            secondsChoice.select(0);
            hoursChoice.setEnabled(modeGroup.getSelectedCheckbox() == countDownBox);
            minutesChoice.setEnabled(modeGroup.getSelectedCheckbox() == countDownBox);
            secondsChoice.setEnabled(modeGroup.getSelectedCheckbox() == countDownBox);
        }
    }

    /**
     * The prompt choices are parsed first because the minutes and seconds fields are then reused
     * for the start time. Example: a start of 1 hours, 2 mins, 5 secs gives 3600 + 120 + 5 = 3725
     * remaining seconds. A prompt of 0 mins 30 secs gives a threshold of 30.
     */
    public void startCountdown() {
        StringTokenizer tok;

        tok = new StringTokenizer(promptMinutesChoice.getSelectedItem());
        minutes = Integer.parseInt(tok.nextToken());
        tok = new StringTokenizer(promptSecondsChoice.getSelectedItem());
        seconds = Integer.parseInt(tok.nextToken());
        promptThreshold = minutes * 60 + seconds;

        tok = new StringTokenizer(hoursChoice.getSelectedItem());
        hours = Integer.parseInt(tok.nextToken());
        tok = new StringTokenizer(minutesChoice.getSelectedItem());
        minutes = Integer.parseInt(tok.nextToken());
        tok = new StringTokenizer(secondsChoice.getSelectedItem());
        seconds = Integer.parseInt(tok.nextToken());

        remainingSeconds = hours * 60 * 60 + minutes * 60 + seconds;

        // A count-down from 0:00:00 has nothing to count; 0 repeats would run the timer forever.
        if (remainingSeconds == 0 && modeGroup.getSelectedCheckbox() == countDownBox)
            return;
        // The frame is passed as the callback target, with a step of 1 and remainingSeconds as the
        // count.
        timer = new TimerThread(this, 1, remainingSeconds);
        timer.start();
    }

    public void handle(TimerThread tt) {
        // The threshold is tested against the value from before this tick's decrement. Only a
        // count-down prompts: in count-up mode remainingSeconds stays 0.
        if (modeGroup.getSelectedCheckbox() == countDownBox && remainingSeconds <= promptThreshold) {
            // The prompt fires only while the window is hidden. It turns the display red and shows
            // and focuses the frame, and a window that is already showing is left as it is.
            if (!this.isShowing()) {
                displayLabel.setBackground(Color.red);
                this.setVisible(true);
                this.requestFocus();
            }
        }

        // Count-up carries from seconds into minutes and then into hours, so 0:59:59 becomes
        // 1:00:00. There is no upper limit on hours.
        if (modeGroup.getSelectedCheckbox() == countUpBox) {
            seconds++;
            if (seconds > 59) {
                seconds = 0;
                minutes++;
                if (minutes > 59) {
                    minutes = 0;
                    hours++;
                }
            }
        } else {
            // Count-down borrows the other way, so 1:00:00 becomes 0:59:59. The borrow chain stays
            // above zero because the count stops when remainingSeconds reaches 0.
            seconds--;
            if (seconds < 0) {
                seconds = 59;
                minutes--;
                if (minutes < 0) {
                    minutes = 59;
                    hours--;
                }
            }
            remainingSeconds--;
            // At zero, the ASCII bell character is written to standard output. The timer reference
            // is cleared, so a later Start or Cancel does not interrupt that thread.
            if (remainingSeconds == 0) {
                System.out.println("\007");
                timer = null;
            }
        }

        // Hours are written without padding, while minutes and seconds are padded to two digits,
        // so 1 hour 5 minutes 9 seconds shows as 1:05:09.
        StringBuffer buf = new StringBuffer("");
        buf.append(hours + ":");
        if (minutes < 10)
            buf.append("0");
        buf.append(minutes + ":");
        if (seconds < 10)
            buf.append("0");
        buf.append(seconds);
        displayLabel.setText(buf.toString());
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Closing the window only hides it, as the Close button does, so the frame and any running
     * timer stay alive.
     */
    public void windowClosing(WindowEvent e) {
        this.setVisible(false);
    }
}
