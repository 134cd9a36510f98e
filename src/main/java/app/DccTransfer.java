/*
 * Runs one DCC file transfer with a peer, sending or receiving, in its own window that shows
 * status and a progress bar. After construction, startTransfer prepares the chosen mode and then
 * starts a thread that executes run, except on the paths that return before reaching it. run opens
 * the connection, either directly or through the SOCKS proxy, and then moves data in blocks of
 * BLOCK_SIZE bytes. The receiver answers each block with its cumulative byte count as a 4-byte
 * big-endian int, and the sender waits for that count before sending the next block. windowClosing
 * closes the file and socket handles so the thread stops, then removes this window from
 * client.dccTransfers.
 */
package app;

import com.ibm.qinggong.GUI.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * The fields mode, file, offset, port, address and fileSize are set on the event thread by
 * startTransfer and then read by the transfer thread in run.
 */
public class DccTransfer extends Frame implements Runnable, ActionListener, WindowListener
{
	IrcConnection client;
	String peerNick;
	byte[] address;
	String pendingText;
	int port;
	/**
	 * Byte position where the transfer resumes: it is the seek position for the receiver, the skip
	 * count for the sender, and the starting value of both byte counters, so acknowledgements
	 * count from the start of the file.
	 */
	long offset;
	File file;
	RandomAccessFile randomFile;
	FileInputStream inStream;
	String fileName;
	ProgressCanvas progressBar;
	/**
	 * Must not exceed 1024, the size of the block buffer in run.
	 */
	static int BLOCK_SIZE = 512;
	int fileSize;
	Label statusLabel;
	/**
	 * True when a file was passed to the constructor. After a successful send, such a file is
	 * deleted if its name starts with "TMP".
	 */
	boolean tempFile = false;
	Button viewButton;
	Thread thread;
	ServerSocket serverSocket;
	Socket socket;

	DataInputStream input;
	DataOutputStream output;

	int mode;
	final static int SEND_MODE = 10;
	final static int RECEIVE_MODE = 11;
	final static int ACCEPT_MODE = 12;
	final static int RESUME_MODE = 13;

	/**
	 * Builds only the window. No file is chosen and no network activity starts until startTransfer
	 * is called.
	 */
	public DccTransfer(IrcConnection client, String peerNick, int mode, File file)
	{
		addWindowListener(this);
		setResizable(false);
		this.client = client;
		this.peerNick = peerNick;
		this.mode = mode;
		this.file = file;

		if(mode == SEND_MODE)
			progressBar = new ProgressCanvas("Sent ");
		else progressBar = new ProgressCanvas("Received ");

		Panel panel = new Panel();
		panel.setLayout(new BorderLayout());
		statusLabel = new Label("Waiting for connection ...");
		panel.add("Center", statusLabel);
		viewButton = new Button("View");
		viewButton.addActionListener(this);
		panel.add("East", viewButton);
		add("North", panel);
		add("Center", progressBar);

		setSize(400, 200);
		progressBar.reset();
	}

	protected void startTransfer()
	{
		switch(mode) {
		case SEND_MODE:
			tempFile = file != null;
			if(!tempFile) 
			 file = chooseFile(this, "Load file for DCC send", FileDialog.LOAD, null); 
			if(file == null) {
				setTitle("No file selected for DCC SEND");
				return;
			}
			progressBar.setTotal((int)file.length());
			progressBar.setProgress(0);
			setTitle("DCC send to " + peerNick);
			break;

		case RECEIVE_MODE:
			// For a receive, peerNick holds the offer as space-separated fields: nick, file name,
			// IP as an unsigned decimal, port and size. A missing field leaves its default, e.g.
			// an IP or port of 0.
			StringTokenizer tokenizer = new StringTokenizer(peerNick);
			if(tokenizer.hasMoreTokens()) peerNick = tokenizer.nextToken();
			viewButton.setEnabled(false);	
			if(tokenizer.hasMoreTokens()) fileName = tokenizer.nextToken();
			setTitle("DCC receive from " + peerNick);
			int ip = 0;
			// The IP is parsed as a long because values above Integer.MAX_VALUE are valid, and the
			// cast keeps the low 32 bits. For example, 3232235777 becomes -1062731519, which
			// intToBytes turns into 192.168.1.1.
			if(tokenizer.hasMoreTokens())
			 ip = (int)Long.parseLong(tokenizer.nextToken());
			address = new byte[4];
			intToBytes(ip, address);
			if(tokenizer.hasMoreTokens())
			 port = Integer.parseInt(tokenizer.nextToken());
			if(tokenizer.hasMoreTokens())
			 fileSize = Integer.parseInt(tokenizer.nextToken());
			progressBar.setTotal(fileSize);
			statusLabel.setText("Receiving file " + fileName + ":");

			if(client.dccAutoGet) {
				File incomingDir = new File(IRC.installPath + "incoming");
				if(!incomingDir.exists()) incomingDir.mkdir();
				// Only the last name component of the offered name is kept. If the canonical
				// parent is still not the incoming directory (e.g. for a name of ".."), the user
				// picks the location instead.
				file = new File(incomingDir, new File(fileName).getName());
				if(!isDirectChild(incomingDir, file))
				 file = chooseFile(this, "Save file for DCC send", FileDialog.SAVE, file.getName());
			}
			else
			 file = chooseFile(this, "Save file for DCC send", FileDialog.SAVE, fileName); 

			if(file == null) {
				dispose();
				return;
			}
			// Resume (0) sends DCC RESUME with the port and the current length, records that
			// length as the offset, and returns without starting the thread. Overwrite (1) deletes
			// the file and continues. Any other choice closes the window.
			if(file.exists()) {
				MessageDialog dialog = new MessageDialog(this, "DCC file exists", true,
					 "DCC file " + file.getName() + " exists", false, "Resume|Overwrite|Cancel");
				dialog.setExtraInfo("dcc_resume_dialog");
				dialog.setVisible(true);
				int button = dialog.getButtonClicked();
				dialog.dispose();
				switch(button) {
				case 0:
					client.out.println("privmsg " + peerNick + " :\001DCC RESUME " +
						file.getName().trim() + " " + port + " " + file.length() + "\001");
					offset = file.length();
					return;
				case 1:
					file.delete();
					break;
				default:
					dispose();
					return;
				}
			}

			break;

		case ACCEPT_MODE:
			// Reports the offset back to the peer and returns without starting the thread.
			client.out.println("privmsg " + peerNick + " :\001DCC ACCEPT file.ext " +
				port + " " + offset + "\001");
			progressBar.setProgress((int)offset);
			return;

		case RESUME_MODE:
			progressBar.setProgress((int)offset);
			break;
		}

		// Every case that reaches this point hands the work to run on a separate thread.
		thread = new Thread(this);
		thread.start();
	}

	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowClosing(WindowEvent e)
	{
		// The file handles are closed before the sockets and the interrupt are used to stop the
		// thread.
		if(inStream != null) {
			try { inStream.close(); }
			catch(IOException ex) {}
		}

		if(randomFile != null) {
			try { randomFile.close(); }
			catch(IOException ex) {}
		}

		// Closing the sockets wakes the thread in its accept or read, the interrupt in its sleep.
		if(thread != null) {
			try {
				if(serverSocket != null) serverSocket.close();
				if(socket != null) socket.close();
			}
			catch(IOException ex) {}
			thread.interrupt();
			thread = null;
		}

		client.dccTransfers.removeElement(this);

		dispose();
	}

	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();

		// Look for a MessageDialog among the button's ancestors.
		Component component = null;
		if(source instanceof Button) {
			// Walks up the parent chain from the button. The loop leaves component null when no
			// MessageDialog encloses the button.
			for(component = (Component)source; component != null; component = component.getParent())
			 if(component instanceof MessageDialog) break;
		}

		// Dialog button clicked
		if(component != null) { 
			MessageDialog dialog = (MessageDialog)component;
			dialog.dispose();
			return;
		}

		if(source == viewButton) {
			// One viewer per client is created on first use and then reused. Files ending in .jpg
			// or .gif are loaded with 1, all others with 0.
			if(client.dccViewer == null) {
				client.dccViewer = new DccViewer(client, peerNick);
				client.dccViewer.setLocation(getLocation().x + 20, getLocation().y + 20);  
				client.dccViewer.pack();
			}
			client.dccViewer.setVisible(true); 
			String fileName = file.getName().toLowerCase();
			if(fileName.endsWith(".jpg") || fileName.endsWith(".gif"))
			 client.dccViewer.loadFile(file, 1);	
			else client.dccViewer.loadFile(file, 0);	
			return;
		}
	}

	// Convert four big-endian bytes to an int

	public static int bytesToInt(byte b[]) 
	{
		// Masking with 0xff stops bytes of 0x80 and above from sign-extending. For example, {0, 0,
		// 2, 0} gives 512.
		int i = (b[0] & 0xff) << 24;
		i |= (b[1] & 0xff) << 16;
		i |= (b[2] & 0xff) << 8;
		i |= b[3] & 0xff;
		return i;
	}

	public static void intToBytes(int i, byte b[])
	{
		// This is the inverse of bytesToInt. The unsigned shift >>> keeps negative ints intact
		// byte for byte.
		b[3] = (byte)(0x000000ff & (i));
		b[2] = (byte)(0x000000ff & (i >>> 8));
		b[1] = (byte)(0x000000ff & ((i) >>> 16));
		b[0] = (byte)(0x000000ff & ((i) >>> 24));
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the parents are compared. Any
	 * IOException counts as not a child.
	 */
	private static boolean isDirectChild(File dir, File f)
	{
		try {
			File parent = f.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(dir.getCanonicalFile());
		}
		catch(IOException ex) {
			return false;
		}
	}

	public static String formatAddress(byte address[])
	{
		// Masking turns each signed byte into 0..255 to build the dotted-quad string.
		return "" + (address[0] & 0xff) + "." + (address[1] & 0xff) + "."
				+ (address[2] & 0xff) + "." + (address[3] & 0xff);
	}

	static public File chooseFile(Frame frame, String prompt, int mode, String fileName)
	{
		// show blocks until the user closes the dialog. A given file name is preselected;
		// otherwise the dialog opens in the last directory, which is stored in IRC.profileName.
		FileDialog dialog = new FileDialog(frame, prompt, mode);
		if(fileName != null) dialog.setFile(fileName);
 		else if(IRC.profileName != null) dialog.setDirectory(IRC.profileName);
		dialog.show();
		fileName = null;	
		try {
			String dirName = dialog.getDirectory();
			// On cancel getFile returns null, so endsWith throws and the catch returns null
			// without printing. A trailing ".*.*" is stripped from the chosen name.
			fileName = dialog.getFile();
			if(fileName.endsWith(".*.*")) fileName = fileName.substring(0, fileName.length() - 4);
			IRC.profileName = dirName;
			return new File(dirName, fileName);
		}
		catch(Exception ex) { 
			if(fileName != null) System.out.println("Error in: " + prompt);
			return null;
		}
	}

	/**
	 * Runs in three phases: it establishes the socket for the mode, wraps it in data streams, and
	 * then loops over blocks to send or receive. On most failures it sets a status or prints a
	 * line and returns.
	 */
	public void run()
	{
    byte bbuf[] = new byte[1024];
    byte ackBuf[] = new byte[4];

		// Send a file to receiver

 	  if(mode == SEND_MODE) {
			long ip = 0L;
			byte ipArray[] = null; 	// ip array

			if(IRC.firewallEnabled && !client.directConnect) {
			 // In proxy mode the port is taken from bytes 4 and 5 of the resolved array, e.g. 0x13
			 // and 0x88 give 5000, and the IP is taken from bytes 0 to 3.
			 ipArray = client.resolveAddress(peerNick);
			 if(ipArray == null) {
				 setVisible(false);
				 dispose();
				 return;
			 }
			 statusLabel.setText("Waiting for socks server to connect ...");
			 socket = IRC.socksProxy.socks4Bind(ipArray, 6667);
			 port = ((ipArray[4] & 0xff) << 8) | (ipArray[5] & 0xff);
			}
			else {
				try { 
					ipArray = InetAddress.getLocalHost().getAddress();
				}  catch(Exception ex) {
					statusLabel.setText("Cannot find the local host address");
					return;
				} 
				try { 
					// Port 0 asks the system for any free port, which getLocalPort then reports.
					serverSocket = new ServerSocket(0);
				}
				catch(Exception ex) {
					statusLabel.setText("Failed to open DCC ServerSocket");
					return;
				}
				port = serverSocket.getLocalPort();
			}

			ip = bytesToInt(ipArray);
			// Masking gives the unsigned decimal form that the offer carries, e.g. -1062731519
			// becomes 3232235777.
			ip &= 0x00ffffffffL;

			// Wait till we get assigned a port

			while(port == 0) {
				// Sleeps until a port is known. An interrupt ends the thread.
				try { Thread.sleep(200); }
				catch(Exception ex) { return; }
			}

			if(mode == SEND_MODE) {	
				client.out.println("notice " + peerNick + " :DCC SEND " + file.getName().trim() +
					 " (size: " + file.length() + ")");
				// The CTCP offer carries the name, the IP, the port and the length, the same
				// fields that the receive case of startTransfer parses.
				client.out.println("privmsg " + peerNick + " :\001DCC SEND " + file.getName().trim() +
					 " " + ip + " " + port + " " + file.length() + "\001");
			}

			// If we're using a proxy server, don't wait for the receiver to connect	

			if(IRC.firewallEnabled && !client.directConnect) {
			}
			else {
				// The try-with-resources block closes the listener after the first accept, so
				// exactly one peer connection is taken.
				try (ServerSocket listener = serverSocket) { 
					socket = listener.accept(); 
				}
				catch(Exception ex) { 
					System.out.println("Server accept exception: " + ex);
					return;
				}
			}
		}

		// Receive a file

		else if(mode == RECEIVE_MODE || mode == RESUME_MODE) {
			if(IRC.firewallEnabled && !client.directConnect) {
				statusLabel.setText("Waiting for socks server to connect ...");
				// Connects to the address and port that startTransfer parsed from the offer.
				socket = IRC.socksProxy.socks4Connect(address, port);
			}
			else {
				try {
					socket = new Socket(formatAddress(address), port);
				}
				catch(Exception ex) { 
					statusLabel.setText("Cannot connect to your party");
					return;
				}
			}
		}

		// Have a connection with the other party already.

		try {
			input = new DataInputStream(socket.getInputStream());
			output = new DataOutputStream(socket.getOutputStream());
		}
		catch(IOException ex) {
			System.out.println("DCC Server get I/O streams exception: " + ex);
			return;
		}

		int bytesRead = 0, bytesSent = 0,
			dataSize = 0, readSize = 0;

		int val = 0;

		switch(mode) {

		// Send data to receiver

		case SEND_MODE:
		case ACCEPT_MODE:
			String fName = file.getName();

			if(file != null) {
				try { 
					inStream = new FileInputStream(file);
					// On resume, the bytes the receiver already holds are skipped.
					if(mode == ACCEPT_MODE) inStream.skip(offset);	
				}
				catch(Exception ex) {
					System.out.println("Error opening file: "	+ file);
				}
			}

			statusLabel.setText("Sending file " + fName + " ...");
			// The count starts at offset because the receiver's acknowledgements are cumulative
			// from the start of the file.
			bytesSent = (int)offset;

			try {
				// With a socks proxy, read its 9-byte reply before sending.

				if(IRC.firewallEnabled && !client.directConnect) {
				  byte reply[] = new byte[9];
					input.read(reply);
				}

				// The loop ends when the socket is cleared or no more file bytes are available.
				while(socket != null && inStream.available() > 0) {

					// Write a block of the file

					dataSize = inStream.available() < BLOCK_SIZE ? 
						inStream.available() : BLOCK_SIZE;
					inStream.read(bbuf, 0, dataSize);
					output.write(bbuf, 0, dataSize);
					bytesSent += dataSize;

					// Wait until the receiver acknowledges everything sent so far

					int ackValue = 0;
					// After each block, waits until the receiver's cumulative 4-byte ack reaches
					// bytesSent. A read error or the end of the stream ends the send.
					while(ackValue < bytesSent) {					
						try { 
						 input.readFully(ackBuf, 0, 4);
						 ackValue = bytesToInt(ackBuf);
						}
						catch(Exception ex) { 
							if(IRC.debugMode) System.out.println("File send ack error");
							return;
						}
					}

					// Update byte count in progress bar

					progressBar.setProgress(bytesSent);
				}

				progressBar.setProgress(bytesSent);

				output.close();
				inStream.close();

				statusLabel.setText("File " + fName + " has been sent successfully.");

				// Deletes only a file that was handed in and whose name starts with "TMP".
				if(tempFile && fName.substring(0,3).equalsIgnoreCase("TMP")) file.delete();
			}
			catch(Exception ex) {
				if(IRC.debugMode) System.out.println("Read socket error: " +	ex);
			} 

			break;


		// Receive a file from the sender	

		case RECEIVE_MODE:
		case RESUME_MODE:
			if(file != null) {
				try {
					// Mode "rw" keeps the existing content, and seek moves past the bytes received
					// earlier on a resume.
					randomFile = new RandomAccessFile(file, "rw");
					randomFile.seek(offset);
				}
				catch(Exception ex) { System.out.println("Error open file: " + file.getName());}

				bytesRead = 0;	
				dataSize = 0;
				// readSize counts from the offset up to the announced total. For example, a
				// 1300-byte file from offset 0 arrives in blocks of 512, 512 and 276, acknowledged
				// as 512, 1024 and 1300.
				readSize = (int)offset;
				dataSize = fileSize;

				try {
					while(readSize < dataSize) {

						// Read data from sender

						for(bytesRead = 0; socket != null &&
							 bytesRead < BLOCK_SIZE && bytesRead < dataSize && readSize < dataSize;) {
							val = input.read();
							// End of stream before the total is reached throws, and the outer
							// catch ends the receive without the success message.
							if(val == -1) throw new EOFException(); 
							bbuf[bytesRead++] = (byte)val;
							readSize++;
						}

						// Write data to file
	
						randomFile.write(bbuf, 0, bytesRead); 

						// Acknowledge the bytes received so far

						try {
						 // The acknowledgement is the cumulative count, not the size of this
						 // block, which is what the sender's ack loop compares against bytesSent.
						 intToBytes(readSize, ackBuf);
						 output.write(ackBuf, 0, 4);
						}
						catch(Exception ex) { 
 						 // A failed acknowledgement after the last byte is ignored, so the
 						 // transfer still completes.
 						 if(readSize < dataSize) {
							 System.out.println("Send ack error");
							 return;
						 }
						}

						// Update progress bar
	
						progressBar.setProgress(readSize);
					}		
					randomFile.close();
	
					statusLabel.setText("File " + file.getName() + " has been received successfully.");
					viewButton.setEnabled(true);
				}
				catch(Exception ex) { return; } 
			}
			break;
		}
	}
}
