/* Stand-in for JIDE's commercial com.jidesoft.combobox.ListComboBox (no registry serves it): a
 * combo box whose items are kept in a DefaultComboBoxModel and whose popup is a JList of them
 * (shown by toString). A click or Enter in the list selects the item and fires an ActionEvent;
 * Escape closes the list. The editor always shows the selected item. */
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import com.jidesoft.swing.ListSearchable;

public class ListComboBox extends AbstractComboBox {

	private DefaultComboBoxModel model = new DefaultComboBoxModel();
	private int maximumRowCount = 8;
	boolean searchable = false;

	public ListComboBox() {
		super(0);
		initComponent();
		// Whatever changes the model's selection, the editor shows it.
		model.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				getEditor().setItem(model.getSelectedItem());
			}

			public void intervalRemoved(ListDataEvent e) {
				getEditor().setItem(model.getSelectedItem());
			}

			public void contentsChanged(ListDataEvent e) {
				getEditor().setItem(model.getSelectedItem());
			}
		});
	}

	public EditorComponent createEditorComponent() {
		return new DefaultTextFieldEditorComponent(this, Object.class);
	}

	public PopupPanel createPopupComponent() {
		final PopupPanel panel = new PopupPanel();
		final JList list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(Math.max(1, Math.min(maximumRowCount, model.getSize())));
		list.setSelectedValue(model.getSelectedItem(), true);
		list.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				int index = list.locationToIndex(e.getPoint());
				if (index >= 0) {
					panel.setSelectedObject(model.getElementAt(index));
				}
			}
		});
		list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "select");
		list.getActionMap().put("select", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (list.getSelectedIndex() >= 0) {
					panel.setSelectedObject(list.getSelectedValue());
				}
			}
		});
		list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
		list.getActionMap().put("close", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				hidePopup();
				((JComponent) getEditor().getEditorComponent()).requestFocus();
			}
		});
		if (searchable) {
			new ListSearchable(list);
		}
		panel.add(new JScrollPane(list));
		panel.setDefaultFocusComponent(list);
		panel.setStretchToFit(true);
		return panel;
	}

	public ComboBoxModel getModel() {
		return model;
	}

	public void addItem(Object item) {
		model.addElement(item);
	}

	public void removeAllItems() {
		model.removeAllElements();
	}

	public Object getSelectedItem() {
		return model.getSelectedItem();
	}

	public void setSelectedItem(Object item) {
		model.setSelectedItem(item);
		super.setSelectedItem(item);
	}

	public void setSelectedIndex(int index) {
		setSelectedItem(index < 0 ? null : model.getElementAt(index));
	}

	public void setMaximumRowCount(int count) {
		maximumRowCount = count;
	}
}
