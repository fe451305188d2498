/*
 * Contract for a host of one UniquePanel: building it from a property string, closing it with
 * output, refreshing toolbars and focusing a toolbar by number.
 */
package unique.controls;

import java.awt.Component;
import java.util.ArrayList;

import unique.ui.UniquePanel;

public interface IUniquePanelContainer {

  public void close(String[] output) throws Exception;

  public void updateBars(ArrayList oldBar) throws Exception;

  public void buildPanel(String[] propString) throws Exception;

  public UniquePanel getPanel();

  public void focusToolbar(int barNo);

  public Component getParentComp();

}
