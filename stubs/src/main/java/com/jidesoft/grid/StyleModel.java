/* Stand-in for JIDE's commercial com.jidesoft.grid.StyleModel (no registry serves it): a table model that
 * gives a CellStyle per cell; unique.controls.UniqueTable's renderer reads it. */
package com.jidesoft.grid;

public interface StyleModel {

	public CellStyle getCellStyleAt(int rowIndex, int columnIndex);

	public boolean isCellStyleOn();
}
