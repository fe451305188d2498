/* Stand-in for the sister library's uvterm.interfaces.IUVTermContainer (no registry serves it):
 * what a Terminal calls on the container holding it. Only closeSession is called by the stand-in
 * Terminal; the container's other terminal callbacks stay plain methods of UniquePanel. */
package uvterm.interfaces;

import uvterm.ui.Terminal;

public interface IUVTermContainer {

	// the host has ended the terminal session; updateDisplay asks the container to go on
	public void closeSession(Terminal source, boolean updateDisplay);

}
