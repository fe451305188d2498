/*
 * Jide button that never accepts keyboard focus, so clicking it leaves focus where it was.
 */
package unique.ui;

import com.jidesoft.swing.JideButton;

import javax.swing.Icon;

class JButtonNoFocus extends JideButton{
    public JButtonNoFocus(Icon icon) {
        super(icon);
        setRequestFocusEnabled(false);
    }
 
    public boolean isFocusable() {
        return false;
    }
}
