package app;

import java.awt.BorderLayout;
import java.awt.Button;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * One frame runs one DCC transfer on its own worker thread. mode is MODE_SEND or MODE_RECEIVE, and
 * sockets and streams are opened in run(), not here.
 */
public class DccTransferFrame extends Frame implements Runnable,
						       ActionListener, WindowListener {
    IrcConnection connection;
    String target, pendingText;
    byte[] address;
    int port;
    File file;
    FileOutputStream fileOut;
    FileInputStream fileIn;
    String fileName;
    ProgressCanvas progress;
    static int bufferSize = 512;
    int fileSize;
    Label status;
    Button viewButton;
    Thread worker;
    ServerSocket serverSocket;
    Socket socket;
    DataInputStream input;
    DataOutputStream out;
    int mode;

    static final int MODE_RECEIVE = 20, MODE_SEND = 21;

    public DccTransferFrame(IrcConnection conn, String target, int mode) {
	super();
	addWindowListener(this);
	setResizable(false);

	connection = conn;
	this.target = target;
	this.mode = mode;
	if (mode == MODE_SEND) {
	    progress = new ProgressCanvas("Sent ");
	} else {
	    progress = new ProgressCanvas("Received ");
	}

	Panel panel = new Panel();
	panel.setLayout(new BorderLayout());
	status = new Label("Waiting for connection ...");
	panel.add("Center", status);
	viewButton = new Button("View");
	panel.add("East", viewButton);
	viewButton.addActionListener(this);
	add("North", panel);
	add("Center", progress);

	setSize(400, 200);
	progress.reset();

	if (mode == MODE_SEND) {
	    // DCC SEND
	    file = DccTransfer.chooseFile(this, "File for DCC send",
					  FileDialog.LOAD, null);
	    if (file == null) {
		setTitle("No file selected for DCC RECEIVE");
		// Returns before the worker is created, so no transfer runs.
		dispose();
		return;
	    }
	    // In send mode target reads "nick ip port", with ip as an unsigned decimal. A missing
	    // token leaves ip or port at 0.
	    StringTokenizer st = new StringTokenizer(this.target);
	    if (st.hasMoreTokens()) {
		this.target = st.nextToken(); // target's nickname
	    }
	    setTitle("DCC send to " + this.target);
	    progress.setTotal((int) file.length());
	    progress.setProgress(0);

	    // parse address
	    int ip = 0;
	    if (st.hasMoreTokens()) {
		// Parsed as long because the unsigned value can exceed Integer.MAX_VALUE. The cast keeps
		// the low 32 bits, e.g. 3232235777 becomes -1062731519.
		ip = (int) Long.parseLong(st.nextToken());
		// ip is unsigned int
	    }
	    address = new byte[4];
	    DccTransfer.intToBytes(ip, address);

	    // parse port
	    if (st.hasMoreTokens()) {
		port = Integer.parseInt(st.nextToken());
	    }
	} else if (mode == MODE_RECEIVE) {
	    String fileName = "Unknown";
	    viewButton.setEnabled(false);
	    setTitle("DCC receive from " + this.target);
	    status.setText("Receiving file " + fileName + ":");
	    progress.reset();
	    progress.setTotal(1);
	    progress.setProgress(0);
	}

	// Started only after mode, target, address, port and file are set, because run() reads them.
	worker = new Thread(this);
	worker.start();
    }

    public void windowClosed(WindowEvent evt) {}

    public void windowIconified(WindowEvent evt) {}

    public void windowDeiconified(WindowEvent evt) {}
    
    public void windowActivated(WindowEvent evt) {}

    public void windowDeactivated(WindowEvent evt) {}

    public void windowOpened(WindowEvent evt) {}

    /**
     * Streams are closed first. Then the sockets are closed and the worker interrupted, so it ends
     * where it waits, and cleared so it does no more work once the frame is disposed.
     */
    public void windowClosing(WindowEvent evt) {
	if (fileIn != null) {
	    try {
		fileIn.close();
	    } catch (IOException e) {
	    }
	}
	if (fileOut != null) {
	    try {
		fileOut.close();
	    } catch (IOException e) {
	    }
	}

	if (worker != null) {
	    try {
		if (serverSocket != null)
		    serverSocket.close();
		if (socket != null)
		    socket.close();
	    } catch (IOException e) {
	    }
	    worker.interrupt();
	    worker = null;
	}
	dispose();
    }

    public void actionPerformed(ActionEvent evt) {
	if (evt.getSource() instanceof Button) {
	    // One viewer per connection, created on first use 20 pixels below and right of this frame.
	    if (connection.dccViewer == null) {
		connection.dccViewer = new DccViewer(connection, target);
		connection.dccViewer.setLocation(getLocation().x + 20,
						 getLocation().y + 20);
		connection.dccViewer.pack();
	    }
	    connection.dccViewer.setVisible(true);
	    String name = file.getName().toLowerCase();
	    // Only .jpg and .gif, in any case, load as image (1). Everything else loads as text (0).
	    if (name.endsWith(".jpg") || name.endsWith(".gif")) {
		// show as image
		connection.dccViewer.loadFile(file, 1);
	    } else {
		// show as text
		connection.dccViewer.loadFile(file, 0);
	    }
	}
    }

    public void run() {
	long ipLong;
	// create a ServerSocket and send file connect notice
	if (mode == MODE_RECEIVE) {
	    byte[] ip = null;
	    // Through the proxy, the port comes from the address bytes instead of a local
	    // ServerSocket. No accept is done later in this case.
	    if (IRC.firewallEnabled && !connection.directConnect) {
		// --> SOCKS clearance!
		ip = connection.resolveAddress(target);
		if (ip == null) {
		    // resolveAddress failed
		    setVisible(false);
		    dispose();
		    return;
		} else {
		    // SOCKS bind
		    status.setText("Waiting for socks server to connect ...");
		    socket = IRC.socksProxy.socks4Bind(ip, 6667);
		    // Big-endian port from bytes 4 and 5, masked because Java bytes are signed: 0x04 and
		    // 0xC8 give 4*256+200 = 1224.
		    port = ((0x0000FF & ip[4]) << 8 | (0x0000FF & ip[5]));
		}
	    } else {
		// determine inetAddress
		try {
		    ip = InetAddress.getLocalHost().getAddress();
		} catch (Exception e) {
		    status.setText("Cannot find the local host address");
		    return;
		}
		// open a ServerSocket for the connection
		try {
		    // Port 0 lets the system pick any free port, which is read back below.
		    serverSocket = new ServerSocket(0);
		} catch(Exception e) {
		    status.setText("Failed to open DCC ServerSocket");
		    return;
		}
		port = serverSocket.getLocalPort();
	    }

	    // ip is unsigned int
	    ipLong = 0x0FFFFFFFFL & DccTransfer.bytesToInt(ip);
	    // Blocks until port is nonzero or the frame closes.
	    while (port == 0) {
		// wait for port being assigned
		try {
		    Thread.sleep(200);
		} catch (Exception e) {
		    return;
		}
	    }
	    // send the file header to the file sender
	    connection.out.println("notice " + target +
				      " :DCC RECEIVE Unknown");
	    // The \001 delimiters make this a CTCP message that carries the address and port the peer
	    // connects to.
	    connection.out.println("privmsg " + target +
				      " :\001DCC RECEIVE Unknown " +
				      ipLong + " " + port + "\001");

	    // listen to the connection
	    if (!IRC.firewallEnabled || connection.directConnect) {
		try (ServerSocket listener = serverSocket) {
		    // Blocks until the sender connects. Only one connection is accepted.
		    socket = listener.accept();
		} catch (Exception e) {
		    System.out.println("Server accept exception: " + e);
		    return;
		}
	    }
	} else if (mode == MODE_SEND) {
	    if (IRC.firewallEnabled && !connection.directConnect) {
		// SOCKS connect
		status.setText("Waiting for socks server to connect ...");
		socket = IRC.socksProxy.socks4Connect(address, port);
	    } else {
		try {
		    socket = new Socket(DccTransfer.formatAddress(address),
					port);
		} catch (Exception e) {
		    status.setText("Cannot connect to your party");
		    return;
		}
	    }
	}

	// get the data streams
	try {
	    input = new DataInputStream(socket.getInputStream());
	    out = new DataOutputStream(socket.getOutputStream());
	} catch (Exception e) {
	    System.out.println("DCC Server get I/O streams exception: " + e);
	    return;
	}

	// Chunks never exceed bufferSize (512), so this 1024-byte buffer fits both loops.
	byte[] buff = new byte[1024];
	// for sending number of total bytes read before current
	byte[] ack = new byte[4];

	int pos = 0;
	// SEND
	if (mode == MODE_SEND) {
	    String rName = file.getName();
	    // check the file can be read?
	    if (file != null) {
		try {
		    fileIn = new FileInputStream(file);
		} catch (java.lang.Exception e) {
		    System.out.println("Error opening file: " + file);
		}
	    }

	    status.setText("Sending file " + rName + " ...");
	    fileName = rName;

	    // send the file to the file receiver
	    pos = 0;
	    progress.reset();
	    try {
		PrintWriter outs = new PrintWriter(out, true);
		// send a header first
		outs.println("DCC_RECEIVE " + rName + " " + file.length());
		while (socket != null && fileIn.available() > 0) {
		    // ipLong is reused as the chunk size, at most bufferSize bytes.
		    ipLong = fileIn.available() >= bufferSize ?
			bufferSize : fileIn.available();
		    fileIn.read(buff, 0, (int) ipLong);
		    out.write(buff, 0, (int) ipLong);

		    pos += (int) ipLong;
		    // Acks carry the cumulative total, so the sender waits until the acknowledged total
		    // reaches pos. At most one chunk is ever unacknowledged.
		    for (int acked = 0; acked < pos;
			 acked = DccTransfer.bytesToInt(ack)) {
			// wait for receiver ACK byte
			try {
			    // read currently received total bytes, ignoring
			    // received garbage if any
			    input.readFully(ack, 0, 4);
			} catch (Exception e) {
			    // something is wrong, or the receiver has closed
			    System.out.println("File send ack error");
			    return;
			}
		    }
		    progress.setProgress(pos);
		}
		progress.setProgress(pos);
		out.close();
		fileIn.close();
	    } catch(Exception e) {
		System.out.println("Read socket error: " + e);
		return;
	    }

	    // successful
	    status.setText("File " + rName +
			   " has been sent successfully.");
	    return;
	} else if (mode == MODE_RECEIVE) {
	    StringBuffer buffer = new StringBuffer("");

	    // try to read in the file header first
	    // DCC_RECEIVE filename length
	    try {
		if (IRC.firewallEnabled && !connection.directConnect) {
		    // skip the socks reply
		    byte[] socksReply = new byte[9];
		    // Nine bytes of proxy reply come before the header and are skipped.
		    input.read(socksReply);
		}
		int k = 0;
		// Reads exactly 12 bytes and drops newlines. Without "DCC_RECEIVE" in them, fileSize stays
		// 0 and no data is read.
		for(; k < 12 ; k++) {
		    // check the first 12 bytes of the file header first
		    int c;
		    if ((c = input.readUnsignedByte()) != '\n') {
			buffer.append((char) c);
		    }
		}
		if (k >= 12 &&
		    buffer.toString().indexOf("DCC_RECEIVE") >= 0) {
		    // file header received, continue parse the file header
		    StringBuffer buf = new StringBuffer("");
		    // get the fileName
		    int c = 0;
		    // The rest of the header line up to '\n' holds the name token and the decimal length
		    // token.
		    while (c != '\n') {
			if ((c = input.readUnsignedByte()) != '\n') {
			    buf.append((char) c);
			}
		    }
		    StringTokenizer st = new StringTokenizer(buf.toString());
		    if (st.hasMoreTokens()) {
			fileName = st.nextToken(); // file name
		    }
		    status.setText("Receiving file " + fileName + ":");
		    if (st.hasMoreTokens()) {
			fileSize = Integer.parseInt(st.nextToken());
			// file length field
			progress.setTotal(fileSize);
		    }
		    pos = 0;
		}
	    } catch (Exception e) {
		System.out.println("Error when reading file header");
		return;
	    }

	    // choose the file before receiving
	    file = DccTransfer.chooseFile(this, "File for DCC send",
					  FileDialog.SAVE, fileName);
	    // open the file
	    if (file != null) {
		try {
		    fileOut = new FileOutputStream(file);
		} catch (java.lang.Exception e) {
		    System.out.println("Error open file: " + file.getName());
		}
	    }

	    // read in data of the file
	    int received = 0;
	    int length = 0;
	    // Reading stops at exactly the announced size.
	    try {
		while (received < fileSize) {
		    int b;
		    length = 0;
		    // read in until socket was closed, inputStream is empty,
		    // buffer is exhausted, or end of file was met
		    while (socket != null && length < bufferSize &&
			   received < fileSize) {
			if ((b = input.read()) == -1) {
			    // end of inputStream before the announced size
			    throw new EOFException();
			}
			buff[length] = (byte) b;
			length++;
			received++;
		    }
		    fileOut.write(buff, 0 , length);
		    try {
			// send received total bytes to file sender
			DccTransfer.intToBytes(received, ack);
			out.write(ack, 0, 4);
		    } catch (Exception e) {
			// A failed ack after the last byte is ignored. Before that, it ends the transfer.
			if (received < fileSize) {
			    // not last bytes, exception was not ruled out
			    System.out.println("Receive ack error");
			    return;
			}
		    }
		    progress.setProgress(received);
		}
		fileOut.close();

		// finished
		status.setText("File " + file.getName() +
			       " has been received successfully.");
		viewButton.setEnabled(true);
	    } catch (Exception e) {
		// a cancelled save dialog, a failed write or a closed connection
		status.setText("File " + fileName + " was not received.");
		try {
		    if (fileOut != null)
			fileOut.close();
		} catch (IOException ex) {
		}
	    }
	}
    }
}
