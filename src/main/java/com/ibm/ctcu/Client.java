/*
 * Downloads an upgrade file from a server over a line-based socket exchange, on its own thread
 * started by start(). run() connects, sends its version, and stops if the server's reply is not
 * newer by compareVersions. Otherwise it reads the file name and length lines, then fileTransfer
 * copies the remaining raw bytes into a local file. Results go to the Upgradable callback:
 * noNeedToUpgrade, ctcuError, percentReceived, then setFileName and install once the file is
 * complete. Some failures also set clientStatus to one of the negative codes.
 */
package com.ibm.ctcu;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.Socket;

public class Client implements Runnable {
    private Upgradable upgradable;
    protected String serverHost = "";
    /**
     * Must match the port the server listens on; 14999 is also the server's default.
     */
    protected int port = 14999;
    /**
     * Chunk size in bytes for each read of the file body.
     */
    protected int frameSize = 1024;
           protected String version;
    /**
     * When set before run(), the download is saved under this name instead of the one the server
     * sends.
     */
    protected String fileToReceive;
    /**
     * Declared size from the LENGTH line; it stays 0 when that line is missing or unparsable,
     * which turns off progress reports and the short-read check.
     */
    protected long fileLength;

    private Socket clientSocket;
    private InputStream is;
    private DataInputStream dis;
    private OutputStream os;
    private PrintWriter pw;

    Thread clientThread;

    public static final int IDLING = 0;
    public static final int FAIL_TO_CONNECT_TO_SERVER = -1;
    public static final int FAIL_TO_GET_IO_STREAMS = -2;
    public static final int NO_FILENAME = -3;
    public static final int FAIL_TO_RECEIVE_FILE = -4;

    /**
     * Starts as IDLING and changes only when one of the negative codes is set; a successful run
     * leaves it unchanged.
     */
    public int clientStatus = IDLING;

    public Client(){}

    public Client(Upgradable up, String serverName, String currentVersion) {
        upgradable = up;
        serverHost = serverName;
        version = currentVersion;
    }

    public String getFile() {
        return fileToReceive;
    }

    public void setFile(String filename) {
        fileToReceive = filename;
    }

    public int getStatus() {
        return clientStatus;
    }

    public void setStatus(int status) {
        clientStatus = status;
    }

    public void setServerHost(String hostname) {
        serverHost = hostname;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setVersion(String newVersion) {
        version = newVersion;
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

    public void setFileName(String filename) {
        fileToReceive = filename;
    }

    public String getFileName() {
        return fileToReceive;
    }

    public void start() {
        clientThread = new Thread(this);
        clientThread.start();
    }

    public void restart() {
        return;
    }


    public void run() {
        try {
            clientSocket = new Socket(serverHost, port);
        }  catch (IOException e) {
            clientStatus = FAIL_TO_CONNECT_TO_SERVER;
            upgradable.ctcuError("Failed to connect to the server.", 
                                  clientStatus);
            return;
        }

        try {
            is = clientSocket.getInputStream();
            dis = new DataInputStream(is);    // no read-ahead: the file's bytes follow the lines
            os = clientSocket.getOutputStream();
            pw = new PrintWriter(os);
        } catch (IOException e) {
            clientStatus = FAIL_TO_GET_IO_STREAMS;
            return;
        }

        String buf = null;
        String serverVersion;
        serverVersion = version;

        pw.println("VERSION:"+version);
        pw.flush();

        try {
            buf = dis.readLine();
            if (buf.startsWith("VERSION")) {
                // substring(8) drops the "VERSION:" prefix; a reply not starting with VERSION
                // skips the check and the download goes ahead.
                serverVersion = buf.substring(8).trim();
                // Stops when this client is as new as the server or newer, e.g. 2.0 against 1.9;
                // without an Upgradable the check is skipped.
                if (compareVersions(version, serverVersion) >= 0 && upgradable != null) {
                    upgradable.noNeedToUpgrade(serverVersion);
                    disconnect();
                    return;
                }
            }
            // Tells the server to go on; the server waits for this line before it sends FILENAME.
            pw.println("COMMENT:" + version);
            pw.flush();

        } catch (IOException e) {
            return;
        } catch (NullPointerException e) {
            return;
        }

        try {
            buf = dis.readLine();
            if (!buf.startsWith("FILENAME")) {
                clientStatus = NO_FILENAME;
                disconnect();
                return;
            }

            if (fileToReceive == null) {
                // getName keeps only the last path part, so "a/b/up.jar" is saved as "up.jar" in
                // the working directory; an empty name, "." and ".." are refused.
                String name = new File(buf.substring(9).trim()).getName();
                if (name.length() == 0 || name.equals(".") || name.equals("..")) {
                    clientStatus = NO_FILENAME;
                    disconnect();
                    return;
                }
                fileToReceive = name;
            }

            buf = dis.readLine();
            if (buf.startsWith("LENGTH")) {
                try {
                    // substring(7) drops "LENGTH:"; a bad number falls back to 0.
                    fileLength = Long.parseLong(buf.substring(7));
                } catch (NumberFormatException nfe) {
                    fileLength = 0;
                } catch (NullPointerException npe) {
                    fileLength = 0;
                }
            }

            fileTransfer();

        } catch (IOException e) {
            clientStatus = FAIL_TO_RECEIVE_FILE;
            disconnect();
            if (upgradable != null)
                upgradable.ctcuError("Failed to receive the file.", clientStatus);
            return;
        }catch (NullPointerException e) {
            return;
        }

        // Reached only after fileTransfer returns normally, so the callbacks see a file at least
        // as long as the declared length.
        if (upgradable != null) {
            upgradable.setFileName(fileToReceive);
            upgradable.install(serverVersion);
        }
    }

    /**
     * Compares two dotted versions part by part, digits as numbers, so 1.10 comes after 1.9;
     * a missing part counts as 0.
     */
    static int compareVersions(String a, String b) {
        // BigInteger keeps long digit runs from overflowing; a part that is not all digits makes
        // that pair compare as strings, e.g. "2a" against "10" is positive because "2" sorts after
        // "1".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < x.length || i < y.length; i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            if (c != 0)
                return c;
        }
        return 0;
    }

    public void disconnect() {
        try {
            clientSocket.close();
        } catch (IOException e) {
        }
    }


    /**
     * Reads from is, the same stream dis wraps, copying bytes until the server closes the
     * connection.
     */
    private void fileTransfer() throws IOException {
        FileOutputStream fos = null;
        byte[] byteBuffer = new byte[frameSize];
        long bytesReceived = 0;
        int n;

        try {
            fos = new FileOutputStream(fileToReceive);
            // Ends only at end of stream, when the server closes its side; bytes beyond fileLength
            // are still written.
            while ((n = is.read(byteBuffer)) >= 0) {
                fos.write(byteBuffer, 0, n);
                bytesReceived += n;
                // Multiplying before dividing keeps integer division from truncating early: 512 of
                // 2048 bytes gives 51200/2048 = 25.
                if (fileLength > 0)
                    this.upgradable.percentReceived((int) ((bytesReceived * 100)/fileLength));
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            if (fos != null)
                fos.close();
            throw e;
        }
        // A connection that closed early becomes FAIL_TO_RECEIVE_FILE in run().
        if (bytesReceived < fileLength)
            throw new IOException("The connection closed before the whole file came.");
    }
}
