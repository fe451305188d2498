package unique.utils;

/**
 * Focus and server-wait state of one UniquePanel, also used as its monitor. awaitingServer is 0
 * when idle, 1 while a request waits for its reply, 2 while focus arrives and 3 while buffered keys
 * are replayed. A new LockObject is the idle state, as after a focus arrival (Screen.Reset relies on
 * it: with openServer false the next reply would leave the screen locked).
 */
public class LockObject {
	/**
	 * The fields are volatile, so a write is seen by other threads even when they read without
	 * holding this monitor.
	 */
	public volatile int awaitingServer = 0;
	public volatile String reqFocus = null;
	public volatile String currentFocus = null;
	public volatile String defaultRecFocus = null;
	public volatile String defaultSendFocus = null;
	public volatile boolean sendDefault = true;
	public volatile boolean openServer = true;
	public volatile boolean validateFocus = false;
	public volatile boolean outsideFocus = false;

	/**
	 * The string starts with a space so it can be appended directly to a debug message.
	 */
	public String toString() {
		return " [awaitingServer=" + awaitingServer + ", reqFocus=" + reqFocus + ", currentFocus=" + currentFocus +
			", defaultRecFocus=" + defaultRecFocus + ", defaultSendFocus=" + defaultSendFocus +
			", sendDefault=" + sendDefault + ", openServer=" + openServer + ", validateFocus=" + validateFocus +
			", outsideFocus=" + outsideFocus + "]";
	}
}
