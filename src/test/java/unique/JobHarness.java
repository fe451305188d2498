package unique;

import static org.junit.Assert.fail;

import java.awt.*;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.*;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;

import javax.swing.*;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import unique.main.Unique;
import unique.ui.*;

/**
 * Harness of the job tests: the stand-in host server and the client run in the test's JVM (one
 * JVM per test class); the harness drives the client's windows as a user would.
 * <pre>
 *   UniquePanel p = openScreen("Customer Entry");  // starts host, home, client, logs on as needed
 *   JTextComponent name = find(p, JTextComponent.class, "CUSTNAME");
 *   click(name);  idle();     // a screen follows clicks, Enter and Tab, not the focus
 *   type(name, "Acme\n");     // '\n' presses Enter
 *   waitHost("C&gt;S Field&lt;FD&gt;[CUST]&lt;FD&gt;CUSTNAME");
 * </pre>
 * Input (click, mouse, key, type) is queued on the event thread and returns at once, as it may
 * open a modal dialog: wait for its effect (waitFor, waitFind, waitHost, closeDialog). Key and
 * mouse events go straight to the component, past the focus manager and the type-ahead lock of
 * UniqueEventQueue (java.awt.Robot passes through them). The client drops a message sent while
 * another is under way: idle() before the next action. Host lines read "#conn C&gt;S text"
 * (client to host) or "#conn S&gt;C text", separators as &lt;FE&gt; &lt;FD&gt; &lt;FC&gt;, a
 * Login's password as ***.
 */
public final class JobHarness {

	/**
	 * Every wait gives up after this many milliseconds.
	 */
	public static final long TIMEOUT = 20000;
	public static final String PASSWORD = "secret";
	/** The stand-in's session, second (reconnect) and discovery ports; 0 before host(). */
	public static int port, port2, discoveryPort;
	/** After trapExit(): the status of the last refused System.exit, else null. */
	public static volatile Integer exitStatus;
	/**
	 * Written by the stdout tee on any printing thread and read on the event thread, so it is
	 * synchronized; only ever grows.
	 */
	private static final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Index into lines where hostLines() starts; volatile as the poll runs on the event thread.
	 */
	private static volatile int mark;

	private JobHarness() {
	}

	/**
	 * Starts the stand-in host (first call) on free ports with target/test-home/host.script:
	 * stubs/example.script, port2 set to a free port, then rules (a later rule of the same key
	 * wins); sets unique.discoveryPort. A later call loads its rules for the next connections.
	 */
	public static void host(String... rules) throws Exception {
		File file = new File("target/test-home/host.script");
		file.getParentFile().mkdirs();
		boolean started = port != 0;
		if (!started) {
			port = freePort();
			port2 = freePort();
			discoveryPort = freePort();
			PrintStream out = System.out;
			StringBuilder line = new StringBuilder();
			// Tee stdout: each byte still reaches the real stream, and every '\n' ends one entry
			// of lines. Writes are synchronized because host and client threads print at once.
			System.setOut(new PrintStream(new OutputStream() {
				public synchronized void write(int b) {
					out.write(b);
					// Bytes map one to one to chars, so a multi-byte UTF-8 character becomes
					// several chars here.
					if (b != '\n') line.append((char) b);
					else {
						// strip() also drops a trailing '\r', so CRLF output gives the same
						// entries.
						lines.add(line.toString().strip());
						line.setLength(0);
					}
				}
			}, true));
		}
		// (?m) makes ^ and $ match per line, so every line starting "port2 " gets the free port.
		String script = Files.readString(Path.of("stubs/example.script")).replaceAll("(?m)^port2 .*$", "port2 " + port2);
		// Rules follow the example script, which is why a rule given here overrides one of the
		// same key there.
		Files.writeString(file.toPath(), script + "\n" + String.join("\n", rules) + "\n");
		System.setProperty("unique.discoveryPort", "" + discoveryPort);
		if (!started) {
			// First call only: the host reads the script itself and nothing is swapped.
			hostserver.HostServer.main(new String[] { "" + port, "" + discoveryPort, file.getPath() });
			return;
		}
		// Later calls replace the host's static script with one read from the rewritten file;
		// sessions already open are untouched.
		java.lang.reflect.Constructor<?> load = Class.forName("hostserver.Script").getDeclaredConstructor(Path.class);
		Field field = hostserver.HostServer.class.getDeclaredField("script");
		load.setAccessible(true);
		field.setAccessible(true);
		field.set(null, load.newInstance(file.toPath()));
	}

	private static int freePort() throws Exception {
		// The socket closes on return, so the port is free to bind but not held.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The lines printed (by the stand-in and the client) since the last clearHost(). */
	public static List<String> hostLines() {
		// Copying a subList iterates it, which needs the list's own lock against concurrent adds.
		synchronized (lines) {
			return new ArrayList<String>(lines.subList(mark, lines.size()));
		}
	}

	/** Later hostLines() and waitHost() see only the lines printed from now on. */
	public static void clearHost() {
		// Lines printed before this are hidden; call it before the action whose lines are awaited.
		mark = lines.size();
	}

	/** Waits for a line since clearHost() holding text (e.g. "C>S Logoff") and returns it. */
	public static String waitHost(String text) {
		// The first match since clearHost() wins, so a line left from an earlier action also
		// satisfies it.
		return waitFor("the host line " + text, () -> hostLines().stream().filter(l -> l.contains(text)).findFirst().orElse(null));
	}

	/** Empties target/test-home/Unique; with saved, writes settings.xml with one connection "Demo" (localhost, port, user demo). */
	public static File home(boolean saved) throws Exception {
		File home = new File(System.getProperty("user.home"), "Unique");
		home.mkdirs();
		// Only files and empty folders go; a failed delete is ignored.
		for (File f : home.listFiles()) f.delete();
		// saved() calls home(false) itself, so home(true) does not recurse.
		if (saved) saved("", "Demo");
		return home;
	}

	/** home(false), then writes settings.xml with the connections named (localhost, port, user demo) and the extra elements. */
	public static void saved(String extra, String... names) throws Exception {
		StringBuilder xml = new StringBuilder("<Unique><machines>");
		for (String n : names) {
			// port is the session port, still 0 unless host() ran first.
			xml.append("<machine><app><host>localhost</host><port>" + port + "</port><user>demo</user><image>login_1.png</image><name>" + n + "</name></app></machine>");
		}
		Files.writeString(new File(home(false), "settings.xml").toPath(), xml + "</machines><colors></colors><debug>0</debug><menuSave>0</menuSave>" + extra + "</Unique>");
	}

	/** The text of settings.xml. */
	public static String settings() throws Exception {
		// ISO-8859-1 decodes any byte, so no malformed-input error whatever the file holds.
		return Files.readString(new File(System.getProperty("user.home"), "Unique/settings.xml").toPath(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Closes the windows and connection of an earlier start, starts the client as the program does
	 * (Unique.main, on a thread of its own), waits for the workspace and login screen and sizes the workspace to 1024x768
	 * (it only maximises, which needs a window manager).
	 */
	public static UniqueWorkspace startClient() throws Exception {
		// Drop the earlier connection so logOn() and idle() see no client until the new one
		// connects.
		if (UniqueWorkspace.comms != null) UniqueWorkspace.comms.disconnect(null);
		UniqueWorkspace.comms = null;
		UniqueWorkspace old = UniqueWorkspace.frame;
		// Up to 20 rounds 100 ms apart (about 2 s) while windows still show; it goes on even if
		// some remain.
		for (int i = 0; i < 20 && edt(() -> {
			List<Window> open = windows();
			open.forEach(Window::dispose);
			return open.size();
		}) > 0; i++) {
			LockSupport.parkNanos(100000000);
		}
		new Thread(() -> Unique.main(new String[0])).start(); // an error box of the start blocks its own thread only
		// frame != old skips the disposed workspace of the earlier start.
		UniqueWorkspace ws = waitFor("the workspace", () -> UniqueWorkspace.frame != old && UniqueWorkspace.frame.isShowing() ? UniqueWorkspace.frame : null);
		edt(() -> {
			ws.setBounds(0, 0, 1024, 768);
			ws.validate();
			return null;
		});
		waitFind(UniqueLogin.class, null);
		return ws;
	}

	/** Clicks the name of the first connection tile (once it shows, e.g. after a failed logon) and types password and Enter. */
	public static void enterPassword(String password) {
		UniqueLoginServerPane tile = waitFind(UniqueLoginServerPane.class, null);
		// The tile's name is its first label with non-empty text.
		click(waitFor("the tile's name", () -> all(tile, JLabel.class).stream().filter(l -> l.getText() != null && !l.getText().isEmpty()).findFirst().orElse(null)));
		type(waitFind(JPasswordField.class, null), password + "\n");
	}

	/** The logged-on workspace with its menu: reuses a logged-on client, else host() if needed, home(true), startClient(), logs on to "Demo". */
	public static UniqueWorkspace logOn() throws Exception {
		// Starts afresh when there is no connection, the login screen shows or no menu loaded.
		if (UniqueWorkspace.comms == null || find(UniqueLogin.class, null) != null || menu() == null) {
			// Starts the host with the example script alone; rules come only from an earlier
			// host(...) call.
			if (port == 0) host();
			home(true);
			startClient();
			enterPassword(PASSWORD);
		}
		return waitMenu();
	}

	/** Waits until the login screen is gone and the menu loaded, then idle(); returns the workspace. */
	public static UniqueWorkspace waitMenu() {
		waitFor("the menu", () -> menu() != null && find(UniqueLogin.class, null) == null);
		idle();
		return UniqueWorkspace.frame;
	}

	/** The workspace's menu tree when it shows with rows, else null. */
	public static JTree menu() {
		return edt(() -> {
			JTree tree = UniqueWorkspace.menuFrame == null ? null : find(UniqueWorkspace.menuFrame, JTree.class, null);
			return tree != null && tree.isShowing() && tree.getRowCount() > 0 ? tree : null;
		});
	}

	/** logOn(), selects the menu item titled title, presses Enter on the menu, waits for the new screen and its ScreenLoad.Success, idle(); returns the screen's panel. */
	public static UniquePanel openScreen(String title) throws Exception {
		logOn();
		JTree tree = menu();
		List<Window> before = edt(() -> windows());
		// Taken before Enter so only this screen's ScreenLoad.Success counts, whatever clearHost()
		// hid.
		int from = lines.size();
		edt(() -> {
			tree.setSelectionPath(menuPath(tree, title));
			return null;
		});
		key(tree, KeyEvent.VK_ENTER, 0);
		// The new screen is the first showing UniqueJDialog that was not open before Enter.
		Window screen = waitFor("the screen " + title, () -> windows().stream().filter(w -> w instanceof UniqueJDialog && !before.contains(w)).findFirst().orElse(null));
		waitFor("ScreenLoad.Success", () -> lines.subList(from, lines.size()).stream().anyMatch(l -> l.contains("C>S ScreenLoad.Success")));
		idle();
		return edt(() -> find(screen, UniquePanel.class, null));
	}

	/** The path of the menu item titled title in the menu tree (on the event thread). */
	public static TreePath menuPath(JTree tree, String title) {
		// Depth-first order visits children before their parent; the first match wins. "" + object
		// turns a null user object into "null".
		for (Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (title.equals("" + node.getUserObject())) return new TreePath(node.getPath());
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Waits until the screen no longer waits for the host; returns its requested focus, <FC> shown as |. */
	public static String settle(UniquePanel p) {
		return waitFor("the screen", () -> p.lockObject.awaitingServer == 0 && !UniqueWorkspace.comms.isCommunicating ? p.lockObject.reqFocus.replace('\u00fc', '|') : null);
	}

	/** Runs a toolbar or screen button's command as the screen does. */
	public static void send(UniquePanel p, String command) {
		edt(() -> {
			p.sendBarCommand(command);
			return null;
		});
	}

	/** After idle(), exits the screen (ScreenExit) and waits till it is gone and the client idle. */
	public static void closeScreen(UniquePanel p) {
		idle();
		send(p, "ScreenExit");
		waitFor("the screen to close", () -> !p.isShowing());
		idle();
	}

	/** Waits for the newest file in the temporary folder whose name matches regex, written since time. */
	public static File written(String regex, long time) {
		return waitFor(regex + " written", () -> {
			File newest = null;
			for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.matches(regex))) {
				// >= time keeps a file written in the same clock tick; the newest match wins.
				if (f.lastModified() >= time && (newest == null || f.lastModified() > newest.lastModified())) newest = f;
			}
			return newest;
		});
	}

	/** Waits until no message to the host is under way (the socket free at two checks 100 ms apart). */
	public static void idle() {
		// A second check 100 ms later catches a message that started just after the first one.
		for (int i = 0; i < 2; i++) {
			LockSupport.parkNanos(100000000);
			waitFor("the client to be idle", () -> UniqueWorkspace.comms == null || !UniqueWorkspace.comms.isCommunicating);
		}
	}

	/** The showing windows, newest last. */
	public static List<Window> windows() {
		List<Window> list = new ArrayList<Window>(List.of(Window.getWindows()));
		// getWindows() also lists hidden and disposed windows.
		list.removeIf(w -> !w.isShowing());
		return list;
	}

	/** The components of type in root's tree (root included), in tree order. */
	public static <T> List<T> all(Container root, Class<T> type) {
		List<T> list = new ArrayList<T>();
		if (type.isInstance(root)) list.add(type.cast(root));
		// Only containers are searched, but each is checked for type first.
		for (Component c : root.getComponents()) {
			if (c instanceof Container) list.addAll(all((Container) c, type));
		}
		return list;
	}

	/** The first of all(root, type) whose name or text(c) is key (any when key is null), or null. */
	public static <T> T find(Container root, Class<T> type, String key) {
		for (T t : all(root, type)) {
			// Matches by name first, then shown text; type must be a Component type or the cast
			// fails.
			if (key == null || key.equals(((Component) t).getName()) || key.equals(text((Component) t))) return t;
		}
		return null;
	}

	/** find(window, type, key) over the showing windows, newest first, on the event thread. */
	public static <T> T find(Class<T> type, String key) {
		return edt(() -> {
			List<Window> list = windows();
			// Newest first, so a dialog is searched before the workspace under it.
			Collections.reverse(list);
			return list.stream().map(w -> find(w, type, key)).filter(t -> t != null).findFirst().orElse(null);
		});
	}

	/** Waits for find(type, key). */
	public static <T> T waitFind(Class<T> type, String key) {
		return waitFor(type.getSimpleName() + " " + key, () -> find(type, key));
	}

	/** The nearest text component right of the label with that text, on its row (for fields without names). */
	public static JTextComponent field(Container root, String label) {
		return edt(() -> {
			JLabel l = find(root, JLabel.class, label);
			// Label and fields can sit in different parents, so both go into root's coordinates.
			Rectangle r = SwingUtilities.convertRectangle(l.getParent(), l.getBounds(), root);
			JTextComponent best = null;
			for (JTextComponent t : all(root, JTextComponent.class)) {
				Rectangle b = SwingUtilities.convertRectangle(t.getParent(), t.getBounds(), root);
				// "On its row" means the centres are less than the label's height apart; of those
				// right of the label's left edge, the smallest x wins. Null if none fits.
				if (b.x > r.x && Math.abs(b.getCenterY() - r.getCenterY()) < r.height && (best == null || b.x < SwingUtilities.convertPoint(best, 0, 0, root).x)) best = t;
			}
			return best;
		});
	}

	/** The text of a button, label or text component, the title of a window; else null. */
	public static String text(Component c) {
		return c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText()
				: c instanceof JTextComponent ? ((JTextComponent) c).getText() : c instanceof Dialog ? ((Dialog) c).getTitle()
				: c instanceof Frame ? ((Frame) c).getTitle() : null;
	}

	/** A dialog's message: its option pane's message if a String, else the texts of its labels and text components (no passwords), a line each. */
	public static String message(Container root) {
		JOptionPane pane = find(root, JOptionPane.class, null);
		// Only a String message is taken whole; other messages fall through to the label scan.
		if (pane != null && pane.getMessage() instanceof String) return (String) pane.getMessage();
		StringBuilder sb = new StringBuilder();
		for (JComponent c : all(root, JComponent.class)) {
			if ((c instanceof JLabel || c instanceof JTextComponent) && !(c instanceof JPasswordField) && text(c) != null) sb.append(text(c)).append('\n');
		}
		// Empty label texts leave blank lines; runs of newlines collapse to one.
		return sb.toString().replaceAll("\n+", "\n").strip();
	}

	/** Waits for a showing dialog whose message holds text (the newest if several). */
	public static JDialog waitDialog(String text) {
		return (JDialog) waitFor("a dialog saying " + text, () -> {
			List<Window> list = windows();
			Collections.reverse(list);
			return list.stream().filter(w -> w instanceof JDialog && message(w).contains(text)).findFirst().orElse(null);
		});
	}

	/** waitDialog(text), clicks its default button (else OK, else its first button), waits till it is gone; returns its message. */
	public static String closeDialog(String text) {
		JDialog dialog = waitDialog(text);
		// Read before the click, since the dialog goes once closed.
		String msg = edt(() -> message(dialog));
		// A dialog with no default, no OK and no button at all throws NullPointerException here.
		click(edt(() -> Objects.requireNonNullElse(dialog.getRootPane().getDefaultButton(),
				Objects.requireNonNullElse(find(dialog, JButton.class, "OK"), find(dialog, JButton.class, null)))));
		waitFor("the dialog to close", () -> !dialog.isShowing());
		return msg;
	}

	/** Clicks c: doClick on a button, else a left press, release and click at its centre. */
	public static void click(Component c) {
		// Queued, so a modal dialog opened by the click does not block the test thread.
		if (c instanceof AbstractButton) SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
		else mouse(c, c.getWidth() / 2, c.getHeight() / 2, MouseEvent.BUTTON1, 1);
	}

	/** Sends c a press, release and click of button (MouseEvent.BUTTON1..3) at x, y with clickCount count. */
	public static void mouse(Component c, int x, int y, int button, int count) {
		SwingUtilities.invokeLater(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				// Only the press of button 3 is marked as a popup trigger.
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, count, button == 3 && id == MouseEvent.MOUSE_PRESSED, button));
			}
		});
	}

	/** Presses and releases code (KeyEvent.VK_...) with modifiers (InputEvent.CTRL_DOWN_MASK...) on c; Enter, Esc, Tab and Backspace also type their character. */
	public static void key(Component c, int code, int modifiers) {
		// Other keys have no character, so only PRESSED and RELEASED are sent.
		char ch = code == KeyEvent.VK_ENTER ? '\n' : code == KeyEvent.VK_ESCAPE ? 27 : code == KeyEvent.VK_TAB ? '\t'
				: code == KeyEvent.VK_BACK_SPACE ? '\b' : KeyEvent.CHAR_UNDEFINED;
		SwingUtilities.invokeLater(() -> keys(c, code, ch, modifiers));
	}

	private static void keys(Component c, int code, char ch, int modifiers) {
		long when = System.currentTimeMillis();
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, when, modifiers, code, ch));
		// KEY_TYPED carries the character with VK_UNDEFINED, as Swing text components expect.
		if (ch != KeyEvent.CHAR_UNDEFINED) c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, when, modifiers, KeyEvent.VK_UNDEFINED, ch));
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, when, modifiers, code, ch));
	}

	/** Types text over the field's whole content: selects all, then keys each character ('\n' is Enter). */
	public static void type(JTextComponent c, String text) {
		SwingUtilities.invokeLater(() -> {
			// Selecting all first makes the first typed character replace the old content.
			c.selectAll();
			for (char ch : text.toCharArray()) keys(c, ch == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch), ch, 0);
		});
	}

	/** From now on System.exit sets exitStatus and throws a SecurityException instead, except on the main thread (surefire's own exit). */
	@SuppressWarnings("removal")
	public static void trapExit() {
		// checkPermission allows everything else; the JVM must permit a security manager, or
		// setting one throws UnsupportedOperationException.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				// The main thread may exit so the test JVM can end.
				if (Thread.currentThread().getName().equals("main")) return;
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
	}

	/** Runs task on the event thread (at once when called there) and returns its result. */
	public static <T> T edt(Callable<T> task) {
		FutureTask<T> future = new FutureTask<T>(task);
		// On the event thread it runs at once; queueing and waiting there would deadlock.
		if (SwingUtilities.isEventDispatchThread()) future.run();
		else SwingUtilities.invokeLater(future);
		try {
			return future.get();
		}
		catch (ExecutionException exc) {
			// Errors, including JUnit's AssertionError, pass unchanged so a failing check reports
			// as a failure.
			if (exc.getCause() instanceof Error) throw (Error) exc.getCause();
			throw new RuntimeException(exc.getCause());
		}
		catch (InterruptedException exc) {
			throw new RuntimeException(exc);
		}
	}

	/** Polls check on the event thread every 50 ms until it gives neither null nor false, and returns that; fails after TIMEOUT. */
	public static <T> T waitFor(String what, Callable<T> check) {
		long end = System.currentTimeMillis() + TIMEOUT;
		T t;
		// FALSE counts as not yet; an exception in check ends the wait at once.
		while ((t = edt(check)) == null || Boolean.FALSE.equals(t)) {
			// Tested after each miss, so a wait can last TIMEOUT plus one check.
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			LockSupport.parkNanos(50000000);
		}
		return t;
	}
}
