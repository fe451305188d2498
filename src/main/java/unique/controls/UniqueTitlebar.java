/*
 * Builds a menu bar named "Titlebar" that cannot float and stretches across the top; its single
 * item is a menu labeled with the program name.
 */
package unique.controls;

import com.jidesoft.action.CommandMenuBar;
import com.jidesoft.swing.JideMenu;
import com.jidesoft.swing.StyledLabel;

import javax.swing.SwingConstants;

public class UniqueTitlebar extends CommandMenuBar {

	private StyledLabel label = new StyledLabel();

	public UniqueTitlebar(String programName) {
		super("Titlebar");
		JideMenu titleMenu = new JideMenu(programName);
		setInitSide(SwingConstants.NORTH);
		setInitMode(2);
		setInitIndex(1);
		setInitSubindex(0);
		setStretch(true);
		setFloatable(false);
		add(titleMenu);
	}

}
