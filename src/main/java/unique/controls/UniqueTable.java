package unique.controls;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.swing.StyledLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jxl.Workbook;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.jdesktop.jdic.desktop.Desktop;

import unique.ui.UniquePanel;
import unique.ui.UniqueWorker;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

/**
 * The grid control ("g"): a scroll pane over two tables that share one UniqueTableModel and one row
 * selection, the fixed columns (the "#" row numbers first) in the row header and the others in the
 * main table. To the panel it is one field whose current cell plays the part of the field: focus
 * strings are "name<FC>col<FC>row" (1-based, col = server column = model column), a cell is left
 * and reached with the panel's componentDepart/componentArrive, so Field and Default go out per cell.
 * Points below are 0-based Point(x = server column - 1, y = row).
 */
public class UniqueTable extends JScrollPane implements IUniqueComponent {

	/**
	 * Matched with equals against model.getEditorContextAt; a cell with none of these gets plain
	 * text rendering and editing.
	 */
	private static final EditorContext BITMAP = new EditorContext("BitmapOnly");
	private static final EditorContext HYPERLINK = new EditorContext("HyperlinkOnly");
	private static final EditorContext ATTACHMENT = new EditorContext("AttachmentOnly");
	private static final EditorContext NO_PRESELECT = new EditorContext("NoPreSelect");
	private static final EditorContext NOTIFY_ONLY = new EditorContext("NotifyOnly");

	public boolean notifyServerOnSelect = false;

	private UniquePanel container = null;
	private UniqueTableModel model = null;
	private GridTable mainTable = null;
	private GridTable fixedTable = null;
	private GridTable activeTable = null;
	// the cell the grid stands on, the cell it goes to next, and the next cell found by Enter
	private Point currentPoint = null;
	/**
	 * Never null: clampPoints, shiftPoints, removeRows and getNextFocusString use it without a
	 * check. When no cell is editable it stays (0, 0).
	 */
	private Point nextPoint = new Point(0, 0);
	/**
	 * Set only by targetNextFocus and consumed once by getNextCellEditable; every other move
	 * clears it so a stale Enter target cannot win.
	 */
	private Point pendingPoint = null;
	private boolean highlight = false;
	/**
	 * True while selectCell changes the selection, so updateListSelection ignores the change it
	 * causes.
	 */
	private boolean selecting = false;
	/**
	 * True from mouse press to release, so selection changes caused by a click are left to the
	 * mouse handling.
	 */
	private boolean mouseSelecting = false;
	private boolean rowLock = false;
	/**
	 * Row 0 or below means no more rows: PageAction asks the host only when refreshRow > 0.
	 */
	private int refreshRow = -1;
	/**
	 * Both defaults are replaced in the constructor from the grid's font.
	 */
	private int charWidth = 7;
	private int rowHeight = 18;
	private UniqueTableTextEditor textEditor = new UniqueTableTextEditor(String.class);
	private UniqueTableTextEditor numberEditor = new UniqueTableTextEditor(Double.class);
	private DefaultCellEditor checkEditor = new DefaultCellEditor(new JCheckBox());
	private GridRenderer renderer = new GridRenderer();
	private HeaderRenderer headerRenderer = new HeaderRenderer();
	/**
	 * Path to Icon, or to the path string itself when the lookup failed, so a missing icon is not
	 * looked up again.
	 */
	private Hashtable bitmaps = new Hashtable();

	public UniqueTable(String[] controlProps, String[] addProps, UniquePanel parent) {
		super();
		container = parent;
		setName(controlProps[5]);
		notifyServerOnSelect = addProps[6].equals("1");
		model = new UniqueTableModel(controlProps, addProps);

		mainTable = new GridTable();
		fixedTable = new GridTable();
		// One selection model, so a row selected in either table is selected in both.
		fixedTable.setSelectionModel(mainTable.getSelectionModel());
		// Both tables are built on model, so this is model itself.
		model.headerModel = fixedTable.getModel();
		activeTable = mainTable;

		Font font = mainTable.getFont();
		// Column 0 holds the row numbers, so the font of the first server column sets the
		// character width and row height.
		if (model.getColumnCount() > 1 && model.getColumnObject(1).style.getFont() != null) {
			font = model.getColumnObject(1).style.getFont();
		}
		charWidth = getFontMetrics(font).charWidth('0');
		rowHeight = getFontMetrics(font).getHeight() + 4;

		// both tables start with every column in model order; each keeps its own kind
		for (int c = model.getColumnCount() - 1; c >= 0; c--) {
			GridTable other = (model.getColumnType(c) == 1) ? mainTable : fixedTable;
			other.removeColumn(other.getColumnModel().getColumn(c));
		}
		GridTable[] tables = new GridTable[] { fixedTable, mainTable };
		for (int t = 0; t < tables.length; t++) {
			GridTable table = tables[t];
			table.setAutoCreateColumnsFromModel(false);
			table.setFont(font);
			table.setRowHeight(rowHeight);
			table.setShowGrid(false);
			table.setIntercellSpacing(new Dimension(0, 0));
			table.setColumnSelectionAllowed(false);
			table.setSurrendersFocusOnKeystroke(true);
			table.getTableHeader().setReorderingAllowed(false);
			table.setEnabled(!addProps[9].equals("1"));
			if (!controlProps[6].equals("")) {
				table.setToolTipText(controlProps[6]);
			}
			for (int c = 0; c < table.getColumnCount(); c++) {
				TableColumn column = table.getColumnModel().getColumn(c);
				int modelColumn = column.getModelIndex();
				// The row number column is 5 characters wide; 8 px is padding. With charWidth 7
				// and a column width of 12: 12 * 7 + 8 = 92 px.
				int width = ((modelColumn == 0) ? 5 : model.getColumnObject(modelColumn).width) * charWidth + 8;
				// The header label can be wider than the data, so the wider of the two is kept.
				int headerWidth = headerRenderer.getTableCellRendererComponent(table, null, false, false, -1, c).getPreferredSize().width + 8;
				column.setHeaderRenderer(headerRenderer);
				column.setPreferredWidth(Math.max(width, headerWidth));
				// The width is set too, so the first layout already uses the preferred width.
				column.setWidth(column.getPreferredWidth());
			}
			table.getSelectionModel().addListSelectionListener(new UniqueTableSelectionListener(this));
			// The column lead is listened to as well, because a move within one row leaves the row
			// selection unchanged.
			table.getColumnModel().getSelectionModel().addListSelectionListener(new UniqueTableSelectionListener(this));
			table.addMouseListener(new GridMouse());
			bindKeys(table);
		}
		// The fixed table keeps its columns' widths; its viewport width is their total, and its
		// height is left to the layout.
		fixedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fixedTable.setPreferredScrollableViewportSize(new Dimension(fixedTable.getColumnModel().getTotalColumnWidth(), 0));
		// as many rows as the screen rows the grid spans; getPixelBounds() gives what more rows need
		int visibleRows = Integer.parseInt(controlProps[4]);
		// For example, 10 visible rows at a row height of 18 give a viewport 180 px high.
		mainTable.setPreferredScrollableViewportSize(new Dimension(mainTable.getColumnModel().getTotalColumnWidth(), visibleRows * rowHeight));
		// The table fills the viewport below its last row, so the background there matches the
		// table.
		mainTable.setFillsViewportHeight(true);
		setViewportView(mainTable);
		setRowHeaderView(fixedTable);
		setCorner(JScrollPane.UPPER_LEFT_CORNER, fixedTable.getTableHeader());
		getViewport().setBackground(mainTable.getBackground());
		getRowHeader().setBackground(mainTable.getBackground());
		setEnabled(!addProps[9].equals("1"));

		// A check box cell toggles on the first click instead of needing a second one.
		checkEditor.setClickCountToStart(1);
		((JCheckBox) checkEditor.getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
		// Enter in a cell editor is left to the grid's own Enter (the panel's forward key)
		((JComponent) textEditor.getComponent()).getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
		((JComponent) numberEditor.getComponent()).getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
		// the synthetic Enter of Focus.RequestNext is dispatched to the grid itself (so it stays focusable)
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "gridENT");
		getActionMap().put("gridENT", new PanelAction("ENT"));
		// The grid's first arrival goes to the first editable cell, not to (0, 0), when there is
		// one.
		Point first = findEditable(0, 0, -1);
		if (first != null) {
			nextPoint = first;
		}
	}

	/**
	 * Enter/Tab and Esc/Shift+Tab run the panel's forward and backward keys with the grid as source;
	 * the panel's function, export, save and multi-value keys pass through; Down and PgDn on the
	 * last row ask the host for more rows while it has some.
	 */
	private void bindKeys(GridTable table) {
		// Ancestor bindings also fire while a cell editor inside the table holds the focus.
		InputMap map = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actions = table.getActionMap();
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "gridENT");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "gridENT");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "gridESC");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "gridESC");
		String[] panelKeys = new String[] { "F1", "F2", "F3", "F4", "control E", "control S", "control 1", "control 2", "control 9" };
		// "none" hides JTable's own bindings for these keys; with no action under that name the
		// key goes on to the panel's bindings.
		for (int i = 0; i < panelKeys.length; i++) {
			map.put(KeyStroke.getKeyStroke(panelKeys[i]), "none");
		}
		actions.put("gridENT", new PanelAction("ENT"));
		actions.put("gridESC", new PanelAction("ESC"));
		// The table's own row actions are kept and run by PageAction unless more rows must be
		// asked for.
		actions.put("gridDown", new PageAction(actions.get("selectNextRow")));
		actions.put("gridPageDown", new PageAction(actions.get("scrollDownChangeSelection")));
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "gridDown");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "gridPageDown");
		// With no traversal keys, Tab and Shift+Tab reach the bindings above instead of moving the
		// focus.
		table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
	}

	/***************************************************************************************************************
	** cells and points
	***************************************************************************************************************/

	private UniqueTableCellObject cellAt(Point p) {
		// Null for a null point, a row out of range or a column past the last server column.
		if (p == null || p.y < 0 || p.y >= model.getRowCount() || p.x + 1 >= model.getColumnCount()) {
			return null;
		}
		return model.getCellObject(p.y, p.x + 1);
	}

	private static String text(Object value) {
		return (value == null) ? "" : value.toString();
	}

	private String focusString(Point p) {
		// For example, name "G1" and Point(2, 4) give "G1<FC>3<FC>5".
		return getName() + '\u00fc' + (p.x + 1) + '\u00fc' + (p.y + 1);
	}

	private GridTable tableOf(int modelColumn) {
		// convertColumnIndexToView returns -1 for a column the fixed table does not hold.
		return (fixedTable.convertColumnIndexToView(modelColumn) >= 0) ? fixedTable : mainTable;
	}

	private GridTable editingTable() {
		if (mainTable.isEditing()) return mainTable;
		if (fixedTable.isEditing()) return fixedTable;
		return null;
	}

	/**
	 * The first editable cell at or after (row, col) in server order; onlyRow >= 0 keeps the search
	 * in that row.
	 */
	private Point findEditable(int row, int col, int onlyRow) {
		// With onlyRow >= 0 the loop stops at the first row that is not onlyRow, so a start row
		// other than onlyRow finds nothing. Only the start row begins at col; later rows begin at
		// x 0. For example (2, 3, -1) tries row 2 from server column 4, then row 3 from server
		// column 1.
		for (int r = row; r < model.getRowCount() && (onlyRow < 0 || r == onlyRow); r++) {
			for (int c = (r == row) ? col : 0; c + 1 < model.getColumnCount(); c++) {
				if (model.isCellEditable(r, c + 1)) {
					return new Point(c, r);
				}
			}
		}
		return null;
	}

	// the cell the user put the selection on, in the table last clicked or standing on the current cell
	private Point leadPoint() {
		int row = activeTable.getSelectionModel().getLeadSelectionIndex();
		int column = activeTable.getColumnModel().getSelectionModel().getLeadSelectionIndex();
		if (row < 0 || row >= model.getRowCount() || column < 0 || column >= activeTable.getColumnCount()) {
			return null;
		}
		// A click on the row number column counts as server column 1 (x 0).
		return new Point(Math.max(activeTable.convertColumnIndexToModel(column) - 1, 0), row);
	}

	private void selectCell(Point p) {
		GridTable table = tableOf(p.x + 1);
		selecting = true;
		table.changeSelection(p.y, table.convertColumnIndexToView(p.x + 1), false, false);
		selecting = false;
		activeTable = table;
	}

	private void setCell(int row, int modelColumn, String value, boolean updateServer) {
		UniqueTableCellObject cell = model.getCellObject(row, modelColumn);
		cell.value = value;
		// With updateServer the server value follows, so the cell counts as unchanged for
		// getFieldString and revert.
		if (updateServer) {
			cell.serverValue = value;
		}
		model.fireTableCellUpdated(row, modelColumn);
	}

	private void stopEditing() {
		// stopCellEditing can refuse a value the column's type rejects and leave the editor open;
		// targetNextFocus depends on that.
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
	}

	private void cancelEditing() {
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
	}

	private void startEditing(boolean selectAll) {
		// currentPoint must not be null here.
		GridTable table = tableOf(currentPoint.x + 1);
		// editCellAt returns false for a cell that is not editable; the focus then stays where it
		// is.
		if (!table.editCellAt(currentPoint.y, table.convertColumnIndexToView(currentPoint.x + 1))) {
			return;
		}
		Component editor = table.getEditorComponent();
		editor.requestFocus();
		if (editor instanceof JTextField) {
			JTextField field = (JTextField) editor;
			if (selectAll) {
				field.selectAll();
			}
			else {
				// The caret at the end makes typed or inserted characters append.
				field.setCaretPosition(field.getText().length());
			}
		}
	}

	// keeps both points on existing rows after rows went away
	private void clampPoints() {
		int last = model.getRowCount() - 1;
		if (currentPoint != null && currentPoint.y > last) {
			// On an empty grid the current cell goes away; nextPoint stays on row 0 so it is never
			// null.
			currentPoint = (last < 0) ? null : new Point(currentPoint.x, last);
		}
		if (nextPoint.y > last) {
			nextPoint = new Point(nextPoint.x, Math.max(last, 0));
		}
	}

	// rows inserted at row: the cells the points stand on moved down
	private void shiftPoints(int row, int count) {
		// Rows at or after row move down, the point's own row too. Inserting 2 rows at row 3 moves
		// a point on row 3 to row 5 and one on row 5 to row 7.
		if (currentPoint != null && currentPoint.y >= row) {
			currentPoint = new Point(currentPoint.x, currentPoint.y + count);
		}
		if (nextPoint.y >= row) {
			nextPoint = new Point(nextPoint.x, nextPoint.y + count);
		}
	}

	// the cursor goes to row: its first editable cell, else the present column
	private void moveTo(int row) {
		Point p = findEditable(row, 0, row);
		nextPoint = (p != null) ? p : new Point(nextPoint.x, row);
		pendingPoint = null;
	}

	private int rowArgument(String[] data, int index, int dflt) {
		if (data.length > index && !data[index].equals("")) {
			// 1-based to 0-based, clamped to 0..rowCount, where rowCount means after the last row.
			// With 5 rows "9" gives 5 and "0" gives 0. Text that is not a number throws
			// NumberFormatException.
			return Math.min(Math.max(Integer.parseInt(data[index]) - 1, 0), model.getRowCount());
		}
		return dflt;
	}

	// row heights follow the largest cell font of each row
	private void fitRows() {
		for (int r = 0; r < model.getRowCount(); r++) {
			// The same height as the constructor's: font height plus 4.
			int height = rowHeight;
			for (int c = 1; c < model.getColumnCount(); c++) {
				CellStyle style = model.getCellStyleAt(r, c);
				if (style != null) {
					height = Math.max(height, getFontMetrics(cellFont(style, mainTable.getFont())).getHeight() + 4);
				}
			}
			if (mainTable.getRowHeight(r) != height) {
				// Both tables get the same height so their rows stay side by side.
				mainTable.setRowHeight(r, height);
				fixedTable.setRowHeight(r, height);
			}
		}
	}

	private void styleChanged() {
		fitRows();
		mainTable.repaint();
		fixedTable.repaint();
		mainTable.getTableHeader().repaint();
	}

	private void keysChanged() {
		// The bars show this grid's keys only while it is the panel's last component.
		if (container.lastComponent == this) {
			container.updateBars(this);
		}
	}

	private Font cellFont(CellStyle style, Font base) {
		// An empty name, a size of 0 or a style of -1 keep the base font's value. With base Dialog
		// 12 and a bold style font of size 0 the result is Dialog bold 12.
		Font font = (style.getFont() != null) ? style.getFont() : base;
		String name = font.getName().equals("") ? base.getName() : font.getName();
		int size = (font.getSize() == 0) ? base.getSize() : font.getSize();
		int fontStyle = (style.getFontStyle() == -1) ? font.getStyle() : style.getFontStyle();
		if (name.equals(font.getName()) && size == font.getSize() && fontStyle == font.getStyle()) {
			// The font object itself comes back when nothing differs.
			return font;
		}
		return new Font(name, fontStyle, size);
	}

	private static String linkText(String value) {
		// The text before the first '^' or ';'; "Report;x" gives "Report" and text without either
		// comes back whole.
		int pos = value.replace('^', ';').indexOf(';');
		return (pos > -1) ? value.substring(0, pos) : value;
	}

	/***************************************************************************************************************
	** focus and navigation (UniquePanel)
	***************************************************************************************************************/

	/**
	 * Replays a buffered or synthetic key through the grid's bindings (navigation, Enter, Esc) and
	 * otherwise through the panel's.
	 */
	public void performKeyAction(KeyEvent e) {
		// The table holding the current cell gets the key, so its bindings see the same state as a
		// typed key.
		KeyStroke ks = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiersEx());
		GridTable table = (currentPoint != null) ? tableOf(currentPoint.x + 1) : activeTable;
		Object binding = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(ks);
		Action action = (binding == null) ? null : table.getActionMap().get(binding);
		// Grid actions get the table as source because PageAction casts the source to JTable;
		// panel actions get the grid.
		Object source = table;
		if (action == null) {
			binding = container.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(ks);
			action = (binding == null) ? null : container.getActionMap().get(binding);
			source = this;
		}
		if (action != null) {
			action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, binding.toString()));
		}
	}

	/**
	 * [0] the pending cell that Enter found inside the grid, else the first editable cell at or after
	 * from (x = column, y = row), or null when there is none.
	 */
	public Object[] getNextCellEditable(Point from) {
		// The cell Enter found takes precedence once and is then dropped.
		Point p = pendingPoint;
		pendingPoint = null;
		if (p == null) {
			p = findEditable(from.y, from.x, -1);
		}
		return new Object[] { p };
	}

	public void setNextEditedPoint(int row, int col) {
		nextPoint = new Point(col, row);
		pendingPoint = null;
	}

	/**
	 * On Enter or Tab: this grid while another editable cell follows (in the row only, while the row
	 * is locked), else the component after the grid.
	 */
	public Component targetNextFocus() {
		// A value the column's type rejects keeps the editor open, which the next line detects.
		stopEditing();
		if (isEditing()) {
			// the typed value is not one of the column's type: stay on the cell
			Toolkit.getDefaultToolkit().beep();
			pendingPoint = currentPoint;
			return this;
		}
		// Without a current cell the search starts at server column 1 of row 0.
		Point from = (currentPoint != null) ? currentPoint : new Point(-1, 0);
		Point p = findEditable(from.y, from.x + 1, rowLock ? from.y : -1);
		// A locked row wraps to its own first editable cell. If that row's only editable cell is
		// the current one, Enter stays on it.
		if (p == null && rowLock) {
			p = findEditable(from.y, 0, from.y);
		}
		if (p != null) {
			pendingPoint = p;
			return this;
		}
		Container root = getFocusCycleRootAncestor();
		// The component after the main table in the focus cycle, so the fixed table is passed over
		// too.
		return root.getFocusTraversalPolicy().getComponentAfter(root, mainTable);
	}

	public String getNextFocusString() {
		return focusString(nextPoint);
	}

	public String getLastFocusString() {
		return focusString((currentPoint != null) ? currentPoint : nextPoint);
	}

	/**
	 * Before the grid is left or the screen filed: the edit of the current cell is committed, a cell
	 * found by Enter is dropped and the selection is put back on the current cell.
	 */
	public void checkDefaultSpine() {
		stopEditing();
		pendingPoint = null;
		if (cellAt(currentPoint) != null) {
			selectCell(currentPoint);
		}
	}

	public boolean isEditing() {
		return mainTable.isEditing() || fixedTable.isEditing();
	}

	public TableCellEditor getCellEditor() {
		// Returns the fixed table's editor, possibly null, when neither table edits; callers check
		// isEditing first.
		return mainTable.isEditing() ? mainTable.getCellEditor() : fixedTable.getCellEditor();
	}

	public JTable getMainTable() {
		return mainTable;
	}

	/**
	 * A selection the user moved with the keys (or a replayed key) while the grid holds the focus is
	 * a move to that cell: the current cell departs to it. Mouse moves are left to the panel's mouse
	 * handling, the grid's own and the host's selections are ignored.
	 */
	public void updateListSelection() {
		if (selecting || mouseSelecting || currentPoint == null || container.lastComponent != this) return;
		int state = container.lockObject.awaitingServer;
		// Only state 0, or 3 as PanelAction sets it for a replayed key, lets a selection change
		// move the cursor.
		if (state != 0 && state != 3) return;
		Point lead = leadPoint();
		if (lead == null || lead.equals(currentPoint)) return;
		if (rowLock && lead.y != currentPoint.y) {
			// The selection is put back, so a locked row cannot be left with the arrow keys.
			selectCell(currentPoint);
			return;
		}
		// getNextFocusString and changeColor read nextPoint, so it must be set before the
		// departure.
		nextPoint = lead;
		pendingPoint = null;
		container.componentDepart(this, this, null, false);
	}

	public void requestFocus() {
		GridTable table = (currentPoint != null) ? tableOf(currentPoint.x + 1) : mainTable;
		if (table.isEditing()) {
			table.getEditorComponent().requestFocus();
		}
		else {
			table.requestFocus();
		}
	}

	// the panel's listener goes to the tables (the scroll pane's own UI may add one before they exist)
	public void addMouseListener(MouseListener listener) {
		// JScrollPane's constructor runs before this class's fields are set, so a listener added
		// then stays on the scroll pane.
		if (mainTable == null) {
			super.addMouseListener(listener);
			return;
		}
		mainTable.addMouseListener(listener);
		fixedTable.addMouseListener(listener);
	}

	/***************************************************************************************************************
	** IUniqueComponent
	***************************************************************************************************************/

	public void changeView(boolean newVis) {
		setVisible(newVis);
	}

	public void changeEnable(boolean included) {
		setEnabled(included);
		mainTable.setEnabled(included);
		fixedTable.setEnabled(included);
	}

	/**
	 * Arrival on a cell: it is selected and, when editable, edited with its text selected
	 * ("NoPreSelect": caret at the end; "NotifyOnly" and check boxes are not opened).
	 */
	public void selectValue() {
		if (cellAt(currentPoint) == null) return;
		selectCell(currentPoint);
		EditorContext context = model.getEditorContextAt(currentPoint.y, currentPoint.x + 1);
		// Check boxes are not opened here, because checkEditor would toggle on the first click.
		if (!NOTIFY_ONLY.equals(context) && model.getCellClassAt(currentPoint.y, currentPoint.x + 1) != Boolean.class) {
			startEditing(!NO_PRESELECT.equals(context));
		}
	}

	/**
	 * Called with true when the panel completes the arrival on the grid: the next cell becomes the
	 * current one and is highlighted.
	 */
	public void changeColor(boolean included) {
		if (included) {
			// Rows may have gone while the grid was left; the clamp keeps nextPoint on an existing
			// row.
			clampPoints();
			currentPoint = (model.getRowCount() > 0) ? new Point(nextPoint) : null;
			pendingPoint = null;
		}
		highlight = included;
		mainTable.repaint();
		fixedTable.repaint();
	}

	public ArrayList getBarInfo() {
		UniqueTableCellObject cell = cellAt((currentPoint != null) ? currentPoint : nextPoint);
		ArrayList info = new ArrayList();
		if (cell != null) {
			info.addAll(cell.barInfo);
		}
		else {
			info.add("F1");
			info.add("grid");
		}
		if (rowLock) {
			info.add("noSwitch");
		}
		return info;
	}

	/**
	 * The current cell as "old<FC>new<FC>col<FC>row" by its column's notify-lost rule; read-only
	 * cells only when forced or when the grid notifies the host of every move.
	 */
	public String getFieldString(boolean force) {
		UniqueTableCellObject cell = cellAt(currentPoint);
		if (cell == null) return null;
		GridTable table = editingTable();
		// A value the editor refuses sends nothing, and the editor stays open.
		if (table != null && table.getEditingRow() == currentPoint.y && !getCellEditor().stopCellEditing()) {
			return null;
		}
		UniqueTableColumnObject colObject = model.getColumnObject(currentPoint.x + 1);
		String value = getValue();
		int notifyLost = colObject.notifyLost;
		// notifyLost 0 sends always and any value above 0 sends on a change. Value 2 also sends
		// while the server value is empty. With rule 1, server value "5" and value "5" nothing is
		// sent.
		boolean send = (notifyLost > 0 && !value.equals(cell.serverValue)) || notifyLost == 0 || (notifyLost == 2 && cell.serverValue.equals(""));
		// force and notifyServer send even a read-only or unchanged cell.
		if (force || colObject.notifyServer || (cell.isEditable && send)) {
			// For example, server value "a", value "b" at Point(1, 0): "a<FC>b<FC>2<FC>1".
			return cell.serverValue + '\u00fc' + value + '\u00fc' + (currentPoint.x + 1) + '\u00fc' + (currentPoint.y + 1);
		}
		return null;
	}

	public boolean hasKeyListener() {
		return true;
	}

	public boolean isFirstFocusable() {
		return true;
	}

	public boolean hasMouseListener() {
		return true;
	}

	public String getServerValue() {
		UniqueTableCellObject cell = cellAt(currentPoint);
		return (cell == null) ? "" : cell.serverValue;
	}

	// the current cell's value, as typed so far while it is edited
	public String getValue() {
		UniqueTableCellObject cell = cellAt(currentPoint);
		if (cell == null) return "";
		GridTable table = editingTable();
		// The editor's text counts only while it edits this very cell.
		if (table != null && table.getEditingRow() == currentPoint.y && table.convertColumnIndexToModel(table.getEditingColumn()) == currentPoint.x + 1) {
			return text(table.getCellEditor().getCellEditorValue());
		}
		return text(cell.value);
	}

	/**
	 * content = {name, value, col, row}: one cell, or with no col and row the current cell (the cell
	 * being arrived at, for a Default.Reply); "clear" alone empties the grid. Rows are added as needed.
	 */
	public void populate(String[] content, boolean success) throws Exception {
		boolean hasCell = content.length > 3 && !content[2].equals("") && !content[3].equals("");
		// "clear" empties the grid only when no cell is given; as a cell value it is written like
		// any other.
		if (!hasCell && content[1].equals("clear")) {
			populateGrid(new String[] { null, null, null, "clear" }, success);
			return;
		}
		Point p = hasCell ? new Point(Integer.parseInt(content[2]) - 1, Integer.parseInt(content[3]) - 1) : ((currentPoint != null) ? currentPoint : nextPoint);
		// A column past the last is ignored, but a row past the last adds blank rows: row 8 of a
		// 5-row grid adds 3.
		if (p.x + 1 >= model.getColumnCount()) return;
		while (p.y >= model.getRowCount()) {
			model.addRow(model.getBlankRow());
		}
		GridTable table = editingTable();
		if (table != null && table.getEditingRow() == p.y && table.convertColumnIndexToModel(table.getEditingColumn()) == p.x + 1) {
			// The open editor is cancelled so its old text cannot overwrite the new value when it
			// commits.
			cancelEditing();
		}
		setCell(p.y, p.x + 1, content[1], success);
	}

	public boolean hasVerifier() {
		return false;
	}

	public boolean revert() throws Exception {
		UniqueTableCellObject cell = cellAt(currentPoint);
		if (cell == null) return true;
		// Read before cancelling, because getValue returns the editor's text while it edits.
		String value = getValue();
		cancelEditing();
		if (!value.equals(cell.serverValue)) {
			setCell(currentPoint.y, currentPoint.x + 1, cell.serverValue, false);
			// False tells the caller the shown value changed back.
			return false;
		}
		return true;
	}

	// the selected cell: a click on another cell makes it differ from the requested focus
	public String getCurrentFocusString() {
		Point p = leadPoint();
		if (p == null) {
			p = (currentPoint != null) ? currentPoint : nextPoint;
		}
		return focusString(p);
	}

	/**
	 * "value<FC>col<FC>row" of the cell being arrived at, by its column's notify-gained rule. A Default
	 * is then sent for that cell, so it becomes the current cell.
	 */
	public String getDefaultString() {
		UniqueTableCellObject cell = cellAt(nextPoint);
		if (cell == null) return null;
		UniqueTableColumnObject colObject = model.getColumnObject(nextPoint.x + 1);
		String value = text(cell.value);
		// notifyGained 1 sends always, 2 only for an empty cell. Setting currentPoint here points
		// the reply's populate without column and row at this cell.
		if (colObject.notifyGained == 1 || (colObject.notifyGained == 2 && value.equals(""))) {
			currentPoint = new Point(nextPoint);
			return value + '\u00fc' + (nextPoint.x + 1) + '\u00fc' + (nextPoint.y + 1);
		}
		return null;
	}

	public boolean checkPopup(String command) {
		return false;
	}

	public boolean hasPopupListener() {
		return false;
	}

	public void addMultiValueChar(char c) {
		if (cellAt(currentPoint) == null) return;
		if (!isEditing()) {
			startEditing(false);
		}
		GridTable table = editingTable();
		if (table != null && table.getEditorComponent() instanceof JTextField) {
			Utilities.insertText((JTextField) table.getEditorComponent(), c);
		}
	}

	/***************************************************************************************************************
	** grid verbs (UniquePanel.interpretCommand); rows and columns 1-based, column = server column
	***************************************************************************************************************/

	/**
	 * data[3] "clear" (back to the initial blank rows) or the first row to write, data[4..] one row each,
	 * cells without "#" joined by <FC>; rows past the end are added.
	 */
	public void populateGrid(String[] data, boolean updateServerValue) throws Exception {
		// Editing is cancelled so the open editor cannot write its old text back over the new
		// rows.
		cancelEditing();
		if (data.length > 3 && data[3].equals("clear")) {
			model.clear();
			clampPoints();
			return;
		}
		// For example, data[3] "3" with two row strings writes rows 2 and 3, 0-based. Cells past
		// the last column are dropped.
		int row = (data.length > 3 && !data[3].equals("")) ? Integer.parseInt(data[3]) - 1 : 0;
		for (int i = 4; i < data.length; i++, row++) {
			while (row >= model.getRowCount()) {
				model.addRow(model.getBlankRow());
			}
			String[] cells = Utilities.formulateArray(data[i], '\u00fc', 0);
			for (int c = 0; c < cells.length && c + 1 < model.getColumnCount(); c++) {
				setCell(row, c + 1, cells[c], updateServerValue);
			}
		}
	}

	/**
	 * data[3] the row to insert before (empty: the current row), data[4] how many blank rows. Asked by
	 * the user (Confirm) the cursor goes to the first new row; asked by the host it stays on its cell.
	 */
	public void insertRows(String[] data, boolean serverInitiated) throws Exception {
		stopEditing();
		// Empty data[3] inserts at the current row, or after the last row when there is none.
		int at = rowArgument(data, 3, (currentPoint != null) ? currentPoint.y : model.getRowCount());
		int count = (data.length > 4 && !data[4].equals("")) ? Integer.parseInt(data[4]) : 1;
		for (int i = 0; i < count; i++) {
			model.insertRow(at + i, model.getBlankRow());
		}
		// The points are shifted before moveTo so a host insert leaves the cursor on its cell.
		shiftPoints(at, count);
		if (!serverInitiated) {
			moveTo(at);
		}
	}

	// data[3] the rows joined by <FC>; asked by the user the cursor goes to the row after them
	public void deleteRows(String[] data, boolean serverInitiated) throws Exception {
		removeRows(data, !serverInitiated);
	}

	// data[3] the row to insert before (empty: after the last), data[4..] the rows with their cells
	public void insertDataRows(String[] data) throws Exception {
		stopEditing();
		int at = rowArgument(data, 3, model.getRowCount());
		for (int i = 4; i < data.length; i++) {
			Object[] row = model.getBlankRow();
			String[] cells = Utilities.formulateArray(data[i], '\u00fc', 0);
			for (int c = 0; c < cells.length && c + 1 < row.length; c++) {
				row[c + 1] = cells[c];
			}
			// Row strings go in one after another from at.
			model.insertRow(at + i - 4, row);
		}
		shiftPoints(at, Math.max(data.length - 4, 0));
	}

	public void deleteDataRows(String[] data) throws Exception {
		removeRows(data, false);
	}

	private void removeRows(String[] data, boolean moveCursor) {
		cancelEditing();
		// A missing or empty data[3] deletes nothing.
		String[] rowList = Utilities.formulateArray((data.length > 3) ? data[3] : "", '\u00fc', 0);
		ArrayList rows = new ArrayList();
		for (int i = 0; i < rowList.length; i++) {
			if (rowList[i].equals("")) continue;
			Integer row = Integer.valueOf(Integer.parseInt(rowList[i]) - 1);
			// Rows out of range and repeats are dropped.
			if (row.intValue() >= 0 && row.intValue() < model.getRowCount() && !rows.contains(row)) {
				rows.add(row);
			}
		}
		// Deleting from the highest row down keeps the lower row numbers valid. "2<FC>5<FC>2"
		// deletes row 4, then row 1, 0-based.
		Collections.sort(rows);
		Collections.reverse(rows);
		for (int i = 0; i < rows.size(); i++) {
			int row = ((Integer) rows.get(i)).intValue();
			model.deleteRow(row);
			// A point on a deleted row keeps its index and so lands on the row that followed;
			// points below move up.
			if (currentPoint != null && currentPoint.y > row) {
				currentPoint = new Point(currentPoint.x, currentPoint.y - 1);
			}
			if (nextPoint.y > row) {
				nextPoint = new Point(nextPoint.x, nextPoint.y - 1);
			}
		}
		clampPoints();
		if (moveCursor && rows.size() > 0 && model.getRowCount() > 0) {
			// The last entry is the lowest deleted row; that index now holds the row after it.
			moveTo(Math.min(((Integer) rows.get(rows.size() - 1)).intValue(), model.getRowCount() - 1));
		}
	}

	/**
	 * Grid.Populate.Level: the rows of the parent screen's grid (data[4] first, data[5] last row, empty
	 * = all) replace this grid's rows, their values as server values and their cell styles.
	 */
	public void copyGrid(UniqueTable source, String[] data) throws Exception {
		cancelEditing();
		UniqueTableModel sourceModel = source.model;
		// data[4] and data[5] must both be present. A first row past the source's last copies
		// nothing.
		int from = data[4].equals("") ? 0 : Integer.parseInt(data[4]) - 1;
		int to = sourceModel.getRowCount() - 1;
		if (!data[5].equals("")) {
			to = Math.min(Integer.parseInt(data[5]) - 1, to);
		}
		int columns = Math.min(model.getColumnCount(), sourceModel.getColumnCount());
		// clear goes back to the initial blank rows; they are reused before rows are added.
		model.clear();
		for (int r = from; r <= to; r++) {
			int row = r - from;
			if (row >= model.getRowCount()) {
				model.addRow(model.getBlankRow());
			}
			for (int c = 0; c < columns; c++) {
				UniqueTableCellObject sourceCell = sourceModel.getCellObject(r, c);
				UniqueTableCellObject cell = model.getCellObject(row, c);
				cell.value = sourceCell.value;
				// The server value is the copied text, so copied cells count as unchanged.
				cell.serverValue = text(sourceCell.value);
				cell.style = sourceCell.copyStyle();
			}
		}
		clampPoints();
		if (model.getRowCount() > 0) {
			model.fireTableRowsUpdated(0, model.getRowCount() - 1);
		}
		styleChanged();
	}

	// no further rows on the host
	public void setRefreshOff() {
		refreshRow = -1;
	}

	// the host has more rows, from row on: Down or PgDn on the last row asks for them
	public void setRefreshRow(int row) {
		refreshRow = row;
	}

	private void requestRefresh() {
		try {
			stopEditing();
			// Grid name and first missing row, joined by <FD>.
			container.sendDoubleCommand("Grid.Refresh.Request", getName() + '\u00fd' + refreshRow, this);
		}
		catch (Exception exc) {
			Utilities.showErrorDialog(container, "Unable to Refresh Grid - " + exc.getMessage());
		}
	}

	// while locked the cursor cannot leave its row
	public void setGridRowLock(boolean lock) {
		rowLock = lock;
		keysChanged();
	}

	// "name<FD>row[<FC>row...]": the selected rows, else the current row
	public String getBarString() {
		// The selection model is shared, so this covers rows selected in the fixed table too. For
		// example rows 0 and 2 give "name<FD>1<FC>3".
		int[] rows = mainTable.getSelectedRows();
		if (rows.length == 0 && currentPoint != null) {
			rows = new int[] { currentPoint.y };
		}
		String rowString = "";
		for (int i = 0; i < rows.length; i++) {
			if (i > 0) {
				rowString += '\u00fc';
			}
			rowString += (rows[i] + 1);
		}
		return getName() + '\u00fd' + rowString;
	}

	// data[3] row, data[4] column, data[5] style
	public void updateCellStyle(String[] data) throws Exception {
		// The row is made 0-based; the column is a server column and is passed as it is.
		model.setCellProperties(Integer.parseInt(data[3]) - 1, Integer.parseInt(data[4]), data[5]);
		styleChanged();
	}

	// data[3] column, data[4] style, data[5] first row (empty: 1)
	public void updateColumnStyle(String[] data) throws Exception {
		// startRow is passed 1-based, unlike the row in updateCellStyle.
		int startRow = (data.length > 5 && !data[5].equals("")) ? Integer.parseInt(data[5]) : 1;
		model.setColumnProperties(Integer.parseInt(data[3]), data[4], startRow);
		styleChanged();
	}

	// data[3] row, data[4] style, data[5] first column (empty: 1)
	public void updateRowStyle(String[] data) throws Exception {
		int startColumn = (data.length > 5 && !data[5].equals("")) ? Integer.parseInt(data[5]) : 1;
		model.setRowProperties(Integer.parseInt(data[3]) - 1, data[4], startColumn);
		styleChanged();
	}

	// data[3] column, data[4] row, data[5] the keys joined by <FC>
	public void updateColumnKeys(String[] data) throws Exception {
		String[] keys = Utilities.formulateArray((data.length > 5) ? data[5] : "", '\u00fc', 0);
		model.setCellKeys(Integer.parseInt(data[4]) - 1, Integer.parseInt(data[3]), keys);
		keysChanged();
	}

	// data[3] row, data[4] the keys joined by <FC>, for every cell of the row
	public void updateRowKeys(String[] data) throws Exception {
		int row = Integer.parseInt(data[3]) - 1;
		String[] keys = Utilities.formulateArray((data.length > 4) ? data[4] : "", '\u00fc', 0);
		// From column 1, leaving out the row numbers.
		for (int c = 1; c < model.getColumnCount(); c++) {
			model.setCellKeys(row, c, keys);
		}
		keysChanged();
	}

	/***************************************************************************************************************
	** sizes
	***************************************************************************************************************/

	public int getTableWidth() {
		int width = fixedTable.getColumnModel().getTotalColumnWidth();
		// Preferred widths, not the present ones, so a squeezed layout does not shrink the result.
		for (int c = 0; c < mainTable.getColumnCount(); c++) {
			width += mainTable.getColumnModel().getColumn(c).getPreferredWidth();
		}
		Insets insets = getInsets();
		// The vertical scroll bar is counted, so the grid is wide enough even when it shows.
		return width + getVerticalScrollBar().getPreferredSize().width + insets.left + insets.right;
	}

	/**
	 * The width of all columns, and the height that showing every row still needs beyond the rows
	 * shown now: the dialog adds this height to its own (UniquePanel.getExpectedBounds).
	 */
	public Dimension getPixelBounds() {
		int height = 0;
		for (int r = 0; r < model.getRowCount(); r++) {
			height += mainTable.getRowHeight(r);
		}
		// For example, 20 rows of 18 px are 360, a 180 px viewport leaves 180. Never negative.
		return new Dimension(getTableWidth(), Math.max(height - getViewport().getExtentSize().height, 0));
	}

	public int getResizeMode() {
		return mainTable.getAutoResizeMode();
	}

	/**
	 * With AUTO_RESIZE_OFF columns that the layout narrowed get their natural width back (and keep
	 * the width they were given when wider), so a wide grid scrolls instead of squeezing.
	 */
	public void setResizeMode(int mode) {
		mainTable.setAutoResizeMode(mode);
		if (mode == JTable.AUTO_RESIZE_OFF) {
			for (int c = 0; c < mainTable.getColumnCount(); c++) {
				TableColumn column = mainTable.getColumnModel().getColumn(c);
				column.setPreferredWidth(Math.max(column.getWidth(), column.getPreferredWidth()));
				column.setWidth(column.getPreferredWidth());
			}
		}
	}

	// "columns<FC>rows" of the grid's visible area in characters
	public String getCharSize() {
		// For example, 700 px wide at charWidth 7 and 180 px high at row height 18 give
		// "100<FC>10".
		return (getWidth() / charWidth) + "\u00fc" + (getViewport().getExtentSize().height / rowHeight);
	}

	/***************************************************************************************************************
	** spreadsheet export and client print (UniqueWorker mode 1 through UniquePanel.JXLTableExport)
	***************************************************************************************************************/

	/**
	 * Writes the screen title and the "excel" labels (labels: screen row to text, row 0 the title),
	 * the column headers and the rows with their styles and number masks to a temporary .xls file,
	 * then opens it (type 1) or prints it (type 2). images is never filled by the screen.
	 */
	public void JXLTableExport(Hashtable labels, ArrayList images, int type, UniqueWorker worker) {
		try {
			// The editor must be stopped on the event thread; from the worker thread this waits
			// for it, so the last edit is in the model before rows are read.
			if (SwingUtilities.isEventDispatchThread()) {
				stopEditing();
			}
			else {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						stopEditing();
					}
				});
			}
			File exportFile = File.createTempFile("export", ".xls");
			// The file is only removed when the JVM exits, so the program that opens it can still
			// read it.
			exportFile.deleteOnExit();
			WritableWorkbook book = Workbook.createWorkbook(exportFile);
			WritableSheet sheet = book.createSheet(getName(), 0);
			ArrayList keys = new ArrayList(labels.keySet());
			// Keys are sorted so row 0, the title, comes first; the sort needs keys of one
			// comparable type.
			Collections.sort(keys);
			int line = 0;
			for (int i = 0; i < keys.size(); i++) {
				sheet.addCell(new Label(0, line++, (String) labels.get(keys.get(i))));
			}
			// One empty line between the labels and the headers.
			if (line > 0) {
				line++;
			}
			for (int c = 1; c < model.getColumnCount(); c++) {
				UniqueTableColumnObject colObject = model.getColumnObject(c);
				String header = colObject.header.replace('\n', ' ');
				// Column width in characters: the wider of the column's width and its header, plus
				// 2.
				sheet.setColumnView(c - 1, Math.max(colObject.width, header.length()) + 2);
				sheet.addCell(new Label(c - 1, line, header, colObject.getJXLStyle(book, new WritableCellFormat())));
			}
			line++;
			Hashtable formats = new Hashtable();
			int rows = model.getRowCount();
			for (int r = 0; r < rows && !worker.isCancelled(); r++) {
				for (int c = 1; c < model.getColumnCount(); c++) {
					sheet.addCell(exportCell(book, formats, r, c, line + r));
				}
				if (r % 50 == 0) {
					// Progress from 5 to 95 every 50 rows; row 100 of 200 gives 50.
					showExportStatus(5 + (90 * r) / rows);
				}
			}
			book.write();
			book.close();
			showExportStatus(100);
			// A cancelled export still writes the workbook but does not open or print it.
			if (worker.isCancelled()) return;
			if (type == 1) {
				Desktop.open(exportFile);
			}
			else {
				Desktop.print(exportFile);
			}
		}
		catch (Exception exc) {
			Utilities.showErrorDialog(container, "Unable to Export Grid - " + exc.getMessage());
		}
	}

	private WritableCell exportCell(WritableWorkbook book, Hashtable formats, int row, int column, int line) {
		UniqueTableCellObject cell = model.getCellObject(row, column);
		UniqueTableColumnObject colObject = model.getColumnObject(column);
		String value = text(cell.value);
		if (colObject.type == UniqueTableColumnObject.Type.HYPERLINK || colObject.type == UniqueTableColumnObject.Type.ATTACHMENT) {
			value = linkText(value);
		}
		Double number = null;
		if (colObject.type == UniqueTableColumnObject.Type.NUMBER && !value.trim().equals("")) {
			try {
				// Commas are dropped as thousands separators: "1,234.5" gives 1234.5; text that
				// does not parse is written as a label.
				number = Double.valueOf(value.replace(",", "").trim());
			}
			catch (NumberFormatException exc) {
				number = null;
			}
		}
		// one format per column kind and distinct style, as a workbook holds a limited number
		String key = ((number != null) ? "n" : "t") + column + styleKey(cell.style);
		WritableCellFormat format = (WritableCellFormat) formats.get(key);
		if (format == null) {
			format = cell.getJXLStyle(book, (number != null) ? new WritableCellFormat(colObject.getMask()) : new WritableCellFormat());
			formats.put(key, format);
		}
		if (number != null) {
			// Zero in a zero-suppressing column is written as a blank cell that keeps its format.
			if (number.doubleValue() == 0 && colObject.supressZeros()) {
				return new Blank(column - 1, line, format);
			}
			return new jxl.write.Number(column - 1, line, number.doubleValue(), format);
		}
		if (colObject.type == UniqueTableColumnObject.Type.BOOLEAN) {
			// Only "true", in any case, gives a true cell.
			return new jxl.write.Boolean(column - 1, line, Boolean.valueOf(value).booleanValue(), format);
		}
		return new Label(column - 1, line, value, format);
	}

	private String styleKey(CellStyle style) {
		// Styles with equal keys share one format, so every style property that changes the output
		// must be part of the key.
		String key = "|" + style.getFont() + "|" + style.getFontStyle() + "|" + style.getForeground() + "|" + style.getBackground() + "|" + style.getHorizontalAlignment();
		if (style.getBorder() instanceof UniqueTableBorder) {
			UniqueTableBorder border = (UniqueTableBorder) style.getBorder();
			key += "|" + border.northThickness + border.northColor + "|" + border.southThickness + border.southColor
				+ "|" + border.westThickness + border.westColor + "|" + border.eastThickness + border.eastColor;
		}
		return key;
	}

	private void showExportStatus(final int percent) {
		// Called from the worker thread; the status bar is changed on the event thread and its
		// failures are ignored.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					container.showStatusMessage(new String[] { "", "", "Exporting...", String.valueOf(percent) }, 2);
				}
				catch (Exception exc) {}
			}
		});
	}

	/***************************************************************************************************************
	** tables, keys, mouse and renderers
	***************************************************************************************************************/

	private class GridTable extends JTable {

		GridTable() {
			// Both tables show the one model; only their column models differ.
			super(model);
		}

		public TableCellRenderer getCellRenderer(int row, int column) {
			return renderer;
		}

		public TableCellEditor getCellEditor(int row, int column) {
			Class<?> cellClass = model.getCellClassAt(row, convertColumnIndexToModel(column));
			// The editor follows the cell's class, so cells of one column can edit differently.
			if (cellClass == Boolean.class) return checkEditor;
			if (Number.class.isAssignableFrom(cellClass)) return numberEditor;
			return textEditor;
		}

		// the editor takes the cell's font and alignment
		public Component prepareEditor(TableCellEditor editor, int row, int column) {
			Component comp = super.prepareEditor(editor, row, column);
			CellStyle style = model.getCellStyleAt(row, convertColumnIndexToModel(column));
			if (comp instanceof JTextField && style != null) {
				comp.setFont(cellFont(style, getFont()));
				if (style.getHorizontalAlignment() != -1) {
					((JTextField) comp).setHorizontalAlignment(style.getHorizontalAlignment());
				}
			}
			return comp;
		}
	}

	private class PanelAction extends AbstractAction {

		private String key = null;

		PanelAction(String key) {
			this.key = key;
		}

		public void actionPerformed(ActionEvent e) {
			// While the panel waits for the host its event queue holds keys back, so a key that gets
			// here then is the synthetic Enter of Focus.RequestNext: it runs as a replayed key.
			if (container.lockObject.awaitingServer == 1) {
				// State 3 is what updateListSelection accepts for a selection moved by a replayed
				// key.
				container.updateLock(Utilities.lockUpdateType.awaitServer, 3);
			}
			Action action = container.getActionMap().get(key);
			if (action != null) {
				// The panel's actions get the grid, not the table, as source.
				action.actionPerformed(new ActionEvent(UniqueTable.this, ActionEvent.ACTION_PERFORMED, key));
			}
		}
	}

	private class PageAction extends AbstractAction {

		private Action tableAction = null;

		PageAction(Action tableAction) {
			this.tableAction = tableAction;
		}

		public void actionPerformed(ActionEvent e) {
			JTable table = (JTable) e.getSource();
			// On the last row, with more rows on the host, the key asks for them and does not
			// move.
			if (refreshRow > 0 && table.getSelectionModel().getLeadSelectionIndex() >= model.getRowCount() - 1) {
				requestRefresh();
				return;
			}
			tableAction.actionPerformed(e);
		}
	}

	private class GridMouse extends MouseAdapter {

		public void mousePressed(MouseEvent e) {
			mouseSelecting = true;
			// leadPoint reads the clicked table from now on.
			activeTable = (GridTable) e.getSource();
		}

		/**
		 * Runs before the panel's own mouse handling: the clicked cell becomes the next cell (undone
		 * while the row is locked), and a hyperlink or attachment opens.
		 */
		public void mouseReleased(MouseEvent e) {
			mouseSelecting = false;
			GridTable table = (GridTable) e.getSource();
			int row = table.rowAtPoint(e.getPoint());
			int column = table.columnAtPoint(e.getPoint());
			// A release outside the cells or on a disabled grid changes nothing.
			if (row < 0 || column < 0 || !table.isEnabled()) return;
			int modelColumn = table.convertColumnIndexToModel(column);
			if (rowLock && currentPoint != null && row != currentPoint.y) {
				selectCell(currentPoint);
				return;
			}
			// A click on the row number column counts as server column 1.
			nextPoint = new Point(Math.max(modelColumn - 1, 0), row);
			pendingPoint = null;
			EditorContext context = model.getEditorContextAt(row, modelColumn);
			String value = text(model.getValueAt(row, modelColumn));
			// Only link text with a '^' or ';' opens.
			if ((HYPERLINK.equals(context) || ATTACHMENT.equals(context)) && value.replace('^', ';').indexOf(';') > -1) {
				// after the panel has handled the click
				final UniqueTableColumnObject colObject = model.getColumnObject(modelColumn);
				final String url = value;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						colObject.openURL(container, url);
					}
				});
			}
		}
	}

	private class GridRenderer extends DefaultTableCellRenderer {

		private JCheckBox check = new JCheckBox();
		private Border padding = BorderFactory.createEmptyBorder(0, 2, 0, 2);

		GridRenderer() {
			check.setHorizontalAlignment(SwingConstants.CENTER);
			check.setBorderPainted(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			int col = table.convertColumnIndexToModel(column);
			String text = text(value);
			// the colours set for the previous cell would otherwise become the default ones
			setForeground(null);
			setBackground(null);
			// hasFocus is passed as false, so the focused cell gets no focus border.
			super.getTableCellRendererComponent(table, text, isSelected, false, row, column);
			// The renderer is reused for every cell: icon and alignment of the previous cell are
			// reset.
			setIcon(null);
			setHorizontalAlignment(LEFT);
			if (col == 0) {
				// the row numbers look like a row header
				setBackground(UIManager.getColor("TableHeader.background"));
				setForeground(UIManager.getColor("TableHeader.foreground"));
				setHorizontalAlignment(CENTER);
				setBorder(UIManager.getBorder("TableHeader.cellBorder"));
				return this;
			}
			JComponent comp = this;
			// Boolean cells are drawn by a check box in the label's colours.
			if (model.getCellClassAt(row, col) == Boolean.class) {
				check.setSelected(Boolean.valueOf(text).booleanValue());
				check.setForeground(getForeground());
				check.setBackground(getBackground());
				comp = check;
			}
			CellStyle style = model.isCellStyleOn() ? model.getCellStyleAt(row, col) : null;
			Font font = table.getFont();
			// The padding is set again on every call because a style border replaces it below.
			comp.setBorder(padding);
			if (style != null) {
				font = cellFont(style, font);
				// The selection's colours win over the style's.
				if (!isSelected && style.getForeground() != null) {
					comp.setForeground(style.getForeground());
				}
				if (!isSelected && style.getBackground() != null) {
					comp.setBackground(style.getBackground());
				}
				// The alignment applies to the label only; the check box stays centred.
				if (comp == this && style.getHorizontalAlignment() != -1) {
					setHorizontalAlignment(style.getHorizontalAlignment());
				}
				if (style.getBorder() != null) {
					comp.setBorder(BorderFactory.createCompoundBorder(style.getBorder(), padding));
				}
			}
			// Only after changeColor(true), and over the selection colours as well.
			if (highlight && currentPoint != null && currentPoint.y == row && currentPoint.x + 1 == col) {
				comp.setBackground(Utilities.editColor);
			}
			EditorContext context = model.getEditorContextAt(row, col);
			if (HYPERLINK.equals(context) || ATTACHMENT.equals(context)) {
				setText(linkText(text));
				// Links are underlined and blue unless selected.
				font = font.deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON));
				if (!isSelected) {
					setForeground(Color.blue);
				}
				if (ATTACHMENT.equals(context) && !text.equals("")) {
					setIcon(bitmap(UniqueIconsFactory.Grid.ATTACH));
				}
			}
			if (BITMAP.equals(context) && !text.equals("")) {
				// The icon named by the cell text; when there is none the text shows.
				Icon icon = bitmap("icons/" + text);
				if (icon != null) {
					setIcon(icon);
					setText("");
				}
			}
			comp.setFont(font);
			return comp;
		}

		// icons of the client's own resources, looked up once each
		private Icon bitmap(String path) {
			Object icon = bitmaps.get(path);
			if (icon == null) {
				try {
					icon = UniqueIconsFactory.getImageIcon(path);
				}
				catch (Exception exc) {
					icon = null;
				}
				// A Hashtable cannot hold null, so a failed lookup stores the path.
				bitmaps.put(path, (icon != null) ? icon : path);
			}
			return (icon instanceof Icon) ? (Icon) icon : null;
		}
	}

	// the column's own header label (getLabel) in its header font
	private class HeaderRenderer implements TableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			UniqueTableColumnObject colObject = model.getColumnObject(table.convertColumnIndexToModel(column));
			// The column's own label object is reconfigured and returned on every call.
			StyledLabel label = colObject.getLabel();
			Font font = (label.getFont() != null) ? label.getFont() : table.getFont();
			if (colObject.headerFont != null) {
				font = Utilities.calcTagFont(font, colObject.headerFont, false);
			}
			label.setFont(font);
			// A border the label already has is kept.
			if (label.getBorder() == null) {
				label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			}
			label.setHorizontalAlignment(SwingConstants.CENTER);
			return label;
		}
	}
}
