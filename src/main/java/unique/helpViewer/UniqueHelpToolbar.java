/*
 * Builds the help viewer's toolbar as a command bar at the top edge that stretches and cannot
 * float. It has back, forward, refresh and stop buttons, and each one calls the matching method on
 * the WebBrowser given to the constructor. updateButtons sets which of the two navigation buttons
 * are enabled; the help dialog calls it after each completed download, using the browser's own
 * back and forward state.
 */
package unique.helpViewer;

import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jdesktop.jdic.browser.WebBrowser;

import unique.utils.UniqueIconsFactory;

public class UniqueHelpToolbar extends CommandBar {
	
	private JideButton stopButton = null;
	private JideButton refreshButton = null;
	private JideButton forwardButton = null;
	private JideButton backwardButton = null;
	
	private WebBrowser container = null;
	
	public UniqueHelpToolbar(WebBrowser browser) {

		super("Toolbar");
		
		setInitSide(NORTH);
		setInitMode(2);
		setInitIndex(1);
		setInitSubindex(0);
		setStretch(true);
		setFloatable(false);

		// The button listeners read this field when they are clicked, not when they are created.
		container = browser;
		
		backwardButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Browser.BACKWARD));
		backwardButton.setToolTipText("Go backward one page");
		backwardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				container.back();
			}
		});
		add(backwardButton);
		
		forwardButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Browser.FORWARD));
		forwardButton.setToolTipText("Go forward one page");
		forwardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				container.forward();
			}
		});
		add(forwardButton);
		
		// Separates history navigation from the refresh and stop controls.
		addSeparator();
	
		refreshButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Browser.REFRESH));
		refreshButton.setToolTipText("Refresh this Page");
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				container.refresh();
			}
		});
		add(refreshButton);
			
		stopButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Browser.STOP));
		stopButton.setToolTipText("Stop loading this page");
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				container.stop();
			}
		});
		add(stopButton);
		
	}

	/**
	 * Only back and forward change here; refresh and stop stay enabled.
	 */
	public void updateButtons(boolean backward, boolean forward) {

		backwardButton.setEnabled(backward);
		forwardButton.setEnabled(forward);
		
	}
	
}
