/* Stand-in for the sister library's uvterm.utils.ProgressEvent (no registry serves it):
 * a bean with a progress text and a percentage. */
package uvterm.utils;

public class ProgressEvent {

	private String text;
	private int perc;

	public ProgressEvent(String text, int perc) {
		this.text = text;
		this.perc = perc;
	}

	public String getText() {
		return text;
	}

	public int getPerc() {
		return perc;
	}

}
