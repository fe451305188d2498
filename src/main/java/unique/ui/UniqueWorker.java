package unique.ui;

import java.awt.Color;

import javax.swing.SwingWorker;

import unique.controls.IUniqueContainer;
import unique.utils.Utilities;

import uvterm.comms.CombinedSocketIO;

/**
 * Runs one server round trip (type 0) or the grid export of a screen (type 1) off the event thread.
 * Type 0 sends data as one frame on UniqueWorkspace.comms (nothing when data is null: a poll), reads
 * the framed reply, and on the event thread hands it to the container's processResponse(sent,
 * reply), with a null reply when the connection is lost. A reply whose first 0xFD field is
 * "reconnect" goes to UniqueWorkspace.reconnect instead. Workers use the socket one at a time, and
 * comms.isCommunicating is true while one does.
 */
public class UniqueWorker extends SwingWorker<String, Object> {
	/**
	 * The lock is static, so it serialises socket use across all worker instances.
	 */
	private static final Object commsLock = new Object();
	private static final int READ_SECONDS = 600;
	private IUniqueContainer container = null;
	private String sendData = null;
	private int type = 0;

	public UniqueWorker(IUniqueContainer container, String data, int type) {
		this.container = container;
		this.sendData = data;
		this.type = type;
	}

	protected String doInBackground() throws Exception {
		// An export does not use the socket, so it takes no lock.
		if (type == 1) {
			((UniquePanel) container).JXLTableExport(sendData, this);
			return null;
		}
		Object listeners = null;
		if (container instanceof UniquePanel) {
			listeners = ((UniquePanel) container).getSocketListeners();
		} else if (container instanceof UniqueWorkspace) {
			listeners = ((UniqueWorkspace) container).getSocketListeners();
		}
		synchronized (commsLock) {
			CombinedSocketIO io = UniqueWorkspace.comms;
			// Without a connection, the reply is null and is handled as a lost connection.
			if (io == null) {
				return null;
			}
			io.isCommunicating = true;
			try {
				if (sendData != null) {
					Utilities.writeFrame(io, sendData, listeners);
				}
				return Utilities.readFrame(io, READ_SECONDS, listeners);
			} catch (Exception exc) {
				UniqueWorkspace.updateDebug("Connection lost - " + exc.getMessage());
				return null;
			} finally {
				// The flag is cleared on both success and failure.
				io.isCommunicating = false;
			}
		}
	}

	protected void done() {
		String reply = null;
		try {
			reply = get();
		} catch (Exception exc) {
			// Only export failures are reported here. A failed round trip already yields a null
			// reply.
			if (type == 1) {
				Throwable cause = exc.getCause() != null ? exc.getCause() : exc;
				Utilities.showErrorDialog(container, "Unable to Export - " + cause.getMessage());
			}
		}
		if (type == 1) {
			return;
		}
		if (reply == null && container.getCommsLabel() != null) {
			// A red comms label marks a lost connection.
			container.getCommsLabel().setBackground(Color.red);
		}
		// A limit of 2 splits off only the first field. A reply of just "reconnect" also matches.
		if (reply != null && reply.split(String.valueOf('\u00fd'), 2)[0].equals("reconnect")) {
			UniqueWorkspace.frame.reconnect(container instanceof UniquePanel ? container : null, reply, this);
		} else {
			container.processResponse(sendData, reply);
		}
	}
}
