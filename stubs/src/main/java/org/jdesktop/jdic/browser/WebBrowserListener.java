/* Stand-in for JDIC's org.jdesktop.jdic.browser.WebBrowserListener (no registry serves it):
 * the callbacks of a WebBrowser, all delivered on the event thread. */
package org.jdesktop.jdic.browser;

import java.util.EventListener;

public interface WebBrowserListener extends EventListener {

	public void initializationCompleted(WebBrowserEvent event);

	public void titleChange(WebBrowserEvent event);

	public void statusTextChange(WebBrowserEvent event);

	public void downloadStarted(WebBrowserEvent event);

	public void downloadCompleted(WebBrowserEvent event);

	public void downloadProgress(WebBrowserEvent event);

	public void downloadError(WebBrowserEvent event);

	public void documentCompleted(WebBrowserEvent event);

}
