package unique.utils;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.ProgressStatusBarItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import jxl.format.Alignment;
import jxl.format.CellFormat;
import jxl.format.Colour;
import jxl.format.RGB;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import unique.controls.IUniqueComponent;
import unique.controls.IUniqueConnectionContainer;
import unique.controls.IUniqueContainer;
import unique.controls.IUniquePanelContainer;
import unique.controls.UniqueTableBorder;
import unique.controls.UniqueToolbar;
import unique.helpViewer.HelpServer;
import unique.main.AppConfig;
import unique.ui.UniqueEventQueue;
import unique.ui.UniqueJDialog;
import unique.ui.UniqueMessagePanel;
import unique.ui.UniqueOptionPane;
import unique.ui.UniquePanel;
import unique.ui.UniquePopupPanel;
import unique.ui.UniqueProgressPanel;
import unique.ui.UniqueQuestionPanel;
import unique.ui.UniqueWorkspace;

import uvterm.comms.CombinedSocketIO;
import uvterm.comms.SocketDataEvent;
import uvterm.comms.SocketDataEventListener;

/**
 * The client's shared static helpers: splitting and joining of the server's separated strings,
 * the framing of host messages, the generic server verbs, login, messages and dialogs, positions
 * in character cells, fonts and colours from the server's codes, and grid styles.
 */
public class Utilities {

	/** What UniquePanel.updateLock changes in its LockObject; the value kinds are fixed by its overloads. */
	public enum lockUpdateType { reqFocus, currentFocus, defaultRecFocus, defaultSendFocus, awaitServer, outsideFocus, sendDefault, openServer, validateFocus }

	/** Background of the focused field; replaced from settings.xml and the Settings dialog. */
	public static Color editColor = new Color(255, 255, 204);
	public static Color normalColor = Color.white;
	/** Family of the fixed-width font; calcTagFont(..., true) gives fonts of exactly this name. */
	public static String FIXED_FONT = Font.MONOSPACED;
	/** Key codes the type-ahead replay hands to a grid as "ARROW". */
	public static Collection arrowKeys = Arrays.asList(new Integer[] { KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT,
			KeyEvent.VK_KP_UP, KeyEvent.VK_KP_DOWN, KeyEvent.VK_KP_LEFT, KeyEvent.VK_KP_RIGHT, KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN });

	private static final char FD = '\u00fd';
	/**
	 * Applies to each read of a reply, not to the whole exchange.
	 */
	private static final int LOGIN_SECONDS = 30;
	// Bytes read past the end of a frame, kept for the next readFrame on the same socket.
	private static Map leftOver = Collections.synchronizedMap(new WeakHashMap());
	/**
	 * One viewer for the whole application; showImageViewer replaces or reuses it.
	 */
	private static JDialog imageViewer = null;

	/***************************************************************************************************************
	** ******************** STRINGS ***********************************************************************************
	***************************************************************************************************************/

	/**
	 * Splits s on the literal character sep, keeping empty fields (trailing ones too), and pads the
	 * result with "" up to minLen entries; it never truncates. An empty or null s gives no fields
	 * (minLen empty strings).
	 */
	public static String[] formulateArray(String s, char sep, int minLen) {
		ArrayList parts = new ArrayList();
		// This is why "" gives no fields rather than one empty field.
		if (s != null && s.length() > 0) {
			int start = 0;
			int pos;
			while ((pos = s.indexOf(sep, start)) >= 0) {
				parts.add(s.substring(start, pos));
				start = pos + 1;
			}
			parts.add(s.substring(start));
		}
		while (parts.size() < minLen) {
			parts.add("");
		}
		return (String[]) parts.toArray(new String[parts.size()]);
	}

	/** Joins parts with sep (null entries as ""); the inverse of formulateArray. */
	public static String formulateString(String[] parts, String sep) {
		// This is the inverse only when no part contains sep.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) buffer.append(sep);
			if (parts[i] != null) buffer.append(parts[i]);
		}
		return buffer.toString();
	}

	/**
	 * Prepares one reply's instructions: [0] the mutable list of instructions to run, in the order
	 * sent, without empty ones and without Listen; [1] whether a Status.Invalid is among them; [2]
	 * unused; [3] the listen flag of the last "Listen\u00fdcode\u00fdn" instruction (0 if none).
	 */
	public static Object[] sortInstructions(String[] instructions) throws Exception {
		ArrayList list = new ArrayList();
		boolean foundInvalid = false;
		int listenFlag = 0;
		for (int i = 0; i < instructions.length; i++) {
			// minLen 3 guarantees that fields[2] exists for a short Listen.
			String[] fields = formulateArray(instructions[i], FD, 3);
			if (fields[0].equals("Listen")) {
				// The third field must be an integer, or NumberFormatException is thrown. A later
				// Listen overrides an earlier one.
				listenFlag = Integer.parseInt(fields[2].trim());
			}
			else if (!instructions[i].equals("")) {
				// Only the exact verb counts. The Status.Invalid instruction itself stays in the
				// list.
				foundInvalid |= fields[0].equals("Status.Invalid");
				list.add(instructions[i]);
			}
		}
		return new Object[] { list, Boolean.valueOf(foundInvalid), null, Integer.valueOf(listenFlag) };
	}

	/***************************************************************************************************************
	** ******************** HOST MESSAGES *****************************************************************************
	***************************************************************************************************************/

	/** Sends message as one frame: its length as 10 zero-padded digits, then its characters. */
	public static void writeFrame(CombinedSocketIO io, String message, Object listeners) throws Exception {
		// The prefix counts Java chars, the same unit readFrame measures. For example, "Login" is
		// sent as "0000000005Login". An int length always fits in ten digits.
		io.write(String.format("%010d", message.length()) + message, listeners);
	}

	/**
	 * Reads one whole frame, waiting up to seconds for each piece, and reports the percentage
	 * received to the SocketDataEventListeners among listeners (EventListenerList pairs). Returns
	 * the message, or null when the connection ends or times out before the frame is whole.
	 */
	public static String readFrame(CombinedSocketIO io, int seconds, Object listeners) throws Exception {
		// Text read past the previous frame on this socket starts this one. It is removed so it is
		// consumed only once.
		String kept = (String) leftOver.remove(io);
		StringBuffer buffer = new StringBuffer(kept == null ? "" : kept);
		int length = -1;
		while (true) {
			// The header may arrive split across reads, so it is parsed only once ten characters
			// are in. Non-digits throw NumberFormatException.
			if (length < 0 && buffer.length() >= 10) {
				length = Integer.parseInt(buffer.substring(0, 10));
			}
			if (length >= 0) {
				// For example, a length of 200 with 150 characters of body gives 75. The long
				// product avoids int overflow on large frames, and a length of 0 reports 100
				// without dividing.
				int perc = length == 0 ? 100 : (int) (Math.min(buffer.length() - 10, length) * 100L / length);
				Object[] pairs = listeners == null ? new Object[0] : (Object[]) listeners;
				// Walks the class/listener pairs from the end, the order EventListenerList's own
				// fire methods use.
				for (int i = pairs.length - 2; i >= 0; i -= 2) {
					if (pairs[i] == SocketDataEventListener.class) {
						((SocketDataEventListener) pairs[i + 1]).receiveDataOccurred(new SocketDataEvent(io, perc));
					}
				}
				// Progress is reported on every pass, including the final one at 100.
				if (buffer.length() >= 10 + length) break;
			}
			String part = io.read(seconds);
			// End of stream or timeout: the partial frame read so far is dropped, not kept in
			// leftOver.
			if (part == null) return null;
			buffer.append(part);
		}
		// Characters past this frame belong to the next frame on the same socket.
		if (buffer.length() > 10 + length) {
			leftOver.put(io, buffer.substring(10 + length));
		}
		return buffer.substring(10, 10 + length);
	}

	/**
	 * Logs on over the connected UniqueWorkspace.comms ("Login\u00fduser\u00fdpassword\u00fdip\u00fdsession")
	 * and returns the host's reply: "reconnect", "Err\u00fdmessage..." or one workspace instruction.
	 * Runs on a worker thread; the progress text is shown on the event thread.
	 */
	public static String sendLogin(String user, String password, IUniqueConnectionContainer progress) throws Exception {
		// The first netInfo entry is sent as the client address, or "" when it is unknown.
		String ip = UniqueWorkspace.netInfo != null && UniqueWorkspace.netInfo[0] != null ? UniqueWorkspace.netInfo[0] : "";
		// Posted to the event thread, so the text can appear after the reply has arrived.
		showProgressText(progress, "Logging in as " + user + "...");
		// No field may contain FD, or the host sees shifted fields.
		return exchange(UniqueWorkspace.comms, "Login" + FD + user + FD + password + FD + ip + FD + AppConfig.sessionNumber);
	}

	/**
	 * Opens UniqueWorkspace.comms on the sub-port of the same host and attaches it to the session
	 * that was on controllerPort ("SubLogin\u00fdcontrollerPort\u00fdsession"); returns the reply, as for
	 * the login.
	 */
	public static String connectSubPort(UniqueWorkspace ws, int port, int controllerPort) throws Exception {
		showProgressText(ws, "Reconnecting on port " + port + "...");
		// Needs the current comms for its host, so it must run while a connection is set.
		CombinedSocketIO io = new CombinedSocketIO(UniqueWorkspace.comms.getHost(), port);
		io.connect(null);
		// comms is replaced before the exchange, so even a failed SubLogin leaves the new socket
		// as comms.
		UniqueWorkspace.comms = io;
		return exchange(io, "SubLogin" + FD + controllerPort + FD + AppConfig.sessionNumber);
	}

	private static String exchange(CombinedSocketIO io, String request) throws Exception {
		if (io == null) throw new Exception("Not connected to the server");
		writeFrame(io, request, null);
		String reply = readFrame(io, LOGIN_SECONDS, null);
		if (reply == null) throw new Exception("No reply from the server");
		return reply;
	}

	private static void showProgressText(final IUniqueConnectionContainer progress, final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// A failure here, including a null progress, is swallowed so the display
					// cannot break the login.
					progress.updateProgress(text);
				} catch (Exception exc) {}
			}
		});
	}

	/**
	 * Runs the generic verbs on container c and hands every other instruction to the container's
	 * own interpretCommand.
	 */
	public static void interpretCommand(final IUniqueContainer c, String[] cmd) throws Exception {
		String verb = cmd.length > 0 ? cmd[0] : "";
		// data is a copy padded to six entries so data[2] to data[5] exist for short instructions.
		// cmd itself goes unchanged to the container.
		String[] data = pad(cmd, 6);
		if (verb.equals("Message")) c.showMessage(data, 0);
		else if (verb.equals("Message.Progress")) c.showMessage(data, 1);
		else if (verb.equals("Status")) c.showStatusMessage(data, 0);
		else if (verb.equals("Status.Progress")) c.showStatusMessage(data, 2);
		else if (verb.equals("Status.Error")) c.showStatusMessage(data, 9);
		else if (verb.equals("Status.Invalid")) c.showStatusMessage(data, 10);
		else if (verb.equals("Error")) c.showErrorMessage(c, data);
		else if (verb.equals("Question")) showQuestion(c, data, 0);
		else if (verb.equals("Question.YesNo")) {
			String ans = showYesNoMessage(c.getParentComp(), data[2], data[3]);
			updateLastDialogCode(c);
			// Uses the dialog code that updateLastDialogCode has just set.
			c.communicate("Answer" + FD + UniqueWorkspace.lastDialogCode + FD + ans);
		}
		else if (verb.equals("Upload")) {
			File file = getUploadFile(c, data[3]);
			// A cancelled chooser returns null, and then nothing is uploaded or sent.
			if (file != null) c.uploadFile(file, data);
		}
		else if (verb.equals("TransferNext")) {
			// Each TransferNext from the host moves the open upload on to its next block.
			if (c.getProgressPanel() != null) c.getProgressPanel().updateFileProgress();
		}
		else if (verb.equals("Display")) UniqueWorkspace.updateDisplay(Integer.parseInt(data[2]), data[3]);
		else if (verb.equals("Image")) showImageViewer(c, Arrays.copyOfRange(cmd, 2, Math.max(2, cmd.length)));
		else if (verb.equals("Progress")) createProgressPanel(c, data[2]);
		else if (verb.equals("Help")) {
			final String url = data[2];
			// The help server may take seconds to start, so the request does not hold the event thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						UniqueWorkspace.showHelp(url);
					} catch (Exception exc) {
						// Called from the worker thread; showErrorDialog waits on the event thread
						// itself.
						showErrorDialog(c, exc.getMessage());
					}
				}
			}).start();
		}
		else c.interpretCommand(cmd);
	}

	/** The file an Upload names: "clipboard..." is the clipboard's text, "" lets the user choose (null on cancel). */
	private static File getUploadFile(IUniqueContainer c, String name) throws Exception {
		// Any name starting with "clipboard" qualifies, for example "clipboard.txt".
		if (name.startsWith("clipboard")) {
			File file = File.createTempFile("clipboard", ".txt");
			file.deleteOnExit();
			FileWriter writer = new FileWriter(file);
			// Throws when the clipboard holds no text. FileWriter writes in the platform's default
			// encoding.
			writer.write((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
			writer.close();
			return file;
		}
		if (!name.equals("")) {
			// A named file must already exist.
			if (!new File(name).isFile()) throw new Exception("File not found - " + name);
			return new File(name);
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Select the File to Upload");
		return chooser.showOpenDialog(windowOf(c)) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/** Makes c's dialog code (a panel's, "" for anything else) the workspace's lastDialogCode. */
	public static void updateLastDialogCode(IUniqueContainer c) {
		UniqueWorkspace.lastDialogCode = c instanceof UniquePanel ? ((UniquePanel) c).dialogCode : "";
	}

	/** Starts uploading f in blocks of data[2] characters, shown in a progress dialog. */
	public static void uploadContainerFile(IUniqueContainer c, File f, String[] data) throws Exception {
		updateLastDialogCode(c);
		// The block size is trimmed first. A non-numeric value throws before any dialog is shown.
		UniqueProgressPanel panel = new UniqueProgressPanel(c, f, Integer.parseInt(data[2].trim()));
		showProgressPanel(c, panel, "Uploading " + f.getName());
		// Sends the first block at once. Later blocks follow each TransferNext.
		panel.updateFileProgress();
	}

	/** Opens a progress dialog titled title as c's progress panel, closing any earlier one. */
	public static UniqueProgressPanel createProgressPanel(IUniqueContainer c, String title) throws Exception {
		return showProgressPanel(c, new UniqueProgressPanel(c), title);
	}

	private static UniqueProgressPanel showProgressPanel(IUniqueContainer c, UniqueProgressPanel panel, String title) {
		// A container keeps only one progress panel; the earlier one is closed first.
		if (c.getProgressPanel() != null) c.getProgressPanel().closeDialog();
		JDialog dialog = new JDialog(windowOf(c), title);
		// The user cannot close the dialog; only closeDialog ends it.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		dialog.getContentPane().add(panel);
		dialog.pack();
		// The dialog is at least 360 pixels wide; its height stays as packed.
		dialog.setSize(Math.max(dialog.getWidth(), 360), dialog.getHeight());
		dialog.setLocationRelativeTo(dialog.getOwner());
		panel.setDialog(dialog);
		// Registered before showing. This JDialog constructor makes a modeless dialog, so
		// setVisible returns at once.
		c.setProgressPanel(panel);
		dialog.setVisible(true);
		return panel;
	}

	/** Progress of a long job: into c's progress dialog if one is open, else into its status bar. */
	public static void progressOccurred(IUniqueContainer c, String desc, int value) {
		try {
			if (c.getProgressPanel() != null) c.getProgressPanel().updateNoCloseProgress(desc, value);
			else c.showStatusMessage(new String[] { "", "", desc, String.valueOf(value) }, 2);
		} catch (Exception exc) {}
	}

	/***************************************************************************************************************
	** ******************** MESSAGES AND DIALOGS **********************************************************************
	***************************************************************************************************************/

	/** Modal error box; parent is a Component, an IUniqueContainer or null. Safe off the event thread. */
	public static void showErrorDialog(final Object parent, final String msg) {
		Runnable show = new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(windowOf(parent), msg, "Error", JOptionPane.ERROR_MESSAGE);
			}
		};
		// invokeAndWait throws when called on the event thread, so the box is shown directly
		// there. Elsewhere the caller blocks until the box is dismissed.
		if (SwingUtilities.isEventDispatchThread()) show.run();
		else {
			try {
				SwingUtilities.invokeAndWait(show);
			} catch (Exception exc) {}
		}
	}

	/**
	 * A server message: type 1 is progress (text data[2], percent data[3]); otherwise a box with the
	 * text of data[2] and OK, skipped when a typed-ahead key answers it.
	 */
	public static void showContainerMessage(IUniqueContainer c, String[] data, int type) throws Exception {
		if (type == 1) {
			progressOccurred(c, field(data, 2), toInt(field(data, 3), 0));
			return;
		}
		UniqueEventQueue queue = eventQueue();
		if (queue != null && queue.checkMessage()) return;
		showMessagePane(c, data, JOptionPane.INFORMATION_MESSAGE);
	}

	// A simple information message: the text is data[1] (the server's message arrays carry it at [2])
	public static void showMessage(IUniqueContainer c, String[] data) throws Exception {
		// Moves data[1] to index 2 because the box reads its text from there.
		showContainerMessage(c, new String[] { "", "", data[1] }, 0);
	}

	public static void showErrorMessage(IUniqueContainer c, String[] data) throws Exception {
		showMessagePane(c, data, JOptionPane.ERROR_MESSAGE);
	}

	private static void showMessagePane(IUniqueContainer c, String[] data, int icon) throws Exception {
		final UniqueMessagePanel panel = new UniqueMessagePanel(c, data);
		JButton ok = new JButton("OK");
		UniqueOptionPane pane = new UniqueOptionPane(c, panel, icon, new JButton[] { ok }, null);
		panel.setDialog(pane);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panel.sendOK();
			}
		});
		// Enter presses OK.
		pane.getRootPane().setDefaultButton(ok);
		pane.setVisible(true);
		pane.dispose();
	}

	/**
	 * Status bar text and progress: data[2] text, data[3] percent. Type 0 plain text and 9 error
	 * text go to label; type 2 drives progress ("100" ends it). Either item may be null.
	 */
	public static void showContainerStatusMessage(final IUniqueContainer c, final String[] data, final int type, final LabelStatusBarItem label, final ProgressStatusBarItem progress) throws Exception {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						// Off the event thread this reposts itself and returns at once. Exceptions
						// from the reposted call are swallowed.
						showContainerStatusMessage(c, data, type, label, progress);
					} catch (Exception exc) {}
				}
			});
			return;
		}
		if (type == 2) {
			if (progress == null) return;
			int perc = toInt(field(data, 3), 0);
			// At 100 or more, the text is cleared and the bar switches back to showing status.
			progress.setStatus(perc >= 100 ? "" : field(data, 2));
			progress.setProgress(perc);
			if (perc >= 100) progress.showStatus();
			else progress.showProgress();
		}
		else if (label != null) {
			// Types 9 and 10 are red; any other type except 2 uses the default label colour.
			label.setForeground(type >= 9 ? Color.red : UIManager.getColor("Label.foreground"));
			label.setText(field(data, 2));
		}
	}

	/**
	 * Asks for a text: data[2] prompt, data[3] width, data[4] default. Type 1 only returns the
	 * answer ("X" = cancelled); any other type also sends it as "Answer\u00fdcode\u00fdanswer", from a
	 * screen through a popup next to its field. Typed-ahead keys ending in Enter or Esc answer it.
	 */
	public static String showQuestion(IUniqueContainer c, String[] data, int type) throws Exception {
		// pad returns a copy, so changing data[4] below leaves the caller's array alone.
		data = pad(data, 6);
		if (type != 1) updateLastDialogCode(c);
		String ans = null;
		UniqueEventQueue queue = eventQueue();
		String typed = queue == null ? null : queue.checkQuestion();
		// The last five characters are cut off to get the answer, with no dialog. For example,
		// "abcclose" gives "abc".
		if (typed != null && typed.endsWith("close")) ans = typed.substring(0, typed.length() - 5);
		else if (typed != null) data[4] = typed;
		if (ans == null && type != 1 && c instanceof UniquePanel) {
			showPopupQuestion((UniquePanel) c, data);
			// The popup sends the answer itself when it closes, so nothing is returned or sent
			// here.
			return null;
		}
		if (ans == null) {
			final UniqueQuestionPanel panel = new UniqueQuestionPanel(c, data);
			JButton ok = new JButton("OK");
			JButton cancel = new JButton("Cancel");
			UniqueOptionPane pane = new UniqueOptionPane(c, panel, JOptionPane.QUESTION_MESSAGE, new JButton[] { ok, cancel }, null);
			panel.setDialog(pane);
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					panel.sendOK();
				}
			});
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					panel.sendCancel();
				}
			});
			focusOnOpen(pane, panel.txtInput);
			pane.setVisible(true);
			pane.dispose();
			ans = panel.ans;
		}
		// Sent only after the dialog has closed, with the code set at the start.
		if (type != 1) c.communicate("Answer" + FD + UniqueWorkspace.lastDialogCode + FD + ans);
		return ans;
	}

	/** A question popup beside the screen's last field; the popup sends the answer when it closes. */
	private static void showPopupQuestion(UniquePanel panel, String[] data) throws Exception {
		// Modal, so setVisible below blocks until the popup's close hides the host.
		final JDialog host = new JDialog(windowOf(panel), JDialog.DEFAULT_MODALITY_TYPE);
		UniquePopupPanel popup = new UniquePopupPanel(data, panel) {
			public void close(String[] output) throws Exception {
				// The output is sent at most once however often close is called, but the host is
				// hidden every time.
				if (!isClosed) {
					isClosed = true;
					super.close(output);
				}
				host.setVisible(false);
			}
		};
		host.setUndecorated(true);
		host.getRootPane().setBorder(UIManager.getBorder("InternalFrame.border"));
		host.getContentPane().add(popup);
		host.pack();
		Rectangle position = getPosition(host.getBounds(), panel.lastComponent, panel);
		// With no room near the last field, the popup is centred on the panel.
		if (position != null) host.setBounds(position);
		else host.setLocationRelativeTo(panel);
		focusOnOpen(host, popup.getDefaultFocusComponent());
		host.setVisible(true);
		host.dispose();
	}

	private static void focusOnOpen(Window window, final Component focus) {
		// requestFocusInWindow only works once the window is showing, hence windowOpened.
		window.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				if (focus != null) focus.requestFocusInWindow();
			}
		});
	}

	/** Modal yes/no question; "Yes" or "No". */
	public static String showYesNoMessage(Component parent, String msg, String title) {
		return JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION ? "Yes" : "No";
	}

	/** Colour chooser starting at initial, with transparency when alpha is true; null on cancel. */
	public static Color showColorPanel(Component parent, Color initial, boolean alpha) {
		return JColorChooser.showDialog(parent, "Select a Color", initial, alpha);
	}

	/** File or folder chooser starting in start (null: the home folder); null on cancel. */
	public static File showFileSelectPanel(Component parent, File start, String title) {
		JFileChooser chooser = new JFileChooser(start);
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		return chooser.showDialog(parent, "Select") == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/**
	 * Shows the image files one under the other in the one scrollable viewer window (NO_IMAGE for
	 * a file that cannot be read); "CLOSECHECK!session" closes the viewer.
	 */
	public static void showImageViewer(IUniqueContainer c, String[] files) throws Exception {
		// Only the first entry is checked for the close request.
		if (files.length > 0 && files[0].startsWith("CLOSECHECK!")) {
			if (imageViewer != null) imageViewer.dispose();
			imageViewer = null;
			return;
		}
		JPanel images = new JPanel();
		images.setLayout(new BoxLayout(images, BoxLayout.Y_AXIS));
		for (int i = 0; i < files.length; i++) {
			ImageIcon icon = null;
			try {
				// ImageIO.read returns null for an unknown format and throws for an unreadable
				// file. Both show NO_IMAGE.
				BufferedImage image = ImageIO.read(new File(files[i]));
				if (image != null) icon = new ImageIcon(image);
			} catch (Exception exc) {}
			if (icon == null) icon = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.ImageViewer.NO_IMAGE);
			JLabel label = new JLabel(new File(files[i]).getName(), icon, SwingConstants.CENTER);
			label.setVerticalTextPosition(SwingConstants.BOTTOM);
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			label.setAlignmentX(Component.CENTER_ALIGNMENT);
			images.add(label);
		}
		// Owned by the caller's window: a screen is modal and blocks windows outside its own.
		if (imageViewer == null || imageViewer.getOwner() != windowOf(c)) {
			if (imageViewer != null) imageViewer.dispose();
			imageViewer = new JDialog(windowOf(c), "Image Viewer");
			imageViewer.setSize(800, 600);
			imageViewer.setLocationRelativeTo(windowOf(c));
		}
		// Each call replaces the viewer's content, so the previous images are dropped.
		imageViewer.setContentPane(new JScrollPane(images));
		imageViewer.validate();
		imageViewer.setVisible(true);
		imageViewer.toFront();
	}

	public static CollapsiblePane createCollapsiblePane(String title) {
		return new CollapsiblePane(title);
	}

	/***************************************************************************************************************
	** ******************** COMPONENTS, FOCUS AND KEYS ****************************************************************
	***************************************************************************************************************/

	/**
	 * c itself or its nearest IUniqueComponent ancestor within its window; null if none. A screen's
	 * own key bindings fire with the UniquePanel as source: that stands for its current field.
	 */
	public static IUniqueComponent checkComponentParent(Component c) {
		if (c instanceof UniquePanel) return ((UniquePanel) c).getLastFocusComponent();
		// Stops at the window so the search never climbs into an owner's components.
		for (; c != null && !(c instanceof Window); c = c.getParent()) {
			if (c instanceof IUniqueComponent) return (IUniqueComponent) c;
		}
		return null;
	}

	/**
	 * A traversal target mapped to its control, its UniqueToolbar or its UniquePanel; anything else
	 * in a screen (menu bar, button strip) maps to the screen's panel.
	 */
	public static Component checkComponentParentToolbar(Component target) {
		for (Component c = target; c != null; c = c.getParent()) {
			if (c instanceof IUniqueComponent || c instanceof UniqueToolbar || c instanceof UniquePanel) return c;
			// Checked after the control tests, so a control inside a screen still maps to itself.
			if (c instanceof UniqueJDialog) return ((UniqueJDialog) c).getPanel();
			if (c instanceof Window) break;
		}
		return null;
	}

	/** The UniquePanel holding an event source, or null. Runs for every event: cheap, never throws. */
	public static UniquePanel findPanel(Object source) {
		// The event queue gets a screen's key and mouse events with the screen's window as source.
		if (source instanceof UniqueJDialog) return ((UniqueJDialog) source).getPanel();
		if (!(source instanceof Component)) return null;
		for (Component c = (Component) source; c != null && !(c instanceof Window); c = c.getParent()) {
			if (c instanceof UniquePanel) return (UniquePanel) c;
		}
		return null;
	}

	/** The application window above c (panel, screen, parent panel, ..., workspace). */
	public static UniqueWorkspace getWorkspace(Component c) {
		while (c != null && !(c instanceof UniqueWorkspace)) {
			// Follows getParentComp rather than the Swing parent, so the walk crosses from a
			// screen's dialog to the window that owns it.
			if (c instanceof IUniqueContainer) c = ((IUniqueContainer) c).getParentComp();
			else if (c instanceof IUniquePanelContainer) c = ((IUniquePanelContainer) c).getParentComp();
			else c = c.getParent();
		}
		// When the chain ends without a workspace, the main frame is used.
		return c != null ? (UniqueWorkspace) c : UniqueWorkspace.frame;
	}

	/** Inserts the multi-value mark ch at the caret (a selection is kept, not replaced). */
	public static void insertText(JTextComponent t, char ch) {
		try {
			int caret = t.getCaretPosition();
			t.getDocument().insertString(caret, String.valueOf(ch), null);
			// The caret moves past the inserted mark. BadLocationException is swallowed.
			t.setCaretPosition(caret + 1);
		} catch (Exception exc) {}
	}

	/** A field's function-key bar info: F1, and F2/F3/F4 where addProps[2]/[3]/[4] is "1"; a new list each call. */
	public static ArrayList addFunctionKeys(String[] addProps) {
		ArrayList keys = new ArrayList();
		keys.add("F1");
		for (int i = 2; i <= 4; i++) {
			// addProps needs at least five entries.
			if (addProps[i].equals("1")) keys.add("F" + i);
		}
		return keys;
	}

	/**
	 * F1-F4 in a screen: when the last field offers the key, F2/F3/F4 run the drill commands
	 * Select/Drill, Sub Enter, Sub Screen and F1 is sent to the host as the button "F1".
	 */
	public static void checkFunctionKey(IUniqueContainer container, Component source, String key) {
		if (!(container instanceof UniquePanel)) return;
		UniquePanel panel = (UniquePanel) container;
		IUniqueComponent comp = panel.getLastFocusComponent();
		if (comp == null || comp.getBarInfo() == null || !comp.getBarInfo().contains(key)) return;
		String[] commands = { key, key, "Select/Drill", "Sub Enter", "Sub Screen" };
		// The digit indexes commands. For example, "F3" gives "Sub Enter" and "F1" gives "F1".
		// Only F1 to F4 get past the bar-info test, because addFunctionKeys adds no others.
		panel.sendBarCommand(commands[key.charAt(1) - '0']);
	}

	/***************************************************************************************************************
	** ******************** POSITIONS AND CHARACTER CELLS *************************************************************
	***************************************************************************************************************/

	/**
	 * Screen bounds for a dialog of the given size just below the anchor (above it when there is no
	 * room below), kept inside the workspace; null when it fits neither way.
	 */
	public static Rectangle getPosition(Rectangle bounds, Component anchor, IUniqueContainer c) {
		if (anchor == null || !anchor.isShowing()) return null;
		Component ws = getWorkspace(c instanceof Component ? (Component) c : null);
		Rectangle area = ws != null ? ws.getBounds() : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		Point at = anchor.getLocationOnScreen();
		Rectangle r = new Rectangle(at.x, at.y + anchor.getHeight(), bounds.width, bounds.height);
		// For example, an anchor at y 500 and 20 high with a 200-high dialog and the area's bottom
		// at 600: below would end at 720, so the dialog goes to y 300.
		if (r.y + r.height > area.y + area.height) r.y = at.y - r.height;
		if (r.y < area.y || r.width > area.width) return null;
		// Only x is clamped into the area; y was settled above.
		r.x = Math.max(area.x, Math.min(r.x, area.x + area.width - r.width));
		return r;
	}

	/** A pixel rectangle in ref's character cells, "x\u00fcy\u00fcw\u00fch". */
	public static String getCharRectangle(Rectangle r, Component ref) {
		Dimension cell = charCell(ref);
		return (r.x / cell.width) + "\u00fc" + (r.y / cell.height) + "\u00fc" + (r.width / cell.width) + "\u00fc" + (r.height / cell.height);
	}

	/** A pixel point or size in ref's character cells. */
	public static Point getCharPoint(Point p, Component ref) {
		Dimension cell = charCell(ref);
		return new Point(p.x / cell.width, p.y / cell.height);
	}

	private static Dimension charCell(Component ref) {
		Font font = ref != null && ref.getFont() != null ? ref.getFont() : UIManager.getFont("Label.font");
		if (font == null) font = new Font(Font.DIALOG, Font.PLAIN, 12);
		FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
		// At least 1 in each direction so the divisions above can never divide by zero.
		return new Dimension(Math.max(1, metrics.charWidth('m')), Math.max(1, metrics.getHeight()));
	}

	/***************************************************************************************************************
	** ******************** FONTS, COLOURS, LOOK AND FEEL *************************************************************
	***************************************************************************************************************/

	/**
	 * A server colour: hex "RRGGBB" (optionally "#RRGGBB") or one letter r, g, b, c, m, y, k (black),
	 * w; dflt when empty or unknown. "r" is exactly Color.red.
	 */
	public static Color getColor(String spec, Color dflt) {
		if (spec == null) return dflt;
		spec = spec.trim();
		if (spec.length() == 1) {
			// The letter is matched case-insensitively.
			int i = "rgbcmykw".indexOf(Character.toLowerCase(spec.charAt(0)));
			Color[] colors = { Color.red, Color.green, Color.blue, Color.cyan, Color.magenta, Color.yellow, Color.black, Color.white };
			return i < 0 ? dflt : colors[i];
		}
		if (spec.startsWith("#")) spec = spec.substring(1);
		try {
			// Any length other than 6 after the "#", or a non-hex digit, gives dflt. For example,
			// "ff0000" gives red.
			return spec.length() == 6 ? new Color(Integer.parseInt(spec, 16)) : dflt;
		} catch (NumberFormatException exc) {
			return dflt;
		}
	}

	/**
	 * A control's font from its tag "name&size&style" (style: b, i, bi or the Font style number);
	 * an empty part keeps base's. With fixed the family is FIXED_FONT.
	 */
	public static Font calcTagFont(Font base, String tag, boolean fixed) {
		// For example, "Arial&&b" gives bold Arial at base's size. With fixed, the name part is
		// ignored.
		String[] parts = formulateArray(tag, '&', 3);
		return makeFont(base, fixed ? FIXED_FONT : parts[0], parts[1], parts[2]);
	}

	/** A cell style's font pair applied to current: name, then size and style letters ("10", "10b", "bi"). */
	public static Font calcFont(Font current, String name, String sizeStyle) {
		// All digits form the size and all other characters the style. For example, "10bi" gives
		// size "10" and style "bi".
		return makeFont(current, name, sizeStyle.replaceAll("\\D", ""), sizeStyle.replaceAll("\\d", ""));
	}

	private static Font makeFont(Font base, String name, String size, String style) {
		if (base == null) base = new Font(Font.DIALOG, Font.PLAIN, 12);
		// Returns base itself, not a copy, when nothing is given.
		if (name.equals("") && size.equals("") && style.trim().equals("")) return base;
		int fontStyle = base.getStyle();
		style = style.trim().toLowerCase();
		// Only the bold and italic bits are kept. For example, "3" gives bold italic and "4" gives
		// plain.
		if (style.matches("\\d+")) fontStyle = Integer.parseInt(style) & (Font.BOLD | Font.ITALIC);
		else if (!style.equals("")) fontStyle = (style.indexOf('b') >= 0 ? Font.BOLD : 0) | (style.indexOf('i') >= 0 ? Font.ITALIC : 0);
		int fontSize = toInt(size.trim(), base.getSize());
		String family = !name.equals("") ? name : base.getName().equals("") ? Font.DIALOG : base.getName();
		// A size of zero or less becomes 12. A non-numeric size keeps base's.
		return new Font(family, fontStyle, fontSize > 0 ? fontSize : 12);
	}

	/** The system look and feel with the JIDE extension, as the help server sets it. */
	public static void setJIDELAF() throws Exception {
		HelpServer.setJIDELAF();
	}

	/***************************************************************************************************************
	** ******************** GRID STYLES AND EXPORT ********************************************************************
	***************************************************************************************************************/

	/**
	 * Sets one side (SwingConstants NORTH, EAST, SOUTH, WEST) of the style's UniqueTableBorder,
	 * creating the border on first use; nothing happens when thickness and colour are both empty.
	 */
	public static void setBorder(CellStyle style, int side, String thickness, String colour) {
		if (thickness.equals("") && colour.equals("")) return;
		// An existing UniqueTableBorder is reused so sides set earlier are kept. Any other border
		// is replaced.
		UniqueTableBorder border = style.getBorder() instanceof UniqueTableBorder ? (UniqueTableBorder) style.getBorder() : new UniqueTableBorder();
		if (!thickness.equals("")) border.setThickness(thickness, side);
		if (!colour.equals("")) border.setColor(getColor(colour, Color.black), side);
		style.setBorder(border);
	}

	/** A spreadsheet cell format: base (number format etc.) plus the style's font, colours and alignment. */
	public static WritableCellFormat getJXLStyle(WritableWorkbook book, CellFormat base, CellStyle style) {
		// Copies base so a format shared by other cells is not changed.
		WritableCellFormat format = base != null ? new WritableCellFormat(base) : new WritableCellFormat();
		try {
			Font font = style.getFont();
			if (font != null && font.getSize() > 0) {
				WritableFont jxlFont = new WritableFont(WritableFont.createFont(font.getName()), font.getSize(), font.isBold() ? WritableFont.BOLD : WritableFont.NO_BOLD, font.isItalic());
				if (style.getForeground() != null) jxlFont.setColour(getJXLColour(style.getForeground()));
				format.setFont(jxlFont);
			}
			if (style.getBackground() != null) format.setBackground(getJXLColour(style.getBackground()));
			int align = style.getHorizontalAlignment();
			// Any other alignment keeps base's.
			if (align == SwingConstants.CENTER) format.setAlignment(Alignment.CENTRE);
			else if (align == SwingConstants.RIGHT) format.setAlignment(Alignment.RIGHT);
			else if (align == SwingConstants.LEFT) format.setAlignment(Alignment.LEFT);
		} catch (WriteException exc) {}
		return format;
	}

	/** The spreadsheet palette colour (the entries 8 to 63, the real colours) nearest to c. */
	public static Colour getJXLColour(Color c) {
		Colour[] colours = Colour.getAllColours();
		Colour best = Colour.BLACK;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < colours.length; i++) {
			RGB rgb = colours[i].getDefaultRGB();
			int r = rgb.getRed() - c.getRed(), g = rgb.getGreen() - c.getGreen(), b = rgb.getBlue() - c.getBlue();
			// Squared RGB distance. For example, (250, 0, 0) against (255, 0, 0) gives 25. A tie
			// keeps the earlier palette entry.
			int distance = r * r + g * g + b * b;
			if (distance < bestDistance && colours[i].getValue() >= 8 && colours[i].getValue() <= 63) {
				best = colours[i];
				bestDistance = distance;
			}
		}
		return best;
	}

	/***************************************************************************************************************
	** ******************** SMALL HELPERS *****************************************************************************
	***************************************************************************************************************/

	private static String field(String[] data, int i) {
		return data != null && i < data.length && data[i] != null ? data[i] : "";
	}

	private static String[] pad(String[] data, int n) {
		// copyOf pads with null and fill turns only the new slots into "". The array is never
		// shortened, and nulls already in data stay null.
		String[] result = Arrays.copyOf(data, Math.max(n, data.length));
		Arrays.fill(result, data.length, result.length, "");
		return result;
	}

	private static int toInt(String s, int dflt) {
		try {
			// A null s also gives dflt, through the caught NullPointerException.
			return Integer.parseInt(s.trim());
		} catch (Exception exc) {
			return dflt;
		}
	}

	private static Window windowOf(Object o) {
		Component c = o instanceof Component ? (Component) o : o instanceof IUniqueContainer ? ((IUniqueContainer) o).getParentComp() : null;
		// Null when o is neither kind of object or is not inside a window. The dialog calls here
		// accept a null owner.
		return c == null || c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
	}

	private static UniqueEventQueue eventQueue() {
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// Null when the custom queue is not installed. Callers then skip the type-ahead checks.
		return queue instanceof UniqueEventQueue ? (UniqueEventQueue) queue : null;
	}
}
