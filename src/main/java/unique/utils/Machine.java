package unique.utils;

import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unique.main.AppConfig;

/**
 * One saved server connection, a <machine> element of settings.xml. Each property group is a child
 * element named after its Type in lower case (<app><name>..</name><host>..</host>...</app>), and the
 * favourites are <favorites><favorite name="..">action</favorite>...</favorites>.
 */
public class Machine {

	public enum Type { APP }

	/**
	 * Created lazily per Type by getGroup, so a group can be absent until it is first read or
	 * written.
	 */
	private Hashtable groups = new Hashtable();
	public Properties favorites = new Properties();

	public Machine(Element machineElement) {
		NodeList nodes = machineElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Skips text nodes, such as the line breaks that getXML writes between elements.
			if (!(node instanceof Element)) {
				continue;
			}
			for (Type type : Type.values()) {
				if (node.getNodeName().equals(type.name().toLowerCase())) {
					NodeList props = node.getChildNodes();
					for (int j = 0; j < props.getLength(); j++) {
						if (props.item(j) instanceof Element) {
							// Goes through setProperty, so an element with empty or blank text
							// leaves the key unset. A repeated key keeps its last value.
							setProperty(props.item(j).getNodeName(), props.item(j).getTextContent().trim(), type);
						}
					}
				}
			}
		}
		// getElementsByTagName searches all descendants, so a favorite is read wherever it sits
		// under <machine>. A repeated name keeps its last action.
		NodeList favs = machineElement.getElementsByTagName("favorite");
		for (int i = 0; i < favs.getLength(); i++) {
			Element fav = (Element) favs.item(i);
			favorites.setProperty(fav.getAttribute("name"), fav.getTextContent().trim());
		}
	}

	public Machine(String host, String port, String user, String image, String name) {
		setProperty("host", host, Type.APP);
		setProperty("port", port, Type.APP);
		setProperty("user", user, Type.APP);
		setProperty("image", image, Type.APP);
		setProperty("name", name, Type.APP);
	}

	private Properties getGroup(Type type) {
		Properties group = (Properties) groups.get(type);
		if (group == null) {
			group = new Properties();
			groups.put(type, group);
		}
		return group;
	}

	/**
	 * An unset or empty property gives the literal "", which UniqueMenuFrame tests by reference.
	 */
	public String getProperty(String key, Type type) {
		return getGroup(type).getProperty(key, "");
	}

	public void setProperty(String key, String value, Type type) {
		// A group never holds "", so the default in getProperty is the only way "" comes back.
		if (value == null || value.equals("")) {
			getGroup(type).remove(key);
		} else {
			getGroup(type).setProperty(key, value);
		}
	}

	/**
	 * The connection picture from unique/utils/icons; login_1.png, or a blank picture, when the named
	 * one cannot be loaded, because callers take getImage() of the result.
	 */
	public ImageIcon getImage() {
		String[] names = { getProperty("image", Type.APP), "login_1.png" };
		for (int i = 0; i < names.length; i++) {
			ImageIcon icon = names[i].equals("") ? null : UniqueIconsFactory.getImageIcon("icons/" + names[i]);
			// A missing or unreadable file gives an icon whose load did not complete, so the next
			// name is tried.
			if (icon != null && icon.getImageLoadStatus() == MediaTracker.COMPLETE) {
				return icon;
			}
		}
		return new ImageIcon(new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB));
	}

	public void addFavorite(String name, String action) {
		favorites.setProperty(name, action);
		// Writes the whole configuration at once. An existing name gets the new action.
		AppConfig.writeConfig();
	}

	public boolean isFavorite(String action) {
		// Looks up by action, not by favourite name.
		return favorites.containsValue(action);
	}

	/**
	 * The <machine> element that the Element constructor reads back.
	 */
	public String getXML() {
		StringBuffer xml = new StringBuffer("<machine>");
		for (Type type : Type.values()) {
			String tag = type.name().toLowerCase();
			// The group element is written even when empty. Keys become element names without
			// escaping, so each must be a valid XML name.
			xml.append("\r\n<" + tag + ">");
			Properties group = getGroup(type);
			// Hashtable order is not insertion order; the constructor does not depend on it.
			for (Enumeration keys = group.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				xml.append("\r\n<" + key + ">" + escape(group.getProperty(key)) + "</" + key + ">");
			}
			xml.append("\r\n</" + tag + ">");
		}
		if (favorites.size() > 0) {
			xml.append("\r\n<favorites>");
			for (Enumeration keys = favorites.keys(); keys.hasMoreElements();) {
				String name = (String) keys.nextElement();
				xml.append("\r\n<favorite name=\"" + escape(name) + "\">" + escape(favorites.getProperty(name)) + "</favorite>");
			}
			xml.append("\r\n</favorites>");
		}
		xml.append("\r\n</machine>");
		return xml.toString();
	}

	/**
	 * Escapes the markup characters, the attribute quote, and characters that settings.xml
	 * (ISO-8859-1) cannot hold.
	 */
	public static String escape(String text) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') out.append("&amp;");
			else if (c == '<') out.append("&lt;");
			else if (c == '>') out.append("&gt;");
			else if (c == '"') out.append("&quot;");
			else if (c > 0xFF) out.append("&#" + (int) c + ";");
			else out.append(c);
		}
		return out.toString();
	}
}
