package unique.utils;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import unique.main.AppConfig;

import uvterm.comms.CombinedSocketIO;

public class SharedUtils {

	/**
	 * Asks the host's discovery port (system property unique.discoveryPort, default 7000) for the
	 * session ports of the service named by key: one framed request, one framed reply ("0" for
	 * none, else ports separated by 0xFD). Throws when the host cannot be reached or does not answer.
	 */
	public static String getConnectPorts(String host, String key) throws Exception {
		// A non-numeric unique.discoveryPort also falls back to 7000.
		CombinedSocketIO io = new CombinedSocketIO(host, Integer.getInteger("unique.discoveryPort", 7000).intValue());
		try {
			io.connect(null);
			Utilities.writeFrame(io, key, null);
			// The 30-second limit applies to each piece of the reply, not to the whole reply.
			String reply = Utilities.readFrame(io, 30, null);
			if (reply == null) {
				throw new Exception("No port list received from " + host);
			}
			return reply;
		} finally {
			// Runs on every path, including the exception for a missing reply.
			io.disconnect(null);
		}
	}

	/**
	 * The icon scaled by ratio; null for a null icon.
	 */
	public static ImageIcon createScaledImage(Icon icon, double ratio) {
		if (icon == null) return null;
		// For example, 48 x 0.5 gives 24. A result of 0 is raised to 1 by the other overload.
		return createScaledImage(icon, (int) Math.round(icon.getIconWidth() * ratio), (int) Math.round(icon.getIconHeight() * ratio));
	}

	/**
	 * The icon scaled to width x height (at least 1 x 1); any Icon is accepted, a null icon gives null.
	 */
	public static ImageIcon createScaledImage(Icon icon, int width, int height) {
		if (icon == null) return null;
		Image image = null;
		if (icon instanceof ImageIcon) {
			image = ((ImageIcon) icon).getImage();
		}
		if (image == null) {
			BufferedImage buffer = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
			Graphics g = buffer.createGraphics();
			// paintIcon needs a component, so a throwaway label serves.
			icon.paintIcon(new JLabel(), g, 0, 0);
			g.dispose();
			image = buffer;
		}
		return new ImageIcon(image.getScaledInstance(Math.max(1, width), Math.max(1, height), Image.SCALE_SMOOTH));
	}

	/**
	 * The proxy settings as "server~port~user~password" (an unset part is empty), or null when no
	 * proxy is set; the form UNIBASE_UPDATER.Main.downloadWebFile takes.
	 */
	public static String getProxySettings() {
		String[] parms = AppConfig.getProxyParms();
		if (parms == null) return null;
		// parms must have at least four entries, and no part may contain "~", or the fields shift.
		return parms[0] + "~" + parms[1] + "~" + parms[2] + "~" + parms[3];
	}
}
