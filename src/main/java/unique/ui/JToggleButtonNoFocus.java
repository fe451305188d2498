/*
 * Jide toggle button that reports itself unfocusable and does not request focus on click, so focus
 * stays where it was.
 */
package unique.ui;

import com.jidesoft.swing.JideToggleButton;

import javax.swing.Icon;

class JToggleButtonNoFocus extends JideToggleButton{
    public JToggleButtonNoFocus(Icon icon) {
        super(icon);
        setRequestFocusEnabled(false);
    }
 
    public boolean isFocusable() {
        return false;
    }
}
