package unique.ui;

import static org.junit.Assert.*;
import static unique.JobHarness.*;

import java.awt.*;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.*;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.SearchableBar;

import unique.main.AppConfig;
import unique.main.Unique;
import unique.utils.Machine;

/** Jobs 4-6, 16-19, 21-23 and 27 of JOBS.md: saved connections, leaving, the menu, the workspace buttons, host orders. */
public class WorkspaceJobsTest {

	/**
	 * Set up once for the whole class. The tests below wait on host lines and read exitStatus, so
	 * both must be in place before any client starts.
	 */
	@BeforeClass
	public static void start() throws Exception {
		host();
		trapExit();
	}

	/** Right-clicks the tile of the connection name and clicks item in its popup menu. */
	private static void tileItem(String name, String item) {
		// The tile is matched on its machine's name property, not on label text. The first label
		// with non-empty text is the one clicked.
		JLabel label = waitFor("the tile " + name, () -> all(find(UniqueLogin.class, null), UniqueLoginServerPane.class).stream()
				.filter(t -> t.getMachine().getProperty("name", Machine.Type.APP).equals(name))
				.flatMap(t -> all(t, JLabel.class).stream()).filter(l -> l.getText() != null && !l.getText().isEmpty()).findFirst().orElse(null));
		mouse(label, 5, 5, 3, 1);
		click(waitFind(JMenuItem.class, item));
	}

	/** The workspace's button panel button of that action command. */
	private static AbstractButton button(String command) {
		// get() throws when no button has that command, so a missing button fails the test at once
		// instead of timing out.
		return edt(() -> all(UniqueWorkspace.frame, AbstractButton.class).stream().filter(b -> command.equals(b.getActionCommand())).findFirst().get());
	}

	/** Opens the popup of the workspace toggle (Favorites, Info), first closing one that is open (as a click on the toggle does), and returns its link text. */
	private static JideButton popupLink(String toggle, String text) {
		// Without this, the click below would only close the open popup and nothing would be
		// found.
		if (find(JidePopup.class, null) != null) click(button(toggle));
		click(button(toggle));
		return waitFind(JideButton.class, text);
	}

	/**
	 * Job 4 (and A5): a tile's Delete removes its connection; its Edit Connection opens the dialog,
	 * whose Delete removes the connection and closes the dialog, and whose Apply saves the edited
	 * name, server and user and logs on with them; each change is in settings.xml.
	 */
	@Test
	public void job4EditOrDeleteConnection() throws Exception {
		// Three saved connections: Spare for the tile's Delete, Old for the dialog's Delete, and
		// Demo for the edit.
		saved("", "Demo", "Old", "Spare");
		startClient();
		tileItem("Spare", "Delete");
		// The check is on settings.xml, so the tile's Delete must write the file, not only drop
		// the tile.
		waitFor("Spare deleted", () -> !settings().contains("Spare"));
		tileItem("Old", "Edit Connection");
		click(waitFind(JButton.class, "Delete"));
		// The Apply button disappears once the dialog closes, which is how its closing is seen.
		waitFor("the dialog to close", () -> find(JButton.class, "Apply") == null);
		assertFalse(settings().contains("Old"));
		tileItem("Demo", "Edit Connection");
		UniqueNewConnection form = waitFind(UniqueNewConnection.class, null);
		// The dialog opens filled from the saved connection (user demo) before anything is typed.
		assertEquals("demo", edt(() -> field(form, "User Name:").getText()));
		type(field(form, "Connection Name:"), "Renamed");
		type(field(form, "Server:"), "127.0.0.1");
		type(field(form, "User Name:"), "sales");
		type(field(form, "Password:"), "ledger");
		host("user sales ledger");
		// Earlier host lines are cleared so the wait below matches this logon's line, not an
		// earlier one.
		clearHost();
		click(waitFind(JButton.class, "Apply"));
		UniqueWorkspace ws = waitMenu();
		assertTrue(edt(ws::getTitle).startsWith("Unique - Renamed"));
		// The password goes out as *** in the host line.
		waitHost("C>S Login<FD>sales<FD>***<FD>");
		assertFalse(settings().contains("Demo"));
		// Settings are reread so the check is of settings.xml, not of objects in memory. After the
		// two deletes only the renamed connection is left, at index 0.
		AppConfig.readConfig();
		Machine saved = (Machine) AppConfig.machineProps.get(0);
		assertEquals("Renamed 127.0.0.1 sales", saved.getProperty("name", Machine.Type.APP) + " "
				+ saved.getProperty("host", Machine.Type.APP) + " " + saved.getProperty("user", Machine.Type.APP));
		UniqueWorkspace.comms.disconnect(null);	// the next logOn() starts afresh as demo
		UniqueWorkspace.comms = null;
	}

	/** Job 5: the shutdown icon of the login screen ends the program. */
	@Test
	public void job5LeaveFromLoginScreen() throws Exception {
		home(true);
		startClient();
		// Reset so that only an exit caused by this click can satisfy the wait.
		exitStatus = null;
		// The shutdown icon is taken as the first JideButton with no text on the login screen.
		click(edt(() -> all(find(UniqueLogin.class, null), JideButton.class).stream().filter(b -> b.getText() == null || b.getText().isEmpty()).findFirst().get()));
		waitFor("exit 0", () -> Integer.valueOf(0).equals(exitStatus));
	}

	/**
	 * Jobs 6 and 22: at logon the host's Client.Info.Request is answered with the screen size and
	 * frame rectangle in character cells; the server menu is cached in Menu_host_user.txt and the
	 * next logon builds the menu from that file; the search bar finds an item in a submenu.
	 */
	@Test
	public void job6And22MenuAndClientInfo() throws Exception {
		home(true);
		UniqueWorkspace ws = startClient();
		clearHost();
		enterPassword(PASSWORD);
		waitMenu();
		String info = waitHost("C>S Client.Info<FD>");
		// The limit -1 keeps trailing empty fields, so f[2], f[3] and f[6] stay at their indexes.
		String[] f = info.substring(info.indexOf("Client.Info")).split("<FD>", -1);
		@SuppressWarnings("deprecation")
		FontMetrics m = Toolkit.getDefaultToolkit().getFontMetrics(edt(ws::getFont));
		// Cells are the width of 'm' by the font height. For example, a 1920 px wide screen with a
		// 10 px 'm' gives 192 columns; the division truncates.
		int w = m.charWidth('m'), h = m.getHeight();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle r = edt(ws::getBounds);
		assertEquals(screen.width / w + "<FC>" + screen.height / h, f[2]);
		assertEquals(System.getProperty("java.vendor") + "<FC>" + System.getProperty("java.version"), f[3]);
		assertEquals(r.x / w + "<FC>" + r.y / h + "<FC>" + r.width / w + "<FC>" + r.height / h, f[6]);
		// The first logon has no cache file, so the client reports Menu.Local.Fail and the menu it
		// receives is written to the file.
		waitHost("C>S Menu.Local.Fail");
		// The name follows Menu_host_user.txt for host localhost and user demo.
		File cache = new File(AppConfig.filePath, "Menu_localhost_demo.txt");
		String menu = Files.readString(cache.toPath());
		assertTrue(menu, menu.startsWith("MenuLoad\u00fdMAIN\u00fdSales\u00fcm"));
		// Renaming an item in the file marks the cache, so finding Cached Notes proves the second
		// menu was built from the file.
		Files.writeString(cache.toPath(), menu.replace("Customer Notes", "Cached Notes"));

		startClient();
		clearHost();
		enterPassword(PASSWORD);
		waitMenu();
		JTree tree = menu();
		JTextField search = edt(() -> find(find(UniqueWorkspace.menuFrame, SearchableBar.class, null), JTextField.class, null));
		type(search, "Cached");
		waitFor("the cached item found", () -> "Cached Notes".equals("" + tree.getSelectionPath().getLastPathComponent()));
		type(search, "Order Rep");
		// A partial text must reach an item inside the Reports submenu.
		waitFor("the submenu item found", () -> "[Unique, Sales, Reports, Order Report]".equals("" + tree.getSelectionPath()));
		// Host lines were cleared before this logon, so this shows the cache was used.
		assertFalse(hostLines().toString().contains("Menu.Local.Fail"));
	}

	/** Job 16: a menu item added to the favourites (right-click) is saved, opens from the Favourites button, and its delete is saved. */
	@Test
	public void job16Favourites() throws Exception {
		logOn();
		JTree tree = menu();
		// The parent is expanded first because getPathBounds gives null for a row hidden under a
		// collapsed parent.
		Rectangle row = edt(() -> {
			TreePath path = menuPath(tree, "Order Report");
			tree.expandPath(path.getParentPath());
			return tree.getPathBounds(path);
		});
		mouse(tree, row.x + 5, row.y + row.height / 2, 3, 1);
		click(waitFind(JMenuItem.class, "Add to Favorites"));
		type(edt(() -> find(waitDialog("Please enter the Favorite Name:"), JTextField.class, null)), "Reports");
		closeDialog("Please enter the Favorite Name:");
		// The favourite's name is stored as an attribute in settings.xml.
		waitFor("the favourite saved", () -> settings().contains("<favorite name=\"Reports\">"));
		clearHost();
		click(popupLink("Favorites", "Reports"));
		closeDialog("The order report was queued");
		// Running the favourite sends Order Report's saved menu action to the host.
		waitHost("C>S MenuRun<FD>0<FC>2<FC>0<FD>L<FD>ORDREP<FC>REPORTS<FC>SALES");
		mouse(popupLink("Favorites", "Reports"), 5, 5, 3, 1);
		click(waitFind(JMenuItem.class, "Delete..."));
		click(edt(() -> find(waitDialog("delete the selected Favorite"), JButton.class, "Yes")));
		waitFor("the favourite deleted", () -> !settings().contains("favorite"));
	}

	/** Job 17: the Tasks button lists tasks.xml beside settings.xml, and says there are none without it. */
	@Test
	public void job17ScheduledTasks() throws Exception {
		logOn();
		File tasks = new File(AppConfig.filePath, "tasks.xml");
		// The file is removed so the no-tasks message appears. File.delete just returns false when
		// there is no file.
		tasks.delete();
		click(button("Tasks"));
		closeDialog("There are no scheduled tasks.");
		// One task is marked done and one is not. Columns 1 and 2 hold each task's name and time.
		Files.writeString(tasks.toPath(), "<tasks><task><name>Backup</name><when>02:00</when><done>1</done></task><task><name>Month end</name><when>31st</when></task></tasks>");
		click(button("Tasks"));
		JTable table = waitFind(JTable.class, null);
		assertEquals("Backup 02:00 Month end 31st", edt(() -> table.getValueAt(0, 1) + " " + table.getValueAt(0, 2) + " " + table.getValueAt(1, 1) + " " + table.getValueAt(1, 2)));
		click(edt(() -> find(SwingUtilities.getWindowAncestor(table), JButton.class, "Close")));
		// Close is looked up in the viewer's own window, not the workspace.
		waitFor("the viewer to close", () -> !table.isShowing());
	}

	/** Job 18: Info shows this machine's network information and the version in About. */
	@Test
	public void job18NetworkAndAbout() throws Exception {
		logOn();
		click(popupLink("Info", "Network Information"));
		// The dialog text must contain netInfo[0], the value under IP Address:.
		assertTrue(closeDialog("IP Address:").contains(UniqueWorkspace.netInfo[0]));
		click(popupLink("Info", "About Unique"));
		closeDialog("Version " + Unique.version);
	}

	/**
	 * Jobs 19 and 27: the Config dialog's general (Debug), proxy and update, and poll display
	 * settings (the stored port read from settings.xml) are written to settings.xml (the proxy
	 * password encoded, markup in a value escaped) and read back at the next start; with Debug on the client prints what it
	 * receives and shows it in the debug dock, opened from its side tab.
	 */
	@Test
	public void job19And27SettingsAndDebug() throws Exception {
		// COM9 is stored before start, so seeing it selected in the dialog proves the port is read
		// from settings.xml.
		saved("<pollDisplay>COM9</pollDisplay>", "Demo");
		startClient();
		clearHost();
		enterPassword(PASSWORD);
		waitMenu();
		// With Debug still off, nothing received is printed.
		assertFalse(hostLines().toString().contains("received "));
		click(button("Config"));
		JCheckBox debug = waitFind(JCheckBox.class, "Debug");
		// Fields are looked up in this dialog only, because labels such as User Name: and
		// Password: also appear in other windows.
		JDialog dialog = (JDialog) edt(() -> SwingUtilities.getWindowAncestor(debug));
		click(debug);
		click(waitFind(AbstractButton.class, "Web-Update Settings"));
		click(waitFind(JRadioButton.class, "Manual Proxy Configuration"));
		// The user value holds & and < so the escaping of markup in settings.xml is exercised.
		String[] labels = { "Address:", "Port:", "User Name:", "Password:" }, values = { "proxy.local", "8080", "bob & <co>", "s3cret" };
		for (int i = 0; i < labels.length; i++) {
			type(field(dialog, labels[i]), values[i]);
		}
		click(waitFind(JCheckBox.class, "Auto Update"));
		click(waitFind(AbstractButton.class, "Poll Display Settings"));
		JRadioButton none = waitFind(JRadioButton.class, "None");
		assertFalse("the stored COM9 is selected, not None", edt(none::isSelected));
		click(none);
		click(edt(() -> find(dialog, JButton.class, "OK")));
		waitFor("the settings to close", () -> !dialog.isShowing());
		// The proxy password must not appear in the file as typed.
		assertFalse(settings().contains("s3cret"));
		// A fresh start reads settings.xml back; the values below come from that read.
		startClient();
		String got = "";
		for (String key : new String[] { "debug", "proxyServer", "proxyPort", "proxyUser", "proxyPass", "autoUpdate", "pollDisplay" }) {
			got += AppConfig.getProperty(key, "") + " ";
		}
		// Debug returns as 1, the user with markup returns as typed, and None replaces the stored
		// COM9.
		assertEquals("1 proxy.local 8080 bob & <co> s3cret false None ", got);
		enterPassword(PASSWORD);
		waitHost("received Display");
		click(edt(() -> all(UniqueWorkspace.frame, AbstractButton.class).stream().filter(b -> "Debug System".equals(b.getToolTipText())).findFirst().get()));
		JTextPane debugText = edt(() -> find(waitFind(UniqueDebugPanel.class, null), JTextPane.class, null));
		waitFor("the reply in the debug dock", () -> edt(debugText::getText).contains("received Display"));
	}

	/** Job 21: the Logoff button logs off (layout saved) back to the login screen; closing the main window logs off and ends the program. */
	@Test
	public void job21LogOffAndClose() throws Exception {
		UniqueWorkspace ws = logOn();
		File layout = new File(AppConfig.filePath, "Unique.layout");
		// Deleted so that its presence after Logoff proves logging off writes the layout.
		layout.delete();
		clearHost();
		click(button("Logoff"));
		waitFind(UniqueLogin.class, null);
		waitHost("C>S Logoff<FD>");
		assertTrue(layout.exists());
		// Config stays disabled while the login screen shows.
		assertFalse(edt(() -> button("Config").isEnabled()));
		assertNull(UniqueWorkspace.comms);
		enterPassword(PASSWORD);
		waitMenu();
		exitStatus = null;
		clearHost();
		edt(() -> {
			// Sent on the event thread, as the window's own close would be.
			ws.dispatchEvent(new WindowEvent(ws, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		// Closing the main window ends with -1, unlike the login screen's icon, which gives 0.
		waitFor("exit -1", () -> Integer.valueOf(-1).equals(exitStatus));
		waitHost("C>S Logoff");
		closeDialog("exit -1");	// the trapped exit surfaces as an error of the Logoff reply
	}

	/**
	 * Job 23: the host's reconnect order moves the session to its second port (SubLogin), loads the menu there and runs
	 * the saved command again; an order of three fields (no command) only moves the session.
	 */
	@Test
	public void job23Reconnect() throws Exception {
		UniquePanel p = openScreen("Customer Entry");
		Window old = edt(() -> SwingUtilities.getWindowAncestor(p));
		clearHost();
		click(edt(() -> find(p, AbstractButton.class, "Reconnect")));
		// SubLogin carries the port being left and the session number. Afterwards the session is
		// on port2.
		waitHost("C>S SubLogin<FD>" + port + "<FD>" + AppConfig.sessionNumber);
		waitHost("C>S MenuRun<FD>0<FC>0<FD>S<FD>CUSTENT<FC>SALES");
		Window screen = waitFor("the screen again", () -> windows().stream().filter(w -> w instanceof UniqueJDialog && w != old).findFirst().orElse(null));
		waitHost("C>S ScreenLoad.Success");
		// The old screen window is disposed, not only hidden.
		assertFalse(old.isDisplayable());
		assertEquals(port2, UniqueWorkspace.comms.getPort());
		idle();
		edt(() -> {
			screen.dispose();
			return null;
		});
		// Reset so the assertNull below shows this reconnect ends nothing.
		exitStatus = null;
		clearHost();
		// "reconnect", the port and an empty field: three fields and no command, so only the
		// session moves.
		SwingUtilities.invokeLater(() -> UniqueWorkspace.frame.reconnect(null, "reconnect\u00fd" + port + "\u00fd", null));
		waitHost("C>S SubLogin<FD>" + port2 + "<FD>" + AppConfig.sessionNumber);
		waitMenu();
		assertEquals(port, UniqueWorkspace.comms.getPort());
		assertNull(exitStatus);
		// Nothing is run again, because the order carried no command.
		assertFalse(hostLines().toString().contains("MenuRun"));
	}
}
