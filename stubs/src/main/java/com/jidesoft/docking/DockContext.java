/* Stand-in for JIDE's commercial com.jidesoft.docking.DockContext (no registry serves it): where a
 * DockableFrame starts. Mode 0 = hidden, 2 = auto-hidden (a side tab that opens and closes the
 * frame), any other mode shows the frame docked; side 1 = north, 2 = south, 4 = east, 8 = west. */
package com.jidesoft.docking;

public class DockContext {

	/**
	 * Mode 1, which floats the frame in JIDE, docks it here.
	 */
	private int initMode = 4;
	private int initSide = 8;

	public int getInitMode() {
		return initMode;
	}

	public void setInitMode(int initMode) {
		this.initMode = initMode;
	}

	public int getInitSide() {
		return initSide;
	}

	public void setInitSide(int initSide) {
		this.initSide = initSide;
	}

	// Each side holds its frames in the order they are added, so the index is not used.
	public void setInitIndex(int initIndex) {
	}
}
