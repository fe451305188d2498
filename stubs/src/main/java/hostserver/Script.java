/* Stand-in for the host application server's own applications: the rules of the stand-in host
 * server (HostServer), read from a plain-text script. The real host is not available; this file is
 * not part of the client. */
package hostserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The rules of a script. One rule a line; a line starting with # is a comment; a line ending in \
 * goes on in the next line (the blanks around the join are dropped). Characters are written as hex
 * tags: the separators {@code <FE> <FD> <FC> <F8> <F6> <F9>}, also e.g. {@code <0D>}. A key holding
 * blanks, or an empty key, is written in double quotes.
 * <pre>
 *   user &lt;name&gt; &lt;password&gt;            a user who may log on
 *   port2 &lt;port&gt;                      the second session port (default: session port + 1)
 *   menu &lt;MenuLoad instruction&gt;       the menu
 *   on &lt;verb&gt; &lt;reply&gt;                reply to that request verb instead of its default (not Field, Default)
 *   run &lt;action&gt; &lt;reply&gt;             reply to MenuRun of that menu action
 *   button &lt;command&gt;[@&lt;field&gt;] &lt;reply&gt; reply to Button (the @field form is tried first)
 *   field &lt;name&gt; &lt;instructions&gt;     added to the reply that accepts a Field of that name
 *   reject &lt;name&gt; &lt;value&gt; &lt;message&gt;  a Field of that name and new value is refused
 *   default &lt;name&gt; &lt;value&gt;          the Default.Reply value of that field when it is empty
 *   loaded &lt;code&gt; &lt;reply&gt;            reply to ScreenLoad.Success of the screen with that code
 *   closed &lt;code&gt; &lt;reply&gt;            reply to Screen.Closed of the screen with that code
 * </pre>
 */
final class Script {

	static final Pattern TAG = Pattern.compile("<([0-9A-F]{2})>");
	private static final Pattern TOKEN = Pattern.compile("\\s*(?:\"([^\"]*)\"|(\\S+))");
	/** Each rule kind with the number of keys before its value. */
	private static final String KINDS = " user:1 port2:0 menu:0 on:1 run:1 button:1 field:1 reject:2 default:1 loaded:1 closed:1 ";

	private final Map<String, String> rules = new HashMap<>();
	/** Menu actions, button commands and field names, listed by the help index page. */
	final Set<String> topics = new LinkedHashSet<>();

	Script(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		StringBuilder rule = null;
		int first = 0;
		for (int i = 0; i < lines.size(); i++) {
			String text = lines.get(i).strip();
			if (text.startsWith("#") || (rule == null && text.isEmpty())) {
				continue;
			}
			boolean more = text.endsWith("\\");
			if (more) {
				text = text.substring(0, text.length() - 1).strip();
			}
			if (rule == null) {
				rule = new StringBuilder();
				first = i + 1;
			}
			rule.append(text);
			if (!more) {
				add(rule.toString(), first);
				rule = null;
			}
		}
		if (rule != null) {
			add(rule.toString(), first);
		}
	}

	private void add(String text, int line) throws IOException {
		Matcher m = TOKEN.matcher(text);
		String[] key = null;
		int pos = 0;
		for (int k = 0; key == null || k < key.length; k++) {
			if (!m.region(pos, text.length()).lookingAt()) {
				throw new IOException("script line " + line + ": a key is missing");
			}
			String token = decode(m.group(1) != null ? m.group(1) : m.group(2));
			pos = m.end();
			if (key == null) {
				int at = KINDS.indexOf(" " + token + ":");
				if (token.isEmpty() || at < 0) {
					throw new IOException("script line " + line + ": unknown rule '" + token + "'");
				}
				key = new String[1 + KINDS.charAt(at + token.length() + 2) - '0'];
			}
			key[k] = token;
		}
		if (key[0].equals("run") || key[0].equals("button") || key[0].equals("field")) {
			topics.add(key[1]);
		}
		rules.put(String.join("\u0000", key), decode(text.substring(pos).strip()));
	}

	/** The value of the rule of that kind and keys, or null when the script has none. */
	String get(String... key) {
		return rules.get(String.join("\u0000", key));
	}

	/** Turns the hex tags into their characters. */
	static String decode(String text) {
		return TAG.matcher(text).replaceAll(r -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(r.group(1), 16))));
	}

	/** Shows a message on one line: control characters and U+00F0..U+00FF as hex tags. */
	static String show(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c < 0x20 || (c >= 0xF0 && c <= 0xFF)) {
				sb.append(String.format("<%02X>", (int) c));
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
