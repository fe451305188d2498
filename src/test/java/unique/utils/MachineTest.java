package unique.utils;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import unique.main.AppConfig;

public class MachineTest {

	/**
	 * Reloads settings.xml and insists on exactly one stored machine, so a save that duplicated
	 * the entry would fail here.
	 */
	private static Machine reread() throws Exception {
		AppConfig.readConfig();
		assertEquals(1, AppConfig.machineProps.size());
		return (Machine) AppConfig.machineProps.get(0);
	}

	/** A machine and its favourites survive settings.xml (markup characters included); addFavorite saves itself, a delete as UniqueButtonPanel does it is saved too. */
	@Test
	public void settingsRoundTrip() throws Exception {
		// Starting with no settings.xml means the single machine that reread expects is the one
		// added below.
		new File(AppConfig.filePath + "settings.xml").delete();
		AppConfig.readConfig();
		Machine m = AppConfig.addMachine("localhost", "7001", "demo", "login_2.png", "R&D <main>");
		m.setProperty("lastMenu", "2\u00fc0\u00fdS\u00fdCUST", Machine.Type.APP);
		String fav = "A & <B> \"q\"", action = "0\u00fc1\u00fdS\u00fdORDERS";
		m.addFavorite(fav, action);
		m.addFavorite("Other", "3\u00fdL\u00fdREP");

		m = reread();
		String[] keys = { "host", "port", "user", "image", "name", "lastMenu" };
		String[] values = { "localhost", "7001", "demo", "login_2.png", "R&D <main>", "2\u00fc0\u00fdS\u00fdCUST" };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], values[i], m.getProperty(keys[i], Machine.Type.APP));
		}
		assertEquals(2, m.favorites.size());
		assertEquals(action, m.favorites.getProperty(fav));
		assertTrue(m.isFavorite(action));

		// After this removal and the write, the reread must show this favourite gone while Other
		// keeps its action.
		m.favorites.remove(fav);
		AppConfig.writeConfig();
		m = reread();
		assertNull(m.favorites.getProperty(fav));
		assertEquals("3\u00fdL\u00fdREP", m.favorites.getProperty("Other"));
	}
}
