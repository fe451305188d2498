/* Stand-in for the sister library's uvterm.comms.CombinedSocketIO (no registry serves it):
 * a plain TCP socket speaking ISO-8859-1 with no framing (DECISIONS.md, "The wire"). Framing of
 * host messages is done by the project's own code; the help server and the terminal use it raw. */
package uvterm.comms;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class CombinedSocketIO {

	public static final String ENCODING = "ISO-8859-1";

	private static final int BLOCK = 8192;

	// true while a worker (or the terminal) owns the socket; other sends are dropped meanwhile
	public volatile boolean isCommunicating = false;

	private String host;
	private int port;
	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	private volatile boolean ended = false;

	public CombinedSocketIO(String host, int port) {
		this.host = host;
		this.port = port;
	}

	// opens the socket, or throws when nothing listens there
	public void connect(Object x) throws Exception {
		socket = new Socket(host, port);
		in = socket.getInputStream();
		out = socket.getOutputStream();
		ended = false;
	}

	// false once the socket is closed or the other side has ended the stream
	public boolean IsConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed() && !ended;
	}

	// sends the bytes as they are and flushes; listeners is the Object[] of
	// EventListenerList.getListenerList() (pairs of class and listener), or null
	public void write(String data, Object listeners) throws Exception {
		if (out == null) {
			throw new Exception("Not connected to " + host + ":" + port);
		}
		byte[] bytes = data.getBytes(ENCODING);
		int sent = 0;
		do {
			int len = Math.min(BLOCK, bytes.length - sent);
			out.write(bytes, sent, len);
			sent += len;
			if (listeners != null) {
				int perc = bytes.length == 0 ? 100 : (int) ((long) sent * 100 / bytes.length);
				Object[] pairs = (Object[]) listeners;
				for (int i = pairs.length - 2; i >= 0; i -= 2) {
					if (pairs[i] == SocketDataEventListener.class) {
						((SocketDataEventListener) pairs[i + 1]).sendDataOccurred(new SocketDataEvent(this, perc));
					}
				}
			}
		} while (sent < bytes.length);
		out.flush();
	}

	// waits up to seconds for the first byte, then returns what has arrived;
	// null on timeout or at the end of the stream
	public String read(int seconds) throws Exception {
		if (in == null) {
			throw new Exception("Not connected to " + host + ":" + port);
		}
		socket.setSoTimeout(seconds * 1000);
		int first;
		try {
			first = in.read();
		} catch (SocketTimeoutException exc) {
			return null;
		}
		if (first < 0) {
			ended = true;
			return null;
		}
		byte[] buffer = new byte[1 + in.available()];
		buffer[0] = (byte) first;
		int count = 1;
		if (buffer.length > 1) {
			count += in.read(buffer, 1, buffer.length - 1);
		}
		return new String(buffer, 0, count, ENCODING);
	}

	// closes the socket; may be called more than once
	public void disconnect(Object x) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception exc) {}
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

}
