/* Stand-in for the sister library's uvterm.ui.Terminal (no registry serves it): a plain text
 * terminal. After online(io) it shows what the host sends (a reader thread on io.read) and sends
 * each typed character raw through io.write (Enter as CR), consuming its keys while online.
 * The host ends the session by sending EOT (0x04); the text before it is shown, nothing after
 * it is read, and the container's closeSession(this, true) runs on the event thread. The end of
 * the stream or a failed read ends the session the same way. */
package uvterm.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import uvterm.comms.CombinedSocketIO;
import uvterm.interfaces.IUVTermContainer;

public class Terminal extends JComponent {

	public static final char END_OF_SESSION = '\u0004';

	private IUVTermContainer parent;
	private JTextArea screen = new JTextArea(24, 80);
	private volatile CombinedSocketIO io = null;
	private boolean lastWasCR = false;

	// connections: the sessions table of the original library, not used by this stand-in
	public Terminal(Hashtable connections, IUVTermContainer parent) {
		this.parent = parent;
		setLayout(new BorderLayout());
		screen.setEditable(false);
		screen.setFocusable(false);
		screen.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		add(new JScrollPane(screen), BorderLayout.CENTER);
		setFocusable(true);
		screen.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (io != null) {
					e.consume();
				}
			}
			public void keyReleased(KeyEvent e) {
				if (io != null) {
					e.consume();
				}
			}
			public void keyTyped(KeyEvent e) {
				CombinedSocketIO current = io;
				if (current == null) {
					return;
				}
				e.consume();
				char c = e.getKeyChar();
				if (c == KeyEvent.CHAR_UNDEFINED) {
					return;
				}
				if (c == '\n') {
					c = '\r';
				}
				try {
					current.write(String.valueOf(c), null);
				} catch (Exception exc) {}
			}
		});
	}

	// takes over the socket: from now on the host's bytes are terminal text
	public void online(final CombinedSocketIO comms) throws Exception {
		if (comms == null || !comms.IsConnected()) {
			throw new Exception("Not connected");
		}
		comms.isCommunicating = true;
		io = comms;
		setFocusTraversalKeysEnabled(false);
		Thread reader = new Thread("Terminal reader") {
			public void run() {
				while (true) {
					String data;
					try {
						data = comms.read(1);
					} catch (Exception exc) {
						break;
					}
					if (data == null) {
						if (comms.IsConnected()) {
							continue;
						}
						break;
					}
					int end = data.indexOf(END_OF_SESSION);
					showText(end < 0 ? data : data.substring(0, end));
					if (end >= 0) {
						break;
					}
				}
				io = null;
				comms.isCommunicating = false;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setFocusTraversalKeysEnabled(true);
						parent.closeSession(Terminal.this, true);
					}
				});
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	// appends host text: CR, LF or CR LF start a new line, backspace removes a character,
	// other control characters are dropped
	private void showText(final String data) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				StringBuilder text = new StringBuilder(screen.getText());
				for (int i = 0; i < data.length(); i++) {
					char c = data.charAt(i);
					boolean cr = lastWasCR;
					lastWasCR = (c == '\r');
					if (c == '\r' || (c == '\n' && !cr)) {
						text.append('\n');
					} else if (c == '\b') {
						if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
							text.setLength(text.length() - 1);
						}
					} else if (c == '\t' || c >= ' ') {
						text.append(c);
					}
				}
				screen.setText(text.toString());
				screen.setCaretPosition(text.length());
			}
		});
	}

}
