package app;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Chat window for a DCC chat session, either offering the chat (server)
 * or connecting to an offered one (client).
 */
public class DccChatWindow extends ChatFrame implements WindowListener, Runnable, Closable {
    int mode; // server / client
    byte[] address;
    int port;
    Thread thread;

    ServerSocket serverSocket;
    Socket socket;

    BufferedReader reader;
    PrintWriter writer;

    static final int MODE_SERVER = 0;
    static final int MODE_CLIENT = 1;

    public DccChatWindow(IrcConnection session, String target, int mode) {
        addWindowListener(this);
        this.session = session;
        this.target = target;
        this.mode = mode;

        transcript = new ChatPane(session);
        transcript.setFont(session.fonts[2]);
        transcript.setBackground(session.colors[2]);
        transcript.frozen = session.messageWrap;
        transcript.setWrapping(false);

        inputField = new ChatInputField(session, ChatInputField.MODE_CONSOLE);
        inputField.setFont(session.fonts[3]);
        inputField.setBackground(session.colors[3]);

        int channel;
        if ((channel = session.currentRoomIndex()) >= 0) {
            transcript.view.setBackground(
                    session.rooms[channel].transcript.view.getBackground());
            inputField.setBackground(
                    session.rooms[channel].inputField.getBackground());
        }

        commandMenu = new UserPopupMenu(this);
        add(commandMenu);

        toolbar = new Toolbar(this);
        toolbar.setButtonSize(22);
        toolbar.setFillColor(new Color(255, 255, 170));
        toolbar.addItem("gif/record.gif|Recorder|Record");
        toolbar.addSeparator(30);
        toolbar.addItem("gif/exit.gif|Exit|Exit");
        toolbar.repaint();
        add("North", toolbar);

        add("Center", transcript);
        add("South", inputField);
        this.setSize(340, 260);

        if (mode == MODE_SERVER) {
            this.setTitle("DCC chat with " + this.target);
        } else if (mode == MODE_CLIENT) {
            StringTokenizer tokens = new StringTokenizer(this.target);
            if (tokens.hasMoreTokens())
                this.target = tokens.nextToken();
            this.setTitle("DCC chat with " + this.target);
            int ipaddr = 0;
            if (tokens.hasMoreTokens())
                ipaddr = (int) Long.parseLong(tokens.nextToken());
            address = new byte[4];
            DccTransfer.intToBytes(ipaddr, address);
            if (tokens.hasMoreTokens())
                port = Integer.parseInt(tokens.nextToken());
        }

        thread = new Thread(this);
        thread.start();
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

    public void onExit() {
        windowClosing(null);
    }

    public void windowClosing(WindowEvent e) {
        this.setVisible(false);
        stopLog();

        try {
            if (serverSocket != null)
                serverSocket.close();
            if (socket != null)
                socket.close();
        } catch (Exception ex) {
        }

        thread.interrupt();
        thread = null;
        dispose();
    }

    public void run() {
        if (mode == MODE_SERVER) {
            byte[] address = null;
            transcript.setFrozen(false);

            // Behind a firewall, let the socks proxy accept the connection:
            if (IRC.firewallEnabled && !session.directConnect) {
                if ((address = session.resolveAddress(this.target)) == null) {
                    this.setVisible(false);
                    dispose();
                    return;
                }
                IRC.socksProxy.setLogger(transcript);
                socket = IRC.socksProxy.socks4Bind(address, 6667);
                transcript.appendText("Waiting for socks server to connect ...\n");
                port = (address[4] & 0xFF) << 8 | (address[5] & 0xFF);
            } // Direct connection:
            else {
                try {
                    address = InetAddress.getLocalHost().getAddress();
                } catch (Exception e) {
                    transcript.appendColored("Cannot find the local host address.", IRC.alertColor);
                    return;
                }
                transcript.appendText("Waiting for " + this.target + " to acknowledge ...\n");
                try {
                    serverSocket = new ServerSocket(0);
                } catch (Exception e) {
                    transcript.appendColored("Failed to open DCC ServerSocket.", IRC.alertColor);
                    return;
                }
                port = serverSocket.getLocalPort();
            }

            transcript.setFrozen(true);
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                return;
            }
            long longIp = 0xFFFFFFFFL & DccTransfer.bytesToInt(address);
            session.out.println("notice " + this.target + " :DCC CHAT " +
                    " (" + (address[0] & 0xFF) + "." + (address[1] & 0xFF) + "." +
                    (address[2] & 0xFF) + "." + (address[3] & 0xFF) + ":" + port + ")");
            session.out.println("privmsg " + this.target + " :\u0001DCC CHAT " +
                    "chat" + " " + longIp + " " + port + "\u0001");
            if (!IRC.firewallEnabled || session.directConnect) {
                try (ServerSocket listener = serverSocket) {
                    socket = listener.accept();
                } catch (Exception e) {
                    System.out.println("Server accept exception: " + e);
                    return;
                }
            }
        } else if (mode == MODE_CLIENT) {
            if (IRC.firewallEnabled && !session.directConnect) {
                IRC.socksProxy.setLogger(transcript);
                transcript.appendColored("Waiting for socks server to connect ...",
                        IRC.okColor);
                socket = IRC.socksProxy.socks4Connect(address, port);
            } else {
                try {
                    socket = new Socket(DccTransfer.formatAddress(address), port);
                } catch (Exception e) {
                    System.out.println("DCC Chat socket exception: " + e);
                    return;
                }
            }
        }
        try {
            InputStream rawInput;
            rawInput = socket.getInputStream();

            if (IRC.firewallEnabled && mode == MODE_SERVER
                    && !session.directConnect) {
                rawInput.read(new byte[9], 0, 9);
            }

            reader = new BufferedReader(new InputStreamReader(rawInput));
            writer = new PrintWriter(socket.getOutputStream(), true);
            inputField.out = writer;

            transcript.setFrozen(false);
            transcript.appendColored("DCC Connection established.\n\n", IRC.okColor);
            transcript.setFrozen(true);

            requestFocus();
        } catch (IOException e) {
            System.out.println("DCC Server get I/O streams exception: " + e);
            return;
        }

        String incoming;
        try {
            while (socket != null && (incoming = reader.readLine()) != null) {
                transcript.appendColored(session.timePrefix() + "<" + target + "> " +
                                incoming + "\n",
                        session.chatColor);
            }
        } catch (Exception e) {
            transcript.appendText("\nRead socket error.\n");
        }

        transcript.appendColored("\nDCC chat with " + target + " closed.\n",
                IRC.alertColor);
    }
}
