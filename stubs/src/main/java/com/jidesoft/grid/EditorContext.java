/* Stand-in for JIDE's commercial com.jidesoft.grid.EditorContext (no registry serves it): a named context
 * ("HyperlinkOnly", "NotifyOnly", ...) compared by name, from jide-oss's AbstractContext. */
package com.jidesoft.grid;

import com.jidesoft.converter.AbstractContext;

public class EditorContext extends AbstractContext {

	public EditorContext(String name) {
		super(name);
	}
}
