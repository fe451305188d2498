/* Stand-in for JIDE's commercial com.jidesoft.grid.CellSpan (no registry serves it): only a type here. The
 * project keeps a span per cell (UniqueTableCellObject.span) and returns it from SpanModel.getCellSpanAt, but
 * never builds one, so the grid has no merged cells and this class needs no members. */
package com.jidesoft.grid;

public class CellSpan {
}
