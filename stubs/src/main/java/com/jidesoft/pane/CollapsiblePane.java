/* Stand-in for JIDE's commercial com.jidesoft.pane.CollapsiblePane (no registry serves it): a
 * titled pane whose header, when clicked, shows or hides its content pane. */
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.jidesoft.swing.JideButton;

public class CollapsiblePane extends JPanel {

	private JideButton header = new JideButton();
	private JPanel contentPane = new JPanel();
	private boolean collapsed = false;

	public CollapsiblePane(String title) {
		super(new BorderLayout());
		header.setText(title);
		header.setFont(header.getFont().deriveFont(Font.BOLD));
		header.setHorizontalAlignment(SwingConstants.LEADING);
		header.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCollapsed(!collapsed);
			}
		});
		contentPane.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 4));
		add(header, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
		setBorder(BorderFactory.createEtchedBorder());
		setCollapsed(false);
	}

	public Container getContentPane() {
		return contentPane;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		header.setIcon(UIManager.getIcon(collapsed ? "Tree.collapsedIcon" : "Tree.expandedIcon"));
		contentPane.setVisible(!collapsed);
		revalidate();
		repaint();
		// Wrapped text (MultilineLabel) knows its height only once it has its width: lay out once more.
		SwingUtilities.invokeLater(this::revalidate);
	}

	public Dimension getMaximumSize() {
		// A pane never grows taller than its header and content in a vertical box.
		return new Dimension(super.getMaximumSize().width, getPreferredSize().height);
	}
}
