/* Stand-in for JIDE's commercial com.jidesoft.grid.TextFieldCellEditor (no registry serves it): a text field
 * cell editor for values of one type. Stopping converts the text with jide-oss's ObjectConverterManager and
 * throws EditingNotStoppedException when it is not a value of that type (empty text is allowed). The edited
 * value stays the text, because the grid keeps the strings the host sends. */
package com.jidesoft.grid;

import com.jidesoft.converter.ObjectConverterManager;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class TextFieldCellEditor extends DefaultCellEditor {

	private Class<?> type = null;

	public TextFieldCellEditor(Class<?> type) {
		super(new JTextField());
		this.type = type;
		((JTextField) getComponent()).setBorder(new LineBorder(Color.black));
	}

	public boolean stopCellEditing() {
		String text = ((JTextField) getComponent()).getText().trim();
		if (type != null && type != String.class && type != Object.class && text.length() > 0
				&& ObjectConverterManager.fromString(text, type) == null) {
			throw new EditingNotStoppedException("'" + text + "' is not a valid " + type.getSimpleName());
		}
		return super.stopCellEditing();
	}
}
