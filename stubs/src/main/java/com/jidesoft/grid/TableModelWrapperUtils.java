/* Stand-in for JIDE's commercial com.jidesoft.grid.TableModelWrapperUtils (no registry serves it): maps a row
 * of an inner table model to its row in the (sorting or filtering) model wrapped around it. No stand-in model
 * wraps another, so every row is shown where it is in its own model. */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public class TableModelWrapperUtils {

	/**
	 * outerModel is ignored here; JIDE's version follows the wrappers from outerModel down to the
	 * inner model.
	 */
	public static int getRowAt(TableModel outerModel, int actualRow) {
		return actualRow;
	}
}
