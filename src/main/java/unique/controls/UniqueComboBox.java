/*
 * Wraps a JIDE list combo box as a server-driven selector that remembers the last server-confirmed
 * value in serverValue. The constructor loads items through updateItems, which ends in populate
 * with save set, so the initial selection becomes serverValue. populate selects by value, revert
 * restores serverValue, and getFieldString reports the old and new values joined by 'ü' according
 * to notifyLost. Opening the popup and pressing Enter hand focus movement to the owning
 * UniquePanel.
 */
package unique.controls;

import com.jidesoft.combobox.ListComboBox;
import com.jidesoft.combobox.ListComboBoxSearchable;
import com.jidesoft.combobox.PopupPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import unique.ui.UniquePanel;
import unique.ui.UniqueWorkspace;
import unique.utils.Utilities;

public class UniqueComboBox extends ListComboBox implements IUniqueComponent{

  /**
   * notifyLost comes from params[1] and notifyGained from params[0]. An empty string leaves a
   * field at 0, so getFieldString reports on every call and getDefaultString returns null.
   */
  private int notifyLost=0;
  private int notifyGained =0;
  private String serverValue="";
  private UniquePanel parentComponent=null;
  private ArrayList barInfo=null;
  private Color prevColor=Utilities.normalColor;

  public UniqueComboBox(String[] items, String[] params, UniquePanel topPanel) {
    parentComponent=topPanel;
    setName(items[5]);
    changeEnable(!(params[9].equals("1")));
    if (!params[0].equals(""))
      notifyGained=Integer.parseInt(params[0]);
    if (!params[1].equals(""))
      notifyLost=Integer.parseInt(params[1]);
    if (!items[6].equals(""))
      setToolTipText(items[6]);
    setFont(Utilities.calcTagFont(getFont(), items[8], params[7].equals("1")));
    // items[11] holds the 'ø'-separated item list, items[12] the value to select (null means the
    // first item) and items[14] the maximum visible rows (-1 keeps the default).
    if (!items[11].equals("")) {
      String selValue=null;
      int maxRowCount=-1;
      if (!items[12].equals(""))
        selValue=items[12];
      if (!items[14].equals(""))
        maxRowCount=Integer.parseInt(items[14]);

      try{
        updateItems(selValue, Utilities.formulateArray(items[11], 'ø', 0), maxRowCount);
      } catch (Exception e) {}
    }

    new ListComboBoxSearchable(this);

    setEditable(false);
    prevColor=getBackground();
    barInfo=Utilities.addFunctionKeys(params);
    setPopupVolatile(true);
    buildMaps();

    // items[3] is the width in characters: "10" formats to ten spaces, and that prototype sizes
    // the box whatever the item lengths are.
    int finalLength = Integer.parseInt(items[3]);
    setPrototypeDisplayValue(String.format("%"+finalLength+"s", " "));
  }

  /**
   * Mouse listeners go on the editor component rather than on the combo itself, and requestFocus
   * targets the same editor.
   */
  public void addMouseListener(MouseListener ML) {
    getEditor().getEditorComponent().addMouseListener(ML);    
  }


  /**
   * When the popup opens while the panel's last focused component is another component, the panel
   * is told that focus departed from it to this combo. A departure from a UniqueTable is deferred
   * with invokeLater and tagged "comboü" plus this combo's name.
   */
  public PopupPanel createPopupComponent(){
    if (parentComponent.getLastFocusComponent() != this && parentComponent.lastFocusComponent != this) {
    	final UniqueComboBox comboBox = this;
      if (parentComponent.getLastFocusComponent() instanceof UniqueTable) {
          SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
              parentComponent.componentDepart((Component) parentComponent.getLastFocusComponent(), comboBox,
                "comboü" + getName(), false);
              
            }
          });
      } else
        parentComponent.componentDepart((Component) parentComponent.getLastFocusComponent(), this, null, false);
    }
   return super.createPopupComponent();  

  }

  public String getServerValue() {
    return serverValue;
  }

  public String getValue() {
    UniqueComboBoxItem selItem = (UniqueComboBoxItem) getSelectedItem();
    if (selItem == null)
      return "";
    return selItem.getValue();

  }

  /**
   * Action listeners are detached for the whole update, so these selections fire no actions.
   * "clear" empties the list and the selection. Otherwise the item whose value equals input[1] is
   * selected; if none matches and input[1] is non-empty, a new item built from input[1] is added
   * and selected. save also records the selected value as serverValue.
   */
  public void populate(String[] input, boolean save) throws Exception {
    ActionListener[] saveList = removeListeners();
    if (input[1].equals("clear")) {
      removeAllItems();
      setSelectedIndex( -1);
      if (save)
        serverValue = "";
      addListeners(saveList);
      return;
    }

    boolean found = false;
    for (int i = 0; i < getModel().getSize(); i++) {
      UniqueComboBoxItem loopItem = (UniqueComboBoxItem) getModel().getElementAt(i);
      if (loopItem.getValue().equals(input[1])) {
        setSelectedItem(loopItem);
        found = true;
        if (save) {
          serverValue = loopItem.getValue();
        }

        break;
      }

    }

    if (!found && !input[1].equals("")){
      UniqueWorkspace.updateDebug("Item not found - "+input[1]);      
      UniqueComboBoxItem loopItem =  new UniqueComboBoxItem(input[1], input[1]);
      addItem(loopItem);
      setSelectedItem(loopItem);
      if (save) {
        serverValue = loopItem.getValue();
      }      
    }
    addListeners(saveList);
  }

  public boolean isFirstFocusable(){
    return true;
  }

  public void selectValue() {

  }


  /**
   * For example, with serverValue "A" and "B" selected, this repopulates with "A" without saving
   * and returns false. It returns true when the values already match.
   */
  public boolean revert() throws Exception {
    if (getValue()==null)
      return true;

    if (!getValue().equals(serverValue)) {
      String[] revertData = {"", serverValue};
      populate(revertData, false);

      return false;
    }
    else return true;
  }

  public void changeEnable(boolean newEn) {
    setEnabled(newEn);
  }

  private ActionListener[] removeListeners() {
    if (getActionListeners().length > 0) {
      ActionListener[] al = getActionListeners().clone();
      for (int i = 0; i < al.length; i++) {
        removeActionListener(al[i]);
      }
      return al;
    }

    else
      return null;

  }

  private void addListeners(ActionListener[] inList) {
    if (inList != null)
      for (int i = 0; i < inList.length; i++) {
        addActionListener(inList[i]);
      }
    else
      return;
  }

  public void changeView(boolean newVis){
    setVisible(newVis);
  }

  public boolean checkPopup(String changeValue){
    return false;
    
  }

  public boolean hasKeyListener(){
    return true;
  }

  public boolean hasMouseListener(){
    return true;
  }

  public boolean hasVerifier()
  {
    return false;
  }

  public boolean hasPopupListener()
  {
    return false;
  }

  public String getCurrentFocusString(){
    return this.getName();
  }

  public void changeColor(boolean sel) {
    if (sel)
      setBackground(Utilities.editColor);
    else setBackground(prevColor);
  }

   /**
    * Returns serverValue + 'ü' + the current value when notifyLost is 0, when force is set, or
    * when notifyLost is positive and the value differs. With notifyLost 1, server "A" and "B"
    * selected, the result is "AüB"; an unchanged "A" gives null.
    */
   public String getFieldString(boolean force) {
     if (((notifyLost > 0 && !getValue().equals(serverValue)) || notifyLost == 0 || force || (notifyLost == 2 && serverValue.equals(""))) && getValue()!=null )
       return serverValue + 'ü' + getValue();
     return null;
   }

   /**
    * notifyGained 1 returns the current value. notifyGained 2 returns it only when it is "", so
    * the result is "". Any other setting returns null.
    */
   public String getDefaultString() {
     if ((notifyGained == 1 && getValue()!=null) || (notifyGained == 2 && getValue()!=null && getValue().equals("")))
       return getValue();
     return null;
   }

   public ArrayList getBarInfo(){
    return barInfo;  
   }


   /**
    * An entry containing 'ö' is split into the text before and after it, passed as the item's two
    * constructor arguments; otherwise the whole entry fills both. The closing populate with save
    * set makes the selection the new serverValue.
    */
   public void updateItems(String selValue, String[] itemsNew, int maxRowCount) throws Exception{
    removeAllItems();
    for (int i = 0; i < itemsNew.length; i++) {
      String item=itemsNew[i];

      UniqueComboBoxItem newItem=null;
      int descPosition = item.indexOf('ö');
      if (descPosition == -1)
        newItem = new UniqueComboBoxItem(item, item);
      else
        newItem = new UniqueComboBoxItem(item.substring(0, descPosition),
                                     item.substring(descPosition+1));

      if (selValue==null) {
        selValue = newItem.getValue();
      }
      addItem(newItem);
    }
    if (maxRowCount>-1)
      setMaximumRowCount(maxRowCount);
    String[] text={"",selValue};
    populate(text, true);
   }

  private void buildMaps(){
    final InputMap fgMap = this.getInputMap(JComponent.WHEN_FOCUSED);
    final InputMap tabMap = this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    final ActionMap fullMap = this.getActionMap();

    // Enter is bound both when the combo has focus and when a descendant such as its editor has
    // it, so either way it calls the panel's doForwards.
    KeyStroke forwardsKey=KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
    fgMap.put(forwardsKey, "ENT");
    tabMap.put(forwardsKey, "ENT");

    Action entaction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        parentComponent.doForwards(e);
      }
    };

    fullMap.put("ENT", entaction);
  }


  public void requestFocus(){
    super.requestFocus();
    this.getEditor().getEditorComponent().requestFocus();
  }

public void addMultiValueChar(char toAdd) {
}

}
