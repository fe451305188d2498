/* Stand-in for JDIC's org.jdesktop.jdic.browser.WebBrowserEvent (no registry serves it):
 * the event a WebBrowser hands to its listeners; its source is the browser. */
package org.jdesktop.jdic.browser;

import java.util.EventObject;

public class WebBrowserEvent extends EventObject {

	public WebBrowserEvent(WebBrowser source) {
		super(source);
	}

}
