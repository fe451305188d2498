package unique.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unique.JobHarness.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

import unique.main.Unique;
import unique.utils.Utilities;

/** Jobs 1-3 of JOBS.md: start the client, log on to a saved connection, add a new connection. */
public class LoginJobsTest {

	@BeforeClass
	public static void startHost() throws Exception {
		host();
	}

	/** Job 1: settings.xml is read, the workspace and login screen show, and with no saved connection Add New Connection opens by itself. */
	@Test
	public void job1StartClient() throws Exception {
		// No saved connection here, so Add New Connection must open by itself. editColor 1,2,3 is
		// checked after start.
		Files.writeString(new File(home(false), "settings.xml").toPath(),
				"<Unique><colors><editColor>1,2,3</editColor></colors><debug>0</debug><menuSave>0</menuSave></Unique>");
		UniqueWorkspace ws = startClient();
		assertEquals("Unique - Version " + Unique.version, edt(ws::getTitle));
		assertEquals(new Color(1, 2, 3), Utilities.editColor);
		waitFind(UniqueNewConnection.class, null);
		assertNotNull(find(UniqueLogin.class, null));
	}

	/** Job 2: a wrong password is refused with the host's message; the right one logs on to the saved port and loads the menu. */
	@Test
	public void job2LogOnSavedConnection() throws Exception {
		home(true);
		startClient();
		// Cleared so the Login and Wws4 checks below see only this logon's traffic.
		clearHost();
		enterPassword("wrong");
		assertEquals("Login Failed - \nWrong password for user demo", closeDialog("Login Failed"));
		enterPassword(PASSWORD);
		UniqueWorkspace ws = waitMenu();
		assertTrue(edt(ws::getTitle).startsWith("Unique - Demo"));
		assertEquals("Sales", edt(() -> String.valueOf(menu().getPathForRow(0).getLastPathComponent())));
		waitHost("C>S Login<FD>demo<FD>***<FD>");
		// No Wws4 request means the saved port was used without asking the host for ports.
		assertFalse("the saved port is tried before asking for ports", hostLines().toString().contains("Wws4"));
	}

	/**
	 * Job 3: empty fields are refused; a host refusal (Err with one message field) shows the host's
	 * message; an accepted login saves the connection with the port the host gave to settings.xml.
	 */
	@Test
	public void job3AddConnection() throws Exception {
		home(false);
		startClient();
		UniqueNewConnection form = waitFind(UniqueNewConnection.class, null);
		JDialog dialog = waitDialog("Connection Name:");
		JButton ok = edt(() -> find(dialog, JButton.class, "OK"));
		click(ok);
		// Password is not listed; the missing fields come in this order.
		assertEquals("Please complete the following: \nUser Name\nServer\nConnection Name", closeDialog("Please complete"));
		type(field(form, "Server:"), "localhost");
		type(field(form, "Connection Name:"), "Stand-in");
		type(field(form, "User Name:"), "demo");
		type(field(form, "Password:"), PASSWORD);
		// Only the next Login is refused with Err. The finally restores the plain host even if the
		// check fails, so the later OK and other tests log on normally.
		host("on Login Err<FD>Closed for maintenance");
		try {
			click(ok);
			assertEquals("Login Failed - \nClosed for maintenance", closeDialog("Login Failed"));
		}
		finally {
			host();
		}
		// Cleared so the Wws4 awaited below comes from the accepted login.
		clearHost();
		click(ok);
		UniqueWorkspace ws = waitMenu();
		assertTrue(edt(ws::getTitle).startsWith("Unique - Stand-in"));
		waitHost("C>S Wws4");
		String xml = settings();
		for (String part : new String[] { "<host>localhost</host>", "<port>" + port + "</port>", "<user>demo</user>", "<name>Stand-in</name>" }) {
			assertTrue(xml, xml.contains(part));
		}
		// The password must never be written to settings.xml.
		assertFalse(xml.contains(PASSWORD));
	}
}
