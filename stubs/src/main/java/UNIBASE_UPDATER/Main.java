/* Stand-in for the sister library's UNIBASE_UPDATER.Main (no registry serves it): only
 * downloadWebFile, which copies a web file to a temporary file through java.net. The proxy is
 * what unique.utils.SharedUtils.getProxySettings() gives: null (the JVM's own proxy selection)
 * or "server~port~user~password"; an empty server keeps the JVM's proxy selection, and a user
 * adds Basic proxy authorisation. */
package UNIBASE_UPDATER;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

public class Main {

	public static File downloadWebFile(String url, String proxy) throws Exception {
		URL source = new URL(url);
		URLConnection conn;
		String[] parms = proxy == null ? null : proxy.split("~", 4);
		if (parms != null && !parms[0].equals("")) {
			int port = parms[1].equals("") ? 80 : Integer.parseInt(parms[1]);
			conn = source.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(parms[0], port)));
		} else {
			conn = source.openConnection();
		}
		if (parms != null && !parms[2].equals("")) {
			String login = parms[2] + ":" + parms[3];
			conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes("ISO-8859-1")));
		}
		// the temporary file keeps the name's extension, so the desktop knows how to open it
		String name = new File(source.getPath()).getName();
		int dot = name.lastIndexOf('.');
		File file = File.createTempFile("unique", dot >= 0 ? name.substring(dot) : ".tmp");
		InputStream in = conn.getInputStream();
		try {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
		return file;
	}

}
