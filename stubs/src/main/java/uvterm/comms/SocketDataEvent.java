/* Stand-in for the sister library's uvterm.comms.SocketDataEvent (no registry serves it):
 * an event carrying the percentage done of the current send or receive. */
package uvterm.comms;

import java.util.EventObject;

public class SocketDataEvent extends EventObject {

	private int perc;

	public SocketDataEvent(Object source, int perc) {
		super(source);
		this.perc = perc;
	}

	public int getPerc() {
		return perc;
	}

}
