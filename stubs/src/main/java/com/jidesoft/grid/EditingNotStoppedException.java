/* Stand-in for JIDE's commercial com.jidesoft.grid.EditingNotStoppedException (no registry serves it):
 * thrown (unchecked) by TextFieldCellEditor.stopCellEditing when the typed text is not a value of the
 * editor's type. */
package com.jidesoft.grid;

public class EditingNotStoppedException extends RuntimeException {

	public EditingNotStoppedException(String message) {
		super(message);
	}
}
