/*
 * Holds one grid column's settings and builds them from a server-supplied property array: type,
 * header text, width, alignment mask, cell style, editability, server-notification flags and a bar
 * list. The table model reads getClassType, getJIDEColumnType and getEditorContext for each
 * column. It gives every new cell its own copy of the column's style through copyStyle and of its
 * bar list through barInfo. setStyle, setFont and setColor change the column style afterwards, so
 * cells created later pick up the change when they copy it. getMask and supressZeros turn the mask
 * into a spreadsheet number format for export.
 */
package unique.controls;

import UNIBASE_UPDATER.Main;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.swing.StyledLabel;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import jxl.format.CellFormat;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableWorkbook;

import org.jdesktop.jdic.desktop.Desktop;

import unique.ui.UniquePanel;
import unique.utils.SharedUtils;
import unique.utils.Utilities;

/**
 * This class provides objects to hold matrix column object information
 */

public class UniqueTableColumnObject {

  /**
   * Cell content kinds; getClassType, getEditorContext and openURL branch on them, and setType
   * maps one- and two-letter codes onto them.
   */
  public enum Type {
    TEXT, NUMBER, DATE, BOOLEAN, BITMAP, HYPERLINK, ATTACHMENT, NOPRESELECT
  }

  public String        header        = "";
  public Type          type          = Type.TEXT;
  public CellStyle     style         = new CellStyle();
  /**
   * Stays null unless one of properties 10, 11 or 12 is non-empty; then it holds those three
   * values joined with '&'.
   */
  public String        headerFont    = null;
  public boolean       isEditable    = true;
  public boolean       isFixed       = false;
  public String        blankValue    = null;
  /**
   * Taken from properties[2]; an empty entry counts as 1, and hyperlink and attachment columns are
   * forced to 20.
   */
  public int           width         = 1;
  /**
   * Read from properties[3] and [4] only for TEXT columns; columns of any other type keep 0.
   */
  public int           notifyGained  = 0;
  public int           notifyLost    = 0;
  /**
   * Ordered list that always begins with "F1" and ends with "grid"; the model clones it into each
   * new cell.
   */
  public ArrayList     barInfo       = new ArrayList();
  /**
   * True when properties[13] is "1". The model fills that slot from table property 6, and the flag
   * selects the NotifyOnly editor context for plain columns.
   */
  public boolean       notifyServer  = false;

  /**
   * Raw alignment and number mask from properties[8]; its first letter sets alignment, and the
   * rest drives getMask and supressZeros.
   */
  private String       mask          = null;

  public UniqueTableColumnObject () {
  }

  /**
   * Expects at least 15 entries, and entries 2 and 10 of the caller's array may be overwritten
   * here. setType runs first because the width override and the notify fields depend on the type.
   */
  public UniqueTableColumnObject ( String[] properties, Font font, String lineColor, int lineWeight ) {
    setType( properties[0] );
    
    notifyServer = properties[13].equals( "1" );
    
    // check for line feed characters
    header = properties[1].replace( '\u00f9', '\n' );
    // A blank header becomes a single space rather than empty text.
    if ( header.trim().equals( "" ) ) {
      header = " ";
    }

    if ( properties[2].equals( "" ) ) {
      properties[2] = "1";
    }
    // A non-numeric width throws NumberFormatException out of the constructor.
    width = Integer.parseInt( properties[2] );
    if ( type == Type.HYPERLINK || type == Type.ATTACHMENT ) {
      width = 20;
    }

    setMask( properties[8] );

    if ( type == Type.TEXT ) {
      notifyGained = Integer.parseInt( properties[3] );
      notifyLost = Integer.parseInt( properties[4] );
    }

    // trap font
    if ( font.getName().equals( Utilities.FIXED_FONT ) ) {
      // When the cell font is the fixed font, the header font name is forced to match, so
      // headerFont is then always set.
      properties[10] = Utilities.FIXED_FONT;
    }

    if ( !properties[10].equals( "" ) || !properties[11].equals( "" ) || !properties[12].equals( "" ) ) {
      // For example, entries "", "B" and "12" give "&B&12".
      headerFont = properties[10] + '&' + properties[11] + '&' + properties[12];
    }

    style.setFont( font );

    if ( lineColor != null && lineWeight > 0 ) {
      // The table-level grid line is drawn as a bottom border on the column style, which every
      // cell copies.
      Utilities.setBorder( style, SwingConstants.SOUTH, String.valueOf( lineWeight ), lineColor );
    }

    isFixed = properties[14].equals( "1" );

    // For example, entries 5 and 7 set to "1" and entry 6 not set give F1, F2, F4, grid.
    barInfo.add( "F1" );
    if ( properties[5].equals( "1" ) || properties[6].equals( "1" ) || properties[7].equals( "1" ) ) {
      if ( properties[5].equals( "1" ) ) {
        barInfo.add( "F2" );
      }
      if ( properties[6].equals( "1" ) ) {
        barInfo.add( "F3" );
      }
      if ( properties[7].equals( "1" ) ) {
        barInfo.add( "F4" );
      }
    }
    barInfo.add( "grid" );
  }

  /**
   * Maps the column type to the value class the grid uses for rendering and editing; bitmap, link,
   * attachment and no-preselect columns all carry strings.
   */
  public Class<?> getClassType () {
    switch ( type ) {
    case BITMAP:
    case TEXT:
    case HYPERLINK:
    case ATTACHMENT:
    case NOPRESELECT:
      return String.class;
    case NUMBER:
      return Double.class;
    case DATE:
      return Date.class;
    case BOOLEAN:
      return Boolean.class;
    default:
      return Object.class;
    }
  }

  /**
   * 1 marks a fixed column and 0 a normal one; the model passes this through its getColumnType.
   */
  public int getJIDEColumnType () {
    if ( isFixed ) {
      return 1;
    } else {
      return 0;
    }
  }

  /**
   * Returns a named context for the four special types. Every other type gets NotifyOnly when
   * notifyServer is set and null otherwise, and the model hands that null back as is.
   */
  public EditorContext getEditorContext () {
    switch ( type ) {
    case BITMAP:
      return new EditorContext( "BitmapOnly" );
    case HYPERLINK:
      return new EditorContext( "HyperlinkOnly" );
    case ATTACHMENT:
      return new EditorContext( "AttachmentOnly" );
    case NOPRESELECT:
      return new EditorContext( "NoPreSelect" );
    default:
      if ( notifyServer ) {
        return new EditorContext( "NotifyOnly" );
      } else {
        return null;
      }
    }
  }

  public void openURL ( UniquePanel container, String value ) {
    try {

      String infoStr = value.replace('^',';');
      String[] info = infoStr.split( ";" );
      if ( !info[1].matches( "(?i)https?://.*" ) ) {
        info[1] = "http://" + info[1];
      }

      if ( type == Type.HYPERLINK ) {
        URL url = new URL( info[1] );
        Desktop.browse( url );
      }

      if ( type == Type.ATTACHMENT ) {
        File tempFile = Main.downloadWebFile( info[1], SharedUtils.getProxySettings() );
        tempFile.deleteOnExit();
        Desktop.open( tempFile );
      }

    } catch ( Exception exc ) {
      Utilities.showErrorDialog( container, "Unable to Display Document - " + exc.getMessage() );
    }
  }

  /**
   * Each check is a separate if, and letters are compared ignoring case except "np"; an unknown
   * code leaves type and flags unchanged. "h", "t", "a" and "b" make the column read-only. "c"
   * keeps the current editability and sets blankValue to "false". "d" leaves blankValue as it was.
   */
  public void setType ( String typeString ) {

    if ( typeString.equalsIgnoreCase( "i" ) ) {
      type = Type.TEXT;
      isEditable = true;
      blankValue = new String( "" );
    }
    if ( typeString.equalsIgnoreCase( "h" ) || typeString.equalsIgnoreCase( "t" ) || typeString.equalsIgnoreCase( "a" ) || typeString.equalsIgnoreCase( "b" ) ) {
      type = Type.TEXT;
      if ( typeString.equalsIgnoreCase( "a" ) ) {
        type = Type.ATTACHMENT;
      }
      if ( typeString.equalsIgnoreCase( "h" ) ) {
        type = Type.HYPERLINK;
      }
      if ( typeString.equalsIgnoreCase( "b" ) ) {
        type = Type.BITMAP;
      }
      isEditable = false;
      blankValue = new String( "" );
    }
    if ( typeString.equalsIgnoreCase( "n" ) ) {
      type = Type.NUMBER;
      isEditable = true;
      blankValue = new String( "" );
    }
    if ( typeString.equalsIgnoreCase( "c" ) ) {
      type = Type.BOOLEAN;
      blankValue = new String( Boolean.toString( false ) );
    }
    if ( typeString.equalsIgnoreCase( "d" ) ) {
      type = Type.DATE;
      isEditable = true;
    }
    if ( typeString.equals( "np" ) ) {
      type = Type.NOPRESELECT;
    }
  }

  public void setStyle ( String properties ) {
    String[] propArray = Utilities.formulateArray( properties, '\u00fc', 13 );

    // font
    if ( !propArray[0].equals( "" ) ) {
      setFont( new String[] { propArray[0], propArray[1] } );
    }

    // fore & back
    if ( !propArray[2].equals( "" ) ) {
      setColor( 1, propArray[2], Color.BLACK );
    }
    if ( !propArray[3].equals( "" ) ) {
      setColor( 2, propArray[3], Color.WHITE );
    }

    // borders
    Utilities.setBorder( style, SwingConstants.NORTH, propArray[4], propArray[5] );
    Utilities.setBorder( style, SwingConstants.SOUTH, propArray[6], propArray[7] );
    Utilities.setBorder( style, SwingConstants.WEST, propArray[8], propArray[9] );
    Utilities.setBorder( style, SwingConstants.EAST, propArray[10], propArray[11] );

    // The last entry can only make the column read-only; it never makes it editable again.
    if ( this.isEditable && propArray[12].equals( "1" ) ) {
      this.isEditable = false;
    }
  }

  public void setFont ( String[] properties ) {

    // When no font is set yet, the empty JIDE font serves as the base that calcFont adjusts.
    Font currentFont = style.getFont();
    if ( currentFont == null ) {
      currentFont = CellStyle.EMPTY_FONT;
    }

    style.setFont( Utilities.calcFont( currentFont, properties[0], properties[1] ) );
  }

  /**
   * A type of 1 sets the foreground; any other value sets the background.
   */
  public void setColor ( int type, String colorString, Color defaultColor ) {
    Color color = Utilities.getColor( colorString, defaultColor );
    if ( type == 1 ) {
      style.setForeground( color );
    } else {
      style.setBackground( color );
    }

  }

  /**
   * Alignment comes from the first letter, ignoring case: "c" centers, "r" right-aligns, and
   * anything else, including an empty mask, left-aligns.
   */
  private void setMask ( String maskString ) {
    mask = maskString;

    if ( mask.toLowerCase().startsWith( "c" ) ) {
      style.setHorizontalAlignment( JLabel.CENTER );
    } else if ( mask.toLowerCase().startsWith( "r" ) ) {
      style.setHorizontalAlignment( JLabel.RIGHT );
    } else {
      style.setHorizontalAlignment( JLabel.LEFT );
    }
  }

  // Mask format:
  // second character = number of decimals to right of decimal
  // %n = number of zero-filled places
  // , = thousands separator
  // Z = blanks on zero

  public NumberFormat getMask () {
    // An empty mask gives the plain pattern "0".
    if ( mask.equals( "" ) ) {
      return new NumberFormat( "0" );
    } else {
      StringBuffer customString = new StringBuffer();

      // For example, "R2," gives "#,##0.00" and "C" gives "###0". "L%3" gives "000": a '%'
      // replaces the integer part with that many zeros, and its second character '%' is not a
      // digit, so no decimals are added.
      int percfill = this.mask.indexOf( "%" );

      if ( percfill > -1 ) {
        // Only the one digit right after '%' is read; a missing or non-digit character throws out
        // of getMask.
        int fillPlaces = Integer.parseInt( this.mask.substring( percfill + 1, percfill + 2 ) );
        for ( int i = 0 ; i < fillPlaces ; i++ ) {
          customString.append( "0" );
        }
      }

      int decimalcount = 0;
      if ( this.mask.length() > 1 ) {
        try {
          // Only a single digit is read, so at most 9 decimals; a non-digit second character
          // counts as 0.
          decimalcount = Integer.parseInt( this.mask.substring( 1, 2 ) );
        } catch ( Exception exc ) {
          decimalcount = 0;
        }
      }
      boolean commaActive = this.mask.indexOf( "," ) > -1;

      if ( percfill == -1 ) {
        customString.append( "#" );
        if ( commaActive ) {
          customString.append( "," );
        }
        customString.append( "##0" );
      }

      if ( decimalcount > 0 ) {
        customString.append( "." );
        for ( int i = 0 ; i < decimalcount ; i++ ) {
          customString.append( "0" );
        }
      }

      return new NumberFormat( customString.toString() );
    }
  }

  /**
   * True only when the mask holds an upper-case 'Z'; a lower-case 'z' does not count.
   */
  public boolean supressZeros () {
    if ( this.mask.indexOf( "Z" ) > -1 ) {
      return true;
    }
    return false;
  }

  /**
   * Hands this column's style to the shared helper, which shapes the export cell format from it.
   */
  public WritableCellFormat getJXLStyle ( WritableWorkbook book, CellFormat sendFormat ) {
    return Utilities.getJXLStyle( book, sendFormat, style );
  }

  /**
   * Each cell gets its own style object, so later per-cell styling does not touch the column or
   * other cells. A border is copied, through its clone, only when it is a UniqueTableBorder; any
   * other border is left off the copy.
   */
  public CellStyle copyStyle () {
    CellStyle returnStyle = new CellStyle();
    returnStyle.setBackground( this.style.getBackground() );
    returnStyle.setFont( this.style.getFont() );
    returnStyle.setFontStyle( this.style.getFontStyle() );
    returnStyle.setForeground( this.style.getForeground() );
    returnStyle.setHorizontalAlignment( this.style.getHorizontalAlignment() );

    if ( this.style.getBorder() != null && this.style.getBorder() instanceof UniqueTableBorder ) {
      returnStyle.setBorder( ( (UniqueTableBorder) this.style.getBorder() ).clone() );
    }

    return returnStyle;
  }

  /**
   * Builds a header label from the column's font, border, colors and header text.
   */
  public StyledLabel getLabel () {
    StyledLabel label = new StyledLabel();

    label.setFont( style.getFont() );
    label.setBorder( style.getBorder() );
    label.setForeground( style.getForeground() );
    label.setBackground( style.getBackground() );
    label.setText( header );

    return label;
  }
}
