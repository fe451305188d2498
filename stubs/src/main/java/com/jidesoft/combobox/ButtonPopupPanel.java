/* Stand-in for JIDE's commercial com.jidesoft.combobox.ButtonPopupPanel (no registry serves it):
 * a popup panel with an OK/Cancel row (jide-oss ButtonPanel) bound to its OK and Cancel actions. */
package com.jidesoft.combobox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.UIManager;

import com.jidesoft.dialog.ButtonPanel;

public class ButtonPopupPanel extends PopupPanel {

	private Action okAction = null;
	private Action cancelAction = null;

	/** The stand-in never adds the button row by itself; createButtonPanel makes it. */
	public void setNeedButtons(boolean needButtons) {
	}

	public void setOkAction(Action action) {
		okAction = action;
	}

	public void setCancelAction(Action action) {
		cancelAction = action;
	}

	public Component createButtonPanel(int alignment) {
		ButtonPanel buttonPanel = new ButtonPanel(alignment);
		JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (okAction != null) {
					okAction.actionPerformed(e);
				}
			}
		});
		JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cancelAction != null) {
					cancelAction.actionPerformed(e);
				}
			}
		});
		buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
		buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
		return buttonPanel;
	}
}
