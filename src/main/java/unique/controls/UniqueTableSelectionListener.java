package unique.controls;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Repaints the table on selection changes and forwards completed selection updates to it.
 */

public class UniqueTableSelectionListener implements ListSelectionListener {

  private UniqueTable grid;

  public UniqueTableSelectionListener ( UniqueTable table ) {
    grid = table;
  }

  @Override
  public void valueChanged ( ListSelectionEvent e ) {
    
    // Repaints on every event, including ones still adjusting. Only the final event is forwarded,
    // so the table is told once per completed change.
    grid.repaint();
    if ( e.getValueIsAdjusting() )
      return;

    System.out.println( "list selection update " + e );
    
    grid.updateListSelection();
  }
  
}
