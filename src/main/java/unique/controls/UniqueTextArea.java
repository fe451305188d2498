package unique.controls;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.TextComponentSearchable;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.style.RtfFont;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.jdesktop.jdic.desktop.Desktop;

import unique.ui.UniquePanel;
import unique.utils.Utilities;

public class UniqueTextArea extends JPanel implements IUniqueComponent {

	private JTextArea textArea = null;
	private int notifyLost = 0;
	private int notifyGained = 0;
	private String serverValue = "";
	private ArrayList barInfo = null;
	private Color prevColor = Utilities.normalColor;
	private JScrollPane pane = null;
	private UniquePanel container = null;

	public UniqueTextArea(String[] properties, String[] addProps, UniquePanel parentComp) {
                super(new BorderLayout());
		// properties[4] gives the row count and properties[3] the column count.
		textArea = new JTextArea(Integer.valueOf(properties[4]).intValue(), Integer.valueOf(properties[3]).intValue());
		pane = new JScrollPane(textArea);
		container = parentComp;
		this.add(pane, BorderLayout.CENTER);
		textArea.setName(properties[5]);
		this.setName(properties[5]);
		// Disabled text is drawn in the label foreground color.
		textArea.setDisabledTextColor(UIDefaultsLookup.getColor("Label.foreground"));
		changeEnable(addProps[9].equals("1") == false);
		if (addProps[0].equals("") == false)
			notifyGained = Integer.parseInt(addProps[0]);
		if (addProps[1].equals("") == false)
			notifyLost = Integer.parseInt(addProps[1]);
		if (properties[6].equals("") == false)
			textArea.setToolTipText(properties[6]);
		this.setFont(Utilities.calcTagFont(this.getFont(), properties[8], addProps[7].equals("1")));
		// The text area gets a font computed from the panel's font, which was set on the line
		// above.
		textArea.setFont(Utilities.calcTagFont(this.getFont(), properties[8], addProps[7].equals("1")));
		final TextComponentSearchable searchable = SearchableUtils.installSearchable(textArea);
		// Repeated searches continue past the last match.
		searchable.setRepeats(true);
		((JComponent) searchable.getComponent()).registerKeyboardAction(new AbstractAction() {
		    public void actionPerformed(ActionEvent e) {
		        searchable.showPopup("");
		    }
		}, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
		this.prevColor = textArea.getBackground();
		this.barInfo = Utilities.addFunctionKeys(addProps);
		// "export" is appended to the function-key list, so the list returned by addFunctionKeys
		// must accept additions.
		this.barInfo.add("export");
	}

        /**
         * Focus is forwarded to the inner text area, which is the part that takes input.
         */
        public void requestFocus() {
                super.requestFocus();
                this.textArea.requestFocus();
        }


        public boolean requestFocusInWindow() {
                super.requestFocusInWindow();
                // The result is the text area's request, not the panel's.
                return this.textArea.requestFocusInWindow();
        }

	public String getServerValue() {
		return serverValue;
	}

	// Newlines are exchanged with the server as '\u00f9'
	public String getValue() {
		return textArea.getText().replace('\n', '\u00f9');
	}

	private void setServerValue(String s) {
		serverValue = s.replace('\n', '\u00f9');
	}

	public void populate(String[] fieldValue, boolean changeServer) throws Exception {
		// The literal "clear" empties the area.
		if (fieldValue[1].equals("clear")) {
			textArea.setText("");
			if (changeServer)
                                serverValue = "";
			return;
		}
		String myText = fieldValue[1].replace('\u00f9', '\n');
		// A third element of "true" appends; otherwise the text is replaced.
		if (fieldValue.length > 2 && Boolean.valueOf(fieldValue[2]).booleanValue())
			textArea.append(myText);
		else
			textArea.setText(myText);
		if (changeServer)
                        setServerValue(textArea.getText());
	}

	/**
	 * Entering a text area selects nothing.
	 */
	public void selectValue() {
	}

	public boolean revert() throws Exception {
		// Both sides are encoded. populate then decodes serverValue back into lines, and passing
		// false leaves serverValue unchanged.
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
		this.textArea.setEnabled(enabled);
		this.textArea.setEditable(enabled);
		// Disabling also makes the area read-only, switches it to the disabled background and
		// removes both borders. Enabling restores the look-and-feel defaults.
		if (!enabled) {
			this.textArea.setBackground(UIDefaultsLookup.getColor("TextArea.disabledBackground"));
			this.textArea.setBorder(null);
			this.pane.setBorder(null);
		} else {
			this.textArea.setBackground(UIDefaultsLookup.getColor("TextArea.background"));
			this.textArea.setBorder(UIDefaultsLookup.getBorder("TextArea.border"));
			this.pane.setBorder(UIDefaultsLookup.getBorder("ScrollPane.border"));
		}
	}

	public void changeView(boolean visible) {
		this.setVisible(visible);
	}

	public void changeColor(boolean isEnterField) {	
		// The color is applied to the text area, not the surrounding panel.
		if (isEnterField)
			this.textArea.setBackground(Utilities.editColor);
		else this.textArea.setBackground(prevColor);
	}

	public boolean checkPopup(String savedString) {
		return false;
	}

	public String getDefaultString() {
		if (((notifyGained == 1) && (getValue() != null)) || (notifyGained == 2 && getValue() != null && getValue().equals("")))
			return getValue();
		else
			return null;
	}

	public String getCurrentFocusString() {
		return this.textArea.getName();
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
 
    	public void exportContents(int exportType) {
		File exportFile = null; 
                try {
			// Only type 1 produces a file; any other type leaves exportFile null, so nothing is
			// opened and no error is shown.
			if (exportType == 1) {
        			exportFile = File.createTempFile("exportdoc", ".rtf");
        			// The temporary file is removed when the JVM exits.
        			exportFile.deleteOnExit();
				Document doc = new Document();
                    		RtfWriter2.getInstance(doc, new FileOutputStream(exportFile));
			    	doc.open();
				// The raw text, with real newlines, is written as one paragraph in an RTF font
				// named after the panel font.
				doc.add(new Paragraph(textArea.getText(), new RtfFont(getFont().getName())));
			    	doc.close();
                        }

			if (exportFile != null)
				Desktop.open(exportFile);
		}
		catch (Exception ex) {
			// Failures while writing or opening the file are reported to the user in a dialog over
			// the parent panel.
			if (exportType == 1)
				Utilities.showErrorDialog(container, "Could not export to Document - " + ex.getMessage());
		}
	}

	public void addMultiValueChar(char ky) {
		// The character is inserted at the caret instead of being appended.
		this.textArea.insert(String.valueOf(ky), this.textArea.getCaretPosition());
	}
}
