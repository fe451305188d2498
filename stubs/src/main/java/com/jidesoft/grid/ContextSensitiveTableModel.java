/* Stand-in for JIDE's commercial com.jidesoft.grid.ContextSensitiveTableModel (no registry serves it): a
 * table model that names, per cell, the class of the value and the editor context that unique.controls.UniqueTable
 * uses to choose the cell's renderer and editor. */
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import javax.swing.table.TableModel;

public interface ContextSensitiveTableModel extends TableModel {

	public ConverterContext getConverterContextAt(int rowIndex, int columnIndex);

	public EditorContext getEditorContextAt(int rowIndex, int columnIndex);

	public Class<?> getCellClassAt(int rowIndex, int columnIndex);
}
