/* Stand-in for JIDE's commercial com.jidesoft.grid.DefaultMultiTableModel (no registry serves it): the JDK's
 * DefaultTableModel plus the two context defaults that unique.controls.UniqueTableModel calls through super.
 * Which columns are fixed is asked of the subclass's own getColumnType. */
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import javax.swing.table.DefaultTableModel;

public class DefaultMultiTableModel extends DefaultTableModel {

	// no converter context: values are shown as they are
	public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
		return null;
	}

	// no editor context: the column class decides the editor
	public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
		return null;
	}
}
