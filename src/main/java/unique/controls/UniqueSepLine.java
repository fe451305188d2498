/*
 * A passive visual divider: a thin panel whose top edge is a lowered etched line, with the caption
 * from properties[5] centred on it. It carries no data, so every component method is an empty stub
 * or returns a neutral result ("", null or false).
 */
package unique.controls;

import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialEtchedBorder;
import com.jidesoft.swing.PartialSide;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UniqueSepLine extends JPanel implements IUniqueComponent {

  public UniqueSepLine(String[] properties) {
    super();
    setLayout(new BorderLayout());
    // A five-pixel strut gives the panel height, so the border has room to draw.
    add(Box.createVerticalStrut(5), BorderLayout.CENTER);
    setBorder(new JideTitledBorder(new PartialEtchedBorder(PartialEtchedBorder.LOWERED, PartialSide.NORTH),
             properties[5], JideTitledBorder.CENTER, JideTitledBorder.TOP));
  }

  public String getServerValue() {
    return "";
  }

  public String getValue() {
    return "";
  }

  public void populate(String[] data, boolean updateServerValue) throws Exception{
  }

  public void selectValue() {
  }

  /**
   * Nothing was restored, so this reports false.
   */
  public boolean revert() throws Exception{
    return false;
  }

  public void changeEnable(boolean flag) {
  }

  public void changeView(boolean flag) {
  }

  public void changeColor(boolean flag) {
  }

  public boolean checkPopup(String command) {
    return false;
  }

  public boolean hasMouseListener() {
    return false;
  }

  public boolean hasKeyListener() {
    return false;
  }

  public boolean hasPopupListener() {
    return false;
  }

  public boolean hasVerifier() {
    return false;
  }

  /**
   * Returning false here and below keeps the separator out of focus, popups and value reporting.
   */
  public boolean isFirstFocusable() {
    return false;
  }

  public String getCurrentFocusString() {
    return "";
  }

  public String getDefaultString() {
    return null;
  }

  public String getFieldString(boolean overrideFlag){
    return null;
  }

  public ArrayList getBarInfo(){
    return null;
  }

  public static int getAlignment(String alignment){
    return JLabel.LEFT;
  }

  public void addMultiValueChar(char character) {

  }
}
