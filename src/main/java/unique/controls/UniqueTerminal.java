/*
 * Wraps the Terminal component so it can sit among the other field controls through
 * IUniqueComponent. Nearly every interface method here does nothing or returns a fixed false, null
 * or empty result, so the terminal never exchanges a field value with the server. Its component
 * name comes from properties[5], and getCurrentFocusString reports that name.
 */
package unique.controls;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JLabel;

import uvterm.interfaces.IUVTermContainer;
import uvterm.ui.Terminal;

public class UniqueTerminal extends Terminal implements IUniqueComponent {

	public UniqueTerminal(Hashtable _connections, IUVTermContainer _parent, String[] properties) {
		super(_connections, _parent);
		
		// properties needs at least six entries, or this line throws
		// ArrayIndexOutOfBoundsException.
		this.setName(properties[5]);
	}

	@Override
	public void addMultiValueChar(char ky) {
		
	}

	@Override
	public void changeColor(boolean isEnterField) {
		
	}

	@Override
	public void changeEnable(boolean isEnabled) {
		
	}

	@Override
	public void changeView(boolean visible) {
		
	}

	@Override
	public boolean checkPopup(String savedString) {
		return false;
	}

	@Override
	public String getCurrentFocusString() {
		return this.getName();
	}

	@Override
	public String getDefaultString() {
		return null;
	}

	@Override
	public String getFieldString(boolean changeFlag) {
		return null;
	}

	@Override
	public String getServerValue() {
		// An empty string rather than null, so callers can compare it without a null check.
		return "";
	}

	@Override
	public String getValue() {
		return "";
	}

	@Override
	public boolean hasKeyListener() {
		return false;
	}

	@Override
	public boolean hasMouseListener() {
		return false;
	}

	@Override
	public boolean hasPopupListener() {
		return false;
	}

	@Override
	public boolean hasVerifier() {
		return false;
	}

	@Override
	public boolean isFirstFocusable() {
		return true;
	}

	@Override
	public void populate(String[] fieldValue, boolean changeServer)
			throws Exception {
		
	}

	@Override
	public boolean revert() throws Exception {
		return false;
	}

	@Override
	public void selectValue() {
		
	}

	@Override
	public ArrayList getBarInfo() {
		return null;
	}
	
	public static int getAlignment(String align) { 
		// The align argument is ignored, so every call yields LEFT.
		return JLabel.LEFT; 
	}
}
