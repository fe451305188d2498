package unique.controls;

import com.jidesoft.grid.EditingNotStoppedException;
import com.jidesoft.grid.TextFieldCellEditor;

/**
 * Text field cell editor that reports failure instead of throwing
 * when editing cannot be stopped.
 */

public class UniqueTableTextEditor extends TextFieldCellEditor {

  public UniqueTableTextEditor(Class<?> classObj) {
    super(classObj);
  }
  
  @Override
  public boolean stopCellEditing() {
    boolean b;
    try {
      // A refused stop returns false instead of throwing, and the editor stays active.
      b = super.stopCellEditing();
    } catch (EditingNotStoppedException e) {
      b = false;
    }
    return b;
  }

}
