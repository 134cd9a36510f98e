/*
 * Shows a non-modal dialog for editing auto-host (+o) rules, and applies those rules to room
 * members by sending IRC mode lines through the session's output. The constructor fills five add
 * fields and four remove fields from the session's addHosts and removeHosts strings, and sets the
 * On/Off choice from autoHostEnabled. The On/Off boxes enable or disable the rule controls through
 * itemStateChanged. applyHostRules reads the live field text on every call, so edits count from
 * the next call on. applyToAllUsers runs it over every nick in the audience list.
 */
package app;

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
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Class for specifying autoOp hosts.
 */
public class
AutoOpDialog extends Dialog
  implements ActionListener, ItemListener, WindowListener {
  /**
   * Supplies the room name, the audience list with each member's host, and the isHost check that
   * decide whether a mode line is needed.
   */
  RoomWindow client;
  /**
   * Session state, read for the saved rules, the user's own nick and the output stream that mode
   * lines are printed to.
   */
  IrcConnection settings;
  Label l;
  /**
   * Five "nick@host" add rules, tested in order before any remove rule.
   */
  TextField addFields[];
  TextField removeFields[];
  CheckboxGroup modeGroup;
  Checkbox onBox, offBox, allButListedBox;
  Button okButton;

  public AutoOpDialog(RoomWindow mainClient, String title) {
    super(mainClient, title, false);
    addWindowListener(this);
    client = mainClient;
    settings = mainClient.session;
    Panel modePanel, buttonPanel;
    modePanel = new Panel();
    modePanel.setLayout(new FlowLayout());
    buttonPanel = new Panel();
    buttonPanel.setLayout(new FlowLayout());

    // Controls
    l = new Label("Auto control mode:");
    l.setFont(new java.awt.Font("TimesRoman", Font.BOLD, 16));
    modePanel.add(l);

    modeGroup = new CheckboxGroup();
    onBox = new Checkbox("On", modeGroup, settings.autoHostEnabled);
    onBox.addItemListener(this);
    onBox.setFont(new java.awt.Font("TimesRoman", Font.PLAIN, 16));
    modePanel.add(onBox);
    offBox = new Checkbox("Off", modeGroup, !settings.autoHostEnabled);
    offBox.addItemListener(this);
    offBox.setFont(new java.awt.Font("TimesRoman", Font.PLAIN, 16));
    modePanel.add(offBox);

    Panel autoOpPanel = new Panel();
    autoOpPanel.setLayout(new GridLayout(1,2));
    Panel addPanel = new Panel();
    addPanel.setLayout(new GridLayout(6,1));

    // Host boxes
    l = new Label("Add as host", Label.CENTER);
    l.setFont(new java.awt.Font("TimesRoman", Font.PLAIN, 16));
    addPanel.add(l);
    addFields = new TextField[5];
    // The first hasMoreTokens uses whitespace delimiters; the nextToken("|,") call then switches
    // this tokenizer to "|" and "," for every later token.
    StringTokenizer st = new StringTokenizer(settings.addHosts);
    for(int i = 0; i < 5; i++) {
      addFields[i] = new TextField();
      addFields[i].setFont(new java.awt.Font("TimesRoman", Font.PLAIN, 16));
      addFields[i].setEnabled(settings.autoHostEnabled);
      addPanel.add(addFields[i]);
      // The placeholder stays when no saved token replaces it, and it is then parsed like any
      // other rule.
      if(i == 0) addFields[0].setText("nick@host/domain");
      if(st.hasMoreTokens()) {
        // If only delimiters remain, nextToken throws and the field keeps its current text.
        try {
          addFields[i].setText(st.nextToken("|,"));
        } catch (NoSuchElementException nsee) {
        }
      }
    }
    autoOpPanel.add(addPanel);
    Panel removePanel = new Panel();
    removePanel.setLayout(new GridLayout(6,1));
    l = new Label("Remove as host", Label.CENTER);
    l.setFont(new java.awt.Font("TimesRoman", Font.PLAIN, 16));
    removePanel.add(l);
    removeFields = new TextField[4];
    st = new StringTokenizer(settings.removeHosts);
    boolean allButListed = false;
    if(st.hasMoreTokens()) {
      // The first comma-separated token of removeHosts is the "all but listed" flag, so
      // "on,a@b|c@d" checks the box and puts "a@b" and "c@d" into the first two remove fields.
      allButListed = (st.nextToken(",").equals("on"));
    }
    for(int i = 0; i < 4; i++) {
      removeFields[i] = new TextField();
      removeFields[i].setFont(new java.awt.Font("TimesRoman", Font.PLAIN, 16));
      removeFields[i].setEnabled(settings.autoHostEnabled);
      removePanel.add(removeFields[i]);
      if(i == 0) removeFields[0].setText("nick@host/domain");
      if(st.hasMoreTokens()) {
        try {
          removeFields[i].setText(st.nextToken("|,"));
        } catch (NoSuchElementException nsee) {
        }
      }
    }
    allButListedBox = new Checkbox("All but listed left");
    removePanel.add(allButListedBox);
    allButListedBox.setState(allButListed);
    allButListedBox.setEnabled(settings.autoHostEnabled);
    autoOpPanel.add(removePanel);

    // Other controls
    okButton = new Button("  Ok  ");
    okButton.addActionListener(this);
    okButton.setFont(IRC.buttonFont);
    buttonPanel.add(okButton);

    setLayout(new BorderLayout());
    add("North", modePanel);
    add("Center", autoOpPanel);
    add("South", buttonPanel);
    pack();
  }

  public void windowClosed(WindowEvent event) {
  }

  public void windowIconified(WindowEvent event) {
  }

  public void windowDeiconified(WindowEvent event) {
  }

  public void windowActivated(WindowEvent event) {
  }

  public void windowDeactivated(WindowEvent event) {
  }

  public void windowOpened(WindowEvent event) {
  }

  public void windowClosing(WindowEvent event) {
    setVisible(false);
  }

  public void itemStateChanged(ItemEvent event) {
    if(event.getSource() instanceof Checkbox) {
      Checkbox cb = (Checkbox)event.getSource();
      boolean controlsEnabled;
      if(cb == onBox) controlsEnabled = true;
      else if(cb == offBox) controlsEnabled = false;
      else return;
      // Index 0 to 3 covers both arrays together; the fifth add field is handled on its own below.
      for(int i = 0; i < 4; i++) {
        addFields[i].setEnabled(controlsEnabled);
        removeFields[i].setEnabled(controlsEnabled);
      }
      addFields[4].setEnabled(controlsEnabled);
      allButListedBox.setEnabled(controlsEnabled);
    }
  }

  public void actionPerformed(ActionEvent event) {
    if(event.getSource() instanceof Button){
      setVisible(false);
    }
  }

  /**
   * arbitrate whether the nick should be given or lose the +o mode
   *
   * @param nick
   * @param usersInLoop currently unused
   * @see applyToAllUsers
   */
  public void applyHostRules(String nick, boolean usersInLoop) {
    // Off means no rule sends anything, even if the fields still hold entries.
    if (modeGroup.getSelectedCheckbox() == offBox)
      return;
    // The rules never take host away from the user.
    if (nick.equalsIgnoreCase(settings.nick))
      return;

    String theirHost = client.audienceList.getHostOf(nick);
    String domain = null;
    for (int i = 0; i < 5; i++) {
      String thisEntry = addFields[i].getText().trim();
      // Example: "*@*.example.org" gives nick part "" (any nick) and domain ".example.org", which
      // matches any member whose host contains ".example.org"; "bob" with no "@" gives domain "",
      // which indexOf finds in every host, so only the nick is compared.
      if (thisEntry.length() != 0) {
        int indexOfDelin;
        if ((indexOfDelin = thisEntry.indexOf("@")) >= 0) {
          domain = thisEntry.substring(indexOfDelin + 1).trim();
          thisEntry = thisEntry.substring(0, indexOfDelin).trim();
          if (thisEntry.equals("*")) {
            thisEntry = "";
          }
        } else {
          domain = "";
        }
        // only the part after a wildcard is matched against the hostmask
        if ((indexOfDelin = domain.indexOf("*")) >= 0) {
          domain = domain.substring(indexOfDelin + 1).trim();
        }
        // hostof is case-sensitive to domain so a match to the hostmask is
        // simple.
        if ((thisEntry.length() == 0 || thisEntry.equalsIgnoreCase(nick)) &&
          (theirHost.indexOf(domain) >= 0 || domain.length() + theirHost.length() == 0)) {
          if (!client.isHost(nick))
              settings.out.println(new StringBuffer("mode ")
                                   .append(client.roomName)
                                   .append(" +o ").append(nick).toString());
          // The first matching add rule ends the method, so a nick matched here is never checked
          // against the remove rules or the "all but listed" box.
          return;
        }
      }
    }
    // Remove rules are parsed the same way as add rules and are reached only when no add rule
    // matched.
    for (int i = 0; i < 4; i++) {
      String thisEntry = removeFields[i].getText().trim();
      if (thisEntry.length() != 0) {
        int indexOfDelin;
        if ((indexOfDelin = thisEntry.indexOf("@")) >= 0) {
          domain = thisEntry.substring(indexOfDelin + 1).trim();
          thisEntry = thisEntry.substring(0, indexOfDelin).trim();
          if (thisEntry.equals("*")) {
            thisEntry = "";
          }
        } else {
          domain = "";
        }
        if ((indexOfDelin = domain.indexOf("*")) >= 0) {
          domain = domain.substring(indexOfDelin + 1).trim();
        }
        if ((thisEntry.length() == 0 || thisEntry.equalsIgnoreCase(nick)) &&
          (theirHost.indexOf(domain) >= 0 || (domain.length() + theirHost.length()) == 0)) {
          // -o is sent only to a nick that is host now, so a member who is not host gets no line.
          if (client.isHost(nick)) {
            settings.out.println(new StringBuffer("mode ")
                                 .append(client.roomName)
                                 .append(" -o ").append(nick).toString());
          }
          // A matching remove rule ends the method, so the "all but listed" step below runs only
          // for nicks that no rule matched.
          return;
        }
      }
    }
    // With the box checked, every host that no rule matched loses +o; with it unchecked, unmatched
    // nicks keep their current mode.
    if (allButListedBox.getState()) {
      if (client.isHost(nick)) {
        settings.out.println(new StringBuffer("mode ").append(client.roomName)
                             .append(" -o ").append(nick).toString());
      }
    }
  }

  public void applyToAllUsers() {
    if (modeGroup.getSelectedCheckbox() == offBox)
      return;


    // Each nick in the audience list but the user's own gets the same rules, one mode line at most
    // per nick.
    for (int j = 0; j < client.audienceList.getItemCount(); j++) {
      // Nicks are fetched by index from the live audience list, and each is checked on its own.
      String nick = client.audienceList.getNickAt(j);
      applyHostRules(nick, false);
    }
  }
}
