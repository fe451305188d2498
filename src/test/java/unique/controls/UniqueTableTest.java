package unique.controls;

import static org.junit.Assert.*;
import static unique.JobHarness.*;

import java.awt.event.KeyEvent;

import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unique.ui.UniqueJDialog;
import unique.ui.UniquePanel;
import unique.ui.UniqueWorkspace;

/** The grid of the example script's Order Lines screen [ORD], driven through its screen and the stand-in host. */
public class UniqueTableTest {
	UniquePanel p;
	UniqueTableModel model;

	@Before
	public void open() throws Exception {
		// Each rule ties a button key to the messages the host sends back. XLS opens a Line Export
		// screen with a grid of four columns (Order No, Price, Urgent, Link) and two populated
		// rows.
		host("button ROW2 Focus.Request<FD>{1}<FD>ORDERS<FD>2<FD>2", "button END Focus.Request<FD>{1}<FD>ORDERS<FD>6<FD>5",
				"button SRVDEL Server.Grid.DeleteRows.Request<FD>{1}<FD>ORDERS<FD>1<FC>3",
				"button RO Grid.Cell.Colour<FD>{1}<FD>ORDERS<FD>1<FD>4<FD><FC><FC><FC><FC><FC><FC><FC><FC><FC><FC><FC><FC>1",
				"button XLS ScreenLoad<FD>[XLS] Line Export<FC>40<FC>5<FC>Excel<FD>t<FC>0<FC>1<FC>20<FC>1<FC>Customer C1001&&LCUST<FC>excel"
						+ "<FD>g<FC>0<FC>2<FC>40<FC>3<FC>LINES<FC><FC>0<FC><FC>0<FC>t&Order No&10&0&0<FC>n&Price&9&&&&&&r2,<FC>c&Urgent&6<FC>h&Link&20"
						+ "<FE>Grid.Populate<FD>[XLS]<FD>LINES<FD>1<FD>SO1<FC>1,234.50<FC>true<FC>Sheet;example.com<FD>SO2<FC><FC>false<FC>");
		p = openScreen("Order Lines");
		// The screen's first grid; the model of its main table holds the cells.
		model = edt(() -> (UniqueTableModel) ((UniqueTable) p.getTables().get(0)).getMainTable().getModel());
		// After the screen loads, so waitHost() sees only this test's lines.
		clearHost();
		assertEquals("ORDERS|2|1", settle(p)); // FirstFocus ORDERS 2 1
	}

	@After
	public void close() throws Exception {
		closeScreen(p);
	}

	static String bar(UniquePanel p, String command) {
		// Waits for the screen to settle and returns the focus it asks for.
		send(p, command);
		return settle(p);
	}

	String enter() {
		key(edt(() -> ((UniqueTable) p.getTables().get(0)).getMainTable()), KeyEvent.VK_ENTER, 0);
		return settle(p);
	}

	/** Row r (1-based): the cell values (server values with server) without "#", joined by |. */
	String row(int r, boolean server) {
		return edt(() -> {
			String s = "";
			// Column 0 is the "#" column and is skipped.
			for (int c = 1; c < model.getColumnCount(); c++) {
				UniqueTableCellObject cell = model.getCellObject(r - 1, c);
				s += (c > 1 ? "|" : "") + (server ? cell.serverValue : cell.value);
			}
			return s;
		});
	}

	/** The Order No column, joined by commas. */
	String orders() {
		return edt(() -> {
			String s = "";
			// Column 1 is Order No.
			for (int r = 0; r < model.getRowCount(); r++) s += (r > 0 ? "," : "") + model.getCellObject(r, 1).value;
			return s;
		});
	}

	@Test
	public void enterGoesToTheNextEditableCellAndLeavesTheGridAtTheEnd() throws Exception {
		assertEquals("ORDERS|2|1", bar(p, "RO")); // the host makes Price (4) of row 1 read-only
		// along row 1 past Price, then past the read-only Link (7), "#" and Order No (1) to Item of row 2
		for (String cell : new String[] { "3|1", "5|1", "6|1", "2|2" }) {
			assertEquals("ORDERS|" + cell, enter());
		}
		// Leaving the grid from Item of row 1 reports the previous cell (6, 1) and the new one (2,
		// 2).
		waitHost("C>S Field<FD>[ORD]<FD>ORDERS<FC>false<FC>false<FC>6<FC>1<FD>ORDERS<FC>2<FC>2");
		assertEquals("ORDERS|6|5", bar(p, "END"));
		assertEquals("Toolbar", enter());
	}

	@Test
	public void populateFillsRowsAndCellsAsServerValuesAndClearEmptiesTheGrid() throws Exception {
		assertEquals("SO1002|Bracket|12|0.75|2024-03-04|true|Bracket sheet;example.com/bracket", row(2, true));
		assertEquals("|||||false|", row(4, false));
		bar(p, "LOADORD"); // clear, then six rows from row 1: one more than the five blank rows
		assertEquals("SO1001,SO1002,SO1003,SO1004,SO1005,SO1006", orders());
		assertEquals("SO1006|Gasket|30|0.40|2024-03-18|false|", row(6, false));
		assertEquals(row(6, false), row(6, true));
		bar(p, "Select/Drill"); // F2: the host populates the cell the grid stands on (Item of row 1)
		assertEquals("SO1001|Widget XL|5|2.50|2024-03-01|false|Widget sheet;example.com/widget", row(1, false));
		assertEquals(row(1, false), row(1, true));
		bar(p, "CLEARORD");
		assertEquals(",,,,", orders());
		assertEquals("|||||false|", row(1, false));
	}

	@Test
	public void rowsAreInsertedAndDeletedWhereAskedAndTheCursorFollows() throws Exception {
		assertEquals("ORDERS|2|2", bar(p, "ROW2"));
		assertEquals("ORDERS|2|2", bar(p, "Grid.InsertRows.Request")); // Ins Row: onto the new row
		waitHost("C>S Grid.InsertRows.Request<FD>[ORD]<FD>ORDERS<FD>2");
		assertEquals("SO1001,,SO1002,SO1003,,", orders());
		assertEquals("ORDERS|2|2", bar(p, "Grid.DeleteRows.Request")); // Del Row: onto the next row
		waitHost("C>S Grid.DeleteRows.Request<FD>[ORD]<FD>ORDERS<FD>2");
		assertEquals("SO1001,SO1002,SO1003,,", orders());
		// asked by the host, the cursor keeps its cell (SO1002)
		assertEquals("ORDERS|2|4", bar(p, "SRVROWS")); // two blank rows before row 1
		assertEquals(",,SO1001,SO1002,SO1003,,", orders());
		assertEquals("ORDERS|2|5", bar(p, "ADDLINE")); // a data row before row 1
		assertEquals("SO1000,,,SO1001,SO1002,SO1003,,", orders());
		assertEquals("ORDERS|2|4", bar(p, "DELLINE")); // row 2
		assertEquals("SO1000,,SO1001,SO1002,SO1003,,", orders());
		assertEquals("ORDERS|2|2", bar(p, "SRVDEL")); // rows 1 and 3
		assertEquals(",SO1002,SO1003,,", orders());
	}

	@Test
	public void exportWritesTitleTaggedLabelsHeadersAndRows() throws Exception {
		// Two seconds of slack for file times coarser than the clock.
		long start = System.currentTimeMillis() - 2000;
		bar(p, "XLS");
		UniqueJDialog d = waitFind(UniqueJDialog.class, "Line Export");
		UniquePanel xp = edt(() -> find(d, UniquePanel.class, null));
		assertEquals("LINES|2|1", settle(xp)); // no FirstFocus: the first editable cell, past the read-only Order No
		send(xp, "export");
		closeDialog("Unable to Export Grid"); // no desktop handler opens the file here
		Sheet s = Workbook.getWorkbook(written("export.*\\.xls", start)).getSheet(0);
		String[] want = { "Line Export", "Customer C1001", "", "Order No|Price|Urgent|Link", "SO1|1,234.50|true|Sheet", "SO2||false|" };
		for (int r = 0; r < want.length; r++) {
			String line = s.getCell(0, r).getContents();
			// The first three rows (title, tagged label, blank) hold only column 0.
			for (int c = 1; r > 2 && c < 4; c++) line += "|" + s.getCell(c, r).getContents();
			assertEquals(want[r], line);
		}
		assertEquals(6, s.getRows());
		// Price "1,234.50" is written as a number and Urgent as a boolean, not as text.
		assertEquals(CellType.NUMBER, s.getCell(1, 4).getType());
		assertEquals(CellType.BOOLEAN, s.getCell(2, 4).getType());
		closeScreen(xp);
	}
}
