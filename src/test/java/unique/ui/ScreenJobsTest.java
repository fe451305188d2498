package unique.ui;

import static org.junit.Assert.*;
import static unique.JobHarness.*;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.status.LabelStatusBarItem;

import unique.controls.*;

/** Jobs 7-10 and 12-15 of JOBS.md: the example's screens (and one of every control) driven through their windows. */
public class ScreenJobsTest {

	@BeforeClass
	public static void startHost() throws Exception {
		host();
		// Each "button" entry is the host's reply to that button. SLOW focuses CUSTNAME after a
		// Listen (job 8 type-ahead). F1's {3} puts the field in the status. GO opens [BARE] with
		// only its code as header. DOC opens a grid linking sheet.txt on discoveryPort.
		host("run ORDREP ScreenLoad<FD>[ALL] All Controls<FC>40<FC>12<FC><FC><FC><FC><FC><FC>Serif&17"
				+ "<FD>t<FC>0<FC>0<FC>10<FC>1<FC>Label&&LBL<FC><FC><FC>Monospaced&11<FD>p<FC>30<FC>0<FC>10<FC>2<FC>logo.png&&PIC"
				+ "<FD>i<FC>10<FC>0<FC>10<FC>1<FC>TXT<FD>i<FC>10<FC>1<FC>10<FC>1<FC>POP<FC><FC>0&1&1&&&&&&&&&&&&&1<FD>b<FC>0<FC>2<FC>10<FC>1<FC>Go&GO"
				+ "<FD>s<FC>10<FC>2<FC>10<FC>1<FC>SEL<FC><FC>0&1<FC><FC><FC><FC>A<F6>Alpha<F8>B<F6>Beta<FC>B<FD>r<FC><FC>3<FC><FC>1<FC>Line"
				+ "<FD>a<FC>0<FC>4<FC>40<FC>2<FC>AREA<FD>g<FC>0<FC>6<FC>40<FC>3<FC>GRID<FC><FC>0<FC><FC>2<FC>t&Col&10&0&0<FD>u<FC>0<FC>9<FC>40<FC>3<FC>TERM2",
				"button SLOW Listen<FD>{1}<FD>1<NEXT>Focus.Request<FD>{1}<FD>CUSTNAME", "button F1 Status<FD>{1}<FD>Help asked on {3}",
				"button GO ScreenLoad<FD>[BARE]<FC>40<FC>4<FD>g<FC>0<FC>0<FC>40<FC>3<FC>ROWS<FC><FC>0<FC><FC>30<FC>t&Col&10&0&0",
				"button DOC ScreenLoad<FD>[DOC] Documents<FC>40<FC>4<FD>g<FC>0<FC>0<FC>40<FC>3<FC>DOCS<FC><FC>0<FC><FC>0<FC>a&Document&30"
						+ "<FE>Grid.Populate<FD>[DOC]<FD>DOCS<FD>1<FD>Sheet;HTTP://localhost:" + discoveryPort + "/help/sheet.txt");
	}

	@After
	public void closeScreens() {
		// Looks again after each close until no screen is left, so one test's screens never reach
		// the next.
		for (UniqueJDialog d; (d = find(UniqueJDialog.class, null)) != null;) closeScreen(d.getPanel());
	}

	static Window window(Component c) {
		return edt(() -> SwingUtilities.getWindowAncestor(c));
	}

	/** The text of the screen's status line. */
	static String status(UniquePanel p) {
		return edt(() -> find(find(window(p), LabelStatusBarItem.class, null), JLabel.class, null).getText());
	}

	/** Clicks the screen's toolbar button or menu item with that action command. */
	static void command(UniquePanel p, String action) {
		click(edt(() -> {
			java.util.List<AbstractButton> list = all(window(p), AbstractButton.class);
			// A JMenu's items sit in its popup menu, outside the window's component tree until
			// shown, so they are gathered separately.
			for (JMenu m : all(window(p), JMenu.class)) list.addAll(all(m.getPopupMenu(), AbstractButton.class));
			// Throws NoSuchElementException when no button or item has that action command.
			return list.stream().filter(b -> action.equals(b.getActionCommand())).findFirst().get();
		}));
	}

	/**
	 * Job 7: a menu item's ScreenLoad builds each control type's class; the screen font (slot 8) applies to controls without
	 * their own; a text area left gets its own colour back. A screen whose header is only its code opens untitled, and its
	 * grid makes it as tall with the workspace away from the screen's left edge as at it.
	 */
	@Test
	public void job07_screenWithEveryControl() throws Exception {
		UniquePanel p = openScreen("Order Report");
		waitHost("C>S MenuRun<FD>0<FC>2<FC>0<FD>L<FD>ORDREP");
		assertEquals("All Controls", edt(() -> ((Dialog) window(p)).getTitle()));
		edt(() -> {
			UniqueLabel label = find(p, UniqueLabel.class, "LBL");
			assertEquals("Label", label.getText());
			assertEquals("Monospaced 11", label.getFont().getName() + " " + label.getFont().getSize());
			assertNotNull(find(p, UniqueLabel.class, "PIC").getIcon());
			assertEquals("Serif 17", find(p, UniqueText.class, "TXT").getFont().getName() + " " + find(p, UniqueText.class, "TXT").getFont().getSize());
			assertEquals(17, find(p, UniquePopupComboBox.class, "POP").getFont().getSize());
			assertNotNull(find(p, UniqueButton.class, "GO"));
			assertEquals("B", find(p, UniqueComboBox.class, "SEL").getValue());
			assertNotNull(find(p, UniqueSepLine.class, null));
			assertNotNull(find(p, UniqueTextArea.class, "AREA"));
			assertEquals(2, ((UniqueTable) find(p, UniqueTable.class, "GRID")).getMainTable().getRowCount());
			assertNotNull(find(p, UniqueTerminal.class, "TERM2"));
			return null;
		});
		JTextArea area = find(p, JTextArea.class, "AREA");
		// Colour before the area is focused; after focus moves to TXT it must match again.
		Color plain = edt(area::getBackground);
		click(find(p, UniqueTextArea.class, "AREA"));
		assertEquals("AREA", settle(p));
		click(find(p, UniqueText.class, "TXT"));
		assertEquals("TXT", settle(p));
		assertEquals(plain, edt(area::getBackground));
		int[] heights = new int[2];
		// heights[x / 300] puts x = 0 in slot 0 and x = 300 in slot 1.
		for (int x : new int[] { 0, 300 }) {
			edt(() -> {
				UniqueWorkspace.frame.setLocation(x, 0);
				return null;
			});
			idle();
			click(find(p, UniqueButton.class, "GO"));
			// [BARE] opens untitled, so it is found by its dialogCode instead of a title.
			UniqueJDialog bare = waitFor("the screen [BARE]", () -> windows().stream().filter(w -> w instanceof UniqueJDialog && "[BARE]".equals(((UniqueJDialog) w).getPanel().dialogCode))
					.map(w -> (UniqueJDialog) w).findFirst().orElse(null));
			assertEquals("", edt(bare::getTitle));
			heights[x / 300] = edt(bare::getHeight);
			closeScreen(bare.getPanel());
		}
		// Puts the workspace back at the left edge for later tests that place screens against it.
		edt(() -> {
			UniqueWorkspace.frame.setLocation(0, 0);
			return null;
		});
		assertEquals(heights[0], heights[1]);
	}

	/** Job 8: Enter sends Field with the next focus; a rejected value keeps the focus and shows the host's error; Esc restores the server value. */
	@Test
	public void job08_editValidateAndRevert() throws Exception {
		UniquePanel p = openScreen("Customer Entry");
		assertEquals("CUSTNO", settle(p));
		UniqueText name = find(p, UniqueText.class, "CUSTNAME");
		click(name);
		assertEquals("CUSTNAME", settle(p));
		clearHost();
		type(name, "Acme\n");
		waitHost("C>S Field<FD>[CUST]<FD>CUSTNAME<FC><FC>Acme<FD>CUSTTYPE");
		assertEquals("CUSTTYPE", settle(p));
		assertEquals("Acme", edt(name::getServerValue));
		click(name);
		assertEquals("CUSTNAME", settle(p));
		// One backspace empties "Acme", so the click leaves the whole text selected. The host then
		// rejects the empty value.
		type(name, "\b\n");
		waitHost("C>S Field<FD>[CUST]<FD>CUSTNAME<FC>Acme<FC><FD>CUSTTYPE");
		assertEquals("CUSTNAME", settle(p));
		assertEquals("Customer name must not be empty", status(p));
		assertEquals("", edt(name::getText));
		// Cleared so the check below sees whatever Esc sends; Esc must restore the value without
		// any request.
		clearHost();
		key(name, KeyEvent.VK_ESCAPE, 0);
		waitFor("the server value back", () -> "Acme".equals(name.getText()));
		// Lets any request caused by Esc reach the host log before it is checked.
		idle();
		assertFalse(hostLines().toString().contains("C>S"));
	}

	/** Job 8: keys typed while the screen waits for the host are kept and replayed into the field the host then focuses. */
	@Test
	public void job08_typeAhead() throws Exception {
		UniquePanel p = openScreen("Customer Entry");
		assertEquals("CUSTNO", settle(p));
		clearHost();
		send(p, "SLOW"); // the host focuses CUSTNAME a second later
		waitHost("C>S Button<FD>[CUST]<FD>SLOW");
		// Robot sends real key events to the focused window. Without Shift, Z E D type "zed".
		Robot robot = new Robot();
		for (int code : new int[] { KeyEvent.VK_Z, KeyEvent.VK_E, KeyEvent.VK_D, KeyEvent.VK_ENTER }) {
			robot.keyPress(code);
			robot.keyRelease(code);
		}
		waitHost("C>S Field<FD>[CUST]<FD>CUSTNAME<FC><FC>zed<FD>CUSTTYPE");
		assertEquals("CUSTTYPE", settle(p));
	}

	/** Job 9: OK sends the pending Field before ScreenFile and the screen closes with Screen.Closed; Esc on the unchanged first field sends ScreenExit. */
	@Test
	public void job09_saveWithOkExitWithEsc() throws Exception {
		UniquePanel p = openScreen("Customer Entry");
		UniqueText name = find(p, UniqueText.class, "CUSTNAME");
		click(name);
		settle(p);
		type(name, "Zed");
		clearHost();
		click(find(window(p), JButton.class, "OK"));
		// Field and ScreenFile travel in one request joined by <FE>, the pending Field first.
		waitHost("C>S Field<FD>[CUST]<FD>CUSTNAME<FC><FC>Zed<FD>Toolbar<FE>ScreenFile<FD>[CUST]<FD>CUSTNAME");
		waitHost("C>S Screen.Closed<FD>[CUST]");
		waitHost("S>C Status<FD><FD>Customer Zed saved");
		waitFor("the screen to close", () -> !p.isShowing());
		UniquePanel q = openScreen("Customer Entry");
		assertEquals("CUSTNO", settle(q));
		clearHost();
		key(find(q, JTextField.class, "txt_CUSTNO"), KeyEvent.VK_ESCAPE, 0);
		waitHost("C>S ScreenExit<FD>[CUST]<FD>CUSTNO");
		waitFor("the screen to close", () -> !q.isShowing());
	}

	/** Job 9: a card screen (w) opens 20 px down per card at the top centre and Ctrl+S files it; a maximised screen fills the workspace until Minimize. */
	@Test
	public void job09_cardAndMaximisedScreens() throws Exception {
		UniquePanel p = openScreen("Customer Notes");
		Rectangle ws = edt(() -> new Rectangle(UniqueWorkspace.frame.getLocationOnScreen(), UniqueWorkspace.frame.getSize()));
		Rectangle card = edt(() -> window(p).getBounds());
		assertEquals(ws.y + 20, card.y);
		// Centres may differ by 1 px from rounding.
		assertEquals(ws.getCenterX(), card.getCenterX(), 1);
		assertEquals(1, UniqueWorkspace.getCardLevel());
		assertEquals("NOTES", settle(p));
		clearHost();
		key(find(p, JTextArea.class, "NOTES"), KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
		waitHost("C>S ScreenFile<FD>[NOTE]<FD>NOTES");
		waitFor("the card to close", () -> !p.isShowing());
		assertEquals(0, UniqueWorkspace.getCardLevel());
		UniquePanel o = openScreen("Order Lines");
		assertEquals(edt(() -> UniqueWorkspace.frame.getBounds()), edt(() -> window(o).getBounds()));
		command(o, "Minimize");
		waitFor("the normal size", () -> window(o).getWidth() < UniqueWorkspace.frame.getWidth());
	}

	/**
	 * Job 10 (and job 9's child screen): F1 and F2 on a field (F2 opens the lookup anchored below it, whose combo pick goes
	 * to the host and whose close fills the field), F4 on a grid row, a screen button whose reply changes a combo's list
	 * (its listeners kept as they were).
	 */
	@Test
	public void job10_drillKeysButtonsAndCombos() throws Exception {
		UniquePanel p = openScreen("Customer Entry");
		assertEquals("CUSTNO", settle(p));
		JTextField no = find(p, JTextField.class, "txt_CUSTNO");
		clearHost();
		key(no, KeyEvent.VK_F1, 0);
		waitHost("C>S Button<FD>[CUST]<FD>F1<FD>CUSTNO");
		assertEquals("Help asked on CUSTNO", waitFor("the status", () -> status(p).startsWith("Help") ? status(p) : null));
		settle(p);
		key(no, KeyEvent.VK_F2, 0);
		waitHost("C>S Button<FD>[CUST]<FD>Select/Drill<FD>CUSTNO");
		UniqueJDialog look = waitFind(UniqueJDialog.class, "Customer Lookup");
		UniquePanel lp = look.getPanel();
		assertEquals("PICK", settle(lp));
		assertTrue(edt(look::isUndecorated));
		Component anchor = find(p, UniquePopupComboBox.class, "CUSTNO");
		// The lookup's top edge is exactly the field's bottom edge on screen.
		assertEquals((int) edt(() -> anchor.getLocationOnScreen().y + anchor.getHeight()), (int) edt(look::getY));
		UniqueComboBox pick = find(lp, UniqueComboBox.class, "PICK");
		click(edt(pick::getPopupButton));
		JList list = waitFor("the list", () -> find(JList.class, null));
		// Row 1 is the second item, C1002, so the host sees PICK change from C1001 to C1002.
		Rectangle item = edt(() -> list.getCellBounds(1, 1));
		mouse(list, item.x + 2, item.y + 2, 1, 1);
		waitHost("C>S Field<FD>[LOOK]<FD>PICK<FC>C1001<FC>C1002<FD>PICK");
		settle(lp);
		key(pick, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
		waitHost("<FD>Toolbar<FE>ScreenFile<FD>[LOOK]<FD>PICK");
		waitFor("C1002 from the lookup", () -> "C1002".equals(no.getText()));
		settle(p);
		UniqueComboBox region = find(p, UniqueComboBox.class, "REGION");
		edt(() -> {
			// A second listener, so the count at the end shows the populate keeps listeners
			// without dropping or doubling them.
			region.addActionListener(e -> {});
			return null;
		});
		click(find(p, UniqueButton.class, "REGIONS"));
		waitFor("four regions", () -> region.getModel().getSize() == 4);
		assertEquals("S", edt(region::getValue));
		assertEquals(2, (int) edt(() -> region.getActionListeners().length)); // each once again after the populate
		closeScreen(p);
		UniquePanel o = openScreen("Order Lines");
		key(edt(() -> ((UniqueTable) o.getTables().get(0)).getMainTable()), KeyEvent.VK_F4, 0);
		closeDialog("Details of order line 1 (column 2)");
	}

	/**
	 * Job 12 (what UniqueTableTest leaves): the host's row, column and cell styles show in the cells' renderer, and only there;
	 * a click on an attachment cell (its scheme in capitals) downloads the document (opening it fails here).
	 */
	@Test
	public void job12_gridStylesShowInTheRenderer() throws Exception {
		UniquePanel p = openScreen("Order Lines");
		JTable t = edt(() -> ((UniqueTable) p.getTables().get(0)).getMainTable());
		// model row, column (0 = #); the current cell is in row 0
		Component red = cell(t, 2, 3), yellow = cell(t, 1, 1), navy = cell(t, 2, 4), plain = cell(t, 3, 3);
		assertEquals(new Color(0xC00000), red.getBackground());
		assertEquals(Color.white, red.getForeground());
		assertEquals(new Color(0xFFF2CC), yellow.getBackground());
		assertEquals(new Color(0x000080), navy.getForeground());
		// The navy cell has a foreground style only, so its background stays the table's.
		assertEquals(edt(t::getBackground), navy.getBackground());
		assertEquals(edt(t::getBackground), plain.getBackground());
		assertEquals(edt(t::getForeground), plain.getForeground());
		send(p, "DOC");
		UniqueJDialog docs = waitFind(UniqueJDialog.class, "Documents");
		JTable d = edt(() -> ((UniqueTable) docs.getPanel().getTables().get(0)).getMainTable());
		Rectangle sheet = edt(() -> d.getCellRect(0, d.convertColumnIndexToView(1), false));
		// Two seconds early, so a file stamped by a coarse clock still counts as written after
		// start.
		long start = System.currentTimeMillis() - 2000;
		mouse(d, sheet.x + 2, sheet.y + 2, 1, 1);
		closeDialog("Unable to Display Document");
		assertTrue(Files.readString(written("unique.*\\.txt", start).toPath()).contains("sheet.txt"));
	}

	/** A copy of the colours the renderer gives a cell. */
	static Component cell(JTable t, int row, int col) {
		return edt(() -> {
			int c = t.convertColumnIndexToView(col);
			Component r = t.prepareRenderer(t.getCellRenderer(row, c), row, c);
			// The renderer component is reused for every cell, so its colours are copied before
			// the next prepareRenderer changes them.
			JLabel copy = new JLabel();
			copy.setBackground(r.getBackground());
			copy.setForeground(r.getForeground());
			return copy;
		});
	}

	/** Job 13 (export: UniqueTableTest): Client Print Table writes the sheet and prints it through the print dialog, which finds no print service here; nothing goes to the host. */
	@Test
	public void job13_clientPrintTable() throws Exception {
		UniquePanel p = openScreen("Order Lines");
		long start = System.currentTimeMillis() - 2000;
		clearHost();
		command(p, "Client Print Table");
		closeDialog("No print service found.");
		File xls = written("export.*", start);
		// jxl's getCell takes column then row: column 0, row 5.
		assertEquals("SO1003", jxl.Workbook.getWorkbook(xls).getSheet(0).getCell(0, 5).getContents());
		// Printing stays on the client; no request goes to the host.
		assertFalse(hostLines().toString().contains("C>S"));
	}

	/** Job 14: Ctrl+E in a text area writes its text as RTF (opening it fails here), Ctrl+F searches it. */
	@Test
	public void job14_textAreaExportAndSearch() throws Exception {
		UniquePanel p = openScreen("Customer Notes");
		JTextArea area = find(p, JTextArea.class, "NOTES");
		long start = System.currentTimeMillis() - 2000;
		key(area, KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK);
		closeDialog("Could not export to Document");
		// Read as ISO-8859-1, so the 8-bit RTF text decodes one char per byte.
		String rtf = Files.readString(written("exportdoc.*", start).toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(rtf, rtf.startsWith("{\\rtf") && rtf.contains("Called on Monday.") && rtf.contains("Prefers e-mail."));
		key(area, KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
		waitFor("the search popup", () -> find(window(p), com.jidesoft.swing.Searchable.SearchPopup.class, null));
		String text = edt(area::getText);
		// The keys go to the search popup; the area's text must not change.
		type(area, "catalogue"); // into the popup
		int at = text.indexOf("catalogue");
		// 9 is the length of "catalogue".
		waitFor("the match highlighted", () -> java.util.Arrays.stream(area.getHighlighter().getHighlights()).anyMatch(h -> h.getStartOffset() == at && h.getEndOffset() == at + 9));
		assertEquals(text, edt(area::getText));
	}

	/** Job 15: Client Print Form captures the screen to a PNG and hands it to printing, which fails here without a print service. */
	@Test
	public void job15_clientPrintForm() throws Exception {
		UniquePanel p = openScreen("Customer Entry");
		long start = System.currentTimeMillis() - 2000;
		Rectangle bounds = edt(() -> window(p).getBounds());
		command(p, "Client Print Form");
		closeDialog("No print service found.");
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(written("screenDump.*", start));
		// The PNG is the size of the whole screen window.
		assertEquals(bounds.getSize(), new Dimension(image.getWidth(), image.getHeight()));
	}
}
