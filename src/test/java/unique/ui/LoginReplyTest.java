package unique.ui;

import static org.junit.Assert.*;
import static unique.JobHarness.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import unique.main.AppConfig;
import unique.utils.Utilities;
import uvterm.comms.CombinedSocketIO;

public class LoginReplyTest {

	/**
	 * Field delimiter of the host's messages.
	 */
	private static final char FD = '\u00fd';

	/**
	 * Reads one frame: a 10-digit ASCII length, then that many body bytes. ISO-8859-1 maps each
	 * byte to one char, so bytes and chars count alike.
	 */
	private static String frame(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] head = new byte[10];
		in.readFully(head);
		byte[] body = new byte[Integer.parseInt(new String(head, "ISO-8859-1"))];
		in.readFully(body);
		return new String(body, "ISO-8859-1");
	}

	private static void send(Socket s, String text) throws Exception {
		OutputStream out = s.getOutputStream();
		out.write(text.getBytes("ISO-8859-1"));
		out.flush();
	}

	/**
	 * Log on to a saved connection: a "reconnect" reply (arriving split over two reads) makes the
	 * client connect and log in again, and it acts on the reply to that second login.
	 */
	@Test
	public void reconnectReplyMakesLoginRetry() throws Exception {
		final ServerSocket session = new ServerSocket(0);
		// Synchronized because the server thread adds while the test thread reads.
		final List got = Collections.synchronizedList(new ArrayList());
		new Thread() {
			public void run() {
				try {
					Socket s = session.accept();
					got.add(frame(s));
					// "00000" then "00009reconnect" together form the header 0000000009 and the
					// body "reconnect". The 300 ms gap makes the client receive them in separate
					// reads.
					send(s, "00000");
					Thread.sleep(300);
					send(s, "00009reconnect");
					// The client's reconnect comes back to the same listening socket.
					s = session.accept();
					got.add(frame(s));
					String menu = "MenuLoad" + FD + "MAIN" + FD + "Orders\u00fcS\u00fcORD\u00fc0";
					// %010d gives the 10-digit length header. In ISO-8859-1 the char count equals
					// the byte count.
					send(s, String.format("%010d", menu.length()) + menu);
				} catch (Exception e) {
					// Recorded in got, so a server-side failure shows in the test's assertions
					// instead of dying with the thread.
					got.add(e.toString());
				}
			}
		}.start();
		home(false);
		AppConfig.readConfig();
		AppConfig.addMachine("localhost", "" + session.getLocalPort(), "demo", "login_1.png", "Demo");
		AppConfig.writeConfig();
		UniqueWorkspace ws = startClient();
		enterPassword("pw");
		waitFor("the logon", () -> ws.getTitle().equals("Unique - Demo"));
		assertEquals(2, got.size());
		assertTrue(got.get(0).toString(), got.get(0).toString().startsWith("Login" + FD + "demo" + FD + "pw" + FD));
		// The second login must repeat the first one exactly.
		assertEquals(got.get(0), got.get(1));
	}

	/** Bytes past a frame are kept for the next frame; a frame cut off by the end of the stream gives null (connection lost). */
	@Test
	public void readFrameKeepsRestAndReportsLoss() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					// Frames of 2 and 1 bytes, then a header claiming 3 bytes followed by only 2
					// before the socket closes.
					send(s, "0000000002ab0000000001c0000000003de");
					s.close();
				} catch (Exception e) {}
			}
		}.start();
		CombinedSocketIO io = new CombinedSocketIO("localhost", server.getLocalPort());
		io.connect(null);
		// One read may take all the bytes; what follows "ab" must be kept for the next calls.
		assertEquals("ab", Utilities.readFrame(io, 5, null));
		assertEquals("c", Utilities.readFrame(io, 5, null));
		assertNull(Utilities.readFrame(io, 5, null));
	}
}
