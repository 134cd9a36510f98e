/*
 * Serves one distribution file to upgrading clients over the same line-based exchange the client
 * uses, on a thread started by start(). run() accepts connections one at a time and hands each to
 * processAClient. That method reads the client's VERSION line and replies with its own version.
 * Only when the server is newer by Client.compareVersions does it send FILENAME and LENGTH lines
 * followed by the raw file bytes. The socket, reader and writers live in fields that each new
 * client replaces, and Serverable callbacks report each request and each finished transfer.
 */
package com.ibm.ctcu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class Server implements Runnable {
        private Serverable serverable;
        private ServerSocket serverSocket;
        private Socket clientSocket;
        private BufferedReader br;
        private OutputStream os;
        private PrintWriter pw;

        Thread serverThread;

        String version;
        /**
         * Host patterns added by appendRefusedHost; created on first use, so null means no host is
         * refused.
         */
        Vector refuseHosts;

        private int port = 14999;
        private String fileToDistribute;
        private int frameSize = 1024;


        /**
         * Never assigned, so it is 0 and serverStatus starts at 0.
         */
        int IDLING;

        final int FAIL_TO_GET_LOCAL_HOST = -1;
        final int FAIL_TO_OPEN_SERVER_SOCKET = -2;
        final int FAIL_TO_ACCEPT_CLIENT_SOCKET = -3;
        final int FAIL_TO_GET_IO_STREAMS = -4;

        final int NO_NEED_TO_UPGRADE = 1;
        final int ERROR_IN_COMMUNICATION = 2;
        final int HOST_REFUSED = 3;
        final int DISTRIBUTION_FILE_NOT_EXIST = 4;


        private int serverStatus = IDLING;


        public Server() {
        }


        /**
         * Chains to the two-argument constructor, which throws if the file does not exist, before
         * the callback and port are set.
         */
        public Server(Serverable serv, int portNumber, String fileName, String currentVersion) throws IOException {
                this(fileName, currentVersion);
                serverable = serv;
                port = portNumber;
        }

        public Server(String filename, String currentVersion) throws IOException {
                /*  The file has to exist so we check it here.  */
                if (!(new File(filename)).exists())
                        throw new IOException();

                fileToDistribute = filename;

                version = currentVersion;
        }

        public Server(int portNumber, String filename, String currentVersion) throws IOException {
                /*  The file has to exist so we check it here.  */
                if (!(new File(filename)).exists())
                        throw new IOException();

                port = portNumber;
                fileToDistribute = filename;
                version = currentVersion;
        }


        public void setVersion(String currentVersion) {
                version = currentVersion;
        }

        public String getVersion() {
                return version;
        }

        public int getPort() {
                return port;
        }

        public void setPort(int portNumber) {
                port = portNumber;
        }

        /**
         * Append the host which will be refused to upgrade
         */
        public void appendRefusedHost(String hostName) {
                if (refuseHosts == null)
                        refuseHosts = new Vector();
                refuseHosts.addElement(hostName.trim());
        }

        /**
         * Matches by case-insensitive substring after dropping one trailing "*" or ".": the entry
         * "Lab*" refuses "lab3" and "mylab", and a lone "*" becomes empty and so refuses every
         * host.
         */
        private boolean isRefusedHost(String hostName) {
                for (int i = 0 ; (refuseHosts != null) && (i<refuseHosts.size());i++) {
                        String aHost = (String) refuseHosts.elementAt(i);
                        if (aHost.endsWith("*") || aHost.endsWith("."))
                                aHost = aHost.substring(0,aHost.length()-1);
                        if (hostName.toLowerCase().indexOf(aHost.toLowerCase())>=0)
                                return true;
                }
                return false;
        }

        public void start() {
                serverThread = new Thread(this);
                serverThread.start();
        }


        /**
         * Runs until accept fails, which includes stop() closing the listening socket; each client
         * is fully served before the next accept.
         */
        public void run() {


                try {
                        serverSocket = new ServerSocket(port);
                } catch (IOException e) {
                        serverStatus = FAIL_TO_OPEN_SERVER_SOCKET;
                        return;
                }

                while (true) {
                        try {
                                clientSocket = serverSocket.accept();
                        } catch (IOException e) {
                                serverStatus = FAIL_TO_ACCEPT_CLIENT_SOCKET;
                                return;
                        }

                        processAClient(clientSocket);
                }
        }

        /**
         * requestUpgrade fires before the refusal check, so refused hosts are reported too.
         */
        private void processAClient(Socket s) {
                if (serverable != null) {
                        String clientHost = s.getInetAddress().getHostName();
                        serverable.requestUpgrade(clientHost);
                }

                try {
                        br = new BufferedReader(new InputStreamReader(
                                                s.getInputStream()));
                        os = s.getOutputStream();
                        pw = new PrintWriter(os);
                } catch (IOException e) {
                        serverStatus = FAIL_TO_GET_IO_STREAMS;
                        return;
                }

                String buf = null;


                /**
                 *  No CTCU request from the refused client.
                 */
                if (isRefusedHost(s.getInetAddress().getHostName().trim())) {
                        // A refused host gets no reply; its socket is closed before any line is
                        // read.
                        serverStatus = HOST_REFUSED;
                        disconnect();
                        return;
                }

                String clientVersion;

                try {
                        buf = br.readLine();
                        if (buf == null || !buf.startsWith("VERSION")) {
                                serverStatus = ERROR_IN_COMMUNICATION;
                                disconnect();
                                return;
                        }

                        clientVersion = "";
                        // substring(8) drops the "VERSION:" prefix.
                        clientVersion = buf.substring(8).trim();

                        // The reply goes out before the comparison so the client can reach the
                        // same decision on its side, calling the same method with the arguments
                        // swapped.
                        pw.println("VERSION:"+version);
                        pw.flush();

                        // Server 1.9 against client 1.10 gives a negative result, so nothing is
                        // sent; equal versions also end here.
                        if (Client.compareVersions(version, clientVersion) <= 0) {
                                serverStatus = NO_NEED_TO_UPGRADE;
                                disconnect();
                                return;
                        }

                        // Waiting for the client's COMMENT line keeps FILENAME from going out
                        // before the client has made its own check; the content is ignored and a
                        // null line is accepted.
                        buf = br.readLine();
                        if (buf != null && buf.startsWith("COMMENT")) {
                                // do nothing
                        }

                        /* Send the file name and length, then the
                         * file contents, to the client.
                         */

                        File fileEntry = new File(fileToDistribute);

                        // getName sends only the last path part; LENGTH is the byte count the
                        // client checks its download against.
                        pw.println("FILENAME:"+ fileEntry.getName());
                        pw.println("LENGTH:"+fileEntry.length());
                        // pw buffers on top of os, so flushing here is what puts these lines ahead
                        // of the bytes fileTransfer writes to os directly.
                        pw.flush();

                        fileTransfer();


                        // fileTransfer reports nothing back, so this runs after every transfer
                        // attempt that returns.
                        if (serverable != null) {
                                String clientHost = s.getInetAddress().getHostName();
                                serverable.upgradeComplete(clientHost);
                        }

                } catch (IOException e) {
                }
                // Closes the client's socket on every path that reaches here, including after an
                // I/O error.
                disconnect();
        }


        /**
         * Checks the file again because it may have been removed since the constructor's existence
         * check.
         */
        private void fileTransfer() {
                FileInputStream fis = null;
                byte[] byteBuffer = new byte[frameSize];
                int n;

                if (fileToDistribute == null) {
                        serverStatus = DISTRIBUTION_FILE_NOT_EXIST;
                        return;
                }

                if (!(new File(fileToDistribute)).exists()) {
                        serverStatus = DISTRIBUTION_FILE_NOT_EXIST;
                        return;
                }

                try {
                        fis = new FileInputStream(fileToDistribute);

                        while ((n = fis.read(byteBuffer)) >= 0) {
                                os.write(byteBuffer, 0, n);
                        }
                        os.flush();
                        // Closing os closes the socket, which gives the client the end of stream
                        // that ends its read loop.
                        os.close();
                        fis.close();

                } catch (IOException e) {
                }
        }


        /**
         * Acts on the most recently accepted socket held in clientSocket.
         */
        public void disconnect() {
                try {
                        clientSocket.close();
                } catch (IOException e) {
                }
        }

        /**
         * Closing the listening socket makes the blocked accept in run() throw, ending the loop
         * with FAIL_TO_ACCEPT_CLIENT_SOCKET.
         */
        public void stop() {
                try {
                        serverSocket.close();
                } catch (IOException e) {
                }
        }

}
