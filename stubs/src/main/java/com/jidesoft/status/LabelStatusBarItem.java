/* Stand-in for JIDE's commercial com.jidesoft.status.LabelStatusBarItem (no registry serves it):
 * a status bar cell showing one label, made by the createLabel() hook. The cell is opaque so
 * its background (the connection light) shows. */
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;

public class LabelStatusBarItem extends StatusBarItem {

	private JLabel label = null;

	public LabelStatusBarItem() {
		setLayout(new BorderLayout());
		setOpaque(true);
		label = createLabel();
		add(label, BorderLayout.CENTER);
	}

	protected JLabel createLabel() {
		return new JLabel();
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setForeground(Color color) {
		super.setForeground(color);
		if (label != null) {
			label.setForeground(color);
		}
	}

	public Dimension getPreferredSize() {
		// An empty label has no height of its own; the cell keeps one line of text.
		Dimension size = super.getPreferredSize();
		int lineHeight = getFontMetrics(label.getFont()).getHeight() + getInsets().top + getInsets().bottom;
		size.height = Math.max(size.height, lineHeight);
		return size;
	}
}
