/* Stand-in for JIDE's commercial com.jidesoft.utils.Lm (no registry serves it): the licence
 * registration. It holds no key and accepts none: every key it is given is refused, which it says
 * once on standard error. No other stand-in consults it. */
package com.jidesoft.utils;

public final class Lm {

	private static boolean refusalShown = false;

	private Lm() {
	}

	public static synchronized void verifyLicense(String company, String project, String key) {
		if (!refusalShown) {
			refusalShown = true;
			System.err.println("com.jidesoft.utils.Lm (stand-in): licence key refused - this stand-in accepts no key");
		}
	}
}
