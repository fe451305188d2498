/*
 * A combo-box field whose popup button and F-key never open a local list; they ask the owning
 * UniquePanel to act instead. Typing, focus, mouse and Enter events are all routed to an inner
 * text editor (textComp), which holds the value. The panel fills the field through populate.
 * serverValue keeps the last value confirmed by the server; revert, getFieldString and
 * getDefaultString compare the current text against it to decide what to report or restore. The
 * notifyGained and notifyLost codes pick which of those values the field reports.
 */
package unique.controls;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.PopupPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import unique.ui.UniquePanel;
import unique.utils.Utilities;

public class UniquePopupComboBox extends AbstractComboBox implements IUniqueComponent {
  private int notifyLost = 0;
  private int notifyGained = 0;
  private String serverValue = "";
  /**
   * Inner editor that holds the text; it is created in the constructor and used by almost every
   * other method.
   */
  public DefaultTextFieldEditorComponent textComp = null;
  private AbstractButton button = null;
  private UniquePanel parentComponent = null;
  private ArrayList barInfo = null;
  private Color prevColor = Utilities.normalColor;
  /**
   * Set to 1 while verifyPopup runs and back to 0 afterwards; set to 2 before the base popup is
   * shown.
   */
  public volatile int loadType = 0;
  /**
   * "F2", "F3" or "F4", chosen by setButtonCommand; checkPopup also accepts this as a trigger
   * command.
   */
  private String keyType = "";

  public UniquePopupComboBox(String[] properties, String[] addProps, UniquePanel parent) {
    super(0);
    // createEditorComponent hands back textComp, so the field is assigned before the base class's
    // initComponent runs.
    textComp = new DefaultTextFieldEditorComponent(this, String.class);
    super.initComponent();
    parentComponent = parent;
    setName(properties[5]);
    changeEnable(!addProps[9].equals("1"));
    if (!addProps[0].equals(""))
      notifyGained = Integer.parseInt(addProps[0]);
    if (!addProps[1].equals(""))
      notifyLost = Integer.parseInt(addProps[1]);
    if (!properties[6].equals(""))
      setToolTipText(properties[6]);
    setFont(Utilities.calcTagFont(getFont(), properties[8], addProps[7].equals("1")));
    int alignment = getAlignment(addProps[10]);
    setHorizontalAlignment(alignment);
    prevColor = getBackground();
    barInfo = Utilities.addFunctionKeys(addProps);
    JTextField txtField = (JTextField)(textComp.getEditorComponent());
    txtField.setColumns(Integer.valueOf(properties[3]));
    txtField.setName("txt_" + getName());
    button = getPopupButton();
    button.setName("button_" + getName());
    setButtonCommand(button, addProps);
    setPopupVolatile(true);
    buildMaps();
    // Width hint from the column count, e.g. properties[3]="10" gives "%10s", which is nine spaces
    // then "w".
    setPrototypeDisplayValue(String.format("%" + Integer.parseInt(properties[3]) + "s", "w"));

  }
  public void requestFocus(){
    super.requestFocus();
    textComp.requestFocus();
  }
  public boolean requestFocusInWindow(){
    super.requestFocusInWindow();
    return textComp.requestFocusInWindow();
  }  
  /**
   * The checks run in reverse order, so addProps[2] wins over [3], and [3] over [4]. When none is
   * "1", type stays 0 (Select/Drill, F2).
   */
  private void setButtonCommand(AbstractButton button, String[] addProps){
    int type = 0;
    if (addProps[4].equals("1"))
      type = 2;
    if (addProps[3].equals("1"))
      type = 1;
    if  (addProps[2].equals("1"))
      type = 0;
    switch (type){
      case 0: button.setActionCommand("Select/Drill");
              keyType = "F2";
              break;
      case 1: button.setActionCommand("Sub Enter");
              keyType = "F3";
              break;
      case 2: button.setActionCommand("Sub Screen");
              keyType = "F4";
              break;
    }
  }
  public EditorComponent createEditorComponent() {
    return textComp;
  }

  public AbstractButton createButtonComponent() {
    return null;
  }


  /**
   * createPopupComponent returns null on every path, so this guard keeps the base popup from being
   * shown.
   */
  protected void showPopupPanelAsPopup(boolean animation) {
    PopupPanel panel = createPopupComponent();
    if (panel != null) {
      loadType = 2;
      super.showPopupPanelAsPopup(animation);
    }
  }

  /**
   * If this field already had focus, the panel is sent the button command. Otherwise the panel is
   * told focus is moving here from the last focused component. An exception thrown there is
   * swallowed.
   */
  public PopupPanel createPopupComponent()  {
    try {
      if (parentComponent.getLastFocusComponent() == this || parentComponent.lastFocusComponent == this) {
        loadType = 1;
        verifyPopup();
        loadType = 0;
        return null;
        }
      else{
        try{
        parentComponent.componentDepart((Component) parentComponent.getLastFocusComponent(), this,
                                 "vcombo" + "ü" + getName(), parentComponent.sendFieldOnMouse);
        }
        catch (Exception excInner){ }
        return null;
        }
    } catch (Exception exc) {
      Utilities.showErrorDialog(parentComponent, "Unable to display Popup - " + exc.getMessage());
    }
    return null;
  }

  /**
   * Focus, key and mouse listeners are attached to the inner text field, not to the combo itself,
   * so they receive the editor's events.
   */
  public void addFocusListener(FocusListener e) {
    textComp.getEditorComponent().addFocusListener(e);
  }

  public void addKeyListener(KeyListener e) {
    textComp.getEditorComponent().addKeyListener(e);
  }


  public void addMouseListener(MouseListener e) {
    textComp.getEditorComponent().addMouseListener(e);
  }

  public String getServerValue() {
    return serverValue;
  }

  public String getValue() {
    return textComp.getText();
  }

  /**
   * data[1] is the text, and the literal "clear" empties the field. A data[2] of "true" appends
   * instead of replacing: for example, "ab" plus "c" gives "abc". updateServerValue also stores
   * the result as serverValue.
   */
  public void populate(String[] data, boolean updateServerValue) throws Exception{
    if (data[1].equals("clear")) {
      textComp.setText("");
      if (updateServerValue)
        serverValue = "";
      return;
    }
    if (data.length > 2 && Boolean.valueOf(data[2])) {
      textComp.setText(textComp.getText() + data[1]);
    }
    else {
      textComp.setText(data[1]);
    }
    if (updateServerValue)
      serverValue = textComp.getText();      // Lock new value in to the server
    ((JTextField)(textComp.getEditorComponent())).setScrollOffset(0);
    ((JTextField)(textComp.getEditorComponent())).setCaretPosition(textComp.getText().length());
  }

  /**
   * Returns true when the text already matches serverValue. Otherwise it restores serverValue
   * without changing it and returns false.
   */
  public boolean revert() throws Exception{
    if (!(getValue().equals(serverValue))) {
      String [] data = new String[]{"", serverValue, "false"};
      populate(data, false);
      return false;
    }
    return true;
  }

  public void selectValue() {
    textComp.selectAll();
  }

  public void changeEnable(boolean flag) {
    setEnabled(flag);
  }

  public void changeView(boolean flag) {
    setVisible(flag);
  }

  public void changeColor(boolean flag) {
    if (flag)
      setBackground(Utilities.editColor);
    else
      setBackground(prevColor);
  }

  /**
   * Opens the popup for either the button's action command or the matching function-key name.
   */
  public boolean checkPopup(String command) {
    if (command.equals(button.getActionCommand()) || command.equals(keyType)) {
      showPopup();
      return true;
    }
    return false;
  }

  public boolean hasMouseListener() {
    return true;
  }

  public boolean hasKeyListener() {
    return true;
  }

  public boolean hasPopupListener() {
    return true;
  }

  public boolean hasVerifier() {
    return false;
  }

  public boolean isFirstFocusable() {
    return true;
  }

  public String getCurrentFocusString() {
    return getName();
  }

  public String getDefaultString() {
    // With code 1, any non-null value is reported. With code 2, only an empty value is reported.
    // Any other code gives null.
    if ((notifyGained == 1) && (getValue() != null) || (notifyGained == 2 && getValue() != null && getValue().equals("")))
      return getValue();
    else
      return null;
  }

  public String getFieldString(boolean overrideFlag){
    // The result is "serverValue" + 'ü' + current text. notifyLost 0 or overrideFlag always
    // reports it. A positive code reports it only when the text differs from serverValue, or for
    // code 2 also when serverValue is empty.
    if ((((notifyLost > 0 && !getValue().equals(serverValue)) || notifyLost == 0 || overrideFlag) || (notifyLost == 2 && serverValue.equals(""))) && getValue() != null)
      return serverValue + 'ü' + getValue();
    else
      return null;
  }

  public ArrayList getBarInfo(){
    return barInfo;
  }

  public static int getAlignment(String alignment){
    // "c" is matched ignoring case, while "r" must be lowercase; anything else gives left
    // alignment.
    if (alignment.equalsIgnoreCase("c"))
      return JLabel.CENTER;
    if (alignment.equals("r"))
      return JLabel.RIGHT;
    return JLabel.LEFT;
  }

  private void verifyPopup(){
    try{
      parentComponent.sendCommand((JButton)getPopupButton());
    }
    catch (Exception exc){
      Utilities.showErrorDialog(parentComponent, "Unable to send Combo Button Event - " + exc.getMessage());
    }
  }
  /**
   * Enter is bound in both the focused map and the ancestor map, so it forwards through the
   * panel's doForwards whether focus is on the text field itself or on a component it contains.
   */
  private void buildMaps() {
    JComponent innerComp = (JComponent) textComp.getEditorComponent();
    InputMap focusInputMap = innerComp.getInputMap(JComponent.WHEN_FOCUSED);
    InputMap tableInputMap = innerComp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap actionMap = innerComp.getActionMap();
    focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "ENT");
    tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "ENT");
    AbstractAction entaction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        parentComponent.doForwards(e);
      }
    };
    actionMap.put("ENT", entaction);
  }

  /**
   * The character goes in through Utilities.insertText on the inner text field.
   */
  public void addMultiValueChar(char value) {
    Utilities.insertText((JTextField)(textComp.getEditorComponent()), value);
  }
}
