/* Stand-in for JDIC's org.jdesktop.jdic.browser.WebBrowser (no registry serves it): a page shown
 * in a JEditorPane, with its own back and forward history, refresh and stop. Links are followed
 * when clicked. Pages load in the background; like the native browser, it starts only once it is
 * shown (addNotify), so listeners added after construction hear every event, on the event thread:
 * initializationCompleted once, then per page downloadStarted, and downloadCompleted,
 * titleChange and documentCompleted, or downloadError. A stopped load ends with downloadCompleted. */
package org.jdesktop.jdic.browser;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.EventListenerList;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

public class WebBrowser extends JPanel {

	private JEditorPane page = new JEditorPane();
	private EventListenerList listeners = new EventListenerList();
	private ArrayList history = new ArrayList();
	private int current = -1;
	private URL pending = null;
	private boolean started = false;
	private Loader loader = null;

	public WebBrowser(URL url) {
		super(new BorderLayout());
		pending = url;
		page.setEditable(false);
		page.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
					load(e.getURL(), -1);
				}
			}
		});
		add(new JScrollPane(page), BorderLayout.CENTER);
	}

	public void addNotify() {
		super.addNotify();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (!started) {
					started = true;
					fire("initializationCompleted");
					if (pending != null) {
						load(pending, -1);
						pending = null;
					}
				}
			}
		});
	}

	public void addWebBrowserListener(WebBrowserListener listener) {
		listeners.add(WebBrowserListener.class, listener);
	}

	public void setURL(final URL url) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (started) {
					load(url, -1);
				} else {
					pending = url;
				}
			}
		});
	}

	public boolean isBackEnabled() {
		return current > 0;
	}

	public boolean isForwardEnabled() {
		return current < history.size() - 1;
	}

	public void back() {
		if (isBackEnabled()) {
			load((URL) history.get(current - 1), current - 1);
		}
	}

	public void forward() {
		if (isForwardEnabled()) {
			load((URL) history.get(current + 1), current + 1);
		}
	}

	public void refresh() {
		if (current >= 0) {
			load((URL) history.get(current), current);
		}
	}

	public void stop() {
		if (loader != null) {
			loader.cancel(true);
		}
	}

	// runs on the event thread; index is the page's place in the history, -1 for a new page
	private void load(URL url, int index) {
		stop();
		loader = new Loader(url, index);
		fire("downloadStarted");
		loader.execute();
	}

	/**
	 * Each event goes to every listener, newest first; only six callbacks are ever raised in this
	 * stub, so statusTextChange and downloadProgress never reach a listener, unlike JDIC, whose
	 * native browser also reports status text and download progress.
	 */
	private void fire(String event) {
		Object[] pairs = listeners.getListenerList();
		WebBrowserEvent e = new WebBrowserEvent(this);
		for (int i = pairs.length - 2; i >= 0; i -= 2) {
			WebBrowserListener l = (WebBrowserListener) pairs[i + 1];
			if (event.equals("initializationCompleted")) l.initializationCompleted(e);
			else if (event.equals("downloadStarted")) l.downloadStarted(e);
			else if (event.equals("downloadCompleted")) l.downloadCompleted(e);
			else if (event.equals("titleChange")) l.titleChange(e);
			else if (event.equals("documentCompleted")) l.documentCompleted(e);
			else if (event.equals("downloadError")) l.downloadError(e);
		}
	}

	// reads the page in the background, then builds its document on the event thread
	private class Loader extends SwingWorker {

		private URL url;
		private int index;
		private String type = "text/html";
		private String charset = "UTF-8";

		Loader(URL url, int index) {
			this.url = url;
			this.index = index;
		}

		protected Object doInBackground() throws Exception {
			URLConnection conn = url.openConnection();
			String contentType = conn.getContentType();
			if (contentType != null && !contentType.startsWith("content/")) {
				type = contentType.split(";")[0].trim();
				int at = contentType.toLowerCase().indexOf("charset=");
				if (at >= 0) {
					charset = contentType.substring(at + 8).replace("\"", "").trim();
				}
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while (!isCancelled() && (n = in.read(buffer)) > 0) {
					data.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return new String(data.toByteArray(), charset);
		}

		protected void done() {
			if (loader == this) {
				loader = null;
			}
			if (isCancelled()) {
				fire("downloadCompleted");
				return;
			}
			try {
				page.setContentType(type);
				Document doc = page.getEditorKit().createDefaultDocument();
				doc.putProperty(Document.StreamDescriptionProperty, url);
				doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
				if (doc instanceof HTMLDocument) {
					((HTMLDocument) doc).setBase(url);
				}
				page.getEditorKit().read(new StringReader((String) get()), doc, 0);
				page.setDocument(doc);
				page.setCaretPosition(0);
				if (url.getRef() != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							page.scrollToReference(url.getRef());
						}
					});
				}
			} catch (Exception exc) {
				fire("downloadError");
				return;
			}
			if (index < 0) {
				while (history.size() > current + 1) {
					history.remove(history.size() - 1);
				}
				history.add(url);
				current = history.size() - 1;
			} else {
				current = index;
			}
			fire("downloadCompleted");
			fire("titleChange");
			fire("documentCompleted");
		}

	}

}
