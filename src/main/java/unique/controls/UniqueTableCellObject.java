/*
 * Holds one grid cell's span, style, value, editable flag, server value and list of active
 * function keys. setStyle reads a 13-field 'ü'-separated string into the cell's CellStyle and
 * border. It can also trim the south border of the cell above. The same style drives copies
 * through copyStyle and spreadsheet output through getJXLStyle. style must already be set before
 * setStyle or getJXLStyle is called.
 */
package unique.controls;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingConstants;

import jxl.format.CellFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableWorkbook;

import unique.utils.Utilities;

public class UniqueTableCellObject {
  public CellSpan span = null;
  public CellStyle style = null;
  public Color lastBackground = null;
  public Object value = new String("");
  public boolean isEditable = false;
  public String serverValue = new String("");
  public ArrayList barInfo = new ArrayList();

  public UniqueTableCellObject(){
  }
  public void setStyle(String properties, UniqueTableCellObject compareObject){
    // Fields: 0–1 font, 2 foreground, 3 background, 4–11 border pairs, 12 a lock flag.
    String[] propArray = Utilities.formulateArray(properties,  'ü', 13);
    if (!propArray[0].equals(""))
      setFont(new String[]{propArray[0] , propArray[1]});
    if (!propArray[2].equals(""))
      setColor(1 , propArray[2], Color.BLACK);
    if (!propArray[3].equals(""))
      setColor(2 , propArray[3], Utilities.editColor);
    // Border sides in order north, south, west, east, each with its own pair of fields.
    Utilities.setBorder(style, SwingConstants.NORTH, propArray[4], propArray[5]);
    Utilities.setBorder(style, SwingConstants.SOUTH, propArray[6], propArray[7]);
    Utilities.setBorder(style, SwingConstants.WEST, propArray[8], propArray[9]);
    Utilities.setBorder(style, SwingConstants.EAST, propArray[10], propArray[11]);
    // Field 12 can only turn editing off, never on.
    if (isEditable && propArray[12].equals("1"))
      isEditable = false;
    if (style.getBorder() != null) {
      UniqueTableBorder border = (UniqueTableBorder) style.getBorder();
      // When this cell has a north border and the cell above has a south border, the upper one is
      // set to zero. That leaves only this cell's line on the shared edge.
      if (border.northThickness > 0 && compareObject != null && compareObject.style.getBorder() != null) {
        UniqueTableBorder aboveBorder = (UniqueTableBorder) compareObject.style.getBorder();
        if (aboveBorder.southThickness > 0) {
          aboveBorder.setThickness("0", SwingConstants.SOUTH);
        }
      }
      // A positive northAlignment makes the cell read-only and blanks its value.
      if (border.northAlignment > 0) {
        isEditable = false;
        value = "";
      }
    }
  }
  private void setFont(String[] properties){
    Font currentFont = style.getFont();
    if (currentFont == null)
      currentFont = CellStyle.EMPTY_FONT;
    style.setFont(Utilities.calcFont(currentFont, properties[0], properties[1]));
  }
  private void setColor(int type, String colorString, Color defaultColor) {
    Color color = Utilities.getColor(colorString, defaultColor);
    if (type == 1)
      style.setForeground(color);
    else
      style.setBackground(color);
  }
  /**
   * Brings F2, F3 and F4 in barInfo in line with data, leaving any other entries alone. For
   * example, [F2] with data {"F3"} becomes [F3].
   */
  public void setKeys(String [] data) {
    List newInfo = Arrays.asList(data);
    if (barInfo.contains("F2") && !newInfo.contains("F2")) {
      barInfo.remove("F2");
    }
    if (!barInfo.contains("F2") && newInfo.contains("F2")) {
      barInfo.add("F2");
    }
    if (barInfo.contains("F3") && !newInfo.contains("F3")) {
      barInfo.remove("F3");
    }
    if (!barInfo.contains("F3") && newInfo.contains("F3")) {
      barInfo.add("F3");
    }
    if (barInfo.contains("F4") && !newInfo.contains("F4")) {
      barInfo.remove("F4");
    }
    if (!barInfo.contains("F4") && newInfo.contains("F4")) {
      barInfo.add("F4");
    }
  }
  /**
   * The base format is built from the style, then the border, if present, is layered onto it.
   */
  public WritableCellFormat getJXLStyle(WritableWorkbook book, CellFormat sendFormat){
    WritableCellFormat returnFormat = Utilities.getJXLStyle(book, sendFormat, style);
    if (style.getBorder() != null) {
      UniqueTableBorder border = (UniqueTableBorder) style.getBorder();
      returnFormat = border.getJXLStyle(book, returnFormat);
    }
    return returnFormat;
  }
  public CellStyle copyStyle(){
    CellStyle returnStyle = new CellStyle();
    returnStyle.setBackground(style.getBackground());
    returnStyle.setFont(style.getFont());
    returnStyle.setFontStyle(style.getFontStyle());
    returnStyle.setForeground(style.getForeground());
    returnStyle.setHorizontalAlignment(style.getHorizontalAlignment());
    if (style.getBorder() != null && style.getBorder() instanceof UniqueTableBorder)
      returnStyle.setBorder(((UniqueTableBorder)style.getBorder()).clone());
    return returnStyle;
  }
}
