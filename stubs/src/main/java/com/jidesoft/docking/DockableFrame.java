/* Stand-in for JIDE's commercial com.jidesoft.docking.DockableFrame (no registry serves it): a
 * panel with an optional title bar (icon, title, close button running the close action) above
 * its content pane. It keeps its key, its DockContext and the DockingManager it was added to, and
 * the side tab (its icon, the side title as tool tip) that stands for it while it is auto-hidden. */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.jidesoft.swing.JideButton;

public class DockableFrame extends JPanel {

	private String key = null;
	private DockContext context = new DockContext();
	private DockingManager dockingManager = null;
	private Container contentPane = new JPanel(new BorderLayout());
	private JPanel titleBar = new JPanel(new BorderLayout());
	private JLabel titleLabel = null;
	private JideButton closeButton = new JideButton("\u00d7");
	private JideButton sideTab = null;
	private Action closeAction = null;
	private Component defaultFocusComponent = null;

	public DockableFrame(String key) {
		this(key, null);
	}

	public DockableFrame(String key, Icon icon) {
		super(new BorderLayout());
		this.key = key;
		setName(key);
		titleLabel = new JLabel(key, icon, SwingConstants.LEADING);
		sideTab = new JideButton(icon == null ? key : null, icon);
		titleBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow")),
				BorderFactory.createEmptyBorder(1, 4, 1, 1)));
		titleBar.add(titleLabel, BorderLayout.CENTER);
		titleBar.add(closeButton, BorderLayout.EAST);
		closeButton.setToolTipText("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (closeAction != null) {
					closeAction.actionPerformed(new ActionEvent(DockableFrame.this, ActionEvent.ACTION_PERFORMED, "close"));
				} else if (dockingManager != null) {
					dockingManager.hideFrame(DockableFrame.this.key);
				}
			}
		});
		add(titleBar, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
	}

	public String getKey() {
		return key;
	}

	public DockContext getContext() {
		return context;
	}

	public DockingManager getDockingManager() {
		return dockingManager;
	}

	void setDockingManager(DockingManager dockingManager) {
		this.dockingManager = dockingManager;
	}

	public Container getContentPane() {
		return contentPane;
	}

	public void setContentPane(Container contentPane) {
		remove(this.contentPane);
		this.contentPane = contentPane;
		add(contentPane, BorderLayout.CENTER);
		revalidate();
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public void setShowTitleBar(boolean show) {
		titleBar.setVisible(show);
	}

	public void setHidable(boolean hidable) {
		closeButton.setVisible(hidable);
	}

	public void setCloseAction(Action action) {
		closeAction = action;
	}

	public void setDefaultFocusComponent(Component component) {
		defaultFocusComponent = component;
	}

	public Component getDefaultFocusComponent() {
		return defaultFocusComponent;
	}

	public void setSideTitle(String title) {
		sideTab.setToolTipText(title);
	}

	JideButton getSideTab() {
		return sideTab;
	}

	// No tabs, floating, grippers or dragging in this stand-in: a frame stays at its initial side,
	// so these settings have nothing to act on.
	public void setTabTitle(String title) {
	}

	public void setAutohidable(boolean autohidable) {
	}

	public void setDockable(boolean dockable) {
	}

	public void setFloatable(boolean floatable) {
	}

	public void setRearrangable(boolean rearrangable) {
	}

	public void setShowGripper(boolean showGripper) {
	}

	public void setSideDockAllowed(boolean allowed) {
	}

	public void setTabDockAllowed(boolean allowed) {
	}
}
