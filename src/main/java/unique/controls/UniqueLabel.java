/*
 * Shows server-sent text or an icon as a non-interactive component. The constructor chooses icon
 * or text from the '&'-separated items[5], names the label and sets its font and alignment, and
 * populate later replaces the text. It reports no value and needs no listeners, and getFieldString
 * and getDefaultString return null.
 */
package unique.controls;

import com.jidesoft.icons.IconsFactory;
import com.jidesoft.swing.StyledLabel;

import java.util.ArrayList;

import javax.swing.JLabel;

import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

public class UniqueLabel extends StyledLabel implements IUniqueComponent{
  /**
   * When newTag[1] is non-empty, newTag[0] is an image name loaded from "icons/" as a resource
   * relative to UniqueIconsFactory, and no text is set; a failed load leaves the label blank. The
   * name is newTag[2] when given, otherwise "lbl_" plus newTag[0], for example "lbl_Total".
   */
  public UniqueLabel(String[] items, String[] params) {
    String[] newTag = Utilities.formulateArray(items[5], '&', 3);
    if (!newTag[1].equalsIgnoreCase("")) {
      try {
        setIcon(IconsFactory.getImageIcon(UniqueIconsFactory.class, "icons/" + newTag[0]));
      } catch (Exception e) {}
    }
    else
      setText(newTag[0]);
    if (!newTag[2].equals("")) {
      setName(newTag[2]);

    } else
      setName("lbl_" + newTag[0]);
    setFont(Utilities.calcTagFont(getFont(), items[8], params[7].equals("1")));
    int align = getAlignment(params[10]);
    setHorizontalAlignment(align);
  }

  /**
   * Follows the same rule as UniqueButton: "c" in any case, lowercase "r" only, otherwise LEFT.
   */
  public static int getAlignment(String align) {
    if (align.equalsIgnoreCase("c"))
      return JLabel.CENTER;
    if (align.equals("r"))
      return JLabel.RIGHT;
    return JLabel.LEFT;
  }

  public String getServerValue() {
    return "";
  }

  public String getValue() {
    return "";
  }

  public boolean isFirstFocusable(){
    return false;
  }

  /**
   * Unlike UniqueButton, an empty toPut[1] clears the text, and there is no append mode.
   */
  public void populate(String[] toPut, boolean save) throws Exception {
    setText(toPut[1]);
  }

  public boolean hasMouseListener(){
    return false;
  }

  public void selectValue() {

  }

  public boolean revert() throws Exception {
    return false;
  }

  public void changeEnable(boolean newEn) {
    setEnabled( (newEn));
  }

  public boolean hasKeyListener(){
    return false;
  }

  public boolean hasPopupListener()
  {
    return false;
  }

  public boolean hasVerifier()
  {
    return false;
  }

  public void changeView(boolean newVis){
    setVisible(newVis);
  }

  public boolean checkPopup(String changeValue){
    return false;
  }

  public String getCurrentFocusString() {
    return this.getName();
  }

  public ArrayList getBarInfo(){
    return null;
  }

  public String getFieldString(boolean force) {
    return null;
  }

  public String getDefaultString() {
    return null;
  }

  public void changeColor(boolean sel) {
   
  }

public void addMultiValueChar(char toAdd) {
	
	}

}
