/* Stand-in for JIDE's commercial com.jidesoft.action.CommandBar (no registry serves it): a tool
 * bar that remembers where a DockableBarManager should dock it (side, mode, index, stretch).
 * Bars stay docked where the manager puts them; they do not float in this stand-in. */
package com.jidesoft.action;

import javax.swing.JToolBar;

public class CommandBar extends JToolBar {

	private int initSide = NORTH;
	private int initMode = 2;
	private int initIndex = 0;
	private boolean stretch = false;

	public CommandBar(String key) {
		super(key);
		super.setFloatable(false);
	}

	public void setInitSide(int side) {
		initSide = side;
	}

	public int getInitSide() {
		return initSide;
	}

	public void setInitMode(int mode) {
		initMode = mode;
	}

	public int getInitMode() {
		return initMode;
	}

	public void setInitIndex(int index) {
		initIndex = index;
	}

	public int getInitIndex() {
		return initIndex;
	}

	public void setInitSubindex(int subindex) {
		// Each bar gets a row of its own, so the position within a row is not used.
	}

	public void setStretch(boolean stretch) {
		this.stretch = stretch;
	}

	public boolean isStretch() {
		return stretch;
	}

	public void setFloatable(boolean floatable) {
		// Kept docked: the stand-in has no floating bars.
	}
}
