/* Stand-in for JIDE's commercial com.jidesoft.action.DefaultDockableBarManager (no registry
 * serves it): the content container gets a BorderLayout with the main container in the centre
 * and a strip on each side; each bar goes, when added, into the strip of its initial side
 * (1 north, 2 south, 4 east, 8 west), ordered by its initial index. Mode 0 means hidden, 2 docked
 * horizontally, 3 vertically. Bars are not moved by the user, so no bar layout is saved. */
package com.jidesoft.action;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;

public class DefaultDockableBarManager implements DockableBarManager {

	private static final String INDEX = "DockableBarManager.initIndex";
	// The initial sides, as JIDE numbers them (north is also SwingConstants.NORTH).
	private static final int NORTH = 1;
	private static final int SOUTH = 2;
	private static final int EAST = 4;
	private static final int WEST = 8;

	private JPanel mainContainer = new JPanel();
	private JPanel north = new JPanel();
	private JPanel south = new JPanel();
	private JPanel east = new JPanel();
	private JPanel west = new JPanel();

	public DefaultDockableBarManager(RootPaneContainer rootPaneContainer, Container contentContainer) {
		Container host = contentContainer;
		if (contentContainer instanceof RootPaneContainer) {
			host = ((RootPaneContainer) contentContainer).getContentPane();
		}
		north.setLayout(new BoxLayout(north, BoxLayout.Y_AXIS));
		south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
		east.setLayout(new BoxLayout(east, BoxLayout.X_AXIS));
		west.setLayout(new BoxLayout(west, BoxLayout.X_AXIS));
		host.setLayout(new BorderLayout());
		host.add(mainContainer, BorderLayout.CENTER);
		host.add(north, BorderLayout.NORTH);
		host.add(south, BorderLayout.SOUTH);
		host.add(east, BorderLayout.EAST);
		host.add(west, BorderLayout.WEST);
	}

	public Container getMainContainer() {
		return mainContainer;
	}

	public void addDockableBar(JComponent bar) {
		int side = NORTH;
		int mode = 2;
		int index = 0;
		boolean stretch = false;
		if (bar instanceof CommandBar) {
			CommandBar commandBar = (CommandBar) bar;
			side = commandBar.getInitSide();
			mode = commandBar.getInitMode();
			index = commandBar.getInitIndex();
			stretch = commandBar.isStretch();
		} else if (bar instanceof CommandMenuBar) {
			CommandMenuBar menuBar = (CommandMenuBar) bar;
			side = menuBar.getInitSide();
			mode = menuBar.getInitMode();
			index = menuBar.getInitIndex();
			stretch = menuBar.isStretch();
		}
		// Mode 1, which floats the bar in JIDE, docks it here like 2 and 3, and the side alone
		// sets the bar's orientation.
		if (mode == 0) {
			return;
		}
		boolean vertical = side == EAST || side == WEST;
		JPanel strip = side == SOUTH ? south : side == EAST ? east : side == WEST ? west : north;
		if (bar instanceof JToolBar) {
			((JToolBar) bar).setOrientation(vertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
		}
		// The holder stretches the bar along its side, or keeps it at its preferred length.
		JPanel holder = new JPanel(new BorderLayout());
		holder.add(bar, stretch ? BorderLayout.CENTER : vertical ? BorderLayout.NORTH : BorderLayout.WEST);
		holder.putClientProperty(INDEX, Integer.valueOf(index));
		int position = 0;
		while (position < strip.getComponentCount() && ((Integer) ((JComponent) strip.getComponent(position)).getClientProperty(INDEX)).intValue() <= index) {
			position++;
		}
		strip.add(holder, position);
		strip.revalidate();
	}

	// Bars keep the places addDockableBar gives them and no bar layout is saved, so there is no
	// window state, bounds or layout to restore.
	public void setUseFrameState(boolean useFrameState) {
	}

	public void setUseFrameBounds(boolean useFrameBounds) {
	}

	public void loadLayoutData() {
	}
}
