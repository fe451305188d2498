/*
 * Builds a push button from server-sent display and property arrays and fits it to the
 * IUniqueComponent contract. The constructor sets the caption, action command, enabled state,
 * tooltip, font and an optional arrow icon, and populate later replaces or appends to the text.
 * The button is never focusable and holds no value, so the value, field and default methods return
 * empty strings or null.
 */
package unique.controls;

import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;


public class UniqueButton
  extends JButton implements IUniqueComponent {
  private String serverValue = "";
  
  /**
   * displayParams[5] carries the caption and an optional command after '&'. A non-empty command
   * becomes both the action command and the component name; otherwise the caption is the name.
   * otherProps[9] equal to "1" disables the button.
   */
  public UniqueButton(String[] displayParams, String[] otherProps) {
    
    String[] newTag = Utilities.formulateArray(displayParams[5], '&', 2);
    if (!newTag[1].equalsIgnoreCase("")) {
      setActionCommand(newTag[1]);
      setName(newTag[1]);
    } else
      setName(newTag[0]);
    setText(newTag[0]);
    changeEnable(!(otherProps[9].equals("1")));

    if (!displayParams[6].equals("")){
      setToolTipText(displayParams[6]);      
    }
    setFont(Utilities.calcTagFont(getFont(), displayParams[8], otherProps[7].equals("1")));

    // otherProps[15] selects the icon: "1" gives a single arrow and "2" a double arrow. Any other
    // non-empty, non-zero code leaves the button without an icon.
    if (!otherProps[15].equals("") && !otherProps[15].equals("0")){
      ImageIcon arrowIcon=null;
      if (otherProps[15].equals("1"))
         arrowIcon = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Button.SINGLE_ARROW);
      if (otherProps[15].equals("2"))
         arrowIcon = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Button.DOUBLE_ARROW);
      if (arrowIcon!=null)
      setIcon(arrowIcon);    
    }
    setFocusable(false);
    
    // Zeroes only the left and right margins and keeps top and bottom, so the text gets the full
    // button width.
    Insets messyInsets=getMargin();
    messyInsets.set(messyInsets.top, 0,messyInsets.bottom,0);
    setMargin(messyInsets);
  }

  public void addMultiValueChar(char toAdd) {

  }

  public String getServerValue() {
    return serverValue;
  }

  public String getValue() {
    return "";
  }

  /**
   * An empty toPut[1] leaves the text unchanged. A third element that parses as true appends to
   * the text: "Go" with {"", "!", "true"} becomes "Go!". Any other third element, or none,
   * replaces the text. save is not used.
   */
  public void populate(String[] toPut, boolean save) throws Exception {
    if (toPut[1].equals(""))
      return;
    if (toPut.length>2 && Boolean.valueOf(toPut[2])) {
        setText(getText() + toPut[1]);
    }

    else  setText(toPut[1]);
  }

  public boolean isFirstFocusable(){
    return false;
  }

  public void selectValue() {

  }


  public boolean revert() throws Exception {
    return true;
  }
  
  public void changeEnable(boolean newEn){    
    setEnabled(newEn);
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

  public void changeColor(boolean sel) {
    // Don't bother
  }

  public String getCurrentFocusString(){
    return this.getName();
  }

  public String getFieldString(boolean force){
    return null;
  }

  public String getDefaultString(){
    return null;
  }

  
  public ArrayList getBarInfo(){
    return null;  
  }

  /**
   * "c" matches in any case, but only lowercase "r" gives RIGHT. Anything else, including "R",
   * falls back to LEFT.
   */
  public static int getAlignment(String align) {
    if (align.equalsIgnoreCase("c"))
      return JButton.CENTER;
    if (align.equals("r"))
      return JButton.RIGHT;
    return JButton.LEFT;
  }
}
