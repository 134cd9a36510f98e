package app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Identification server (RFC 1413) for the IRC server to ask who owns a connection. Each query
 * line "<port-on-server> , <port-on-client>" is answered with
 * "<port-on-server> , <port-on-client> : USERID : <osName> : <user>". Clients are served one at a
 * time on the server's own thread.
 */
public class IdentdServer implements Runnable {
    /** Operating system name in the reply; /OSNAME sets it. */
    static String osName = "UNIX";

    String user;
    int port;
    ServerSocket server;
    Thread thread;

    public IdentdServer(String user, int port) {
        this.user = user;
        this.port = port;
    }

    /**
     * Opens the port and starts answering. If the port cannot be opened (113 needs root on most
     * systems), the reason is printed and nothing runs.
     */
    public void start() {
        try {
            server = new ServerSocket(port);
        } catch (Exception e) {
            System.out.println("Identd can't listen on port " + port + ": " + e);
            return;
        }
        thread = new Thread(this, "identd");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Closes the port; the waiting accept fails and the thread ends.
     */
    public void stop() {
        try {
            if (server != null)
                server.close();
        } catch (Exception e) {
        }
    }

    public void run() {
        while (!server.isClosed()) {
            Socket client = null;
            try {
                client = server.accept();
                // A client that sends nothing is dropped after 30 s.
                client.setSoTimeout(30000);
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                String line;
                while ((line = in.readLine()) != null) {
                    out.print(answer(line) + "\r\n");
                    out.flush();
                }
            } catch (Exception e) {
                if (IRC.debugMode && !server.isClosed())
                    System.out.println("Identd: " + e);
            }
            try {
                if (client != null)
                    client.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * "6193, 23" gives "6193 , 23 : USERID : UNIX : user"; a line without two port numbers gives
     * an INVALID-PORT error.
     */
    String answer(String query) {
        StringTokenizer tok = new StringTokenizer(query, ", \t");
        try {
            int serverPort = Integer.parseInt(tok.nextToken());
            int clientPort = Integer.parseInt(tok.nextToken());
            String ports = serverPort + " , " + clientPort;
            if (serverPort < 1 || serverPort > 65535 || clientPort < 1 || clientPort > 65535)
                return ports + " : ERROR : INVALID-PORT";
            return ports + " : USERID : " + osName + " : " + user;
        } catch (Exception e) {
            return query.trim() + " : ERROR : INVALID-PORT";
        }
    }
}
