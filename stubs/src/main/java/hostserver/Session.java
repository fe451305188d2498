/* Stand-in for one client session of the host application server (the real host is not
 * available): it answers each request of one connection from the request and from the script. */
package hostserver;

import static hostserver.HostServer.FC;
import static hostserver.HostServer.FD;
import static hostserver.HostServer.FE;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One connection: the first request is the login (or the SubLogin of a reconnect), then one reply
 * for each request, built from the script's rules or from the defaults of PROTOCOL.md §6.1. A reply
 * may hold {@code <NEXT>}: each further part is pushed 1 s later unasked (the listen flag). After a
 * reply that hands the socket to the terminal ({@code Transfer.Control}) the connection speaks plain
 * text until the terminal session ends with the byte 0x04.
 * <p>
 * Placeholders in the script's replies: {@code {n}} field n of the request instruction ({@code {0}}
 * is the verb, {@code {1}} the dialog code), {@code {n.m}} its {@code <FC>} part m (from 0),
 * {@code {=NAME}} the last value of field NAME accepted from this session (a rule naming an unknown
 * value does not apply), {@code {port2} {http} {date} {time} {user}}.
 */
final class Session implements Runnable {

	private static final Pattern HOLE = Pattern.compile("\\{(?:(\\d+)(?:\\.(\\d+))?|=([^}]+)|(port2|http|date|time|user))\\}");

	private final Socket socket;
	private final int id, port;
	private final Script script = HostServer.script;
	private InputStream in;
	private OutputStream out;
	private boolean loggedOn;
	private String user = "";
	/** Field values accepted from this session, and the dialog code each came from. */
	private final Map<String, String> values = new HashMap<>(), codes = new HashMap<>();
	private final StringBuilder upload = new StringBuilder();
	private boolean refused;

	Session(Socket socket, int id, int port) {
		this.socket = socket;
		this.id = id;
		this.port = port;
	}

	public void run() {
		HostServer.log(id, "--", "connection on port " + port + " from " + socket.getRemoteSocketAddress());
		try (socket) {
			in = socket.getInputStream();
			out = socket.getOutputStream();
			String request;
			while ((request = HostServer.readFrame(in)) != null) {
				HostServer.log(id, "C>S", loggedOn ? request : hidePassword(request));
				String[] replies = (loggedOn ? answer(request) : logon(request)).split("<NEXT>", -1);
				for (int i = 0; i < replies.length; i++) {
					if (i > 0) {
						Thread.sleep(1000);
					}
					HostServer.log(id, "S>C", replies[i]);
					HostServer.writeFrame(out, replies[i]);
				}
				if (handsOver(replies[replies.length - 1])) {
					terminal();
				}
			}
			HostServer.log(id, "--", "connection closed by the client");
		}
		catch (Exception exc) {
			HostServer.log(id, "--", "connection ended: " + exc);
		}
	}

	private String hidePassword(String request) {
		String[] f = request.split(FD, -1);
		if (!f[0].equals("SubLogin") && f.length > 2) {
			f[2] = "***";
		}
		return String.join(FD, f);
	}

	/** Login (user and password checked against the script) or SubLogin (a known session number). */
	private String logon(String request) {
		String[] f = request.split(FD, -1);
		if (f[0].equals("SubLogin")) {
			if (!HostServer.sessions.contains(field(f, 2))) {
				return error("Unknown session " + field(f, 2) + " - please log on again");
			}
			loggedOn = true;
			return first(rule(f, "on", "SubLogin"), script.get("menu"));
		}
		String password = script.get("user", field(f, 1));
		if (password == null) {
			return error("Unknown user " + field(f, 1));
		}
		if (!password.equals(field(f, 2))) {
			return error("Wrong password for user " + field(f, 1));
		}
		loggedOn = true;
		user = field(f, 1);
		HostServer.sessions.add(field(f, 4));
		return first(rule(f, "on", f[0]), "Client.Info.Request");
	}

	private static String error(String message) {
		return "Err" + FD + message + FD + message;
	}

	/** Answers every instruction of the request; a refused Field stops the rest (e.g. the save). */
	private String answer(String request) {
		List<String> reply = new ArrayList<>();
		refused = false;
		String[] instructions = isUpload(request) ? new String[] { request } : request.split(FE, -1);
		for (String instruction : instructions) {
			String[] f = instruction.split(FD, isUpload(instruction) ? 3 : -1);
			String answer = instruction(f);
			if (answer.startsWith("reconnect" + FD)) {
				return answer;	// a reconnect order is the whole reply (PROTOCOL.md §2.5), even after a Field
			}
			if (!answer.isEmpty()) {
				reply.add(answer);
			}
			if (refused) {
				break;
			}
		}
		return String.join(FE, reply);
	}

	private static boolean isUpload(String instruction) {
		return instruction.startsWith("TransferNext") || instruction.startsWith("ExcelCSV.Closed") || instruction.startsWith("ClientPaste.Closed");
	}

	private String instruction(String[] f) {
		String verb = f[0], code = field(f, 1);
		String own = rule(f, "on", verb);
		switch (verb) {
			case "Client.Info":
			case "Menu.Local.Fail":
				return first(own, script.get("menu"));
			case "MenuRun":
				String action = part(field(f, 3), 0);
				return first(rule(f, "run", action), own, "Message" + FD + FD + "The menu option " + action + " is not available on this host");
			case "Button":
				return first(rule(f, "button", f[2] + "@" + part(field(f, 3), 0)), rule(f, "button", f[2]), own,
						"Status" + FD + code + FD + "The host has no action for " + f[2]);
			case "Field":
				return validate(f);
			case "Default":
				String[] v = field(f, 2).split(FC, -1);
				String given = script.get("default", v[0]);
				if (v.length > 1 && v[1].isEmpty() && given != null) {
					v[1] = fill(given, f);
				}
				return "Default.Reply" + FD + code + FD + String.join(FC, v) + (field(f, 3).isEmpty() ? "" : FD + f[3]);
			case "ScreenFile":
				return first(own, "ScreenFile.Confirm" + FD + code);
			case "ScreenExit":
				values.keySet().removeIf(name -> code.equals(codes.get(name)));
				return first(own, "ScreenExit.Confirm" + FD + code);
			case "ScreenLoad.Success":
				return first(rule(f, "loaded", code), own, "");
			case "Screen.Closed":
				return first(rule(f, "closed", code), own, "");
			case "Grid.InsertRows.Request":
			case "Grid.DeleteRows.Request":
				String grid = part(field(f, 2), 0), rows = field(f, 3).isEmpty() ? "1" : f[3];
				if (verb.startsWith("Grid.Insert")) {
					return first(own, "Grid.InsertRows.Confirm" + FD + code + FD + grid + FD + part(rows, 0) + FD + rows.split(FC).length);
				}
				return first(own, "Grid.DeleteRows.Confirm" + FD + code + FD + grid + FD + rows);
			case "TransferNext":
				upload.append(field(f, 2));
				return first(own, "TransferNext" + FD + code);
			case "ExcelCSV.Closed":
			case "ClientPaste.Closed":
				String text = upload.append(field(f, 2)).toString();
				upload.setLength(0);
				return first(own, "Status" + FD + code + FD + "Upload complete: the host received " + text.length() + " characters in "
						+ text.split("\n").length + " lines");
			case "Logoff":
				return first(own, "Logoff");
			default:
				return first(own, "");
		}
	}

	/** Field: refused by a reject rule, else accepted, echoed and the focus moved to the requested next field. */
	private String validate(String[] f) {
		String code = field(f, 1);
		String[] v = field(f, 2).split(FC, -1);
		String name = v[0], value = part(field(f, 2), 2), cell = v.length > 4 && !v[3].isEmpty() ? FD + v[3] + FD + v[4] : "";
		String message = fill(script.get("reject", name, value), f);
		if (message != null) {
			refused = true;
			return "Field.Valid" + FD + code + FD + name + cell + FE + "Status.Error" + FD + code + FD + message;
		}
		values.put(name, value);
		codes.put(name, code);
		String[] next = field(f, 3).split(FC, -1);
		String focus = "Field.Valid" + FD + code + FD + next[0] + FD + part(field(f, 3), 1) + FD + part(field(f, 3), 2);
		String follow = field(f, 4).isEmpty() ? "" : FD + f[4];
		String reply;
		if (cell.isEmpty()) {
			reply = focus + FD + value + follow;
		}
		else {
			// a grid cell is set exactly, so Field.Valid needs no value (one is only kept before a follow-up)
			reply = "Populate" + FD + code + FD + name + FC + value + FC + v[3] + FC + v[4] + FE + focus + (follow.isEmpty() ? "" : FD + value + follow);
		}
		String extra = fill(script.get("field", name), f);
		return extra == null ? reply : reply + FE + extra;
	}

	/** Plain text with the terminal: every character echoed, a typed line answered, "exit" or 0x04 ends it. */
	private void terminal() throws Exception {
		Thread.sleep(500);
		raw("Stand-in host terminal, user " + user + ". Typed text is echoed; type exit to end.\r\n> ");
		StringBuilder line = new StringBuilder();
		byte[] buffer = new byte[256];
		while (true) {
			int n = in.read(buffer);
			if (n < 0) {
				return;
			}
			String got = new String(buffer, 0, n, HostServer.ISO);
			HostServer.log(id, "T>S", got);
			StringBuilder echo = new StringBuilder();
			boolean end = false;
			for (char c : got.toCharArray()) {
				if (c == 4 || (c == '\r' && line.toString().trim().equals("exit"))) {
					echo.append("\r\nTerminal session ended.\r\n\u0004");
					end = true;
					break;
				}
				if (c == '\r') {
					echo.append("\r\nhost: you typed \"").append(line.toString().trim()).append("\"\r\n> ");
					line.setLength(0);
				}
				else if ((c == 8 || c == 127) && line.length() > 0) {
					line.setLength(line.length() - 1);
					echo.append("\b \b");
				}
				else if (c >= ' ') {
					line.append(c);
					echo.append(c);
				}
			}
			raw(echo.toString());
			if (end) {
				return;
			}
		}
	}

	private void raw(String text) throws Exception {
		if (!text.isEmpty()) {
			HostServer.log(id, "S>T", text);
			out.write(text.getBytes(HostServer.ISO));
			out.flush();
		}
	}

	/** True when the reply hands the socket to the terminal (a Transfer.Control not meant for a new screen). */
	private static boolean handsOver(String reply) {
		for (String instruction : reply.split(FE)) {
			String verb = instruction.split(FD)[0];
			if (verb.equals("ScreenLoad")) {
				return false;
			}
			if (verb.equals("Transfer.Control")) {
				return true;
			}
		}
		return false;
	}

	private String rule(String[] f, String... key) {
		return fill(script.get(key), f);
	}

	/** The script text with its placeholders filled from the request f; null without text or with an unknown {=NAME}. */
	private String fill(String text, String[] f) {
		if (text == null) {
			return null;
		}
		Matcher m = HOLE.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String value;
			if (m.group(1) != null) {
				value = field(f, Integer.parseInt(m.group(1)));
				if (m.group(2) != null) {
					value = part(value, Integer.parseInt(m.group(2)));
				}
			}
			else if (m.group(3) != null) {
				value = values.get(m.group(3));
				if (value == null) {
					return null;
				}
			}
			else {
				value = switch (m.group(4)) {
					case "port2" -> String.valueOf(HostServer.port2);
					case "http" -> "http://" + host(socket.getLocalAddress()) + ":" + HostServer.discoveryPort;
					case "date" -> LocalDate.now().toString();
					case "time" -> LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
					default -> user;
				};
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String host(InetAddress address) {
		String host = address.getHostAddress();
		return host.contains(":") ? "[" + host + "]" : host;
	}

	private static String first(String... choices) {
		for (String choice : choices) {
			if (choice != null) {
				return choice;
			}
		}
		return "";
	}

	private static String field(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	private static String part(String text, int i) {
		return field(text.split(FC, -1), i);
	}
}
