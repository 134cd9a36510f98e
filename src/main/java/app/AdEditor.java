/*
 * Builds a window for keeping a list of ad lines and sending them as channel messages through the
 * IrcConnection's out writer, either one item at a time or the whole list in a row. Each list item
 * packs ad text, an optional link URL and an optional image URL joined by double backslashes. The
 * Replace/Add handler builds that form, and the list selection handler splits it back into the
 * three fields. Every send goes to the editor's own channel, with the chosen room (or none, for
 * "All rooms") folded into the message prefix. Picking an interval starts an AutoPostThread on
 * this editor, and ad files hold one item per line.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * A dialog for editing and posting the ad banners in one or all channels.
 */

public class AdEditor extends Frame implements ActionListener, ItemListener, WindowListener
{
   /**
    * Connection whose out writer carries every message; this editor reads its rooms and adFile
    * fields and clears its adEditor field.
    */
   IrcConnection client;

   /**
    * Target of every privmsg whichever room is picked; the room only changes the text that follows
    * "ad".
    */
   String channel;

   Label label, postLabel;

   Choice roomChoice, intervalChoice;

   List adList;

   TextField adTextField, urlField, imageUrlField, adFileField;

   Button replaceButton, postButton, removeButton, loadButton,
       saveButton, deleteButton, clearListButton,
       removeAllButton, doneButton;

   /**
    * Auto-post thread for the current interval, or null while posting is manual; each interval
    * pick interrupts and replaces it.
    */
   AutoPostThread poster;

   public AdEditor (String channelName, IrcConnection client)
   {
      super ("Editing/Posting Ads to IRC rooms");

      addWindowListener (this);

      this.client = client;
      channel = channelName;

      Font plain = new Font ("TimesRoman", Font.PLAIN, 14);
      Font textFont = new Font ("TimesRoman", Font.PLAIN, 14);
      Font tipFont = new Font ("TimesRoman", Font.PLAIN, 12);

      setResizable (true);

      GridBagLayout gridbag = new GridBagLayout ();
      GridBagConstraints constraints = new GridBagConstraints ();
      setLayout (gridbag);

      // row 0

      Panel topPanel = new Panel ();
      topPanel.setLayout (new FlowLayout ());

      label = new Label ("Prepare Ads for room: ", Label.LEFT);
      label.setFont (textFont);
      topPanel.add (label);

      roomChoice = new Choice ();
      roomChoice.addItemListener (this);
      roomChoice.setFont (plain);
      // Fills the room menu from slots 0 to 9 of client.rooms, skipping empty ones, then adds "All
      // rooms" last; the handlers compare the selected text against that literal to choose the
      // message prefix.
      for (int i = 0; i < 10; i++)
         if (client.rooms[i] != null)
         {
            roomChoice.addItem (client.rooms[i].roomName);
         }
      roomChoice.addItem ("All rooms");
      roomChoice.select (channelName);
      topPanel.add (roomChoice);

      postLabel = new Label (" Select and post ad ", Label.RIGHT);
      postLabel.setFont (textFont);
      topPanel.add (postLabel);

      intervalChoice = new Choice ();
      intervalChoice.addItemListener (this);
      intervalChoice.setFont (plain);
      intervalChoice.addItem ("Manually");
      // Offers 5 to 60 minutes in steps of 5 after "Manually", 13 entries in all; the dialog opens
      // on "Manually" with poster still null.
      for (int i = 5; i <= 60; i += 5)
         intervalChoice.addItem (String.valueOf (i) + " mins");
      intervalChoice.select (0);
      topPanel.add (intervalChoice);

      constraints.gridwidth = GridBagConstraints.REMAINDER;
      gridbag.setConstraints (topPanel, constraints);
      add (topPanel);

      // Row 1

      adList = new List (8, false);
      // Selecting an item fills the three text fields and enables Delete, Post and Remove through
      // itemStateChanged.
      adList.addItemListener (this);
      adList.setFont (plain);

      // The list alone gets nonzero weights, so it takes the spare width and height on resize; the
      // rows below reset the weights to zero.
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      gridbag.setConstraints (adList, constraints);
      add (adList);

      // row 2

      label = new Label ("Ad text: ", Label.LEFT);
      label.setFont (textFont);

      constraints.weightx = 0.0;
      constraints.weighty = 0.0;
      constraints.fill = GridBagConstraints.NONE;
      // RELATIVE makes the label the next-to-last cell of its row, and the field added with
      // REMAINDER takes the rest of the row.
      constraints.gridwidth = GridBagConstraints.RELATIVE;
      gridbag.setConstraints (label, constraints);
      add (label);

      adTextField = new TextField ();
      adTextField.setFont (plain);

      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      gridbag.setConstraints (adTextField, constraints);
      add (adTextField);

      // row 3

      label = new Label ("Associated URL: ", Label.LEFT);
      label.setFont (textFont);

      constraints.gridwidth = GridBagConstraints.RELATIVE;
      gridbag.setConstraints (label, constraints);
      constraints.fill = GridBagConstraints.NONE;
      add (label);

      urlField = new TextField ();
      urlField.setFont (plain);

      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      gridbag.setConstraints (urlField, constraints);
      add (urlField);

      // row 4

      label = new Label ("Ad image URL: ", Label.LEFT);
      label.setFont (textFont);

      constraints.gridwidth = GridBagConstraints.RELATIVE;
      gridbag.setConstraints (label, constraints);
      constraints.fill = GridBagConstraints.NONE;
      add (label);

      imageUrlField = new TextField ();
      imageUrlField.setFont (plain);

      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      gridbag.setConstraints (imageUrlField, constraints);
      add (imageUrlField);

      // row 5

      Panel buttonPanel = new Panel ();
      buttonPanel.setLayout (new FlowLayout ());

      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridwidth = GridBagConstraints.REMAINDER;

      replaceButton = new Button ("Replace/Add");
      replaceButton.addActionListener (this);
      replaceButton.setFont (IRC.buttonFont);
      buttonPanel.add (replaceButton);

      deleteButton = new Button ("Delete");
      deleteButton.addActionListener (this);
      deleteButton.setFont (IRC.buttonFont);
      // Delete, Clear list, Post and Remove start disabled; itemStateChanged enables the three
      // item buttons on a selection, and the tail of actionPerformed rechecks all four after every
      // button.
      deleteButton.setEnabled (false);
      buttonPanel.add (deleteButton);

      clearListButton = new Button ("Clear list");
      clearListButton.addActionListener (this);
      clearListButton.setFont (IRC.buttonFont);
      clearListButton.setEnabled (false);
      buttonPanel.add (clearListButton);

      postButton = new Button ("Post selected");
      postButton.addActionListener (this);
      postButton.setFont (IRC.buttonFont);
      postButton.setEnabled (false);
      buttonPanel.add (postButton);

      removeButton = new Button ("Remove from ticker");
      removeButton.addActionListener (this);
      removeButton.setFont (IRC.buttonFont);
      removeButton.setEnabled (false);
      buttonPanel.add (removeButton);

      // cleanup

      removeAllButton = new Button ("Remove all");
      removeAllButton.addActionListener (this);
      removeAllButton.setFont (IRC.buttonFont);
      buttonPanel.add (removeAllButton);

      doneButton = new Button ("Done");
      doneButton.addActionListener (this);
      doneButton.setFont (IRC.buttonFont);
      buttonPanel.add (doneButton);

      constraints.gridwidth = GridBagConstraints.REMAINDER;
      gridbag.setConstraints (buttonPanel, constraints);
      add (buttonPanel);

      // row 6

      Panel filePanel = new Panel ();
      filePanel.setLayout (new BorderLayout ());

      label = new Label ("Ad file: ", Label.LEFT);
      label.setFont (textFont);
      filePanel.add ("West", label);

      adFileField = new TextField ();
      adFileField.setFont (plain);
      // Prefills the path from the client's adFile, so Load reads that file directly without
      // opening the browser.
      if (client.adFile != null)
         adFileField.setText (client.adFile);
      filePanel.add ("Center", adFileField);

      Panel btnPanel = new Panel ();
      loadButton = new Button ("Load / Browse");
      loadButton.addActionListener (this);
      loadButton.setFont (IRC.buttonFont);
      btnPanel.add (loadButton);

      saveButton = new Button ("Save");
      saveButton.addActionListener (this);
      saveButton.setFont (IRC.buttonFont);
      btnPanel.add (saveButton);
      filePanel.add ("East", btnPanel);

      constraints.gridwidth = GridBagConstraints.REMAINDER;
      gridbag.setConstraints (filePanel, constraints);
      add (filePanel);

      pack ();
   }

   /**
    * Fetch the <CODE>String</CODE> content of an URL address (text).
    *
    * @param  address   the URL address.
    * @return           the content <CODE>String</CODE>.
    */
   public static String fetchUrlContent (String address)
   {
      // Returns null on any failure. A malformed address leaves url null, and the
      // NullPointerException that follows is caught by the second handler along with I/O errors;
      // each is only printed.
      URL url = null;
      try
      {
         url = new URL (address);
      }
      catch (Exception e)
      {
         System.out.println ("Error URL: " + e);
      }
      String s = null;
      try
      {
         // The fetched bytes are decoded with the platform's default charset.
         s = new String (url.openStream ().readAllBytes ());
      }
      catch (Exception e)
      {
         System.out.println ("Error when getting URL content: " + e);
      }
      return s;
   }

   /**
    * Tell if an item is already in the ad list.
    * @param  item     the name of the item.
    */
   boolean containsItem (String item)
   {
      // Compares exact, case-sensitive whole packed items, so the same text with a different URL
      // counts as a new item.
      for (int i = 0; i < adList.getItemCount (); i++)

         if (adList.getItem (i).equals (item))
            return true;

      return false;
   }

   /**
    * Post all the ads to the selected room.
    */
   public void postAllAds ()
   {
      // The room is read once per call, so changing the menu during a round only affects the next
      // call.
      String room = roomChoice.getSelectedItem ();

      for (int i = 0; i < adList.getItemCount (); i++)
      {
         // With room "#x" chosen and item "Sale", the line sent is "privmsg " plus channel plus "
         // :ad#x:Sale"; with "All rooms" the text is ":ad:Sale".
         if (room.equals ("All rooms"))
         {
            client.out.println ("privmsg " + channel + " :ad:" + adList.getItem (i));
            client.showOwnMessage ("ad:" + adList.getItem (i));
         }
         else
         {
            client.out.println ("privmsg " + channel + " :ad" + room + ":" + adList.getItem (i));
            client.showOwnMessage ("ad" + room + ":" + adList.getItem (i));
         }
         try
         {
            // The pause also follows the last ad, so a list of 4 ads keeps the caller busy for
            // about 20 seconds. An interrupt ends the round and stays set for the caller.
            Thread.sleep (5000); /* pause between ads */
         }
         catch (InterruptedException e)
         {
            Thread.currentThread ().interrupt ();
            return;
         }
      }
   }

   public void actionPerformed (ActionEvent e)
   {
      if (! (e.getSource () instanceof Button))
         return;

      Button button = (Button) (e.getSource ());

      if (button == replaceButton)
      { // replace or add ad item

         // A selected item is replaced in place; with no selection, the new item is appended to
         // the end.
         int pos = adList.getSelectedIndex ();

         // Blank ad text adds nothing and also skips the button-state update at the end of this
         // method.
         if (adTextField.getText ().trim ().length () == 0)
            return;

         String itemText;

         // An image URL keeps the link URL's place, empty or not: "text\\\\image" has no link.
         if (urlField.getText ().trim ().length () > 0 || imageUrlField.getText ().trim ().length () > 0)
            itemText = adTextField.getText ().trim () + "\\\\" + urlField.getText ().trim ();
         else
            itemText = adTextField.getText ().trim ();

         if (imageUrlField.getText ().trim ().length () > 0)
            itemText += "\\\\" + imageUrlField.getText ().trim ();

         if (pos == -1)
            adList.addItem (itemText);
         else
            adList.replaceItem (itemText, pos);

      }
      else if (button == postButton)
      { // post an ad

         String room = roomChoice.getSelectedItem ();
         String itemText = adList.getSelectedItem ();

         if (room.equals ("All rooms"))
         {
            client.out.println ("privmsg " + channel + " :ad:" + itemText);
            client.showOwnMessage ("ad:" + itemText);
         }
         else
         {
            client.out.println ("privmsg " + channel + " :ad" + room + ":" + itemText);
            client.showOwnMessage ("ad" + room + ":" + itemText);
         }
      }
      else if (button == removeButton)
      { // remove an ad from ticker

         String room = roomChoice.getSelectedItem ();
         String itemText = adList.getSelectedItem ();
         if (itemText != null)
         {
            // Only the ad text before the first backslash goes into the [del] message: an item of
            // Sale, two backslashes and a link sends "[del]Sale".
            int mark = itemText.indexOf ("\\");
            if (mark >= 0)
               itemText = itemText.substring (0, mark);

            if (room.equals ("All rooms"))
            {
               client.out.println ("privmsg " + channel + " :ad:[del]" + itemText);
               client.showOwnMessage ("ad:[del]" + itemText);
            }
            else
            {
               client.out.println ("privmsg " + channel + " :ad" + room + ":[del]" + itemText);
               client.showOwnMessage ("ad" + room + ":[del]" + itemText);
            }
         }
      }
      else if (button == removeAllButton)
      { // remove all ads from ticker

         // Sends [clear] with the room prefix and leaves the local list untouched.
         String room = roomChoice.getSelectedItem ();
         if (room.equals ("All rooms"))
         {
            client.out.println ("privmsg " + channel + " :ad:[clear]");
            client.showOwnMessage ("ad:[clear]");
         }
         else
         {
            client.out.println ("privmsg " + channel + " :ad" + room + ":[clear]");
            client.showOwnMessage ("ad" + room + ":[clear]");
         }
      }
      else if (button == loadButton)
      { // load a file of ads

         String fileName = adFileField.getText ().trim ();
         File file = null;

         // A typed path takes priority over the browser; a missing file is reported in the ad text
         // field, which serves as the status line here.
         if (fileName.length () > 0)
         { // use the text field

            file = new File (fileName);
            if (! file.exists ())
            {
               adTextField.setText ("Ad file specified does not exist.");
               return;
            }
         }
         else
         { // use the file browser

            // A null result means the browser was cancelled, so nothing is loaded.
            file = DccTransfer.chooseFile (this, "Load ad file", FileDialog.LOAD, null);

            if (file == null)
               return;

            adFileField.setText (file.getPath ());
         }

         try (FileInputStream fis = new FileInputStream (file);
              BufferedReader buf = new BufferedReader (new InputStreamReader (fis)))
         {
            // Lines are trimmed and appended after any items already listed, so loading the same
            // file twice duplicates its items; blank lines become empty items.
            while (buf.ready ())
               adList.addItem (buf.readLine ().trim ());
         }
         catch (IOException ioe)
         {
            adTextField.setText ("Ad file not found.");
            return;
         }
      }
      else if (button == saveButton)
      { // save to file

         String old = adFileField.getText ().trim ();
         if (old.length () == 0)
            old = null;

         // The current path, if any, is offered as the starting choice; a null result means
         // cancelled, and nothing is written.
         File file = DccTransfer.chooseFile (this, "Save ad file", FileDialog.SAVE, old);

         if (file != null)
         {
            try
            {
               // Writes one item per line, the same form that Load reads back.
               PrintWriter pr = new PrintWriter (new FileOutputStream (file));
               for (int i = 0; i < adList.getItemCount (); i++)
                  pr.println (adList.getItem (i));
               pr.close ();
               // PrintWriter does not throw on write errors, so checkError after close turns them
               // into an IOException that reaches the same status message as a failure to open.
               if (pr.checkError ())
                  throw new IOException ("not written");
            }
            catch (IOException ioe)
            {
               adTextField.setText ("Ad file could not be saved.");
            }
         }
      }
      else if (button == deleteButton)
      { // delete an ad item

         int pos = adList.getSelectedIndex ();
         // Deleting clears the selection, so the tail of this method disables the three item
         // buttons.
         if (pos >= 0)
            adList.delItem (pos);
      }
      else if (button == clearListButton)
      { // clear the list

         adList.removeAll ();
      }
      else if (button == doneButton)
      { // done with the dialog.

         // Drops the client's reference to this editor and stops any auto-post thread before the
         // frame is released.
         client.adEditor = null;

         if (poster != null)
         {
            poster.interrupt ();
            poster = null;
         }
         dispose ();
      }
      // Runs after every button, Done included: Clear list follows the item count, and without a
      // selection the three item buttons are disabled.
      if (adList.getItemCount () > 0)
         clearListButton.setEnabled (true);
      else
         clearListButton.setEnabled (false);
      if (adList.getSelectedIndex () < 0)
      {
         deleteButton.setEnabled (false);
         postButton.setEnabled (false);
         removeButton.setEnabled (false);
      }
   }

   public void itemStateChanged (ItemEvent e)
   {
      if (e.getSource () instanceof Choice)
      {
         // A room change needs no work here, since every send reads roomChoice at the moment it
         // happens.
         if (e.getSource () == intervalChoice)
         { // set auto-post interval

            // Every interval pick stops the running poster first, so this editor never has two
            // poster threads running at once.
            if (poster != null)
            {
               poster.interrupt ();
               poster = null;
            }
            if (e.getItem ().equals ("Manually"))
               postLabel.setText (" Select and post ad ");
            else
            {
               postLabel.setText (" Post all ads every ");
               // The new thread is given the editor itself, not the picked interval text.
               poster = new AutoPostThread (this);
               poster.start ();
            }
         }
      }
      else if (e.getSource () instanceof List)
      {
         // Only SELECTED is handled; a deselection leaves the fields and buttons as they are.
         switch (e.getStateChange ())
         {
         case ItemEvent.SELECTED:
            String text = ((List) (e.getSource ())).getSelectedItem ().trim ();
            if (text.length () > 0)
            {
               // An item of Sale, two backslashes, link, two backslashes, pic gives the tokens
               // Sale, link and pic; StringTokenizer skips empty tokens, so an empty link needs
               // the check below.
               StringTokenizer tokens = new StringTokenizer (text, "\\");
               if (tokens.hasMoreTokens ())
                  adTextField.setText (tokens.nextToken ());
               // Four backslashes in a row stand for an empty link URL before the image URL.
               if (tokens.hasMoreTokens () && text.indexOf ("\\\\\\\\") < 0)
                  urlField.setText (tokens.nextToken ());
               else
                  urlField.setText ("");

               if (tokens.hasMoreTokens ())
                  imageUrlField.setText (tokens.nextToken ());
               else
                  imageUrlField.setText ("");
            }
            // The buttons are enabled even when the item is blank and the fields were left
            // unchanged.
            deleteButton.setEnabled (true);
            postButton.setEnabled (true);
            removeButton.setEnabled (true);
            break;
         default:
            break;
         }
      }
   }


   /**
    * The remaining window callbacks need no work; the WindowListener interface requires them.
    */
   public void windowClosed (WindowEvent e)
   {
   }

   public void windowIconified (WindowEvent e)
   {
   }

   public void windowDeiconified (WindowEvent e)
   {
   }

   public void windowActivated (WindowEvent e)
   {
   }

   public void windowDeactivated (WindowEvent e)
   {
   }

   public void windowOpened (WindowEvent e)
   {
   }

   public void windowClosing (WindowEvent e)
   {
      setVisible (false);
      // Hides the frame first, then drops the client's reference to this editor.
      client.adEditor = null;
      // As with Done, no more ads are sent for a closed editor.
      if (poster != null)
         poster.interrupt ();
      dispose ();
   }
}
