/* Stand-in for the sister library's uvterm.comms.SocketDataEventListener (no registry serves it):
 * told how far a send (CombinedSocketIO.write) or a receive (the project's frame reader) has got. */
package uvterm.comms;

import java.util.EventListener;

public interface SocketDataEventListener extends EventListener {

	public void sendDataOccurred(SocketDataEvent e);

	public void receiveDataOccurred(SocketDataEvent e);

}
