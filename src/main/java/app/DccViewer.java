/*
 * Provides a window that edits a file as text, shows it as an image, or loads a .au file to play,
 * and that saves text, sends it by DCC, or deletes the current file. A CardLayout holds an "image"
 * card and a "text" card. The mode checkboxes and loadFile pick which card is shown. The shared
 * field file is set by load, save and send, and both the delete and DCC-send confirmations act on
 * its value at the moment they are answered. Those non-modal dialogs send their button presses
 * back into actionPerformed, which tells them apart by the extra-info tag set when each dialog was
 * opened.
 */
package app;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;

import sun.audio.AudioData;
import sun.audio.AudioStream;

public class DccViewer extends Frame
    implements ActionListener, ItemListener, AdjustmentListener, WindowListener
{
    IrcConnection client;
    String nick;
    /**
     * Holds the file last loaded, saved or written for sending. A save made while a send or delete
     * confirmation is still open changes the file that the answer acts on.
     */
    File file;
    CheckboxGroup modeGroup;
    Checkbox imageCheckbox, textCheckbox, audioCheckbox;
    Button loadButton, saveButton, playButton, sendButton, deleteButton, closeButton;
    Panel cardPanel, textPanel, imagePanel;
    ImageCanvas imageCanvas;
    /**
     * Set only when an audio file is loaded. Play does nothing while it is null.
     */
    AudioData audioData;
    Image image, imageBuffer;
    Graphics bufferGraphics;
    Scrollbar verticalScrollbar, horizontalScrollbar;
    TextArea textArea;
    String pendingText;

    public DccViewer(IrcConnection client, String nick) {
	super("DCC View/Edit utility");
	addWindowListener(this);
	this.client = client;
	this.nick = nick;
	setResizable(true);

	cardPanel = new Panel();
	cardPanel.setLayout(new CardLayout());

	GridBagLayout g = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();

	imagePanel = new Panel();
	imagePanel.setLayout(g);
	// The RELATIVE width and height place the canvas in the top-left cell, leaving a column for
	// the vertical bar and a row for the horizontal bar. Weights of 1 give the canvas all the
	// extra space.
	c.gridwidth = GridBagConstraints.RELATIVE;
	c.gridheight = GridBagConstraints.RELATIVE;
	c.weightx = 1;
	c.weighty = 1;
	c.fill = GridBagConstraints.BOTH;
	imageCanvas = new ImageCanvas(this);
	g.setConstraints(imageCanvas, c);
	imagePanel.add(imageCanvas);

	// new Scrollbar() is vertical by default: verticalScrollbar is the bar in the right-hand column,
	// horizontalScrollbar the bar along the bottom.
	c.fill = GridBagConstraints.VERTICAL;
	c.weightx = 0;
	c.weighty = 1;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.gridheight = GridBagConstraints.RELATIVE;
	verticalScrollbar = new Scrollbar();
	verticalScrollbar.addAdjustmentListener(this);
	g.setConstraints(verticalScrollbar, c);
	imagePanel.add(verticalScrollbar);

	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1;
	c.weighty = 0;
	c.gridwidth = GridBagConstraints.RELATIVE;
	c.gridheight = GridBagConstraints.REMAINDER;
	horizontalScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
	horizontalScrollbar.addAdjustmentListener(this);
	g.setConstraints(horizontalScrollbar, c);
	imagePanel.add(horizontalScrollbar);

	// The empty canvas takes the bottom-right cell where the two scrollbars meet, closing both the
	// last row and the last column.
	Canvas dummyCanvas = new Canvas();
	c.weightx = 0;
	c.weighty = 0;
	c.fill = GridBagConstraints.NONE;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.gridheight = GridBagConstraints.REMAINDER;
	g.setConstraints(dummyCanvas, c);
	imagePanel.add(dummyCanvas);

	cardPanel.add("image", imagePanel);

	textPanel = new Panel();
	textPanel.setLayout(new BorderLayout());
	textArea = new TextArea();
	textPanel.add("Center", textArea);
	cardPanel.add("text", textPanel);

	((CardLayout)cardPanel.getLayout()).show(cardPanel, "text");

	setLayout(new BorderLayout());
	add("Center", cardPanel);

	modeGroup = new CheckboxGroup();
	Panel modePanel = new Panel();
	modePanel.setLayout(new FlowLayout());
	imageCheckbox = new Checkbox("Image", modeGroup, false);
	imageCheckbox.addItemListener(this);
	textCheckbox = new Checkbox("Text", modeGroup, true);
	textCheckbox.addItemListener(this);
	audioCheckbox = new Checkbox("Audio", modeGroup, false);
	audioCheckbox.addItemListener(this);
	modePanel.add(textCheckbox);
	modePanel.add(imageCheckbox);
	modePanel.add(audioCheckbox);
	add("North", modePanel);

	Panel buttonPanel = new Panel();
	buttonPanel.setLayout(new FlowLayout());
	loadButton = new Button("Load");
	loadButton.addActionListener(this);
	loadButton.setFont(IRC.buttonFont);
	buttonPanel.add(loadButton);
	saveButton = new Button("Save");
	saveButton.addActionListener(this);
	saveButton.setFont(IRC.buttonFont);
	buttonPanel.add(saveButton);
	playButton = new Button("Play");
	playButton.addActionListener(this);
	playButton.setFont(IRC.buttonFont);
	playButton.setEnabled(false);
	buttonPanel.add(playButton);
	sendButton = new Button("Send");
	sendButton.addActionListener(this);
	sendButton.setFont(IRC.buttonFont);
	buttonPanel.add(sendButton);
	deleteButton = new Button("Delete");
	deleteButton.addActionListener(this);
	deleteButton.setFont(IRC.buttonFont);
	buttonPanel.add(deleteButton);
	closeButton = new Button("Close");
	closeButton.addActionListener(this);
	closeButton.setFont(IRC.buttonFont);
	buttonPanel.add(closeButton);

	((CardLayout)cardPanel.getLayout()).show(cardPanel, "text");

	add("South", buttonPanel);

	pack();
    }

    /**
     * A button inside a MessageDialog is handled as that dialog's answer, after which the method
     * returns. Any other source is compared against this window's own buttons.
     */
    public void actionPerformed(ActionEvent event) {
	MessageDialog dialog;
	Button button = null;
	
	if (event.getSource() instanceof Button) {
	    button = (Button)event.getSource();

	    // Check for confirmation dialog results.
	    Component c = button;
	    // Walks up the parent chain until a MessageDialog is found or the top is passed. A null
	    // result means the button belongs to this frame.
	    while (c != null) {
		if (c instanceof MessageDialog)
		    break;
		else
		    c = c.getParent();
	    }
	    if (c != null) {
		dialog = (MessageDialog)c;
		dialog.setVisible(false);
		String reason = dialog.getExtraInfo();
		if (reason.equals("dcc_get_nick_dialog")) {
		    if (button.getLabel().equals("Ok")) {
			String nick = dialog.getText().trim();
			// Ok sends whatever file holds now, normally the temp file written by Send, to the
			// nick typed in the dialog. The dialog was prefilled with this viewer's nick.
			DccTransfer d = new DccTransfer(client, nick, DccTransfer.SEND_MODE, file);
			client.dccTransfers.addElement(d);
			d.setVisible(true);
			d.requestFocus();
			d.startTransfer();
		    }
		} else if (reason.equals("dcc_view_del_file")) {
		    if (button.getLabel().equals("Yes"))
			file.delete();
		}
		dialog.dispose();
		return;
	    }
	}
	// In image mode Load passes type 1. Text and audio modes pass 0, so audio is chosen only by
	// the .au extension inside loadFile.
	if (button == loadButton) {
	    if (modeGroup.getSelectedCheckbox() == imageCheckbox)
		loadFile(null, 1);
	    else
		loadFile(null, 0);
	} else if (button == saveButton) {
	    // file is replaced even if the stream then fails to open, in which case the method returns
	    // without writing anything.
	    file = DccTransfer.chooseFile(this, "Save text file", FileDialog.SAVE, null);
	    FileOutputStream fos = null;
	    try {
		fos =  new FileOutputStream(file);
	    } catch (Exception e) {
		return;
	    }
	    PrintWriter out = new PrintWriter(fos, false);
	    out.print(textArea.getText());
	    out.close();
	} else if (button == sendButton) {
	    FileOutputStream fos = null;
	    File tmpFile;
	    // The name is "tmp" plus the last five digits of the current time in milliseconds. For
	    // example, time 1234567890123 gives tmp90123. The loop tries again until no file of that
	    // name exists in the working directory.
	    do {
		String timeString = new Long((new Date()).getTime()).toString();
		String tmpString = new StringBuffer("tmp").append(timeString.substring(timeString.length() - 5)).toString();
		tmpFile = new File(".", tmpString);
	    } while (tmpFile.exists());
	    file = tmpFile;
	    try {
		fos = new FileOutputStream(file);
	    } catch (Exception e) {
		return;
	    }
	    
	    PrintWriter out = new PrintWriter(fos, false);
	    out.print(textArea.getText());
	    out.close();
	    
	    String title = "Nick name for DCC send";
	    String msg = "DCC send to: ";
	    // The dialog is non-modal, so this method returns at once. The chosen nick arrives later
	    // through actionPerformed under the tag dcc_get_nick_dialog.
	    dialog = new MessageDialog(this, title, false, msg, true, "Ok|Cancel");
	    dialog.setText(nick);
	    dialog.setExtraInfo("dcc_get_nick_dialog");
	    dialog.pack();
	    dialog.setVisible(true);
	} else if (button == deleteButton) {
	    // Delete needs a current file. The file is removed only if Yes is pressed in the
	    // confirmation that follows.
	    if (file != null) {
		String title = "Delete confirmation";
		String msg = new StringBuffer("Are you sure to delete file '").append(file.getName()).append("'?").toString();
		dialog = new MessageDialog(this, title, false, msg, false, "Yes|No");
		dialog.setExtraInfo("dcc_view_del_file");
		dialog.pack();
		dialog.setVisible(true);
	    }
	} else if (button == playButton) {
	    if (audioData != null)
		IRC.playSound(audioData);
	} else if (button == closeButton)
	    dispose();
    }

    /**
     * Text shows the text card, while both Image and Audio show the image card.
     */
    public void itemStateChanged(ItemEvent event) {
	if (!(event.getSource() instanceof Checkbox)
	    )
	    return;
	
	Checkbox checkbox = (Checkbox)event.getSource();
	if (checkbox == textCheckbox)
	    ((CardLayout)cardPanel.getLayout()).show(cardPanel, "text");
	else
	    ((CardLayout)cardPanel.getLayout()).show(cardPanel, "image");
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

    /**
     * Closing the window only hides it. Only the Close button disposes the frame.
     */
    public void windowClosing(WindowEvent event) {
	setVisible(false);
    }

    /**
     * Each of the five scrolling adjustment types repaints the canvas at once. Any other type is
     * passed to processEvent.
     */
    public void adjustmentValueChanged(AdjustmentEvent event) {
	switch (event.getAdjustmentType()) {
	case AdjustmentEvent.UNIT_DECREMENT:
	case AdjustmentEvent.UNIT_INCREMENT:
	case AdjustmentEvent.BLOCK_DECREMENT:
	case AdjustmentEvent.BLOCK_INCREMENT:
	case AdjustmentEvent.TRACK:
	    imageCanvas.update(imageCanvas.getGraphics());
	    break;
	default:
	    super.processEvent(event);
	    break;
	}

    }

    /**
     * inputType is 0 for text, 1 for image and 2 for audio, and a null f asks the user to pick a
     * file. The extension can override the type. For example, photo.GIF with type 1 is lowercased
     * to photo.gif and loads as an image, while notes.txt with type 1 falls back to text.
     */
    public void loadFile(File f, int inputType) {
	// Load text, image or audio from file.
	file = f;

	// Switch to the requested view.
	if (inputType == 0) {
	    ((CardLayout)cardPanel.getLayout()).show(cardPanel, "text");
	    modeGroup.setSelectedCheckbox(textCheckbox);
	} else {
	    modeGroup.setSelectedCheckbox(imageCheckbox);
	    ((CardLayout)cardPanel.getLayout()).show(cardPanel, "image");
	}

	FileInputStream fis = null;
	if (file == null)
	    file = DccTransfer.chooseFile(this, "Load text file", FileDialog.LOAD, null);
	if (file == null)
	    return;

	String fileName = file.getName().toLowerCase();
	setTitle(new StringBuffer("DCC View/Edit utility - ").append(file.getName()).toString());
	    
	// A .au name or type 2 loads audio. With type 0 the radio moves to Audio, but the text card
	// stays shown, because setSelectedCheckbox fires no item event.
	if (fileName.endsWith(".au") || (inputType == 2)) {
	    try {
		InputStream is = new FileInputStream(file);
		AudioStream as = new AudioStream(is);
		audioData = as.getData();
	    } catch (Exception e) {
		System.out.println("Can't load sound file: " + file.getName());
	    }
	    modeGroup.setSelectedCheckbox(audioCheckbox);
	    playButton.setEnabled(true);
 	} else {
	    playButton.setEnabled(false);
	    // Only .jpg and .gif names are treated as images, and everything else is read as text.
	    if (!fileName.endsWith(".jpg") && !fileName.endsWith(".gif"))
		inputType = 0;
	    if (inputType == 0) {
		try {
		    fis = new FileInputStream(file);
		} catch (Exception e) {
		    return;
		}
		// Read the file.
		StringBuffer text = new StringBuffer("");
		int data;
		try {
		    // Reads one byte at a time and widens each byte to a char of the same code (0 to 255),
		    // so multi-byte text is not decoded.
		    while ((data = fis.read()) != -1)
			text.append((char)data);
		    fis.close();
		} catch (Exception e) {
		    System.out.println("DCC viewer read file error");
		}
		textArea.setText(text.toString());
	    } else {
		// Clears the area of the previous image, three pixels wider than that image, before the
		// new one is loaded.
		if (image != null)
		    imageCanvas.getGraphics().clearRect(0, 0, image.getWidth(imageCanvas) + 3, image.getHeight(imageCanvas));
		try {
		    image = getToolkit().getImage(file.getPath());
		} catch (Exception e) {
		    System.out.println("Load image file error in DCC viewer");
		    return;
		}
		MediaTracker mt = new MediaTracker(imageCanvas);
		mt.addImage(image, 0);
		try {
		    // Waits at most ten seconds for the image. After a timeout or an interruption the
		    // repaint goes ahead with whatever has loaded.
		    mt.waitForID(0, 10000);
		} catch (Exception e) {
		    System.out.println("Load image error in DCC Viewer");
		}
		imageBuffer = null;
		imageCanvas.repaint();
	    }
	}
    }
}
