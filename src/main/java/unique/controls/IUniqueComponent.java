/*
 * Contract implemented by the controls: populating and reverting a value, reporting server and
 * current values, field and default strings and toolbar info, declaring which listeners they need,
 * and switching visibility, enablement and edit colour.
 */
package unique.controls;

import java.util.ArrayList;

public interface IUniqueComponent {
  public void changeView(boolean newVis) ;

  public void selectValue();

  public ArrayList getBarInfo();

  public String getFieldString(boolean force);

  public boolean hasKeyListener();

  public boolean isFirstFocusable();

  public boolean hasMouseListener();

  public String getServerValue();

  public String getValue();

  public void populate(String[] content, boolean success) throws Exception;

  public boolean hasVerifier();

  public void changeColor(boolean included);

  public boolean revert() throws Exception;

  public String getCurrentFocusString();

  public String getDefaultString();

  public boolean checkPopup(String command);

  public boolean hasPopupListener();

  public void changeEnable(boolean included);

  public void addMultiValueChar(char c); 
}
