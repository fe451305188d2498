/* Stand-in for JIDE's commercial com.jidesoft.docking.Workspace (no registry serves it): the
 * centre area of a DockingManager, around which its frames are docked. */
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class Workspace extends JPanel {

	public Workspace() {
		super(new BorderLayout());
	}

	public void setAcceptDockableFrame(boolean accept) {
		// Frames are added to the workspace directly with add(); nothing is dragged into it here.
	}
}
