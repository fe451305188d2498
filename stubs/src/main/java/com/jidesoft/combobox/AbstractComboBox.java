/* Stand-in for JIDE's commercial com.jidesoft.combobox.AbstractComboBox (no registry serves it):
 * a panel holding an always visible editor and a popup button. The button (and showPopup) go
 * through showPopupPanelAsPopup, which asks createPopupComponent() for the panel (again each time
 * when the popup is volatile) and shows it in a jide-oss JidePopup under the combo box. A choice
 * committed in the panel (PopupPanel.setSelectedObject) becomes the selected item and fires an
 * ActionEvent from the combo box. Nothing here is called on "this" by the constructors, because
 * the subclasses' overrides use their own fields. */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxEditor;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

import com.jidesoft.popup.JidePopup;

public abstract class AbstractComboBox extends JPanel {

	/** The editor shown in the combo box; its getEditorComponent() is the component that edits. */
	public abstract static class EditorComponent extends JPanel implements ComboBoxEditor {
		public EditorComponent() {
			super(new BorderLayout());
		}

		public void requestFocus() {
			getEditorComponent().requestFocus();
		}

		public boolean requestFocusInWindow() {
			return getEditorComponent().requestFocusInWindow();
		}
	}

	/** An editor that is a text field. */
	public static class DefaultTextFieldEditorComponent extends EditorComponent {
		private JTextField textField = new JTextField();

		public DefaultTextFieldEditorComponent(AbstractComboBox owner, Class<?> type) {
			add(textField, BorderLayout.CENTER);
		}

		public java.awt.Component getEditorComponent() {
			return textField;
		}

		public String getText() {
			return textField.getText();
		}

		public void setText(String text) {
			textField.setText(text);
		}

		public void setItem(Object item) {
			textField.setText(item == null ? "" : item.toString());
		}

		public Object getItem() {
			return textField.getText();
		}

		public void selectAll() {
			textField.selectAll();
		}

		public void addActionListener(ActionListener l) {
			textField.addActionListener(l);
		}

		public void removeActionListener(ActionListener l) {
			textField.removeActionListener(l);
		}
	}

	private EditorComponent editor = null;
	private AbstractButton popupButton = null;
	private JidePopup popup = null;
	private PopupPanel popupPanel = null;
	private boolean popupVolatile = false;
	private boolean editable = true;
	private Object selectedItem = null;
	private PropertyChangeListener selectionListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			hidePopup();
			setSelectedItem(e.getNewValue());
			(editable ? editor : AbstractComboBox.this).requestFocus();
		}
	};

	protected AbstractComboBox(int style) {
		super(new BorderLayout());
		// Focus goes to the editor; the panel itself is no stop of the focus cycle.
		setFocusable(false);
	}

	protected void initComponent() {
		editor = createEditorComponent();
		popupButton = createButtonComponent();
		if (popupButton == null) {
			popupButton = new BasicArrowButton(SwingConstants.SOUTH);
		}
		popupButton.setFocusable(false);
		popupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isPopupVisible()) {
					hidePopup();
				} else {
					showPopupPanelAsPopup(true);
				}
			}
		});
		// A click on an editor that cannot be typed in opens the popup, as the button does.
		editor.getEditorComponent().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!editable && isEnabled() && !isPopupVisible()) {
					showPopupPanelAsPopup(true);
				}
			}
		});
		add(editor, BorderLayout.CENTER);
		add(popupButton, BorderLayout.EAST);
		setEditable(editable);
	}

	public abstract EditorComponent createEditorComponent();

	public AbstractButton createButtonComponent() {
		return null;
	}

	public abstract PopupPanel createPopupComponent();

	public ComboBoxEditor getEditor() {
		return editor;
	}

	public AbstractButton getPopupButton() {
		return popupButton;
	}

	public void setPopupVolatile(boolean popupVolatile) {
		this.popupVolatile = popupVolatile;
	}

	// The editors used here are text fields (DefaultTextFieldEditorComponent).
	private JTextField textField() {
		return (JTextField) editor.getEditorComponent();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		textField().setEditable(editable);
		// A combo box that cannot be typed in is itself the focus stop, its editor is none.
		textField().setFocusable(editable);
		setFocusable(!editable);
	}

	/** Sizes the editor to the length of the value's text. */
	public void setPrototypeDisplayValue(Object value) {
		textField().setColumns(String.valueOf(value).length());
	}

	public void setHorizontalAlignment(int alignment) {
		textField().setHorizontalAlignment(alignment);
	}

	public Object getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Object item) {
		selectedItem = item;
		if (editor != null) {
			editor.setItem(item);
		}
		fireActionEvent();
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	public ActionListener[] getActionListeners() {
		return listenerList.getListeners(ActionListener.class);
	}

	protected void fireActionEvent() {
		for (ActionListener l : getActionListeners()) {
			l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "comboBoxChanged"));
		}
	}

	public void showPopup() {
		showPopupPanelAsPopup(true);
	}

	public void hidePopup() {
		if (popup != null) {
			popup.hidePopup();
		}
	}

	public boolean isPopupVisible() {
		return popup != null && popup.isPopupVisible();
	}

	protected void showPopupPanelAsPopup(boolean animation) {
		if (popupPanel == null || popupVolatile) {
			popupPanel = createPopupComponent();
		}
		if (popupPanel == null || !isShowing()) {
			return;
		}
		hidePopup();
		popupPanel.removePropertyChangeListener(PopupPanel.SELECTED_OBJECT_PROPERTY, selectionListener);
		popupPanel.addPropertyChangeListener(PopupPanel.SELECTED_OBJECT_PROPERTY, selectionListener);
		if (popupPanel.isStretchToFit()) {
			Dimension size = popupPanel.getPreferredSize();
			popupPanel.setPreferredSize(new Dimension(Math.max(size.width, getWidth()), size.height));
		}
		popup = new JidePopup();
		popup.setOwner(this);
		popup.setResizable(popupPanel.isResizable());
		popup.setDefaultFocusComponent(popupPanel.getDefaultFocusComponent());
		popup.addExcludedComponent(popupButton);
		popup.getContentPane().setLayout(new BorderLayout());
		popup.getContentPane().add(popupPanel, BorderLayout.CENTER);
		popup.showPopup(this);
	}

	// The editor carries what the combo box shows, so these also go to the editor and the button.
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textField().setEnabled(enabled);
		popupButton.setEnabled(enabled);
	}

	public void setFont(Font font) {
		super.setFont(font);
		if (editor != null) {
			editor.getEditorComponent().setFont(font);
		}
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		if (editor != null) {
			editor.getEditorComponent().setBackground(color);
		}
	}

	public Color getBackground() {
		return editor != null ? editor.getEditorComponent().getBackground() : super.getBackground();
	}

	public void setToolTipText(String text) {
		super.setToolTipText(text);
		textField().setToolTipText(text);
	}
}
