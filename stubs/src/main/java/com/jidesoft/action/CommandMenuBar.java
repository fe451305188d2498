/* Stand-in for JIDE's commercial com.jidesoft.action.CommandMenuBar (no registry serves it): a
 * menu bar (so jide-oss JideMenu menus open from it as top-level menus) that remembers where a
 * DockableBarManager should dock it. It does not float in this stand-in. */
package com.jidesoft.action;

import javax.swing.JMenuBar;
import javax.swing.SwingConstants;

import com.jidesoft.swing.TopLevelMenuContainer;

public class CommandMenuBar extends JMenuBar implements TopLevelMenuContainer {

	private int initSide = SwingConstants.NORTH;
	private int initMode = 2;
	private int initIndex = 0;
	private boolean stretch = false;

	public CommandMenuBar(String key) {
		setName(key);
	}

	public boolean isMenuBar() {
		return true;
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
