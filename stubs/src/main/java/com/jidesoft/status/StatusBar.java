/* Stand-in for JIDE's commercial com.jidesoft.status.StatusBar (no registry serves it): a row of
 * status bar items laid out by jide-oss's JideBoxLayout ("fix", "flexible", "vary"), with a
 * separator between items when auto separators are on. */
package com.jidesoft.status;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import com.jidesoft.swing.JideBoxLayout;

public class StatusBar extends JPanel {

	private boolean autoAddSeparator = true;

	public StatusBar() {
		setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS, 2));
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	public void setAutoAddSeparator(boolean autoAddSeparator) {
		this.autoAddSeparator = autoAddSeparator;
	}

	public void add(Component comp, Object constraints) {
		if (autoAddSeparator && getComponentCount() > 0) {
			super.add(new JSeparator(SwingConstants.VERTICAL), JideBoxLayout.FIX);
		}
		super.add(comp, constraints);
	}
}
