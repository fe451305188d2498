package unique.ui;

import static org.junit.Assert.*;
import static unique.JobHarness.*;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unique.controls.UniqueTerminal;
import unique.helpViewer.HelpServerTest;
import unique.main.AppConfig;
import unique.utils.UniqueIconsFactory;

/**
 * Jobs 11, 20, 24, 25, 26 of JOBS.md: the host's orders, from the example script's Customer Entry
 * [CUST] and Host Terminal screens, and an image order to the workspace (menu Order Report).
 */
public class HostOrderJobsTest {
	UniquePanel p;

	@BeforeClass
	public static void startHost() throws Exception {
		// Two images for job 26: one file that exists and one that does not, to get the NO_IMAGE
		// icon.
		host("run ORDREP Image<FD><FD>target/classes/unique/utils/icons/logo.png<FD>no-such-picture.png");
	}

	@After
	public void close() {
		// Tests that log off leave the screen already closed, so only a screen still showing is
		// closed.
		if (p != null && edt(p::isShowing)) closeScreen(p);
	}

	/** Clicks the Customer Entry button named command (opening the screen first) after idle(), from a clear host log. */
	void press(String command) throws Exception {
		// JUnit makes a new instance per test, so each test opens its own Customer Entry screen on
		// the first press.
		if (p == null) p = openScreen("Customer Entry");
		// Waits for earlier traffic to settle before clearing, so stale host lines cannot satisfy
		// a later waitHost.
		idle();
		clearHost();
		click(edt(() -> find(p, JButton.class, command)));
	}

	/** Waits for a status bar text of the screen holding text. */
	String status(String text) {
		// Any label in the screen's window counts. Null until one holds the text, so waitFor keeps
		// polling.
		return waitFor("the status " + text, () -> all(SwingUtilities.getWindowAncestor(p), JLabel.class).stream().map(JLabel::getText)
				.filter(t -> t != null && t.contains(text)).findFirst().orElse(null));
	}

	/** Logoff as the Logoff button of parent (a screen or the workspace) sends it. */
	static void logoff(Component parent) {
		edt(() -> {
			UniqueWorkspace.frame.invokeButton(parent, "Logoff");
			return null;
		});
		// The login screen coming back shows the logoff was acted on.
		waitFind(UniqueLogin.class, null);
	}

	/** Job 11: a message box with the host's text, a question and a yes/no whose answers go back as Answer, a status line, an error box. */
	@Test
	public void job11MessagesQuestionsStatusErrors() throws Exception {
		press("MSG");
		assertEquals("A message from the host.\nYou were on field CUSTNO.", closeDialog("A message from the host."));
		press("ASK");
		JDialog ask = waitDialog("How many catalogues should be sent?");
		JTextField answer = edt(() -> find(ask, JTextField.class, null));
		waitFor("the answer's focus", answer::isFocusOwner); // Enter acts on the focused field
		type(answer, "3\n");
		waitHost("C>S Answer<FD>[CUST]<FD>3");
		status("The host received the answer \"3\"");
		press("YESNO");
		JDialog yesNo = waitDialog("on hold?");
		click(edt(() -> find(yesNo, JButton.class, "Yes")));
		waitHost("C>S Answer<FD>[CUST]<FD>Yes");
		press("STAT");
		status("field CUSTNO holds");
		press("ERR");
		JDialog error = waitDialog("The host refuses");
		assertSame(UIManager.getIcon("OptionPane.errorIcon"), edt(() -> find(error, JLabel.class, null).getIcon()));
		assertEquals("The host refuses: customer \"\" is on hold.", closeDialog("The host refuses"));
	}

	/** Job 11: the progress dialog stays open and moves while the host pushes under the listen flag, and closes with its last reply. */
	@Test
	public void job11ProgressFollowsListenFlag() throws Exception {
		press("PROG");
		JDialog d = waitFind(JDialog.class, "Recalculating the balance");
		// 70 and "Adding up" are what the host's second push sets; the dialog must still be
		// showing then.
		waitFor("the second push", () -> d.isShowing() && find(d, JProgressBar.class, null).getValue() == 70
				&& "Adding up".equals(find(d, JLabel.class, null).getText()));
		waitFor("the last push to close it", () -> !d.isShowing());
		assertEquals("1,234.50", edt(() -> text(find(p, Component.class, "BALANCE"))));
	}

	/** Job 20: a help order starts the help server's wait (the server comes up a second later, as a JVM does), the page shows; logoff closes the server. */
	@Test
	public void job20HelpRequest() throws Exception {
		press("HELP");
		waitHost("S>C Help<FD>[CUST]<FD>http://");
		// no helpServer.jar in the test's folder (tests run before packaging): the server starts here, as late as a JVM would
		Thread.sleep(1000);
		// The client's own session number, so logoff's CLOSECHECK names the server's only session
		// and the server exits.
		Thread server = HelpServerTest.startHelpServer(AppConfig.sessionNumber);
		HelpServerTest.helpPage("Help: CUSTNO");
		logoff(p);
		waitFor("the help server to stop", () -> !server.isAlive());
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	/**
	 * Job 24: the chosen file goes up in blocks, each TransferNext waiting for the host's, the last (short) one as
	 * ExcelCSV.Closed; the host has its content and nothing more. A character of two bytes still ends with the last block.
	 */
	@Test
	public void job24Upload() throws Exception {
		// 10 + 9 × 15 = 145 characters in 10 lines, sent as three data blocks (see upload's verb
		// check).
		String content = "code,name\n" + "C1001,Acme Ltd\n".repeat(9);
		List<String> sent = upload(content);
		// skip(1) drops the Button request. The third field of each later request is its data,
		// with <0A> standing for a newline.
		assertEquals(content, sent.stream().skip(1).map(l -> l.split("<FD>", 3)[2]).collect(Collectors.joining()).replace("<0A>", "\n"));
		assertNull(find(JDialog.class, "Uploading upload.csv"));
		// "Zoë" makes 136 characters but 145 UTF-8 bytes. The same four requests must still
		// arrive, ending with ExcelCSV.Closed.
		upload("code,name\n" + "C1002,Zo\u00eb Ltd\n".repeat(9));
	}

	/** Uploads content (UTF-8) and waits for the host's count; returns the requests sent, after checking their verbs. */
	List<String> upload(String content) throws Exception {
		File file = new File(System.getProperty("user.home"), "upload.csv");
		// Files.writeString writes UTF-8.
		Files.writeString(file.toPath(), content);
		press("UPLOAD");
		JFileChooser chooser = waitFind(JFileChooser.class, null);
		edt(() -> {
			chooser.setSelectedFile(file.getAbsoluteFile());
			chooser.approveSelection();
			return null;
		});
		// Waiting for the host's count first means every request of the upload is in the host log
		// before it is read.
		status("Upload complete: the host received " + content.length() + " characters in 10 lines");
		// Only client-to-server lines; the request is the text after " C>S ".
		List<String> sent = hostLines().stream().filter(l -> l.contains(" C>S ")).map(l -> l.split(" C>S ")[1]).collect(Collectors.toList());
		assertEquals("[Button, TransferNext, TransferNext, ExcelCSV.Closed]", sent.stream().map(l -> l.split("<FD>")[0]).collect(Collectors.toList()).toString());
		return sent;
	}

	/** Job 25: after Transfer.Control the terminal shows the host's text and sends what is typed; exit ends it back into the screen (ScreenExit). */
	@Test
	public void job25TerminalSession() throws Exception {
		logOn();
		edt(() -> {
			UniqueWorkspace.menuFrame.invokeMenuOption("\u00fc2\u00fdP\u00fdTERM");
			return null;
		});
		UniqueTerminal term = waitFind(UniqueTerminal.class, null);
		JTextArea screen = edt(() -> find(term, JTextArea.class, null));
		waitFor("the host's banner", () -> screen.getText().startsWith("Stand-in host terminal"));
		typeKeys(term, "hello\n");
		waitFor("the host's answer", () -> screen.getText().contains("host: you typed \"hello\""));
		// Cleared after the hello exchange, so the ScreenExit awaited next can only come from
		// typing exit.
		clearHost();
		typeKeys(term, "exit\n");
		waitHost("C>S ScreenExit<FD>[TERM]");
		waitFor("the screen to close", () -> !term.isShowing());
	}

	static void typeKeys(Component c, String text) {
		// Posts KEY_TYPED events only, in order on the event thread. It returns before they are
		// delivered, so callers wait on the result.
		SwingUtilities.invokeLater(() -> text.chars().forEach(ch -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, (char) ch))));
	}

	/** Job 26: an image order (here to the workspace) shows the images, NO_IMAGE for an unreadable file; logoff's CLOSECHECK closes the viewer. */
	@Test
	public void job26ImageViewer() throws Exception {
		logOn();
		edt(() -> {
			UniqueWorkspace.menuFrame.invokeMenuOption("0\u00fc2\u00fc0\u00fdL\u00fdORDREP");
			return null;
		});
		JDialog viewer = waitFind(JDialog.class, "Image Viewer");
		List<JLabel> images = edt(() -> all(viewer, JLabel.class));
		// assertSame below relies on the factory giving the one NO_IMAGE icon each time.
		Icon none = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.ImageViewer.NO_IMAGE);
		assertEquals("logo.png", images.get(0).getText());
		assertNotNull(images.get(0).getIcon());
		assertNotSame(none, images.get(0).getIcon());
		assertEquals("no-such-picture.png", images.get(1).getText());
		assertSame(none, images.get(1).getIcon());
		logoff(UniqueWorkspace.frame);
		// The viewer closes as part of the logoff, with nothing else done to it.
		assertFalse(edt(viewer::isShowing));
	}
}
