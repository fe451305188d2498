/*
 * A single-line text field configured from two string arrays. It keeps serverValue, the last text
 * the server supplied, beside the editable text. populate writes text in and can also update
 * serverValue, and revert restores serverValue through populate. getFieldString and
 * getDefaultString use the notify settings read from addProps to decide whether the current text
 * is reported. changeColor switches between the edit color and the background captured at
 * construction.
 */
package unique.controls;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;

import unique.utils.Utilities;

public class UniqueText extends JTextField implements IUniqueComponent {

	private int notifyLost = 0;
	private int notifyGained = 0;
	private String serverValue = "";
	private ArrayList barInfo = null;
	private Color prevColor = Utilities.normalColor;
	private boolean preSelectField = true;

	public UniqueText(String[] properties, String[] addProps) {
		// properties[3] is parsed as the column count; a non-numeric value throws
		// NumberFormatException.
		super(Integer.valueOf(properties[3]).intValue());
		this.setName(properties[5]);
		// addProps[9] equal to "1" means the field starts disabled.
		changeEnable(addProps[9].equals("1") == false);
		if (addProps[0].equals("") == false)
			notifyGained = Integer.parseInt(addProps[0]);
		if (addProps[1].equals("") == false)
			notifyLost = Integer.parseInt(addProps[1]);
		if (properties[6].equals("") == false)
			this.setToolTipText(properties[6]);
		this.setFont(Utilities.calcTagFont(this.getFont(), properties[8], addProps[7].equals("1")));
		int align = UniqueText.getAlignment(addProps[10]);
		this.setHorizontalAlignment(align);
		// addProps[22] equal to "1" stops selectValue from selecting all the text on entry.
		preSelectField = !(addProps[22]).equals("1");
		// Captured after the font and alignment are set; changeColor(false) restores this color.
		this.prevColor = this.getBackground();
		this.barInfo = Utilities.addFunctionKeys(addProps);
	}

	public void addMultiValueChar(char ky) {
		Utilities.insertText(this, ky);
	}

	public String getServerValue() {
		return serverValue;
	}

	public String getValue() {
		return this.getText();
	}

	public void populate(String[] fieldValue, boolean changeServer) throws Exception {
		// The literal "clear" empties the field instead of being shown as text.
		if (fieldValue[1].equals("clear")) {
			this.setText("");
			if (changeServer)
				serverValue = "";
			return;
		}
		// A third element of "true" appends: text "ab" with {"", "c", "true"} becomes "abc".
		// Otherwise the text is replaced.
		if (fieldValue.length > 2 && Boolean.valueOf(fieldValue[2]).booleanValue())
			this.setText(this.getText() + fieldValue[1]);
		else
			this.setText(fieldValue[1]);
		if (changeServer)
			serverValue = this.getText();
		// Scroll back to the start, then put the caret at the end of any text.
		this.setScrollOffset(0);
		if (this.getText().length() > 0)
			this.setCaretPosition(this.getText().length());
	}

	public void selectValue() {
		if (preSelectField)
			selectAll();
	}

	public boolean revert() throws Exception {
		// Returns true when the text already matches serverValue. Otherwise it restores the text
		// and returns false; passing false to populate leaves serverValue as it is.
		if (this.getValue().equals(serverValue) == false) {
			String[] fieldValue = new String[3];
			fieldValue[0] = "";
			fieldValue[1] = serverValue;
			fieldValue[2] = "false";
			populate(fieldValue, false);
			return false;
		} else {
			return true;
		}
	}

	public void changeEnable(boolean enabled) {
		this.setEnabled(enabled);
	}

	public void changeView(boolean visible) {
		this.setVisible(visible);
	}

	public void changeColor(boolean isEnterField) {	
		if (isEnterField)
			this.setBackground(Utilities.editColor);
		else this.setBackground(prevColor);
	}

	public boolean checkPopup(String savedString) {
		return false;
	}

	public String getCurrentFocusString() {
		return this.getName();
	}

	public String getDefaultString() {
		// With notifyGained 1 any value is returned. With 2, a value is returned only when the
		// field is empty. Any other setting yields null.
		if (((notifyGained == 1) && (getValue() != null)) || (notifyGained == 2 && getValue() != null && getValue().equals("")))
			return getValue();
		else
			return null;
	}

	public String getFieldString(boolean changeFlag) {
		if (((notifyLost > 0 && (!this.getValue().equals(serverValue))) || (notifyLost == 0) || changeFlag) || (notifyLost == 2 && serverValue.equals("")))
			if (this.getValue() != null)
				return serverValue + '\u00fc' + getValue();
		return null;
	}

	public boolean hasMouseListener() {
		return true;
	}

	public boolean hasKeyListener() {
		return true;
	}

	public boolean hasPopupListener() {
		return false;
	}

	public boolean hasVerifier() {
		return false;
	}

	public boolean isFirstFocusable() {
		return true;
	}

	public ArrayList getBarInfo() {
		return barInfo;
	}

	public static int getAlignment(String align) { 
		// "c" matches in either case, but "r" only in lower case; anything else falls back to
		// LEFT.
		if (align.equalsIgnoreCase("c"))
			return JLabel.CENTER; 
		else if (align.equals("r"))
			return JLabel.RIGHT;
		else return JLabel.LEFT; 
	}
}
