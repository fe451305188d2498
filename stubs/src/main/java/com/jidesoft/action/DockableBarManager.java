/* Stand-in for JIDE's commercial com.jidesoft.action.DockableBarManager (no registry serves it):
 * lays out a main container with command bars docked around it. */
package com.jidesoft.action;

import java.awt.Container;

import javax.swing.JComponent;

public interface DockableBarManager {

	Container getMainContainer();

	/** Docks a CommandBar or CommandMenuBar at once at its initial side; mode 0 (hidden) takes no space. */
	void addDockableBar(JComponent bar);

	void setUseFrameState(boolean useFrameState);

	void setUseFrameBounds(boolean useFrameBounds);

	void loadLayoutData();
}
