/* Stand-in for the sister library's UNIBASE_UPDATER.Forms.NetworkPanel (no registry serves it):
 * a panel listing this machine's network information from utils.NetParms. */
package UNIBASE_UPDATER.Forms;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import utils.NetParms;

public class NetworkPanel extends JPanel {

	private static final String[] NAMES = { "IP Address:", "Host Name:", "MAC Address:", "Subnet Mask:" };

	public NetworkPanel() {
		super(new GridLayout(NAMES.length, 2, 12, 4));
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		String[] info;
		try {
			info = NetParms.getNetworkInfo();
		} catch (Exception exc) {
			info = new String[] { "Unavailable - " + exc.getMessage(), "", "", "" };
		}
		for (int i = 0; i < NAMES.length; i++) {
			add(new JLabel(NAMES[i]));
			add(new JLabel(info[i]));
		}
	}

}
