package unique.helpViewer;

import com.jidesoft.action.DefaultDockableBarManager;
import com.jidesoft.action.DockableBarHolder;
import com.jidesoft.action.DockableBarManager;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.StyledLabel;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdesktop.jdic.browser.WebBrowser;
import org.jdesktop.jdic.browser.WebBrowserEvent;
import org.jdesktop.jdic.browser.WebBrowserListener;

import unique.utils.UniqueIconsFactory;

/**
 * Help viewer frame with a JDIC browser, a command bar as the toolbar and a status bar.
 */
public class UniqueHelpDialog extends JFrame implements DockableBarHolder {

    private StatusBar statusBar = null;
    private UniqueHelpToolbar toolbar = null;
    private LabelStatusBarItem statusLabel = null;
    private WebBrowser webBrowser = null;
    private DockableBarManager dockableBarManager;
    private String url = null;

    /**
     * loadURL must run before initDisplay, because the browser is built from the url field. While
     * webBrowser is null, loadURL only records the URL.
     */
    public UniqueHelpDialog(String urlString) {

        super("Help Viewer");
        
        setIconImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.HELP).getImage());
        // Keeps the help above the calling application. Hiding instead of disposing lets
        // HelpServer reuse this frame.
        setAlwaysOnTop(true);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        
        // Any failure here is swallowed. The frame may then be shown without browser, bars or
        // bounds.
        try {
        	loadURL(urlString);
            initDisplay();
            // position help viewer to far right of screen
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Rectangle screenRect = ge.getMaximumWindowBounds();
            // Docks a 300-px strip to the right edge at full usable height. With usable bounds of
            // 1920x1040, this gives x=1620, width 300, height 1040.
            setBounds((screenRect.width - 300), 0, 300, screenRect.height);
        } catch (Exception e) {}

    }

    private void initDisplay() throws Exception {

        // initialize JDIC
        webBrowser = new WebBrowser(new URL(url));

        // set the listener so that we know when a download is started, successed, failed or progress, etc.
        webBrowser.addWebBrowserListener(new WebBrowserListener() {

            public void initializationCompleted(WebBrowserEvent event) {
                updateStatus("Initialization complete.");
            }

            public void titleChange(WebBrowserEvent event) {
            }

            public void statusTextChange(WebBrowserEvent event) {
            }

            public void downloadStarted(WebBrowserEvent event) {

                updateStatus("Loading started.");

            }

            public void downloadCompleted(WebBrowserEvent event) {
            	// Back and forward are re-synced with the browser history after every completed
            	// download.
            	toolbar.updateButtons(webBrowser.isBackEnabled(), webBrowser.isForwardEnabled());
                updateStatus("Loading completed.");
                
            }

            public void downloadProgress(WebBrowserEvent event) {
            }

            public void downloadError(WebBrowserEvent event) {
                updateStatus("Loading error.");	
            }

            public void documentCompleted(WebBrowserEvent event) {
            	updateStatus("Document loading completed.");
            }

        });

        // statusLabel must exist before any listener callback reaches updateStatus.
        buildStatusPanel(); // build and add status bar

        toolbar = new UniqueHelpToolbar(webBrowser);  //build new toolbar and add actionlisteners back to sync with Browser Container

        // layout the whole thing using BorderLayout and JideSoft DockableBarLayout
        setLayout(new BorderLayout());

        // create dockable bar manager
        dockableBarManager = new DefaultDockableBarManager(this, this);

        // add dockable bars
        dockableBarManager.addDockableBar(toolbar);

        // set main container layout and add main part like browser and status bar
        dockableBarManager.getMainContainer().setLayout(new BorderLayout());
        dockableBarManager.getMainContainer().add(webBrowser, BorderLayout.CENTER);
        dockableBarManager.getMainContainer().add(statusBar, BorderLayout.PAGE_END);

        // don't let the dockable bar manager remember the frame state
        dockableBarManager.setUseFrameState(false);

        // don't let the frame restore size and location
        dockableBarManager.setUseFrameBounds(false);

        // this will restore the layout
        dockableBarManager.loadLayoutData();
       
    }

    // utility methods
    private void updateStatus(String msg) {
        statusLabel.setText(msg);
    }

    public void buildStatusPanel() throws Exception {

        statusBar = new StatusBar(); // create status bar

        statusLabel = new LabelStatusBarItem() {

            public JLabel createLabel() {
                return new StyledLabel();
            }

        };

        statusBar.setAutoAddSeparator(true);
        statusLabel.setPreferredWidth(120);
        statusBar.add(statusLabel, JideBoxLayout.FLEXIBLE);

    }

    public void loadURL(String urlString) {

    	String inputValue = urlString;
    	URL curUrl = null;

    	try {

    		// A string that fails even after a scheme is prefixed shows a modal warning. That
    		// warning blocks the calling thread until it is dismissed.
    		try {
    			curUrl = new URL(inputValue);
    		} catch (MalformedURLException mal) {
    			if (inputValue.toLowerCase().startsWith("ftp.")) {
    				// assume it's a missing parameter after ftp:
    				curUrl = new URL("ftp://" + inputValue);
    			} else if (inputValue.toLowerCase().startsWith("gopher.")) {
    				// assume it's a missing parameter after gopher:
    				curUrl = new URL("gopher://" + inputValue);
    			} else if (inputValue.startsWith("about:blank")) {
    				// nothing to load (it's just a default page)
    				return;
    			} else {
    				// Assume it's a missing http:// in the URL
    				curUrl = new URL("http://" + inputValue);
    			}
    		}	

    		url = curUrl.toString();

    		if (webBrowser != null) {
    			// flip the URL in the dialog
    			webBrowser.setURL(curUrl);
    			// give the browser a second to load
    			try {
    				// Runs on the caller's thread, so each load holds the server thread for one
    				// second.
    				Thread.sleep(1000);
    			} catch (Exception e) {}
    		}

    	} catch (MalformedURLException mue) {
    		// report error
    		JOptionPane.showMessageDialog(null, "The given URL is not valid:" + inputValue,  "Warning", JOptionPane.WARNING_MESSAGE);
    	} 

    }

    public DockableBarManager getDockableBarManager() {
        return dockableBarManager;
    }
    
}
