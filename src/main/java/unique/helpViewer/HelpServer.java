/*
 * Runs a single help viewer server that listens on the loopback address, port 4545, and handles
 * one client connection at a time. At startup, args[0] equal to "true" turns on a log file, and
 * args[1] is recorded as the first session. For each connection, processClient polls for one
 * message, and processData splits it on "!" into a URL or command and a session id. A normal
 * message registers the session and shows the shared UniqueHelpDialog. CLOSECHECK removes the
 * session; once none remain, the client gets CLOSEOK, main leaves its loop, releases the log,
 * socket and dialog, and exits.
 */
package unique.helpViewer;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.utils.Lm;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class HelpServer {
	
	/**
	 * Ids of the client sessions still open; the server shuts down only when a CLOSECHECK empties
	 * this list.
	 */
	private static ArrayList sessions = new ArrayList();
	
	/**
	 * Created by the first help request and reused afterwards, so all clients share one window.
	 */
	private static UniqueHelpDialog helpDialog = null;
	
	private static SocketWrapper socketWrapper = null;
	
	private static boolean listening = true;
	
	private static FileOutputStream logFile = null;

	public static void main(String[] args) {
		
		Lm.verifyLicense("Example Company", "YOUR_PROJECT_NAME", "YOUR_LICENSE_KEY");
		
		ServerSocket serverSocket = null;
				
		try {
			
			setJIDELAF();
			
			// Missing arguments throw ArrayIndexOutOfBoundsException, which the catch below turns
			// into exit status 1.
			if (args[0].equals("true")) {
				logFile = new FileOutputStream(System.getProperty("user.dir") + System.getProperty("file.separator") + "HelpServer.log");
				logFile.write("server starting...\n".getBytes());	
			}
			
			sessions.add(args[1]);

			// A null host name resolves to the loopback address, so only local processes can
			// connect; 50 is the backlog of pending connections.
			serverSocket = new ServerSocket(4545, 50, InetAddress.getByName(null));
			
		} catch (Exception exc) {
			try {
				if (logFile != null) {	
					logFile.write(("Unable to start Help Server." + exc.getMessage()).getBytes());
					logFile.close();
				}
			} catch (Exception exc2) {}
			// Any startup failure ends the process with status 1, for example a missing argument
			// or the port already being in use.
			System.exit(1);
		}
	
		Socket clientSocket = null;
		
		// accept blocks until a client connects, and each client is fully handled before the next
		// is accepted.
		while (listening) {
			try {
				clientSocket = serverSocket.accept();
				// processClient returns "CLOSE" only after the last session closed; it returns
				// null on its own errors, which keeps the loop running.
				final String data = processClient(clientSocket);
				if ("CLOSE".equals(data)) {
					listening = false;
				}
			} catch (Exception exc) {
				try {
					if (logFile != null) {
						logFile.write(("Unable to accept Help Server Connection Request" + exc.getMessage()).getBytes());
					}
				} catch (Exception exc2) {}
				// Exceptions reaching here come from accept, and they stop the server instead of
				// retrying.
				listening = false;
			}
		}
		
		try {
			
			if (logFile != null) {						
				logFile.write("Stopping Server...".getBytes());
				logFile.close();
			}
			
			if (serverSocket != null)
				serverSocket.close();
			
			if (helpDialog != null)
				helpDialog.dispose();
			
		} catch (Exception exc) {}
		
		System.exit(0);
	
	}
	
    public static void setJIDELAF() throws Exception
    {
    	// Both branches set the system look and feel; they differ only in the JIDE extension
    	// style, Office 2003 on Windows and Xerto elsewhere.
    	if (System.getProperty("os.name").startsWith("Windows")) {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			// make sure extension is installed
			LookAndFeelFactory.installJideExtension(LookAndFeelFactory.EXTENSION_STYLE_OFFICE2003);
		} else {            
	        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	        // make sure extension is installed
	        LookAndFeelFactory.installJideExtension(LookAndFeelFactory.EXTENSION_STYLE_XERTO);
		}
        
    }
    
    // processes the messages received from client processes
	private static String processClient(Socket clientSocket) {
		
		// Stored in a static field that is replaced for each new client.
		socketWrapper = new SocketWrapper(clientSocket);
		
		// read data from SocketStream
		String data = null;
		
		try {

			// now poll the socket for data
			int readCount = 0;
			// readCount runs from 0 to 20, so there are at most 21 read attempts of up to 200
			// bytes each, with a 20 ms sleep after each empty one. Only the first non-null chunk
			// is kept as the message.
			while (readCount <= 20 && data == null) {
				
				data = socketWrapper.read(200);
				
				readCount++;
				
				if (data == null)
					Thread.sleep(20);
			
			} 
				
			String returnString = null;
			
			if (data != null) {
				
				// process the socket data
				returnString = processData(data);

				// return the final reply back to client process
				if (returnString != null) {
					
					// The reply is flushed before the socket is closed below, so the client
					// receives it.
					socketWrapper.write(returnString);
					
					// if the close message was found return to the helpServer that this client wants to close
					if (returnString.equals("CLOSEOK"))
						data = "CLOSE";
				}
			}
			
			if (logFile != null) {
				logFile.write(("Terminating Client Socket...data = " + data).getBytes());
			}
			
			socketWrapper.close();

		} catch (Exception exc) {
			try {
				if (logFile != null) {
					logFile.write(("Error Occured in Client Comms " + exc.getMessage()).getBytes());
				}
				clientSocket.close();
			} catch (Exception exc2) {}
			// Returning null tells main to keep listening.
			return null;
		}
		
		return data;
		
	}
    
    private static String processData(String data) {

    	try {
    		if (logFile != null) {
    			logFile.write(("Processing Received Data..." + data).getBytes());		
    		}
    	} catch (Exception exc) {}
    	
    	String[] parms = data.split("!");
    	
    	// A message without "!" has no parms[1]. In this branch the exception reaches
    	// processClient's catch and the client gets no reply; the other branch answers NOTOK.
    	if (parms[0].startsWith("CLOSECHECK")) {
    		
    		// With sessions [A, B], CLOSECHECK!A returns NOTOK and leaves [B]; CLOSECHECK!B then
    		// returns CLOSEOK. An unknown id returns NOTOK.
    		if (sessions.contains(parms[1])) {
	    		sessions.remove(parms[1]);
	    		if (sessions.size() == 0)
	    			return "CLOSEOK";
    		
    		}
    		return "NOTOK";
  
    	} else {
    		
    		try {
        			    	    		
        		// A repeated request from the same session does not add a duplicate entry.
        		if (!sessions.contains(parms[1])) {
        			sessions.add(parms[1]);
        		}
        		
        		if (helpDialog == null) {
        			helpDialog = new UniqueHelpDialog(parms[0]);
        		} else {
        			if (logFile != null)
        				logFile.write("Loading URL...".getBytes());
        			helpDialog.loadURL(parms[0]);
        		}
        		
        		// display help and bring to front if minimised
    			helpDialog.setVisible(true);
    			if (helpDialog.getExtendedState() == JFrame.ICONIFIED)
    				helpDialog.setExtendedState(JFrame.NORMAL);
    			
    			helpDialog.toFront();
    			
    			return "OK";
    			
        	} catch (Exception exc) {
    			try {
    				if (logFile != null)
    					logFile.write(("There was an error Processing Help Request - " + exc.getMessage()).getBytes());
    			} catch (Exception exc2) {}
    			return "NOTOK";
    		}
   		
    	}
    	
    }
    
}
