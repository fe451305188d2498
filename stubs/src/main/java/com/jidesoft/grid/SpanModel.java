/* Stand-in for JIDE's commercial com.jidesoft.grid.SpanModel (no registry serves it): a table model that
 * may give a CellSpan per cell. */
package com.jidesoft.grid;

public interface SpanModel {

	public CellSpan getCellSpanAt(int rowIndex, int columnIndex);

	public boolean isCellSpanOn();
}
