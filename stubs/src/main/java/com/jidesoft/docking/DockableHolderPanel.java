/* Stand-in for JIDE's commercial com.jidesoft.docking.DockableHolderPanel (no registry serves it):
 * a panel whose DockingManager lays out the workspace and the docked frames inside it. */
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

public class DockableHolderPanel extends JPanel implements DockableHolder {

	private DockingManager dockingManager = null;

	public DockableHolderPanel(RootPaneContainer rootPaneContainer) {
		super(new BorderLayout());
		dockingManager = new DockingManager(rootPaneContainer, this);
	}

	public DockingManager getDockingManager() {
		return dockingManager;
	}
}
