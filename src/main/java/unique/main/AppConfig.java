/*
 * Holds the application's settings in static state: readConfig fills a Properties table with
 * defaults, then overlays values and a Machine list parsed from settings.xml in the user's home
 * folder, and makes a session number. Other code reads and changes settings through the property,
 * color and proxy accessors, and addMachine keeps the most recently used connection at the head of
 * the machine list. writeConfig writes the machine list, proxy fields, every key containing
 * "Color" and the remaining non-proxy keys back to the same file. readConfig must run before any
 * other method, because properties and machineProps start as null.
 */
package unique.main;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import java.util.Base64;

import unique.utils.Machine;
import unique.utils.UUIDGenerator;
import unique.utils.Utilities;

public class AppConfig {

	private static Document configDoc = null;
	/**
	 * Machine entries with the most recently added or updated one at index 0; getMachines and
	 * addMachine replace the whole list rather than inserting into it.
	 */
	public static ArrayList machineProps = null;
	/**
	 * Ends with a separator so file names can be appended directly, e.g. the home folder plus
	 * "Unique" plus separator plus "settings.xml".
	 */
	public static String filePath = System.getProperty("user.home") +
									System.getProperty("file.separator") +
									"Unique" +
									System.getProperty("file.separator");
	/**
	 * Keys containing "Color" are written inside the colors element, keys starting with "proxy"
	 * inside the proxy element, and all others as top-level tags.
	 */
	private static Properties properties = null;
	public static String sessionNumber = null;

	/**
	 * Set application defaults, then read the xml config file if it exists
	 * @throws IOException
	 */
	public static void readConfig() throws IOException, SAXException {

		// Check path setting to see if it exists, create it if not
		boolean exists = new File(filePath).exists();
		// If the folder cannot be created the user is told, but loading carries on with defaults.
		if (!exists) {
			exists = new File(filePath).mkdirs();
		    if (!exists) {
		    	JOptionPane.showMessageDialog(null, "Unable to create application settings path", "Error", JOptionPane.ERROR_MESSAGE);
		    }
		}

		// Defaults go in first so values from the file overwrite them and any tag missing from the
		// file keeps its default.
		getDefaultSettings();

		exists = new File(filePath + "settings.xml").exists();
		if (exists) {
			DOMParser parser = new DOMParser();
			// Do not resolve external entities or DTDs
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// parse takes a system id string, so the File is turned into a file URI.
			parser.parse(new File(filePath + "settings.xml").toURI().toString());
			configDoc = parser.getDocument();   //Get a proper DOM Document object

			//Get application settings
			getAppSettings();

			//Get machine list
			getMachines();
		}

		// Generate unique session number
		UUIDGenerator gen = new UUIDGenerator(false);
		// A new session number is made on every call, whether or not a settings file was found.
		sessionNumber = gen.getUUID();
	}

	/**
	 * Copies the trimmed first text child of each known tag into properties; only the first
	 * element with a given tag name is read.
	 */
	private static void getAppSettings() {

		// Any exception stops reading at that point; properties already set keep their file values
		// and the rest keep their defaults.
		try {
			Element element = null;

			NodeList nodes = configDoc.getElementsByTagName("WebPath");
			if (nodes.getLength() != 0) {
				element = (Element)nodes.item(0);
				properties.setProperty("WebPath", ((Text) element.getFirstChild()).getData().trim());
			}
			nodes = configDoc.getElementsByTagName("autoUpdate");
			if (nodes.getLength() != 0) {
				element = (Element)nodes.item(0);
				properties.setProperty("autoUpdate", ((Text) element.getFirstChild()).getData().trim());
			}

			element = (Element)configDoc.getElementsByTagName("debug").item(0);
			// An empty string stands in for a missing or empty tag so the comparison needs no null
			// check; anything but "1" leaves the default "0".
			String setting = element != null && element.hasChildNodes() ? ((Text) element.getFirstChild()).getData().trim() : "";
			if (setting.equalsIgnoreCase("1")) {
				properties.setProperty("debug", "1");
			}

			element = (Element)configDoc.getElementsByTagName("menuSave").item(0);
			setting = element != null && element.hasChildNodes() ? ((Text) element.getFirstChild()).getData().trim() : "";
			if (setting.equalsIgnoreCase("1")) {
				properties.setProperty("menuSave", "1");
			}

			element = (Element)configDoc.getElementsByTagName("imagePath").item(0);
			if (element != null && element.hasChildNodes()) {
				setting = ((Text) element.getFirstChild()).getData().trim();
				properties.setProperty("imagePath", setting);
			}
			element = (Element)configDoc.getElementsByTagName("pollDisplay").item(0);
			if (element != null && element.hasChildNodes()) {
				properties.setProperty("pollDisplay", ((Text) element.getFirstChild()).getData().trim());
			}
			//Get users colors
			nodes = configDoc.getElementsByTagName("colors").item(0).getChildNodes();
			int count = nodes.getLength();
			for (int i=0; i< count; i++) {
				if (nodes.item(i) instanceof Element && nodes.item(i).hasChildNodes()) {
					Element color = (Element)nodes.item(i);
					String colorValue = ((Text) color.getFirstChild()).getData().trim();
					if (!colorValue.equals("")) {
						properties.setProperty(color.getNodeName(), colorValue);
					}
				}
			}

			// Get proxy settings
			nodes = configDoc.getElementsByTagName("proxyServer");
			count = nodes.getLength();
			// Port, user and password are read only when a proxyServer element exists.
			if (count > 0) {
				element = (Element)nodes.item(0);
				if (element.hasChildNodes()) {
					properties.setProperty("proxyServer", ((Text) element.getFirstChild()).getData().trim());
				}
				nodes = configDoc.getElementsByTagName("proxyPort");
				element = (Element)nodes.item(0);
				if (element.hasChildNodes()) {
					properties.setProperty("proxyPort", ((Text) element.getFirstChild()).getData().trim());
				}
				nodes = configDoc.getElementsByTagName("proxyUser");
				element = (Element)nodes.item(0);
				if (element.hasChildNodes()) {


					properties.setProperty("proxyUser", ((Text) element.getFirstChild()).getData().trim());
				}
				nodes = configDoc.getElementsByTagName("proxyPass");
				element = (Element)nodes.item(0);
				if (element.hasChildNodes()) {
					try {
						String pass = ((Text) element.getFirstChild()).getData().trim();
						if (!pass.equals("")) {
							// The stored password is Base64, matching writeConfig; the MIME
							// decoder accepts line breaks, and a decoding failure leaves proxyPass
							// at its default empty value.
							byte[] b = Base64.getMimeDecoder().decode(pass);
							properties.setProperty("proxyPass", new String(b));
						}
					} catch (Exception e) {}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Resets the machine list and all properties; the proxy keys are set to empty strings so
	 * getProxyParms can compare them without a null check.
	 */
	private static void getDefaultSettings() {
		// Create machine list and set application defaults

		//Create machines arraylist with default size of 0
		machineProps = new ArrayList (0);

		properties = new Properties();
		properties.setProperty("WebPath", Unique.webPath);
		properties.setProperty("autoUpdate", String.valueOf(true));
		properties.setProperty("debug", "0");
		properties.setProperty("menuSave", "0");

		// Stored as "r,g,b" text, e.g. pure red becomes "255,0,0", the form getColor parses.
		String colorRGB = String.valueOf(Utilities.editColor.getRed()) + "," +
						String.valueOf(Utilities.editColor.getGreen()) + "," +
						String.valueOf(Utilities.editColor.getBlue());
		properties.setProperty("editColor", colorRGB);

		properties.setProperty("proxyServer", "");
		properties.setProperty("proxyPort", "");
		properties.setProperty("proxyUser", "");
		properties.setProperty("proxyPass", "");
	}

	//Application property functions
	public static void setProperty(String propertyName, String propertyValue) {
		properties.setProperty(propertyName, propertyValue);
	}

	public static String getProperty(String propertyName, String defaultValue) {
		return properties.getProperty(propertyName, defaultValue);
	}

	/**
	 * The default is turned into the same "r,g,b" text so a stored value and the fallback go
	 * through one parse; e.g. "0,128,255" gives Color(0,128,255), while fewer than three parts or
	 * a non-number throws.
	 */
	public static Color getColor(String colorName, Color defColor) {

		String defaultColor = String.valueOf(defColor.getRed()) + "," +
		String.valueOf(defColor.getGreen()) + "," +
		String.valueOf(defColor.getBlue());
		String[] colorValues = properties.getProperty(colorName, defaultColor).split(",");
		Color retColor = new Color(Integer.parseInt(colorValues[0]),
								   Integer.parseInt(colorValues[1]),
								   Integer.parseInt(colorValues[2]));
		return retColor;
	}

	/**
	 * Only red, green and blue are kept; alpha is dropped.
	 */
	public static void setColor(String colorName, Color newColor) {

		String colorRGB = String.valueOf(newColor.getRed()) + "," +
						String.valueOf(newColor.getGreen()) + "," +
						String.valueOf(newColor.getBlue());

		properties.setProperty(colorName, colorRGB);
	}

	/**
	 * A null argument clears all four proxy fields; otherwise four '~'-separated fields from
	 * Utilities.formulateArray are stored in order, and a field reading "null" in any case is
	 * stored as empty, e.g. "host~8080~null~null" sets server and port and clears user and
	 * password.
	 */
	public static void updateProxy(String pSettings) {

		if (pSettings == null) {
			properties.setProperty("proxyServer", "");
			properties.setProperty("proxyPort", "");
			properties.setProperty("proxyUser", "");
			properties.setProperty("proxyPass", "");
		} else {
			String[] settings = Utilities.formulateArray(pSettings,'~',4);

			if (settings[0].toLowerCase().equals("null")) {
				properties.setProperty("proxyServer", "");
			} else {
				properties.setProperty("proxyServer",settings[0]);
			}
			if (settings[1].toLowerCase().equals("null")) {
				properties.setProperty("proxyPort", "");
			} else {
				properties.setProperty("proxyPort",settings[1]);
			}
			if (settings[2].toLowerCase().equals("null")) {
				properties.setProperty("proxyUser", "");
			} else {
				properties.setProperty("proxyUser",settings[2]);
			}
			if (settings[3].toLowerCase().equals("null")) {
				properties.setProperty("proxyPass", "");
			} else {
				properties.setProperty("proxyPass",settings[3]);
			}
		}
	}

	/**
	 * Returns null when all four proxy fields are empty, which tells writeConfig to omit the proxy
	 * element; otherwise the array is server, port, user, password.
	 */
	public static String[] getProxyParms() {
		if (properties.getProperty("proxyServer").equals("") &&
			properties.getProperty("proxyPort").equals("") &&
			properties.getProperty("proxyUser").equals("") &&
			properties.getProperty("proxyPass").equals("")	) {
			return null;
		} else {
			String[] parms = {properties.getProperty("proxyServer", ""),
							  properties.getProperty("proxyPort",""),
							  properties.getProperty("proxyUser",""),
							  properties.getProperty("proxyPass","")};
			return parms;
		}
	}


	/**
	 * Builds one Machine per machine element in document order; with none the list stays empty.
	 */
	private static void getMachines() {

		//Get machine list
		machineProps = new ArrayList();
		NodeList nodes = configDoc.getElementsByTagName("machine");
		int count = nodes.getLength();
		if (count == 0) {
			return;
		}

		//Create machines arraylist
		machineProps = new ArrayList (count);

		for (int i=0;i<count;i++) {
			machineProps.add(new Machine((Element) nodes.item(i)));
		}
	}

	/**
	 * If the head entry already has this host and connection name (ignoring case), only its port
	 * is updated, when given, and user and picName are ignored; otherwise a new Machine goes first
	 * and no other entry with that host and name is kept.
	 */
	public static Machine addMachine(String host, String port,
								     String user, String picName, String connName) {

		Machine objMachine = null;
		ArrayList newmachineProps = null;

		//Hack -- if machine exists at top of list, then just add parms to it (used for updating)
		if (machineProps.size() > 0) {
			objMachine = (Machine)machineProps.get(0);
			if (objMachine.getProperty("host",Machine.Type.APP).equalsIgnoreCase(host) &&
				objMachine.getProperty("name",Machine.Type.APP).equalsIgnoreCase(connName)) {
					if (port != null) {
						objMachine.setProperty("port",port,Machine.Type.APP);
						machineProps.set(0,objMachine);
					}
					return objMachine;
			}
		}

		newmachineProps = new ArrayList ();

		// String.valueOf turns a null port into the text "null".
		objMachine = new Machine(host, String.valueOf(port), user, picName, connName);

		//Add machine to top of list
		newmachineProps.add(objMachine);

		// Copy the remaining machines, dropping any with the same host and connection name
		for (int i=0; i<machineProps.size();i++) {
			objMachine = (Machine)machineProps.get(i);
			if (!(objMachine.getProperty("host",Machine.Type.APP).equalsIgnoreCase(host) &&
				objMachine.getProperty("name",Machine.Type.APP).equalsIgnoreCase(connName))) {
				newmachineProps.add(objMachine);
			}
		}

		//Set to new array
		machineProps = newmachineProps;
		return (Machine)machineProps.get(0);
	}

	/**
	 * Rewrites the whole settings file in ISO-8859-1 with CRLF line ends; since Properties is a
	 * hash table, top-level tags come out in no fixed order.
	 */
	public static void writeConfig() {

		OutputStreamWriter out = null;
		try {
			OutputStream fout= new FileOutputStream (filePath + "settings.xml");
			OutputStream bout= new BufferedOutputStream (fout);
			// "8859_1" is the Java name for the ISO-8859-1 encoding declared in the header below.
			out = new OutputStreamWriter(bout, "8859_1");
			out.write("<?xml version=\"1.0\" ");
			out.write("encoding=\"ISO-8859-1\"?>\r\n");
			out.write("<Unique>");

			int count = machineProps.size();
			if (count>0) { out.write("\r\n<machines>\r\n");}

			for (int i=0;i<count;i++) {
				Machine mach = (Machine)machineProps.get(i);
				out.write(mach.getXML());
			}

			if (count>0) {out.write("\r\n</machines>");}

			//Write proxy parameters
			String[] proxyParms = getProxyParms();
			// The proxy element is written only when at least one proxy field is non-empty.
			if (proxyParms != null) {
				out.write("\r\n<proxy>");
				out.write("\r\n<proxyServer>" + Machine.escape(proxyParms[0]) + "</proxyServer>");
				out.write("\r\n<proxyPort>" + Machine.escape(proxyParms[1]) + "</proxyPort>");
				out.write("\r\n<proxyUser>" + Machine.escape(proxyParms[2]) + "</proxyUser>");

				String encodedPassword="";
				if (!proxyParms[3].equals("")) {
					// The password is written as Base64 rather than plain text, using the platform
					// default charset, as readConfig does when decoding.
					encodedPassword = Base64.getMimeEncoder().encodeToString(proxyParms[3].getBytes());
				}
				//Write out Base64 encoded password
				out.write("\r\n<proxyPass>" + encodedPassword + "</proxyPass>");
				out.write("\r\n</proxy>");
			}

			out.write("\r\n<colors>");

			Enumeration keys = properties.keys();
			String key;

			while (keys.hasMoreElements()) {
				key = String.valueOf(keys.nextElement());
				// Any key containing "Color" becomes a tag inside colors, matching how
				// getAppSettings reads every child of that element back by name.
				if (key.indexOf("Color") > -1) {
					out.write("\r\n<" + key + ">" +
							  properties.getProperty(key) +
							  "</" + key + ">");
				}
			}
			out.write("\r\n</colors>");

			keys = properties.keys();

			while (keys.hasMoreElements()) {
				key = String.valueOf(keys.nextElement());
				if (key.indexOf("Color") == -1) {
					// Proxy keys are left out here because the proxy element already holds them,
					// with the password encoded.
					if (!key.startsWith("proxy")) {
						out.write("\r\n<" + key + ">" +
								  Machine.escape(properties.getProperty(key)) +
								  "</" + key + ">");
					}
				}
			}

			out.write("\r\n</Unique>");
			out.flush(); out.close();
		}	catch (Exception exc) {
			System.err.println(exc.getMessage());
			JOptionPane.showMessageDialog(null, "Could not save configuration settings", "Error", JOptionPane.ERROR_MESSAGE);
		}	finally {
			try {
				if (out != null) out.close();
			} catch (Exception exc) {}
		}
	}
}
