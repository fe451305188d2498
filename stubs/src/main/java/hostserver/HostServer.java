/* Stand-in for the host application server that the Unique client logs on to; the real host is not
 * available. It does not rebuild the host's applications: it speaks the client's wire (PROTOCOL.md)
 * and computes each answer from the request and from a script of rules (Script), so that the
 * client's code can run every job. Every request and reply is printed on standard output, one line
 * each, with the separators shown as <FE>, <FD>, <FC> (see Script.show).
 *
 * Start: java -cp "target/unique.jar:target/lib/*" hostserver.HostServer <sessionPort> <discoveryPort> <scriptFile>
 */
package hostserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens on the session port and on the second (reconnect) port, a thread per connection
 * (Session), and on the discovery port, which answers the port-list request {@code Wws4} and serves
 * the help pages ({@code GET /help/<topic>}) that the script's help orders point at.
 */
public class HostServer {

	static final Charset ISO = StandardCharsets.ISO_8859_1;
	static final String FE = "\u00fe", FD = "\u00fd", FC = "\u00fc";

	static Script script;
	static int sessionPort, port2, discoveryPort;
	/** Session numbers of the logins so far: a SubLogin must name one of them. */
	static final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger connections = new AtomicInteger();

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: java hostserver.HostServer <sessionPort> <discoveryPort> <scriptFile>");
			System.exit(2);
		}
		sessionPort = Integer.parseInt(args[0]);
		discoveryPort = Integer.parseInt(args[1]);
		script = new Script(Paths.get(args[2]));
		String second = script.get("port2");
		port2 = second == null ? sessionPort + 1 : Integer.parseInt(second);
		listen(sessionPort, false);
		listen(port2, false);
		listen(discoveryPort, true);
		System.out.println("Stand-in host server: sessions on ports " + sessionPort + " and " + port2
				+ ", discovery and help on port " + discoveryPort + ", script " + args[2]);
	}

	private static void listen(int port, boolean discovery) throws IOException {
		ServerSocket server = new ServerSocket(port);
		new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					int id = connections.incrementAndGet();
					new Thread(discovery ? () -> discover(socket, id) : new Session(socket, id, port)).start();
				}
				catch (IOException exc) {
					log(0, "--", "accept on port " + port + " failed: " + exc.getMessage());
				}
			}
		}, "listen-" + port).start();
	}

	/** One port-list request (framed) or one HTTP request for a help page. */
	private static void discover(Socket socket, int id) {
		try (socket) {
			InputStream in = socket.getInputStream();
			String head = new String(in.readNBytes(10), ISO);
			if (head.startsWith("GET ")) {
				help(socket, head, id);
				return;
			}
			String request = new String(in.readNBytes(Integer.parseInt(head)), ISO);
			log(id, "C>S", request);
			String reply = request.equals("Wws4") ? sessionPort + FD + port2 : "0";
			log(id, "S>C", reply);
			writeFrame(socket.getOutputStream(), reply);
		}
		catch (Exception exc) {
			log(id, "--", "discovery failed: " + exc);
		}
	}

	/** Answers GET /help/{topic} with a page about that topic; /help/index lists the script's topics. */
	private static void help(Socket socket, String head, int id) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO));
		String path = (head + reader.readLine()).split(" ")[1];
		while (!reader.readLine().isEmpty()) {
			// the headers are read so that closing the socket does not reset the connection
		}
		String topic = path.startsWith("/help/") ? URLDecoder.decode(path.substring(6), ISO) : "";
		if (topic.isEmpty()) {
			topic = "index";
		}
		StringBuilder page = new StringBuilder("<html><head><title>Help - " + html(topic) + "</title></head><body><h2>Help: "
				+ html(topic) + "</h2>");
		if (topic.equals("index")) {
			page.append("<p>The topics of the stand-in host's script:</p><ul>");
			for (String t : script.topics) {
				page.append("<li><a href=\"/help/").append(URLEncoder.encode(t, ISO)).append("\">").append(html(t)).append("</a></li>");
			}
			page.append("</ul>");
		}
		else {
			page.append("<p>This page is served by the stand-in host server for the topic <b>").append(html(topic))
					.append("</b>. The real host shows its own help text here.</p><p><a href=\"/help/index\">All topics</a></p>");
		}
		byte[] body = page.append("</body></html>").toString().getBytes(ISO);
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=ISO-8859-1\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(ISO));
		out.write(body);
		out.flush();
		log(id, "--", "help page " + path + " (" + body.length + " bytes)");
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A 10-digit length, then that many ISO-8859-1 characters; null at the end of the stream. */
	static String readFrame(InputStream in) throws IOException {
		String head = new String(in.readNBytes(10), ISO);
		if (head.length() < 10) {
			return null;
		}
		if (!head.chars().allMatch(Character::isDigit)) {
			throw new IOException("not a frame: " + Script.show(head));
		}
		int length = Integer.parseInt(head);
		byte[] body = in.readNBytes(length);
		return body.length < length ? null : new String(body, ISO);
	}

	static void writeFrame(OutputStream out, String message) throws IOException {
		out.write((String.format("%010d", message.length()) + message).getBytes(ISO));
		out.flush();
	}

	static void log(int id, String direction, String text) {
		System.out.println("#" + id + " " + direction + " " + Script.show(text));
	}
}
