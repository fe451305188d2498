/* Stand-in for JIDE's commercial com.jidesoft.docking.DockableHolder (no registry serves it): a
 * window that holds a DockingManager. */
package com.jidesoft.docking;

public interface DockableHolder {

	DockingManager getDockingManager();
}
