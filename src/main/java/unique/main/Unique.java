/*
 * Starts the application: loads settings, sets the look and feel, restores the saved edit color,
 * installs a custom event queue, then builds and shows the workspace on the Swing event thread.
 * Any exception during startup is shown in an error dialog.
 */
package unique.main;

import com.jidesoft.utils.Lm;

import java.awt.Toolkit;
import java.io.File;

import javax.swing.SwingUtilities;

import unique.ui.UniqueEventQueue;
import unique.ui.UniqueWorkspace;
import unique.utils.Utilities;

public class Unique {

	/**
	 * Default for the WebPath property set by AppConfig's defaults.
	 */
	public static String webPath = "http://updates.example/ubterm/Software/Unique/update/";
	public static String version = "04.00.152";
	public static String productName = "Unique";

	public static void main(String[] args) {
		try {
			//Read configuration (settings) file
			AppConfig.readConfig();

			Lm.verifyLicense("Example Company",
				 			"UV",
					"YOUR_JIDE_LICENSE_KEY");
			//Set jide
			Utilities.setJIDELAF();

			// Get prior session edit color to use
			boolean exists = new File(AppConfig.filePath + "settings.xml").exists();
			// Without a settings file the current edit color is kept.
			if (exists) {
				Utilities.editColor = AppConfig.getColor("editColor", Utilities.editColor);
			}

			Toolkit.getDefaultToolkit().getSystemEventQueue().push(new UniqueEventQueue());

			//Start workspace
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					  UniqueWorkspace workspace = new UniqueWorkspace();
					  workspace.setVisible(true);
					}
				});
		}
		catch (Exception e) {
			Utilities.showErrorDialog(null, "Unable to start " + productName + " - " + e.getMessage());
		}
	}
}
