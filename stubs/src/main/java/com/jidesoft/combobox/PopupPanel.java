/* Stand-in for JIDE's commercial com.jidesoft.combobox.PopupPanel (no registry serves it): the
 * panel a combo box shows as its popup. setSelectedObject commits a choice: it fires the
 * "selectedObject" property change (which the combo box listens to) and hides the JidePopup the
 * panel is shown in. */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.jidesoft.popup.JidePopup;

public class PopupPanel extends JPanel {

	public static final String SELECTED_OBJECT_PROPERTY = "selectedObject";

	private Object selectedObject = null;
	private Component defaultFocusComponent = null;
	private boolean stretchToFit = false;
	private boolean resizable = true;

	public PopupPanel() {
		super(new BorderLayout());
	}

	public Object getSelectedObject() {
		return selectedObject;
	}

	public void setSelectedObject(Object selectedObject) {
		Object old = this.selectedObject;
		this.selectedObject = selectedObject;
		firePropertyChange(SELECTED_OBJECT_PROPERTY, old, selectedObject);
		JidePopup popup = (JidePopup) SwingUtilities.getAncestorOfClass(JidePopup.class, this);
		if (popup != null) {
			popup.hidePopup();
		}
	}

	public Component getDefaultFocusComponent() {
		return defaultFocusComponent;
	}

	public void setDefaultFocusComponent(Component component) {
		defaultFocusComponent = component;
	}

	public boolean isStretchToFit() {
		return stretchToFit;
	}

	/** When true the popup is at least as wide as the combo box. */
	public void setStretchToFit(boolean stretchToFit) {
		this.stretchToFit = stretchToFit;
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}
}
