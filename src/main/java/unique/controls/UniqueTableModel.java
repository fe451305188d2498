/*
 * Table model for the grid. Column 0 is a read-only row-number column, and columns 1 to n are each
 * built as a UniqueTableColumnObject from the property strings and kept in column_info by index.
 * Alongside the superclass row data it keeps row_info, which holds one array of cell objects per
 * row; insertRow, addRow and deleteRow keep it in step with the superclass. Values, styles, spans
 * and editability are all read from these cell objects. The set...Properties methods push style
 * strings down to cells. headerModel must be assigned before column 0 is displayed, because row
 * numbers are resolved through it.
 */
package unique.controls;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultMultiTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.SpanModel;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.plaf.UIDefaultsLookup;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.TableModel;

import unique.utils.Utilities;

/**
 * This class provides the TableModel interface for the UniqueTable class
 */

public class UniqueTableModel extends DefaultMultiTableModel implements StyleModel, SpanModel, ContextSensitiveTableModel {

  /**
   * Row order matches the superclass rows; each entry is a UniqueTableCellObject array sized to
   * the column count when its row was added.
   */
  private Vector           row_info;
  /**
   * Keys are Integer column indexes from 0 to n with no gaps, so its size is the column count.
   */
  private Hashtable        column_info      = new Hashtable();

  /**
   * Number of blank rows created at construction and again after clear.
   */
  private int              initialRowCount  = 0;
  
  /**
   * View of the rows used to translate a row index into the displayed row number for column 0.
   */
  public TableModel headerModel; 

  /**
   * Entries 0 to 9 of properties hold table settings, and each entry from 10 on is one
   * '&'-separated column spec; for example, 13 entries give 3 data columns plus the number column,
   * 4 in all.
   */
  public UniqueTableModel ( String[] properties, String[] tableProperties ) {

    int columns = properties.length - 10;
    initialRowCount = Integer.parseInt( properties[9] );
    
    int fixCount = 0;

    UniqueTableColumnObject lineColumnObject = new UniqueTableColumnObject();
    lineColumnObject.header = "#";
    lineColumnObject.isEditable = false;
    lineColumnObject.isFixed = true;

    column_info.put( 0, lineColumnObject );

    // The column font starts from the look-and-feel table font and is adjusted by properties[8]
    // and table property 7.
    Font columnFont = (Font) UIDefaultsLookup.get( "Table.font" );
    columnFont = Utilities.calcTagFont( columnFont, properties[8], tableProperties[7].equals( "1" ) );

    String lineColor = null;
    int lineWeight = 0;
    // Table property 11 sets the grid line. Empty, "1" or "0" draw none, and "2" draws weight 1 in
    // a fixed color. Anything else is read as "color|weight", so "X|3" gives color X and weight 3.
    // An empty weight keeps 1, and an empty color leaves lineColor null, so no line is drawn.
    if ( !( tableProperties[11].equals( "" ) ) && !( tableProperties[11].equals( "1" ) ) && !tableProperties[11].equals( "0" ) ) {
      lineWeight = 1;
      if ( tableProperties[11].equals( "2" ) ) {
        lineColor = "CCCCFF";
      } else {
        String[] parms = Utilities.formulateArray( tableProperties[11], '|', 2 );
        if ( !parms[0].equals( "" ) ) {
          lineColor = parms[0];
        }
        if ( !parms[1].equals( "" ) ) {
          lineWeight = Integer.parseInt( parms[1] );
        }
      }
    }

    String[] columnProperties = null;
    for ( int c = 1; c <= columns; c++ ) {
      // Each spec is split into 15 entries, and slot 13 is replaced by table property 6, so every
      // column shares the table's server-notify setting.
      columnProperties = Utilities.formulateArray( properties[9 + c], '&', 15 );
      columnProperties[13] = tableProperties[6];
      if ( c <= fixCount ) {
        columnProperties[14] = "1";
      }
      column_info.put( c, new UniqueTableColumnObject( columnProperties, columnFont, lineColor, lineWeight ) );
    }
    // Rows are built last because getBlankRow reads each column's blankValue.
    buildInitialRows();
  }

  /**
   * Replaces row_info with a fresh Vector and appends the blank rows through addRow, so both row
   * stores grow together.
   */
  private void buildInitialRows () {
    row_info = new Vector( initialRowCount );
    for ( int r = 0; r < initialRowCount; r++ ) {
      addRow( getBlankRow() );
    }
  }

  /**
   * Name, class and type fall back to defaults only for indexes that have no column object.
   */
  public String getColumnName ( int columnIndex ) {
    UniqueTableColumnObject colObject = getColumnObject( columnIndex );
    if ( colObject != null ) {
      return colObject.header;
    } else {
      return super.getColumnName( columnIndex );
    }
  }

  public Class<?> getColumnClass ( int columnIndex ) {
    UniqueTableColumnObject colObject = getColumnObject( columnIndex );
    if ( colObject != null ) {
      return colObject.getClassType();
    } else {
      return String.class;
    }
  }

  public int getColumnType ( int columnIndex ) {
    UniqueTableColumnObject colObject = getColumnObject( columnIndex );
    if ( colObject != null ) {
      return colObject.getJIDEColumnType();
    } else {
      return 0;
    }
  }

  // This table model is not multi-indexed
  public int getTableIndex ( int columnIndex ) {
    return 0;
  }

  public Class<?> getCellClassAt ( int rowIndex, int columnIndex ) {
    return getColumnClass( columnIndex );
  }

  /**
   * Column 0 shows the row's position in headerModel plus one, so position 4 shows "5". Other
   * cells without a cell object read as an empty string.
   */
  public Object getValueAt ( int rowIndex, int columnIndex ) {
    UniqueTableCellObject cellObject = getCellObject( rowIndex, columnIndex );

    if ( columnIndex == 0 ) {
      String rowNumber = ( TableModelWrapperUtils.getRowAt( headerModel, rowIndex ) + 1 ) + "";
      
      // rows flagged with "arrow" get an arrow marker after the row number
      if ( cellObject != null && "arrow".equals( cellObject.value ) ) {
        rowNumber += " \u25ba";
      }
      
      return rowNumber;
    }

    if ( cellObject != null ) {
      return cellObject.value;
    } else {
      return "";
    }
  }

  /**
   * Writes only into an existing cell object, so a column beyond the row's array is ignored.
   * serverValue keeps the value the row was added with.
   */
  public void setValueAt ( Object aValue, int rowIndex, int columnIndex ) {
    UniqueTableCellObject cellObject = getCellObject( rowIndex, columnIndex );
    if ( cellObject != null ) {
      cellObject.value = aValue;
    }
  }

  /**
   * Style, span and editability all come from the cell object; a cell without one has a null
   * style, a null span and cannot be edited.
   */
  public CellStyle getCellStyleAt ( int rowIndex, int columnIndex ) {

    UniqueTableCellObject cellObject = getCellObject( rowIndex, columnIndex );
    if ( cellObject != null ) {
      return cellObject.style;
    }
    return null;
  }

  public boolean isCellStyleOn () {
    return true;
  }

  public CellSpan getCellSpanAt ( int rowIndex, int columnIndex ) {
    UniqueTableCellObject cellObject = getCellObject( rowIndex, columnIndex );
    if ( cellObject != null ) {
      return cellObject.span;
    }

    return null;
  }

  public boolean isCellSpanOn () {
    return true;
  }

  public boolean isCellEditable ( int rowIndex, int columnIndex ) {
    UniqueTableCellObject cellObject = getCellObject( rowIndex, columnIndex );
    if ( cellObject != null ) {
      return cellObject.isEditable;
    }

    return false;
  }

  /**
   * Includes the row-number column.
   */
  public int getColumnCount () {
    return column_info.size();
  }

  @Override
  public int getRowCount () {
    return super.getRowCount();
  }

  /**
   * Each column up to rowData.length gets the column's editability, a private copy of its style
   * and bar list, and the given value, also stored as serverValue. Positions past rowData stay
   * null, and all positions stay null when rowData is null. A rowIndex of -1 appends the row.
   */
  private void addRowInfo ( int rowIndex, Object[] rowData ) {
    UniqueTableCellObject[] cellObjects = new UniqueTableCellObject[column_info.size()];
    if ( rowData != null ) {
      for ( int i = 0; i < rowData.length; i++ ) {
        cellObjects[i] = new UniqueTableCellObject();
        UniqueTableColumnObject columnObject = getColumnObject( i );
        if ( columnObject != null ) {
          cellObjects[i].isEditable = columnObject.isEditable;
          cellObjects[i].style = columnObject.copyStyle();
          cellObjects[i].barInfo = (ArrayList) columnObject.barInfo.clone();
        }
        if ( rowData[i] != null ) {
          cellObjects[i].value = rowData[i];
          // Non-null entries must be Strings, or this cast throws ClassCastException.
          cellObjects[i].serverValue = (String) rowData[i];
        }
      }
    }
    if ( rowIndex > -1 ) {
      row_info.add( rowIndex, cellObjects );
    } else {
      row_info.add( cellObjects );
    }
  }

  /**
   * Negative indexes are clamped to 0, so (-1, 2) reads row 0, column 2. A row index past the end
   * throws from Vector.get, while a column past the row's array returns null.
   */
  public UniqueTableCellObject getCellObject ( int rowIndex, int columnIndex ) {
    if ( rowIndex < 0 ) {
      rowIndex = 0;
    }
    if ( columnIndex < 0 ) {
      columnIndex = 0;
    }
    UniqueTableCellObject[] cellObjects = (UniqueTableCellObject[]) row_info.get( rowIndex );
    if ( cellObjects != null && columnIndex < cellObjects.length ) {
      return cellObjects[columnIndex];
    } else {
      return null;
    }
  }

  public UniqueTableColumnObject getColumnObject ( int columnIndex ) {
    if ( column_info.containsKey( columnIndex ) ) {
      return (UniqueTableColumnObject) column_info.get( columnIndex );
    }
    return null;
  }

  /**
   * Restyles the column object first, so rows added later inherit the change. It then restyles
   * every existing cell from the 1-based startRow down; for example, startRow 3 starts at index 2.
   * Each cell also receives the cell above it, or null in the first row.
   */
  public void setColumnProperties ( int columnIndex, String properties, int startRow ) {
    UniqueTableColumnObject columnObject = getColumnObject( columnIndex );
    if ( columnObject != null ) {
      columnObject.setStyle( properties );
    }

    for ( int i = startRow - 1; i < this.getRowCount(); i++ ) {
      UniqueTableCellObject cellObject = this.getCellObject( i, columnIndex );
      UniqueTableCellObject aboveObject = null;
      if ( i - 1 >= 0 ) {
        aboveObject = this.getCellObject( i - 1, columnIndex );
      }
      if ( cellObject != null ) {
        cellObject.setStyle( properties, aboveObject );
      }
    }
  }

  /**
   * Here startColumn is a 0-based index, so 0 also restyles the row-number column; each cell gets
   * the matching cell from the previous row.
   */
  public void setRowProperties ( int rowIndex, String properties, int startColumn ) {
    for ( int i = startColumn; i < this.getColumnCount(); i++ ) {
      UniqueTableCellObject cellObject = this.getCellObject( rowIndex, i );
      UniqueTableCellObject aboveObject = null;
      if ( rowIndex - 1 >= 0 ) {
        aboveObject = this.getCellObject( rowIndex - 1, i );
      }
      if ( cellObject != null ) {
        cellObject.setStyle( properties, aboveObject );
      }
    }
  }

  public void setCellProperties ( int rowIndex, int columnIndex, String properties ) {
    UniqueTableCellObject cellObject = this.getCellObject( rowIndex, columnIndex );
    UniqueTableCellObject aboveObject = null;
    if ( rowIndex - 1 >= 0 ) {
      aboveObject = this.getCellObject( rowIndex - 1, columnIndex );
    }
    if ( cellObject != null ) {
      cellObject.setStyle( properties, aboveObject );
    }
  }

  /**
   * Passes the keys to the cell object and does nothing where there is none.
   */
  public void setCellKeys ( int rowIndex, int columnIndex, String[] keys ) {
    UniqueTableCellObject cellObject = this.getCellObject( rowIndex, columnIndex );
    if ( cellObject != null ) {
      cellObject.setKeys( keys );
    }
  }

  @Override
  public void insertRow ( int rowIndex, Object[] rowData ) {
    // row_info is updated before the superclass, so listeners notified by the insert already find
    // the new row's cell objects.
    addRowInfo( rowIndex, rowData );
    super.insertRow( rowIndex, rowData );
  }

  public void deleteRow ( int rowIndex ) {
    // Removing the row from both stores keeps their indexes aligned for every later lookup.
    row_info.remove( rowIndex );
    super.removeRow( rowIndex );
  }

  @Override
  public void addRow ( Object[] rowData ) {
    addRowInfo( -1, rowData );
    super.addRow( rowData );
  }

  /**
   * Deletes from the top until empty, then rebuilds the initial blank rows, so a cleared table
   * keeps initialRowCount rows.
   */
  public void clear () throws Exception {
    while ( this.getRowCount() > 0 ) {
      this.deleteRow( 0 );
    }
    buildInitialRows();
  }

  /**
   * Column 0 gets "0", which getValueAt never shows. Every other column gets its blankValue, and a
   * null there leaves the new cell's value as created in addRowInfo.
   */
  public Object[] getBlankRow () {
    Object[] data = new Object[getColumnCount()];
    data[0] = String.valueOf( 0 );
    for ( int i = 1; i < getColumnCount(); i++ ) {
      UniqueTableColumnObject colObject = getColumnObject( i );
      data[i] = colObject.blankValue;
    }
    return data;
  }

  @Override
  public ConverterContext getConverterContextAt ( int rowIndex, int columnIndex ) {
    return super.getConverterContextAt( rowIndex, columnIndex );
  }
  
  @Override
  public EditorContext getEditorContextAt ( int rowIndex, int columnIndex ) {
    // A known column returns its own context even when that context is null; only unknown indexes
    // reach the superclass.
    UniqueTableColumnObject colObject = getColumnObject( columnIndex );
    if ( colObject != null ) {
      return colObject.getEditorContext();
    } else {
      return super.getEditorContextAt( rowIndex, columnIndex );
    }
  }
}
