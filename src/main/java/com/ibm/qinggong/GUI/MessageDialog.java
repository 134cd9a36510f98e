package com.ibm.qinggong.GUI;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

/*
 *  MessageDialog has a messageLabel and buttons as action buttons.
 *  the Label may have a message or an editable field.
 */

public class MessageDialog extends Dialog implements ActionListener, KeyListener, WindowListener

{
        Label messageLabel;
        TextField entryField;
        Frame parentFrame;

        String extraInfo;

        int buttonClicked = -1;
        int buttonCount;

        Button[] button;  // Up to 6 Buttons
        int defaultButton;

        /** the ActionListener which will handle the events in this
          *  message dialog.
         */
        ActionListener al;


        public MessageDialog(Frame parent, String title,
                                boolean modal, String message,
                                boolean hasEntryField,
                                String buttonsLabel)
        {
                super(parent, title, modal);
                addWindowListener(this);

                parentFrame = parent;
                setResizable(false);

                button = new Button[6];         // Maximum 6 Buttons
                extraInfo = "";


                // -------------------------------------------------
                // Assign Buttons and Entry Field
                // -------------------------------------------------

                Container buttonPanel = new Panel();
                setLayout(new BorderLayout());      // entire window

                buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 10));
                Container messagePanel = new Panel();
                messagePanel.setLayout(new FlowLayout());

                if (!hasEntryField)
                {
                        messageLabel = new Label(message, Label.CENTER);
                        messageLabel.setFont(new Font("Helvetica", Font.PLAIN, 14));
                        messagePanel.add(messageLabel);

                } else
                {
                        messageLabel = new Label(message);
                        messageLabel.setFont(new Font("Helvetica", Font.PLAIN, 14));
                        messagePanel.add(messageLabel);

                        entryField = new TextField(20);
                        entryField.setFont(new Font("Helvetica", Font.PLAIN, 14));
                        entryField.addActionListener(this);
                        messagePanel.add(entryField);
                        entryField.requestFocus();
                }



                // Button Labels are separated by "|"
                StringTokenizer st = new StringTokenizer(buttonsLabel, "|");
                int i=0;

                while (st.hasMoreTokens())
                {
                        button[i] = new Button(st.nextToken()); // Create button
                        button[i].addActionListener(this);
                        button[i].addKeyListener(this);
                        buttonPanel.add(button[i]);             // Add to dialog
                        i++;
                }
                add("North", messagePanel);
                add("South", buttonPanel);

                pack();

                setLocation(parentFrame.getLocation().x + (parentFrame.getSize().width - getSize().width >> 1),
                            parentFrame.getLocation().y + (parentFrame.getSize().height - getSize().height >> 1));

        }

/**
 * The ActionEvent will be dispatched to the assigned ActionListener al.
 */
        public MessageDialog(Frame parent, String title,
                                boolean modal, String message,
                                boolean hasEntryField,
                                String buttonsLabel,
                                ActionListener actionlistener)
        {
                this(parent, title, modal, message, hasEntryField, buttonsLabel);
                al = actionlistener;
        }



/**
 * setExtraInfo (String s)
 * While one MessageDialog is created, this method can record
 * some extra information if needs.
 */

        public void setExtraInfo(String s)
        { extraInfo = s; }




/**
 * getExtraInfo ()
 * While it returns the extra information stored by
 * setExtraInfo(String).  It returns empty String
 * if no extra information set.
 */

        public String getExtraInfo()
        { return extraInfo; }




/**
 * getText ()
 * @return user input
 */

        public String getText()
        {
                return entryField.getText().trim();
        }
        public void setText(String text)
        {
                entryField.setText(text);
        }

/**
 *getTextField()
 *
 */
        public TextField getTextField()
        {
                return entryField;
        }

/**
 * actionPerformed(ActionEvent)
 * One of buttons has been clicked, or the Enter key
 * has been hit in the entryField.
 */


        public void actionPerformed(ActionEvent e)
        {
                Object source = e.getSource();

                if (al == null) {
                        if (!(parentFrame instanceof ActionListener))
                                return;
                        al = (ActionListener) parentFrame;
                }

                /*  A button (such as OK or Cancel) just be clicked.
                 */
                if (source instanceof Button)
                {

                        // Which Button is clicked
                        for (int i=0; button != null && i<button.length; i++)

                                if (source == button[i])
                                {
                                        buttonClicked = i;
                                        break;
                                }

                        // Pass the ActionEvent on to the listener
                        try
                        { al.actionPerformed(e); } catch (Exception f) { }

                        return;
                }

                /*  If the TextField is involved.
                 */
                if (source instanceof TextField)
                {
                        buttonClicked = defaultButton;
                        try
                        { al.actionPerformed(new ActionEvent(button[buttonClicked],
                                                        ActionEvent.ACTION_FIRST, // ID
                                                        button[buttonClicked].getLabel())); } // Command
                        catch (Exception f) { }
                        return;
                }

        }

        public void windowClosed(WindowEvent we) { };
        public void windowIconified(WindowEvent we) { };
        public void windowDeiconified(WindowEvent we) { };
        public void windowActivated(WindowEvent we) { };
        public void windowDeactivated(WindowEvent we) { }
        public void windowOpened(WindowEvent we) { };
        public void windowClosing(WindowEvent we)
        { setVisible(false); }


/**
 * setDefaultButton(int)
 * If the Enter is being hit while the cursor is in
 * the text field, the default button will be used.
 */


        public void setDefaultButton(int b)
        {
                if (b < button.length && button[b] != null)
                        defaultButton = b;
        }




        public void keyPressed(KeyEvent k)
        {
                Object source = k.getSource();


                // Enter pressed on a button
                if (source instanceof Button && k.getKeyCode() == KeyEvent.VK_ENTER)
                {
                        int i=0;

                        while (i<button.length && (button[i] == null || button[i]!=source))
                                i++;

                        if (button[i] != null)
                                buttonClicked = i;

                        ActionEvent e = new ActionEvent(source,
                                        ActionEvent.ACTION_FIRST, // ID
                                        ((Button) source).getLabel()); // Command

                        actionPerformed(e);     // to the given listener, else the parent frame, as a click
                        return;
                }


        }

        public void keyReleased(KeyEvent k)
        {


        }

        public void keyTyped(KeyEvent k) {}

/**
 * getButtonClicked()
 * return which button has been clicked
 */

        public int getButtonClicked()
        { return buttonClicked; }


}
