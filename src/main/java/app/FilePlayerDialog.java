/*
 * Plays a text file into the owner's chat room, one line at a time, from a background thread, and
 * this dialog sets the file, the speed and the looping. Start runs a new player thread, or resumes
 * timed play after stepping. Slide switches to step mode, where each press sends one line. Stop
 * interrupts the thread. The event thread writes the shared flags paused and advanceRequested, and
 * the player thread reads them between lines.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FilePlayerDialog extends Dialog implements ActionListener, Runnable, ItemListener, WindowListener
{
  RoomWindow    owner;
  /**
   * Taken from room.session; run() sends lines through its out writer and refuses to start while
   * out is null.
   */
  IrcConnection connection;

  /**
   * The thread most recently started by Start or Slide; Stop and Restart interrupt it, which ends
   * run() at its next sleep.
   */
  private Thread        playerThread;  
  
  TextField     fileField;
  Button        browseButton;
  TextField     speedField;
  TextField     pauseField;
  Checkbox      loopCheckbox;
  
  /**
   * Step mode: while true, run() reads and sends a line only after Slide sets advanceRequested,
   * and otherwise polls every second.
   */
  boolean       paused = false;
  /**
   * Set by Slide and cleared by the player after each step, so one press sends exactly one line.
   */
  boolean       advanceRequested = false;

  Button        startButton;
  Button        slideButton;
  Button        stopButton;
  Button        cancelButton;

  
  public FilePlayerDialog(RoomWindow room, String title)
  {
    // Non-modal, so the room window stays usable while the dialog is open.
    super(room, title, false);
    addWindowListener(this);
    owner = room;
    connection = room.session;

    Font theFont = new Font("Helvetica", Font.PLAIN, 14);
  
    Panel mainPanel = new Panel();
    GridBagLayout gbl;
    mainPanel.setLayout (gbl = new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    // Each row restarts at column RELATIVE and ends with a REMAINDER cell; the rows are
    // file/browse, speed, loop mode and loop pause.
    gbc.gridx = gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0; gbc.weighty = 1.0;
    Label label = new Label(" File to play: ");
    gbl.setConstraints (label, gbc);
    label.setFont (theFont);
    mainPanel.add(label);
    gbc.weightx = 30.0;
    gbc.gridwidth = 6;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    fileField = new TextField(30);
    fileField.setFont (theFont);
    gbl.setConstraints (fileField, gbc);
    mainPanel.add(fileField);

    gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    browseButton = new Button("Browse");
    browseButton.addActionListener(this);
    gbl.setConstraints (browseButton, gbc);
    mainPanel.add(browseButton);

    gbc.gridx = gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0; gbc.weighty = 1.0;
    label = new Label(" Play speed: ");
    label.setFont (theFont);
    gbl.setConstraints (label, gbc);
    mainPanel.add(label);
    gbc.weightx = 1.0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    speedField = new TextField(4);
    gbl.setConstraints (speedField, gbc);
    mainPanel.add(speedField);
    // Matches the fallback of 2 that run() keeps when parsing fails.
    speedField.setText("2");
    gbc.weightx = 5.0;
    gbc.gridwidth = 5;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    label = new Label(" seconds / line", Label.LEFT);
    label.setFont (theFont);
    gbl.setConstraints (label, gbc);
    mainPanel.add(label);
    gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    label = new Label("");
    gbl.setConstraints (label, gbc);
    mainPanel.add(label);

    gbc.gridx = gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0; gbc.weighty = 1.0;
    label = new Label(" Play mode: ");
    label.setFont (theFont);
    gbl.setConstraints (label, gbc);
    mainPanel.add(label);
    gbc.weightx = 30.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    loopCheckbox = new Checkbox("Loop", true);
    loopCheckbox.addItemListener(this);
    gbl.setConstraints (loopCheckbox, gbc);
    mainPanel.add(loopCheckbox);

    gbc.gridx = gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0; gbc.weighty = 1.0;
    label = new Label(" Pause between loops: ");
    label.setFont (theFont);
    gbl.setConstraints (label, gbc);
    mainPanel.add(label);
    gbc.weightx = 1.0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.NONE;
    pauseField = new TextField(4);
    gbl.setConstraints (pauseField, gbc);
    mainPanel.add(pauseField);
    // Matches the fallback of 10 that run() keeps when parsing fails.
    pauseField.setText("10");
    gbc.weightx = 5.0;
    gbc.gridwidth = 5;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    label = new Label(" seconds", Label.LEFT);
    label.setFont (theFont);
    gbl.setConstraints (label, gbc);
    mainPanel.add(label);
    gbc.weightx = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    label = new Label("");
    gbl.setConstraints (label, gbc);
    mainPanel.add(label);
    
    Panel buttonPanel = new Panel();
    buttonPanel.add(startButton = new Button("   Start   "));
    startButton.addActionListener(this);
    buttonPanel.add(slideButton = new Button("Slide"));
    slideButton.addActionListener(this);
    buttonPanel.add(stopButton = new Button("Stop"));
    stopButton.addActionListener (this);
    // Enabled only once playback starts, and disabled again by Stop or when run() ends.
    stopButton.setEnabled(false);
    buttonPanel.add(cancelButton = new Button("Cancel"));
    cancelButton.addActionListener(this);

    setLayout(new BorderLayout());
    add("Center", mainPanel);
    add("South", buttonPanel);
    setSize(440,170);
  }


  public void windowClosed(WindowEvent we)      { }
  public void windowIconified(WindowEvent we)   { }
  public void windowDeiconified(WindowEvent we) { }
  public void windowActivated(WindowEvent we)   { }
  public void windowDeactivated(WindowEvent we) { }
  public void windowOpened(WindowEvent we)      { }
  /**
   * Closing only hides the dialog; a running player thread keeps sending.
   */
  public void windowClosing(WindowEvent we)     { setVisible(false); }


  public void itemStateChanged (ItemEvent e)
  {
    // The pause only applies between loop passes, so the field is greyed out when looping is off.
    if (e.getSource() == loopCheckbox) pauseField.setEnabled(loopCheckbox.getState());
  }


  public void actionPerformed (ActionEvent evt)
  {
    if (!(evt.getSource() instanceof Button)) return;
    Button button = (Button) evt.getSource();
   
    // Step mode is set before a player is created, so a player started here steps from its first
    // line; a live player just switches mode.
    if (button == slideButton)   
    {    
      startButton.setLabel("Continue");    
      // step mode is set before a new player starts, so its first line is a step too
      paused = true;
      advanceRequested = true;
      if (playerThread == null || !playerThread.isAlive())   
      {
        playerThread = new Thread(this);
        playerThread.start();
      }
    } 
    else if (button == startButton)   
    {    
      startButton.setLabel("Restart");     
      // While stepping, Start only clears paused, so the running thread continues in timed mode;
      // otherwise any old thread is interrupted and replaced.
      if (paused) paused=false;      else   
      {
        if (playerThread != null) playerThread.interrupt(); 
        playerThread = new Thread(this);
        playerThread.start();
      }

      stopButton.setEnabled (true);
      setVisible (false);
    } 
    else if (button == stopButton)   
    {
      startButton.setLabel("Start");      
      paused = false;
      
      // The interrupted thread returns from run() at its next sleep, and playerThread is dropped
      // at once.
      if (playerThread != null) playerThread.interrupt();
      playerThread = null;
      
      stopButton.setEnabled (false);
    }    
    else if (button == slideButton)   
    {    
      paused = true;      
      advanceRequested = true;
    }    
    else if (button == browseButton)   
    {
      // A null result leaves the path field unchanged.
      File file = DccTransfer.chooseFile (owner, "Load file to play", FileDialog.LOAD, null);
      if (file != null) fileField.setText(file.getPath());
    }
    else if (button == cancelButton)   
    {
      setVisible(false);
    }    
  }


  /**
   * Settings are read once per start. Returns silently if the path is empty, the file is missing
   * or there is no writer, and ends where it sleeps once Stop or Restart interrupts it.
   */
  public void run()
  {
    String line;
    boolean waitedForListeners = false, startOver;
    String filePath = fileField.getText().trim();
    File f = new File(filePath);
    // Playback quietly does nothing for an empty path, a missing file or an unconnected session.
    if (filePath.length() == 0 || !f.exists() || connection.out == null) return;

    int playSpeed = 2;
    int pauseLength = 10;
    
    try   
    { 
      // Both fields parse in one try, so a bad speed such as "abc" leaves playSpeed at 2 and skips
      // the pause parse, which keeps pauseLength at 10.
      playSpeed = Integer.parseInt(speedField.getText());
      pauseLength = Integer.parseInt(pauseField.getText());
    }
    catch (NumberFormatException nfe) { }
    // pauseLength is the whole gap from the last line to the next pass; the last line already
    // slept playSpeed, so the pass-end sleep is the difference, e.g. 10 - 2 = 8 s. Without looping
    // the difference is 0.
    if (pauseLength < playSpeed) pauseLength = playSpeed;
    if (!loopCheckbox.getState()) pauseLength = playSpeed;
  
    do
    {    
      // The file is reopened on each pass, so a restart after waiting begins at its first line.
      try (BufferedReader input = new BufferedReader (new InputStreamReader (new FileInputStream(f))))
      {
        line = null;
        while (true)
        {
          // while paused, the current line is kept until a slide step is requested
          if (!paused || (paused && advanceRequested)) line = input.readLine();
          if (line == null) break;
          if (line.trim().length() == 0)                continue;
          
          // An audience list of one entry or fewer counts as nobody listening; the loop polls
          // every playSpeed seconds until someone joins.
          while (owner.audienceList.getItemCount() <= 1)   
          {
            if (!waitedForListeners)   
            {
              // The flag makes the notice appear once per wait rather than on every poll.
              waitedForListeners = true;
              owner.transcript.appendColored
                (connection.nick + "> " + "No listener in the room, auto file player paused\n", IRC.okColor);
            }
            try { Thread.sleep(playSpeed*1000); } catch (InterruptedException e) { return; } catch (Exception e) { }
          } 
          
          // after waiting for listeners the file is started over
          if (waitedForListeners) break;
          
          if (!paused || (paused && advanceRequested))   
          {
              // Sent as an IRC PRIVMSG to the room and echoed into the local transcript, since the
              // server does not return it.
              connection.out.println ("privmsg " + owner.roomName + " :" + line);
              owner.transcript.appendText (connection.nick + "> " + line + "\n");
          }
          
          int timeout = 1000;
          // In step mode the request is consumed and the loop polls each second; in timed mode the
          // sleep is playSpeed seconds, e.g. 3 gives 3000 ms.
          if (paused) advanceRequested = false; else timeout = playSpeed*1000;
          try { Thread.sleep(timeout); } catch (InterruptedException e) { return; } catch (Exception e) { }
        }
      } catch (IOException e) { }

      // After a wait for listeners, the next pass starts at once with no pause, looping or not.
      startOver = waitedForListeners;
      if (waitedForListeners)
      {
        waitedForListeners = false;
      }
      else { try { Thread.sleep((pauseLength-playSpeed)*1000); } catch (InterruptedException e) { return; } catch (Exception e) { } }
    }
    while (startOver || loopCheckbox.getState());
    // Reached only when playback ends by itself; interrupted threads return earlier and leave this
    // to Stop.
    stopButton.setEnabled(false);  
  }

}
