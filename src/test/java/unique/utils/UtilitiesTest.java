package unique.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.JTextComponent;

import org.junit.Test;

import unique.controls.IUniqueContainer;
import unique.ui.UniquePanel;

public class UtilitiesTest {

	private static final char FD = '\u00fd', FC = '\u00fc';

	/** Empty fields stay (trailing ones too), the split is on the literal character, short results are padded, long ones kept whole. */
	@Test
	public void formulateArrayKeepsEmptiesAndPads() {
		// The trailing & gives a trailing empty field, unlike String.split, which drops it.
		assertArrayEquals(new String[] { "a", "", "x", "" }, Utilities.formulateArray("a&&x&", '&', 0));
		// Three fields with a pad of 2 stay three: padding never cuts.
		assertArrayEquals(new String[] { "CCCCFF", "1", "2" }, Utilities.formulateArray("CCCCFF|1|2", '|', 2));
		// Five leading FC give five empty fields, so the text is field 5. Padding to 15 fills
		// fields 6 to 14 with empty strings.
		String[] ok = Utilities.formulateArray(FC + "" + FC + FC + FC + FC + "OK&ScreenFile", FC, 15);
		assertEquals(15, ok.length);
		assertEquals("OK&ScreenFile", ok[5]);
		assertEquals("", ok[14]);
		// a screen with no buttons must give no button, not one blank one
		assertEquals(0, Utilities.formulateArray("", '&', 0).length);
		// joining is the inverse, so callers re-pad by join and split
		String reply = "Field.Valid" + FD + "[A]" + FD + FD + "X" + FC + "1" + FD;
		assertEquals(reply, Utilities.formulateString(Utilities.formulateArray(reply, FD, 0), String.valueOf(FD)));
		// Three fields joined and split again with a pad of 7 give 7.
		assertEquals(7, Utilities.formulateArray(Utilities.formulateString(new String[] { "Status.Invalid", "[A]", "bad" }, String.valueOf(FD)), FD, 7).length);
	}

	/** Listen is taken out of the list and becomes the flag; the rest keeps its order in a list the callers may shorten. */
	@Test
	public void sortInstructionsTakesOutListen() throws Exception {
		String pop = "Populate" + FD + "[A]" + FD + "NAME" + FC + "x", valid = "Field.Valid" + FD + "[A]" + FD + "NAME";
		// Listen's third field (1) becomes sorted[3]; without a Listen entry it is 0.
		Object[] sorted = Utilities.sortInstructions(new String[] { pop, "Listen" + FD + "[A]" + FD + "1", valid });
		List list = (List) sorted[0];
		assertEquals(Arrays.asList(pop, valid), list);
		assertEquals(1, ((Integer) sorted[3]).intValue());
		// The list accepts remove, so it is not a fixed-size Arrays.asList view.
		list.remove(0);
		assertEquals(0, ((Integer) Utilities.sortInstructions(new String[] { pop })[3]).intValue());
		assertEquals(2, ((Integer) Utilities.sortInstructions(new String[] { "Listen" + FD + "[A]" + FD + "2" })[3]).intValue());
	}

	/** The generic verbs reach the container's entry points, padded; every other verb reaches the container's own interpretCommand unchanged. */
	@Test
	public void interpretCommandRoutesVerbs() throws Exception {
		final List calls = new ArrayList();
		// Each handler is overridden to record its call instead of showing anything.
		UniquePanel panel = new UniquePanel(null, new String[] { "ScreenLoad", "[RT] Route" + FC + "20" + FC + "2",
				"i" + FC + "0" + FC + "0" + FC + "10" + FC + "1" + FC + "NAME" + FC + FC + "0&0" }) {
			public void showMessage(String[] d, int type) { calls.add("message" + type + ":" + d[2]); }
			public void showStatusMessage(String[] d, int type) { calls.add("status" + type + ":" + d[2]); }
			public void showErrorMessage(IUniqueContainer c, String[] d) { calls.add("error:" + d[2]); }
			public void uploadFile(File f, String[] d) { calls.add("upload:" + f.getName() + ":" + d[2]); }
			public void interpretCommand(String[] d) throws Exception {
				calls.add("own:" + d[0] + ":" + d.length);
				super.interpretCommand(d);
			}
		};
		File file = File.createTempFile("upload", ".txt");
		file.deleteOnExit();
		String[][] cmds = { { "Message", "[RT]", "m" }, { "Message.Progress", "[RT]", "p", "5" }, { "Status", "[RT]", "s" },
				{ "Status.Progress", "[RT]", "s", "50" }, { "Status.Error", "[RT]" }, { "Status.Invalid", "[RT]", "i" },
				{ "Error", "[RT]", "e" }, { "Upload", "[RT]", "512", file.getPath() },
				{ "Populate", "[RT]", "NAME" + FC + "acme" }, { "MenuLoad", "MAIN" } };
		for (int i = 0; i < cmds.length; i++) {
			Utilities.interpretCommand(panel, cmds[i]);
		}
		// Message.Progress gives type 1, Status.Progress 2, Status.Error 9 and Status.Invalid 10.
		// Status.Error's missing third field is padded to an empty string. Populate and MenuLoad
		// keep their own lengths, 3 and 2.
		assertEquals(Arrays.asList("message0:m", "message1:p", "status0:s", "status2:s", "status9:", "status10:i", "error:e",
				"upload:" + file.getName() + ":512", "own:Populate:3", "own:MenuLoad:2"), calls);
		// Populate, passed on to super, filled the first component with acme.
		assertEquals("acme", ((JTextComponent) panel.getComponent(0)).getText());
	}
}
