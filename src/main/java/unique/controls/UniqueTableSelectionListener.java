package unique.controls;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Repaints the table on selection changes and forwards completed selection updates to it.
 */

public class UniqueTableSelectionListener implements ListSelectionListener {

  private UniqueTable mainTable;

  public UniqueTableSelectionListener ( UniqueTable table ) {
    mainTable = table;
  }

  @Override
  public void valueChanged ( ListSelectionEvent e ) {
    
    mainTable.repaint();
    if ( e.getValueIsAdjusting() )
      return;

    System.out.println( "list selection update " + e );
    
    mainTable.updateListSelection();
  }
  
}
