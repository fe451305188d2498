package unique.helpViewer;

import static org.junit.Assert.*;
import static unique.JobHarness.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.text.Document;

import org.junit.Test;

import uvterm.comms.CombinedSocketIO;

/** Job 28 of JOBS.md: the help server on localhost:4545, run in this JVM as `java -jar helpServer.jar` runs it. */
public class HelpServerTest {

	/** Runs HelpServer.main("false", session) on a daemon thread (no HelpServer.log); its System.exit sets exitStatus. */
	public static Thread startHelpServer(String session) {
		// trapExit makes HelpServer's System.exit throw (caught below) instead of ending the test
		// JVM. Resetting exitStatus keeps an earlier server's exit from satisfying a later check.
		trapExit();
		exitStatus = null;
		Thread t = new Thread(() -> {
			try {
				HelpServer.main(new String[] { "false", session });
			}
			catch (SecurityException exc) {
			}
		}, "help server");
		// Daemon, so a server that never gets its last CLOSECHECK cannot keep the test JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Waits for the showing help viewer's page to hold text; returns the page's text. */
	public static String helpPage(String text) {
		return waitFor("the help viewer showing " + text, () -> {
			UniqueHelpDialog viewer = find(UniqueHelpDialog.class, null);
			Document d = viewer == null ? null : find(viewer, JEditorPane.class, null).getDocument();
			// Null until the page holds the text, which keeps waitFor polling; the document is
			// read afresh on each poll.
			return d != null && d.getText(0, d.getLength()).contains(text) ? d.getText(0, d.getLength()) : null;
		});
	}

	/** Sends request as the client's UniqueWorkspace.showHelp does (once the server listens) and returns the reply. */
	static String ask(String request) throws Exception {
		CombinedSocketIO io = new CombinedSocketIO("localhost", 4545);
		// The first connects fail while HelpServer.main is still starting, so the connect is
		// retried until the port listens.
		waitFor("the help server", () -> {
			try {
				io.connect(null);
				return true;
			}
			catch (Exception exc) {
				return false;
			}
		});
		try {
			io.write(request, null);
			return io.read(10);
		}
		finally {
			// Disconnects even when the read fails, so no socket to 4545 is left open.
			io.disconnect(null);
		}
	}

	static String page(String name) throws Exception {
		File f = new File(System.getProperty("user.home"), name + ".html");
		Files.writeString(f.toPath(), "<html><body><h2>Page " + name + "</h2></body></html>");
		return f.toURI().toString();
	}

	/**
	 * Job 28: url!session answers OK and shows the page, a second session's page in the same viewer;
	 * CLOSECHECK of a session while another is open answers NOTOK, of the last one CLOSEOK, and the
	 * server closes its port and viewer and exits.
	 */
	@Test
	public void job28ServePagesCloseOnLastSession() throws Exception {
		Thread server = startHelpServer("S1");
		try {
			assertEquals("OK", ask(page("one") + "!S1"));
			helpPage("Page one");
			assertEquals("OK", ask(page("two") + "!S2"));
			helpPage("Page two");
			assertEquals("NOTOK", ask("CLOSECHECK!S1"));
			assertEquals("CLOSEOK", ask("CLOSECHECK!S2"));
			waitFor("the help server to stop", () -> !server.isAlive());
			assertEquals(Integer.valueOf(0), exitStatus);
			assertNull(find(UniqueHelpDialog.class, null));
			assertThrows(Exception.class, () -> new CombinedSocketIO("localhost", 4545).connect(null));
		}
		finally {
			// After a failed assertion the server may still run; closing both sessions lets it
			// exit so the next test can listen on 4545.
			if (server.isAlive()) {
				ask("CLOSECHECK!S1");
				ask("CLOSECHECK!S2");
			}
		}
	}
}
