/* Stand-in for JIDE's commercial com.jidesoft.action.DockableBarHolder (no registry serves it):
 * a window that holds a DockableBarManager. */
package com.jidesoft.action;

public interface DockableBarHolder {

	DockableBarManager getDockableBarManager();
}
