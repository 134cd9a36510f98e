/*
 * Opens TCP connections to a remote host through a SOCKS4 proxy. connectTo turns the host into
 * address bytes, by DNS or by parsing a dotted literal, stores host and port for later connect
 * calls, and hands them to socks4Connect. That method opens a socket to the proxy, sends a CONNECT
 * request and returns the socket only when the proxy grants it. socks4Bind sends a BIND request
 * the same way and on success writes the proxy's listening address and port back into the caller's
 * array. Progress goes to the ChatPane given to setLogger, or to standard output when none is set,
 * and refused requests yield null.
 */
package app;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Opens connections through a SOCKS4 server.
 */
public class SocksConnector {
	
	String socksHost;   // socks server host name
	int socksPort;      // socks server port number
	String socksUser;   // socks server user name
	/**
	 * Sent as the user-id field of every request, one byte per character, followed by a zero byte.
	 */
	String socksUserId; // socks user id
	/**
	 * Remembered by connectTo so that connect can open the same target again.
	 */
	String serverHost;  // host address of remote server
	int serverPort;     // port number of remote server
	byte serverAddress[]; // remote IRC server address
	ChatPane logger;
	
	/**
	 * The user id starts empty, so requests carry only the terminating zero in that field.
	 */
	public SocksConnector(String host, int port, String usr) {
		this.socksHost = host;
		this.socksPort = port;
		this.socksUserId = "";
	}
	
	public void setLogger(ChatPane pane) { 
		this.logger = pane;
	}
	
	/**
	 * Affects only connections opened after the call.
	 */
	public void setSocksServer(String host, int port, String usr) {
		this.socksHost = host;
		this.socksPort = port;
		this.socksUser = usr;
	}
	
	public static byte[] parseIpv4(String name) {
	  int i;
  	char c;
  	for (i=0; i<name.length(); i++) {
    	c = name.charAt(i);
    	if (c=='.' || Character.isDigit(c))
      	continue;
    	else
      	break;
  	}
  	byte[] ipAddress = new byte[4];
  	StringTokenizer token;
  	if (i>=name.length()) { // suppose to be ipv4
	  	token = new StringTokenizer(name, ".");
	  	for (i=0; i<4 && token.hasMoreTokens(); i++)
	  	  ipAddress[i] = (byte) Integer.parseInt(token.nextToken());
	  	return ipAddress;
  	}
  	return null;	
	}

	public Socket connect() {
		return connectTo(this.serverHost, this.serverPort);
	}
	
	public Socket connectTo(String host, int port) {
  	this.serverHost = host;
  	this.serverPort = port;
  	
  	if (IRC.debugMode) {
  		System.out.println("socksHost=" + socksHost + ", socksPort=" + socksPort);
  		System.out.println("server=" + host + ", port=" + port);
  	}
	  byte hostAddr[] = new byte[4];
	  try {
	  	InetAddress address;
	  	address = InetAddress.getByName(host);
	  	hostAddr = address.getAddress();
	  } catch (Exception ex) {
	  	// Runs only when the DNS lookup throws; a name that is not a dotted literal leaves
	  	// hostAddr null and the failure is reported.
	  	if ((hostAddr=parseIpv4(host))==null) {
	  		if (logger!=null)
	  	    logger.appendColored("DNS look up failed: " + host, IRC.alertColor);
	  		else
	  			System.out.println("get remote server ip exception:" + ex);
	  		}
	  }
	  if (hostAddr == null) // host could not be resolved
	  	return null;
	  
	  return socks4Connect(hostAddr, port);
	}

	/**
	 * The request is version 4, command 1 (CONNECT), port in big-endian order, four address bytes,
	 * user id, zero byte; port 6667 = 0x1A0B is sent as 0x1A, 0x0B.
	 */
	public Socket socks4Connect(byte[] hostAddress, int port) {
 	Socket proxySocket = null;
 	try {
 		proxySocket = new Socket(this.socksHost, this.socksPort);
 	} catch (Exception ex1) { // connection failure
 		if (logger!=null)
	  	 logger.appendColored("Connect to socks server failed.", IRC.alertColor);
 		else
 		  System.out.println("Connect to socks server failed: " + ex1);
    return null;
 	}
	OutputStream os;
	InputStream is;
	try {
	 os = proxySocket.getOutputStream();
	 is = new DataInputStream(proxySocket.getInputStream());
	} catch (Exception ex) {
  	if (IRC.debugMode) 			
  		System.out.println("Get streams from socks server failed: " + ex);
		return null;	
	}
 	// Eight fixed bytes plus one for the terminating zero.
 	byte packet[] = new byte[9 + this.socksUserId.length()];
 	packet[0] = 4; packet[1] = 1; 
 	packet[2] = (byte) ((port >> 8) & 0xFF); 
 	packet[3] = (byte) (port & 0xFF);
 	packet[4] = hostAddress[0];
 	packet[5] = hostAddress[1];
 	packet[6] = hostAddress[2];
 	packet[7] = hostAddress[3];
 	int i;
  for (i=0; i<this.socksUserId.length(); i++)
   		packet[8+i] = (byte)(this.socksUserId.charAt(i) & 0xFF);
  // After the loop i equals the user-id length, so this writes the last slot.
  packet[8+i] = 0; 
  
  /** send request to socks server */
  try {
  	os.write(packet);
  	if (this.logger!=null) 
    	this.logger.appendColored("Request sent to socks server.\n", IRC.okColor);    	
  	// The 8-byte reply (version, status, port, address) is read into the same array; if reading
  	// fails, byte 1 still holds command 1 and the switch reaches default.
  	is.read(packet, 0, 8);    	
  } catch (Exception e2) { }

  /** get reply code of the request */
  switch (packet[1]) {
   	case 90:
   		if (this.logger!=null)
      	this.logger.appendColored("Socks server request granted.\n", IRC.okColor);
    	// On grant the proxy socket itself is the tunnel to the target, and the caller reads and
    	// writes it directly.
    	return proxySocket;
   	case 91:
   		if (this.logger!=null)
      	this.logger.appendColored("Socks server request failed/rejected.\n", IRC.okColor);
   		break;
   	case 92:
   		if (this.logger!=null)
      	this.logger.appendColored("Request rejected. Identd required.\n", IRC.okColor);
   		break;
   	case 93:
   		if (this.logger!=null)
      	this.logger.appendColored("Request rejected. Identd mismatch.\n", IRC.okColor);
   		break;
   	default:
   	break;
  }
  // Every path that is not granted closes the proxy socket before returning null.
  try { proxySocket.close(); } catch (Exception e) { }
  return null;
	} // end of function socks4Connect
	
	/**
	 * Command 2 (BIND) uses the same request layout; hostAddress needs at least six bytes, because
	 * on success its first four become the address the proxy listens on and bytes 4-5 its port.
	 */
	public Socket socks4Bind(byte[] hostAddress, int port) {
 	Socket proxySocket = null;
 	byte[] proxyAddress =null;
 	try {
 		proxySocket = new Socket(this.socksHost, this.socksPort);
 	} catch (Exception ex1) { // connection failure
 		if (logger!=null)
	  	 logger.appendColored("Connect to socks server failed.", IRC.alertColor);
 		else
 		  System.out.println("Connect to socks server failed: " + ex1);
    return null;
 	}
	OutputStream os;
	InputStream is;
	try {
	 os = proxySocket.getOutputStream();
	 is = new DataInputStream(proxySocket.getInputStream());
	} catch (Exception ex) {
  	if (IRC.debugMode) 			
  		System.out.println("Get streams from socks server failed: " + ex);
		return null;	
	}
 	byte packet[] = new byte[9 + this.socksUserId.length()];
 	packet[0] = 4; packet[1] = 2; 
 	packet[2] = (byte) ((port >> 8) & 0xFF); 
 	packet[3] = (byte) (port & 0xFF);
 	packet[4] = hostAddress[0];
 	packet[5] = hostAddress[1];
 	packet[6] = hostAddress[2];
 	packet[7] = hostAddress[3];
 	int i;
  for (i=0; i<this.socksUserId.length(); i++)
   		packet[8+i] = (byte)(this.socksUserId.charAt(i) & 0xFF);
  packet[8+i] = 0; 
  
  /** send request to socks server */
  try {
  	os.write(packet);
  	if (this.logger!=null) 
    	this.logger.appendColored("Request sent to socks server.\n", IRC.okColor);    	
  	// As in socks4Connect, a failed read leaves the command in byte 1, which goes to default.
  	is.read(packet, 0, 9);     	
  } catch (Exception e2) { }
  
  
  /** get reply code of the request */
  switch (packet[1]) {
   	case 90:
   		if (this.logger!=null)
      	this.logger.appendColored("Socks server request granted.\n", IRC.okColor);
   		for (i=0; i<4; i++)
   			hostAddress[i] = packet[4+i];
   		hostAddress[4] = packet[2];
   		hostAddress[5] = packet[3];
   		// An all-zero address in the reply stands for the proxy's own address, so socksHost is
   		// resolved and used in its place.
   		if (hostAddress[0]==0 && hostAddress[1]==0 &&
   		    hostAddress[2]==0 && hostAddress[3]==0) {
    		try {
    			if (proxyAddress==null)
    				proxyAddress = InetAddress.getByName(this.socksHost).getAddress();
    		} catch (Exception e) { }
    		for (i=0; i<4; i++)
    			hostAddress[i] = proxyAddress[i];
   		}
    	break;
   	case 91:
   		if (this.logger!=null)
      	this.logger.appendColored("Socks server request failed/rejected.\n", IRC.okColor);
      // Clearing the socket marks the failure, so the stream is closed below and null is returned.
      proxySocket = null;
   		break;
   	case 92:
   		if (this.logger!=null)
      	this.logger.appendColored("Socks server request failed/rejected.\n", IRC.okColor);
      proxySocket = null;   		
   		break;
   	case 93:
   		if (this.logger!=null)
      	this.logger.appendColored("Socks server request failed/rejected.\n", IRC.okColor);
      proxySocket = null;   	
   		break;
   	default:
      proxySocket = null;
   	break;
  }
  // Closing the stream closes the proxy socket that a failed request leaves.
  if (proxySocket == null)
  	try { is.close(); } catch (Exception e) { }
  return proxySocket;
	} // end of function socks4Bind

	
}
