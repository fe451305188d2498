/* Stand-in for JIDE's commercial com.jidesoft.status.StatusBarItem (no registry serves it): one
 * cell of a StatusBar, a panel whose preferred width can be fixed. */
package com.jidesoft.status;

import java.awt.Dimension;

import javax.swing.JPanel;

public class StatusBarItem extends JPanel {

	private int preferredWidth = -1;

	public void setPreferredWidth(int width) {
		preferredWidth = width;
		revalidate();
	}

	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (preferredWidth >= 0) {
			size.width = preferredWidth;
		}
		return size;
	}
}
