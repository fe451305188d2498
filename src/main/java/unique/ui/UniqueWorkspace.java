package unique.ui;

import UNIBASE_UPDATER.Forms.NetworkPanel;
import UNIBASE_UPDATER.Forms.UniAboutDialog;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.ProgressStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.StyledLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import unique.controls.IUniqueConnectionContainer;
import unique.controls.IUniqueContainer;
import unique.main.AppConfig;
import unique.main.Unique;
import unique.settings.UniqueSettings;
import unique.utils.Machine;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

import utils.NetParms;

import uvterm.comms.CombinedSocketIO;
import uvterm.comms.SocketDataEvent;
import uvterm.comms.SocketDataEventListener;

public class UniqueWorkspace extends JFrame implements IUniqueContainer, IUniqueConnectionContainer, DockableHolder, SocketDataEventListener {
	static public CombinedSocketIO comms = null;
	static public String user = null;
	static public Machine currentMachine = null;
	static public volatile boolean validateFocus = false;
	private UniqueButtonPanel buttPane = null;
	private static ImageIcon logoIcon = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.LOGO);
	private static ImageIcon logoDeskIcon = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.DESK_LOGO);
	private JLabel logoLabel = new JLabel(logoDeskIcon); 
	private StatusBar statusBar = null;
	private LabelStatusBarItem statusLabel = null;
	private LabelStatusBarItem commsLabel = null;
	private LabelStatusBarItem accountLabel = null;
	private LabelStatusBarItem timeLabel = null;
	private LabelStatusBarItem userLabel = null;
	private ProgressStatusBarItem progressItem = null;
	private volatile UniqueProgressPanel progressPanel = null;
	public boolean windowclosing = false;
	private int listenFlag = 0;
	public static volatile String lastDialogCode = null;
	public static volatile long keyPressedTime = -1;
	private String preMenuCommand = null;
	private UniqueWorker worker = null;
	private EventListenerList listenerList = new EventListenerList();
	public static String[] netInfo = null;
	public static UniqueWorkspace frame = null;
	public static UniqueMenuFrame menuFrame = null;
	private DockableFrame buttonFrame = null;
	public DockableHolderPanel mainDockingPanel = null;
	private DockableFrame desktopFrame = null;
	private static UniqueDebugPanel debugPanel = new UniqueDebugPanel();
	private static volatile int cardLevel = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * Creates the Main Application Frame to be used. Instantiates the Docking Panel and displays the main Menu Panel docked to the right side. Sets the main icon to be the Unique Logo. Outputs the Network information
	 * to the debug console.
	 */
	public UniqueWorkspace() {
		super(Unique.productName + " - Version " + Unique.version);
		try {
			netInfo = NetParms.getNetworkInfo();
			updateDebug("IP Address - " + netInfo[0]);
		} catch (Exception exc) {
			// This is a four-slot array of nulls, so later reads of netInfo by index still work
			// when the network lookup fails.
			netInfo = new String[4];
			updateDebug("No IP Address Found - " + exc.getMessage());
		}
		//Setup the Window
		frame = this;
		this.setIconImage(logoIcon.getImage());
		// Closing the window does nothing by itself. The listener below decides, because a
		// connected session must log off with the server before the process ends.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				try {
					if (comms != null && comms.IsConnected()) {
						// When connected, the exit does not happen here. It happens when the
						// server's Logoff reply reaches interpretCommand and finds windowclosing
						// set.
						sendCommand("Logoff", null, false);
						// The send is only queued on the event thread, so this flag is set before
						// the reply can be processed.
						windowclosing = true;
					} else {
						// When not connected, the layout is saved here because no Logoff reply
						// will arrive to save it.
						mainDockingPanel.getDockingManager().saveLayoutDataAs("Unique");
						super.windowClosing(e);
						System.exit(0);
					}
				} catch (Exception exc) {
					Utilities.showErrorDialog(frame, "Unable to send Logoff to Server - " + exc.getMessage());
				}
			}
		});
		// The pane field is initialised before this constructor body runs, so it already exists
		// here. Layer Integer.MIN_VALUE keeps the logo label beneath every internal frame added
		// later.
		pane.add(logoLabel, new Integer(Integer.MIN_VALUE));
		//Add the MainDockingPanel and configure the Docking Manager
		mainDockingPanel = new DockableHolderPanel(frame);
		mainDockingPanel.getDockingManager().setProfileKey("Unique");
		mainDockingPanel.getDockingManager().setUsePref(false);
		mainDockingPanel.getDockingManager().setLayoutDirectory(AppConfig.filePath);
		mainDockingPanel.getDockingManager().setOutlineMode(0);
		mainDockingPanel.getDockingManager().setInitSplitPriority(1);
		mainDockingPanel.getDockingManager().getWorkspace().setAcceptDockableFrame(true);
		mainDockingPanel.getDockingManager().setUseFrameBounds(false);
		mainDockingPanel.getDockingManager().setUseFrameState(false);
		mainDockingPanel.getDockingManager().setFloatable(false);
		// Create the Menu Dockable Frame
		menuFrame = new UniqueMenuFrame();
		//Attach the button panel and desktop pane to the desktop frame
		createDesktopDockable();
		// Add the desktop dockable frame to the workspace
		mainDockingPanel.getDockingManager().getWorkspace().add(desktopFrame);
		// Add the menu Frame to the workspace in order to add the second level to the Main Display Panels
		mainDockingPanel.getDockingManager().addFrame(menuFrame);
		mainDockingPanel.getDockingManager().addFrame(createDebugDockable());
		desktopFrame.setShowTitleBar(false);
		// Add the MainDockable to the content pane of the workspace frame
		this.createStatusBar();
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(mainDockingPanel, BorderLayout.CENTER);
		this.getContentPane().add(statusBar, BorderLayout.PAGE_END);
		// Load the Dock Layout from the saved configuration
		if (mainDockingPanel.getDockingManager().isLayoutAvailable("Unique")) {
			// The saved frame bounds and state are honoured only when a saved layout exists. On a
			// first run the window is maximised instead.
			mainDockingPanel.getDockingManager().setUseFrameBounds(true);
			mainDockingPanel.getDockingManager().setUseFrameState(true);
			mainDockingPanel.getDockingManager().loadLayoutDataFrom("Unique");
			// The menu dock stays hidden until a menu has been loaded after login.
			updateDock("Menu", false);
		} else {
			mainDockingPanel.getDockingManager().loadLayoutData();
			this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
		// Set the DockingManager to accept heavyweight components
		mainDockingPanel.getDockingManager().setHeavyweightComponentEnabled(true);
		// Add the SocketDataEventListener
		addSocketDataEventListener(this);
		// The window must be visible and focused before the login screen is shown over it.
		toFront();
		setVisible(true);
		pane.requestFocus();
		showLogin();
	}

	/**
	 * Create the Desktop Dockable. This holds the main desktop panel. This is put inside a <code>DockableFrame</code> in order to be able to set properties as needed. Adds the button panel to this desktop panel and
	 * configures the button panel.
	 */
	protected void createDesktopDockable() {
		desktopFrame = new DockableFrame("Desktop");
		desktopFrame.getContext().setInitMode(4);
		desktopFrame.getContext().setInitSide(16);
		desktopFrame.getContext().setInitIndex(0);
		desktopFrame.setAutohidable(false);
		desktopFrame.setDockable(false);
		desktopFrame.setFloatable(false);
		desktopFrame.setHidable(false);
		desktopFrame.setRearrangable(true);
		desktopFrame.setShowGripper(true);
		desktopFrame.setSideDockAllowed(false);
		desktopFrame.setTabDockAllowed(false);
		buttonFrame = new DockableFrame("Button");
		buttonFrame.getContext().setInitMode(4);
		buttonFrame.getContext().setInitSide(2);
		buttonFrame.getContext().setInitIndex(0);
		buttonFrame.setFloatable(true);
		buttonFrame.setRearrangable(true);
		buttonFrame.setShowGripper(true);
		buttonFrame.setDefaultFocusComponent(pane);
		buttPane = new UniqueButtonPanel(this);
		buttonFrame.getContentPane().add(buttPane);
		buttPane.changeButtons(false);
		DockableHolderPanel desktopPanel = new DockableHolderPanel(this);
		desktopPanel.getDockingManager().setProfileKey("DesktopDock");
		desktopPanel.getDockingManager().getWorkspace().add(pane);
		desktopPanel.getDockingManager().getWorkspace().requestFocus();
		desktopPanel.getDockingManager().addFrame(buttonFrame);
		desktopPanel.getDockingManager().setResizable(false);
		desktopFrame.getContentPane().add(desktopPanel);
		buttonFrame.setShowTitleBar(false);
		// The inner dock uses its own profile key, so its layout is kept apart from the main
		// "Unique" layout.
		desktopPanel.getDockingManager().loadLayoutData();
	}

	/**
	 * Instantiates and dockableFrame to hold the uniqueDebugPanel.
	 * 
	 * @return The dockable frame for debug output.
	 */
	protected DockableFrame createDebugDockable() {
		DockableFrame df = new DockableFrame("Debug", UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.DEBUG));
		df.setTitle("Debug System");
		df.getContext().setInitMode(2);
		df.getContext().setInitSide(4);
		df.getContext().setInitIndex(0);
		df.setContentPane(debugPanel);
		df.setTabTitle("Debug System");
		df.setSideTitle("Debug System");
		df.setShowGripper(false);
		df.setRearrangable(false);
		df.setFloatable(false);
		df.setCloseAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Closing the debug dock only hides it, so its panel and its contents are kept.
				mainDockingPanel.getDockingManager().hideFrame("Debug");
			}
		});
		return df;
	}

	/**
	 * Instantiates a statusBar Object to be added to the main workspace display. Creates a statusLabel object to display updates to the Main form for Display.
	 */
	public void createStatusBar() {
		statusBar = new StatusBar();
		progressItem = new ProgressStatusBarItem();
		progressItem.setCancelCallback(null);
		progressItem.setDefaultStatus("");
		progressItem.setMaxNumberOfHistoryItems(0);
		progressItem.showStatus();
		statusLabel = new LabelStatusBarItem() {
			public JLabel createLabel() {
				return new StyledLabel();
			}
		};
		statusLabel.setPreferredWidth(120);
		commsLabel = new LabelStatusBarItem();
		commsLabel.setBorder(BorderFactory.createLineBorder(Color.black));
		commsLabel.setBackground(Utilities.getColor("b", Color.green));
		// This 8-pixel fixed cell is used as a coloured connection indicator.
		commsLabel.setPreferredWidth(8);
		LabelStatusBarItem versionLabel = new LabelStatusBarItem();
		userLabel = new LabelStatusBarItem();
		accountLabel = new LabelStatusBarItem();
		timeLabel = new LabelStatusBarItem();
		versionLabel.setText("Version " + Unique.version);
		statusBar.setAutoAddSeparator(true);
		statusBar.add(statusLabel, JideBoxLayout.FLEXIBLE);
		statusBar.add(progressItem, JideBoxLayout.VARY);
		statusBar.add(commsLabel, JideBoxLayout.FIX);
		statusBar.add(userLabel, JideBoxLayout.FLEXIBLE);
		statusBar.add(accountLabel, JideBoxLayout.FLEXIBLE);
		statusBar.add(timeLabel, JideBoxLayout.FLEXIBLE);
		statusBar.add(versionLabel, JideBoxLayout.FLEXIBLE);
	}

	/**
	 * Gets the DockingManager object for the Main Display Docking Panel.
	 * 
	 * @return The DockingManager Object.
	 */
	public DockingManager getDockingManager() {
		return mainDockingPanel.getDockingManager();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Interpret message from the Server and perform on the Workspace Level
	 */
	public void interpretCommand(String[] data) throws Exception {
		if (data[0].equals("Client.Info.Request")) {
			sendClientInfo();
			return;
		}
		if (data[0].equals("Logoff")) {
			if (comms != null) {
				comms.disconnect(null);
				comms = null;
			}
			// This notifies the help server, if it is running, that the session is closing. A
			// failure here aborts the rest of the logoff handling.
			showHelp("CLOSECHECK");
			Utilities.showImageViewer(this, new String[] { "CLOSECHECK!" + AppConfig.sessionNumber });
			mainDockingPanel.getDockingManager().saveLayoutDataAs("Unique");
			// windowclosing is set only by closing the window. A Logoff started from the button
			// clears it and returns to the login screen.
			if (windowclosing) {
				System.exit(-1);
			} else {
				updateDock("Menu", false);
				buttPane.changeButtons(false);
				// The progress bar is reset to 100 so a half-finished bar does not survive into
				// the next session.
				showStatusMessage(new String[] { "", "", "", "100" }, 2);
				showLogin();
			}
		}
		if (data[0].equals("Menu.Local")) {
			try {
				showStatusMessage(new String[] { "", "", "Loading Menu, Please wait..." }, 0);
				String[] menuData = menuFrame.loadLocalMenu();
				menuFrame.buildMenuTree(menuData);
				updateDock("Menu", true);
				menuFrame.menuTree.requestFocus();
				// A command saved during reconnect runs only once the menu is in place, and then
				// it is cleared.
				if (preMenuCommand != null) {
					menuRun(preMenuCommand);
					preMenuCommand = null;
				}
			} catch (Exception exc) {
				try {
					// The server is told that the local menu failed.
					sendCommand("Menu.Local.Fail", null, false);
				} catch (Exception excInner) {
					Utilities.showErrorDialog(this, "Unable to send Menu Local Fail - " + excInner.getMessage());
				}
			}
			return;
		}
		if (data[0].equals("MenuLoad")) {
			showStatusMessage(new String[] { "", "", "Loading Server Menu..." }, 0);
			menuFrame.buildMenuTree(data);
			menuFrame.validateFavorites();
			updateDock("Menu", true);
			menuFrame.menuTree.requestFocus();
			if (preMenuCommand != null) {
				menuRun(preMenuCommand);
				preMenuCommand = null;
			}
			return;
		}
	}

	/**
	 * Sends the Menu Run command to the Server for processing.
	 * 
	 * @param menuCommand
	 *            The command to send to the server in order to be performed.
	 */
	public void menuRun(String menuCommand) {
		try {
			showStatusMessage(new String[] { "", "", "Running Menu Command..." }, 0);
			sendCommand("MenuRun", menuCommand, false);
		} catch (Exception exc) {
			Utilities.showErrorDialog(this, "Unable to Run menu command " + exc.getMessage());
			try {
				showStatusMessage(new String[] { "", "", "Unable to Run menu command " + exc.getMessage() }, 9);
			} catch (Exception e) {
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Creates a JDialog to display the new Screen contents.
	 */
	public void screenLoad(String[] data, List postData) throws Exception {
		UniqueJDialog dialog = null;
		try {
			dialog = new UniqueJDialog(this, this, data, null);
			dialog.evaluatePostInstructions(this, postData);
			Thread t = new Thread(dialog);
			// The dialog runs on a daemon thread, so an open dialog never keeps the JVM alive on
			// its own.
			t.setDaemon(true);
			t.start();
		} catch (Exception exc) {
			// The card level is given back only if the dialog had already claimed one. Then the
			// server is told that the screen could not be built.
			if (dialog != null && dialog.cardActive) {
				updateCardLevel();
			}
			Utilities.updateLastDialogCode(this);
			sendCommand("ScreenLoad.Failure", null, false);
			throw exc;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Returns the statusBarLabel Object in order to set a visual que of servers status.
	 */
	public LabelStatusBarItem getCommsLabel() {
		return commsLabel;
	}

	/**
	 * Returns the location to display a dialog that a card is about to be created upon.
	 * 
	 * @param data
	 *            - Data sent to and from the server.
	 * @param active
	 *            - If the the current level of card display may need to be incremented.
	 * @return The screen point at which the dialog will be displayed.
	 */
	public Point getCardPoint(String data, boolean active) {
		// A card code is one marker character followed by a decimal level, for example "L0".
		// Anything after the first character must parse as an int, or NumberFormatException is
		// thrown. A code one character long skips the check.
		if (data.length() >= 2 && !active) {
			int level = Integer.parseInt(data.substring(1));
			// A level-0 card with no cards already stacked claims no level. It is placed at the
			// top edge of the frame.
			if (level == 0 && cardLevel == 0) {
				active = true;
			}
		}
		if (!active) {
			// Each new card level moves the dialog 20 pixels lower. With cardLevel 3 the point is
			// 60 pixels below the top of the frame, centred horizontally. updateCardLevel undoes
			// one step.
			cardLevel++;
		}
		Point panePoint = this.getLocationOnScreen();
		Point returnPoint = this.getLocationOnScreen();
		returnPoint.y = panePoint.y;
		returnPoint.x += this.getBounds().width / 2;
		for (int i = 0; i < cardLevel; i++) {
			returnPoint.y += 20;
		}
		return returnPoint;
	}

	/**
	 * Updates the level of the current stack of active Card Dialogs the server is creating for the user. The level will determine where the next dialog will be displayed.
	 */
	static public void updateCardLevel() {
		// This must be paired with each increment made in getCardPoint. Otherwise later cards
		// drift down or up the screen.
		cardLevel--;
	}

	/**
	 * Returns the current level of Dialogs created by the user.
	 * 
	 * @return The current Card Level.
	 */
	static public int getCardLevel() {
		return cardLevel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Set the Progress Panel used in a Dialog in other to be notified when the server starts processing the response.
	 */
	public void setProgressPanel(UniqueProgressPanel panel) {
		progressPanel = panel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Gets the Progress Panel used in a Dialog in other to be notified when the server starts processing the response.
	 */
	public UniqueProgressPanel getProgressPanel() {
		return progressPanel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Returns this object.
	 */
	public Component getParentComp() {
		return this;
	}

	/**
	 * Gathers all of the Clients information to send to the Server.
	 */
	private void sendClientInfo() {
		Enumeration networks;
		try {
			StringBuilder sb = new StringBuilder();
			NetworkInterface ni = null;
			NetworkInterface candidate = null;
			networks = NetworkInterface.getNetworkInterfaces();
			while (networks.hasMoreElements()) {
				candidate = (NetworkInterface) networks.nextElement();
				// The first interface that reports a hardware address is used. If none does, the
				// MAC field is sent empty.
				if (candidate.getHardwareAddress() != null) {
					ni = candidate;
					break;
				}
			}
			if (ni == null) {
				System.out.println("No mac Found - sending empty");
			} else {
				byte[] macAddress = ni.getHardwareAddress();
				if (macAddress != null) {
					for (byte b : macAddress) {
						// Each byte is written as two hex digits plus a space, for example "00 1A
						// 2B ". The trailing space is kept.
						sb.append(String.format("%1$02X ", b));
					}
				}
			}
			frame.showStatusMessage(new String[] { "", "", "Retrieving Menu..." }, 0);
			Dimension dmScr = Toolkit.getDefaultToolkit().getScreenSize();
			Point charPoint = Utilities.getCharPoint(new Point(dmScr.width, dmScr.height), this);
			// Within a pair, values are split by 0xFC, and groups are split by 0xFD. The groups
			// are character-grid screen size, Java vendor/version, OS name/version, MAC, and the
			// frame's character rectangle.
			sendCommand("Client.Info", String.valueOf(charPoint.x) + '\u00fc' + String.valueOf(charPoint.y) + '\u00fd' + System.getProperty("java.vendor") + '\u00fc'
					+ System.getProperty("java.version") + '\u00fd' + System.getProperty("os.name") + '\u00fc' + System.getProperty("os.version") + '\u00fd' + sb.toString() + '\u00fd'
					+ Utilities.getCharRectangle(this.getBounds(), this));
		} catch (Exception exc) {
			Utilities.showErrorDialog(this, "Unable to send Client Information - " + exc.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Formulate a message to send into the proper form of communicate and send it to the Server.
	 */
	public void sendCommand(String message, String data) throws Exception {
		sendCommand(message, data, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Formulate a message to send into the proper form of communicate and send it to the Server.
	 */
	public void sendCommand(String message, String data, boolean sendDialog) throws Exception {
		String requestData = message;
		if (sendDialog) {
			// The layout is message, then the 0xFD separator, then the last dialog code, then 0xFD
			// and the data. With lastDialogCode "D1", ("MenuRun", "X", true) gives "MenuRun" 0xFD
			// "D1" 0xFD "X". With sendDialog false it gives "MenuRun" 0xFD "X". A null dialog code
			// still leaves its empty slot.
			requestData += '\u00fd';
			if (lastDialogCode != null) {
				requestData += lastDialogCode;
			}
		}
		if (data != null) {
			requestData += ('\u00fd' + data);
		}
		communicate(requestData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Sends a message to the Server and process the response. Creates a UniqueWorker to process the socket communications.
	 */
	public void communicate(String sendData) throws Exception {
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// A message sent while the socket is busy is dropped silently, not queued.
					// Callers get no error in that case.
					if (comms.isCommunicating) {
						return;
					}
					System.out.println(sendData);
					// The worker is created on the event thread. A new worker replaces the
					// previous reference.
					worker = new UniqueWorker(frame, sendData, 0);
					worker.execute();
				} catch (Exception exc) {
					Utilities.showErrorDialog(frame, "Unable to send Message to Server - " + exc.getMessage());
					try {
						frame.showStatusMessage(new String[] { "", "", "Error - " + exc.getMessage() }, 9);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Process the response data sent back from the Server.
	 */
	public void processResponse(String sendData, String receivedData) {
		try {
			List data = null;
			updateDebug("received " + receivedData);
			// A null reply means the connection is gone. The socket is discarded before the error
			// is raised.
			if (receivedData == null) {
				comms.disconnect(null);
				comms = null;
				throw new Exception("Communications Error");
			} else {
				// Instructions are split on 0xFE, and each instruction's fields are split on 0xFD.
				String[] instruct = Utilities.formulateArray(receivedData, '\u00fe', 0);
				frame.showStatusMessage(new String[] { "", "", "Processing...", "5" }, 2);
				Object[] sortData = Utilities.sortInstructions(instruct);
				data = (List) sortData[0];
				listenFlag = (Integer) sortData[3];
				int progressPerc = 5;
				int progressLength = data.size();
				for (int i = 0; i < progressLength; i++) {
					// Progress runs from 5 to 95 across the instructions. With 4 instructions it
					// reports 27, 50, 72 and 95.
					double p1 = ((double) i + 1) / progressLength;
					double p2 = 90 * p1;
					progressPerc = 5 + (int) p2;
					frame.showStatusMessage(new String[] { "", "", "Processing...", String.valueOf(progressPerc) }, 2);
					try {
						// The list is always consumed from its front. This lets a ScreenLoad
						// receive exactly the instructions that follow it.
						String[] commandData = Utilities.formulateArray(((String) data.get(0)), '\u00fd', 0);
						data.remove(0);
						if (commandData[0].equals("ScreenLoad")) {
							screenLoad(commandData, data);
							// A ScreenLoad hands the remaining instructions to the new dialog as
							// post-instructions and ends this loop.
							break;
						} else {
							Utilities.interpretCommand(frame, commandData);
						}
					} catch (Exception excInner) {
						Utilities.showErrorDialog(frame, "Unable to Interpret Command - " + excInner.getMessage());
						try {
							frame.showStatusMessage(new String[] { "", "", "Interpret Error - " + excInner.getMessage() }, 9);
						} catch (Exception e) {
						}
					}
				}
			}
			frame.showStatusMessage(new String[] { "", "", "", "100" }, 2);
			// While the server asks to keep listening (flag 1), the dialog's progress panel stays
			// open and another read is started with no data to send.
			if (listenFlag != 1) {
				if (progressPanel != null) {
					progressPanel.forceClose();
				}
			}
			if (listenFlag == 1) {
				this.communicate(null);
			}
		} catch (Exception exc) {
			Utilities.showErrorDialog(this, "Unable to Process Server Response - " + exc.getMessage());
			try {
				showStatusMessage(new String[] { "", "", "Process Response Error - " + exc.getMessage() }, 9);
			} catch (Exception e) {
			}
			// Only the lost-connection case ends the application. Other failures leave it running.
			if ("Communications Error".equals(exc.getMessage())) {
				System.exit(0);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Update the Debug system to show the string that was sent to it.
	 */
	static public void updateDebug(String debugString) {
		// Debug output goes to the panel only when the debug property is "1". Otherwise it is
		// discarded.
		if (AppConfig.getProperty("debug", "0").equals("1")) {
			debugPanel.updateDebug(debugString);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Updates the dock frame to either hide or show the dock
	 */
	public void updateDock(String dockName, boolean makeVisible) {
		if (makeVisible) {
			mainDockingPanel.getDockingManager().showFrame(dockName);
		} else {
			mainDockingPanel.getDockingManager().hideFrame(dockName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Sets the key pressed time variable to the given value.
	 */
	static public void updateSubKey(long value) {
		updateDebug("Resetting Time variable");
		keyPressedTime = value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Sets the key pressed time variable to the current time.
	 */
	static public void updateSubKey() {
		updateDebug("Updating Time variable");
		keyPressedTime = System.currentTimeMillis();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Depending on the type either updates the window title (0), the Account label (1) or the Time label (2)
	 */
	public void updateDisplayInfo(int type, String value) {
		switch (type) {
		case 0:
			// Type 0 reads currentMachine, so it is only valid after login has set it.
			this.setTitle(Unique.productName + " - " + currentMachine.getProperty("name", Machine.Type.APP) + " - " + value);
			break;
		case 1:
			accountLabel.setText(value);
			break;
		case 2:
			timeLabel.setText(value);
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Static reference to update the display of the workspace frame.
	 */
	static public void updateDisplay(int type, String value) {
		frame.updateDisplayInfo(type, value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Shows the given text in the status bar.
	 */
	public void updateProgress(String text) {
		String[] data = new String[] { "", "", text };
		try {
			showStatusMessage(data, 0);
		} catch (Exception exc) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Sends the given request to the local help server, starting the help server if it cannot be reached.
	 */
	static public void showHelp(String url) throws Exception {
		int attemptCount = 0;
		CombinedSocketIO helpSocket = null;
		while (true) {
			attemptCount++;
			// At most five connection attempts are made. The sixth pass throws a timeout.
			if (attemptCount >= 6) {
				throw new Exception("Unable to display Help - TimedOut");
			}
			try {
				helpSocket = new CombinedSocketIO("localhost", 4545);
				helpSocket.connect(null);
			} catch (Exception exc) {
				// Help is not required during the close check. If the help server cannot be
				// reached, the request is skipped.
				if (url.startsWith("CLOSECHECK")) {
					return;
				}
				try {
					if (attemptCount == 1) {
						// The help server is launched only after the first failed attempt. Each
						// attempt waits two seconds, giving its JVM time to start, and retries.
						String commandString = "java -jar helpServer.jar true " + AppConfig.sessionNumber;
						Runtime.getRuntime().exec(commandString);
					}
					Thread.sleep(2000);
				} catch (Exception e) {
				}
				continue;
			}
			if (helpSocket != null) {
				String readString = null;
				try {
					helpSocket.write(new String(url + "!" + AppConfig.sessionNumber), null);
					readString = helpSocket.read(10);
				} catch (Exception exc) {
					throw new Exception("Unable to display Help - Communications Error - " + exc.getMessage());
				} finally {
					helpSocket.disconnect(null);
					helpSocket = null;
				}
				// A missing reply within the read timeout counts as a failure.
				if (readString == null) {
					throw new Exception("Unable to display Help - Communications Error");
				}
			}
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Resets the fields the application uses to run and shows the login screen.
	 */
	public void showLogin() {
		// All per-session state is cleared before the login screen opens, so nothing from the
		// previous user carries over.
		try {
			this.setTitle(Unique.productName + " - Version " + Unique.version);
			userLabel.setText("");
			accountLabel.setText("");
			timeLabel.setText("");
			cardLevel = 0;
			validateFocus = false;
			user = null;
			currentMachine = null;
			progressPanel = null;
			windowclosing = false;
			listenFlag = 0;
			lastDialogCode = null;
			keyPressedTime = -1;
			preMenuCommand = null;
			UniqueLogin loginScreen = new UniqueLogin(this);
			String[] lastCommand = loginScreen.serverCommand;
			loginScreen.dispose();
			// A null command means login produced no server command, and the workspace stays
			// logged out.
			if (lastCommand != null) {
				interpretCommand(lastCommand);
				buttPane.changeButtons(true);
				// interpretCommand has run by now. The title uses currentMachine, which must be
				// set at this point.
				this.setTitle(Unique.productName + " - " + currentMachine.getProperty("name", Machine.Type.APP));
				userLabel.setText(currentMachine.getProperty("user", Machine.Type.APP));
			}
		} catch (Exception exc) {
			Utilities.showErrorDialog(this, "Unable to display Login Screen - " + exc.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Shows a message to the user on the Workspace.
	 */
	public void showMessage(String[] data, int type) throws Exception {
		Utilities.showContainerMessage(this, data, type);
		showStatusMessage(new String[] { "", "", "" }, 0);
	}

	public void showStatusMessage(String[] data, int type) throws Exception {
		Utilities.showContainerStatusMessage(this, data, type, statusLabel, progressItem);
	}

	/**
	 * Shows the system error from the visual perspective of the current hierarchy of dialogs.
	 * 
	 * @param parent
	 *            - The Unique Container that the error occurred on.
	 * @param data
	 *            The data returned by the server to applicate the error to the user.
	 */
	public void showErrorMessage(IUniqueContainer parent, String[] data) throws Exception {
		Utilities.showErrorMessage(this, data);
	}

	public void uploadFile(File file, String[] data) throws Exception {
		Utilities.uploadContainerFile(this, file, data);
	}

	public void reconnect(IUniqueContainer container, String processString, UniqueWorker worker) {
		try {
			String[] data = Utilities.formulateArray(processString, '\u00fd', 6);
			if (container != null) {
				UniqueJDialog dialog = (UniqueJDialog) container.getParentComp();
				dialog.setVisible(false);
				dialog.dispose();
			}
			int controllerport = comms.getPort();
			if (comms != null) {
				comms.disconnect(null);
			}
			updateDock("Menu", false);
			int port = comms.getPort();
			if (!data[1].equals("")) {
				port = Integer.parseInt(data[1]);
			}
			String returnString = Utilities.connectSubPort(this, port, controllerport);
			String[] returnData = Utilities.formulateArray(returnString, '\u00fd', 1);
			if (data[0].equals("Err")) {
				throw new Exception(data[2]);
			}
			listenFlag = 0;
			cardLevel = 0;
			if (!(data[3] + data[4] + data[5]).equals("")) {
				// The saved command rebuilds fields 3 to 5 joined by 0xFD. interpretCommand runs
				// it once the menu has loaded.
				preMenuCommand = (data[3] + '\u00fd' + data[4] + '\u00fd' + data[5]);
			}
			interpretCommand(returnData);
		} catch (Exception exc) {
			Utilities.showErrorDialog(this, "Reconnect Failed - \n" + exc.getMessage());
			// Any reconnect failure ends the application.
			System.exit(-1);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Adds a <code>SocketDataEventListener</code> to the current list of listeners for this class.
	 * 
	 * @param listener - the <code>SocketDataEventListener</code> to be added.
	 */
	public void addSocketDataEventListener(SocketDataEventListener listener) {
		listenerList.add(SocketDataEventListener.class, listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Removes a <code>SocketDataEventListener</code> from the current list of listeners for this class.
	 * 
	 * @param listener - the <code>SocketDataEventListener</code> to be removed.
	 */
	public void removeSocketDataEventListener(SocketDataEventListener listener) {
		listenerList.remove(SocketDataEventListener.class, listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Returns an array of all the <code>SocketDataEventListeners</code> currently listening to this class.
	 * 
	 * @return an <code>Object[ ]</code> containing the listeners
	 */
	public Object[] getSocketListeners() {
		return (listenerList.getListenerList());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * This method is used to notify the application of the send data event method and percentage.
	 */
	public void sendDataOccurred(SocketDataEvent e) {
		if (progressItem != null) {
			String[] data = new String[] { "", "", "Sending Data...", String.valueOf(e.getPerc()) };
			try {
				showStatusMessage(data, 2);
			} catch (Exception exc) {
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * This method is used to notify the application of the receive data event method and percentage.
	 */
	public void receiveDataOccurred(SocketDataEvent e) {
		if (progressItem != null) {
			String[] data = new String[] { "", "", "Receiving Data...", String.valueOf(e.getPerc()) };
			try {
				showStatusMessage(data, 2);
				// Repainting keeps the progress display updating while data is being received.
				repaint();
			} catch (Exception exc) {
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Passes progress updates on to the workspace progress display.
	 */
	public void progressOccurred(String progDesc, int progValue) {
		Utilities.progressOccurred(this, progDesc, progValue);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * This method is used to notify the application Connect occurred - not used at the moment
	 */
	public void connectOccured() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * This method is used to notify the application Disconnect occurred - not used at the moment
	 */
	public void disconnectOccured() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * This method is used to notify the application Write occurred - not used at the moment.
	 */
	public void writeOccured(String s) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Provides a specific behavior depending on what button was pressed. Network - Shows the network information dialog. About - Shows an about dialog for Unique. Config - Shows the configuration settings for
	 * the application. Logoff - Closes the calling dialog and logs off from the server.
	 */
	public void invokeButton(Component parent, String command) {
		if (command.equals("Network")) {
			NetworkPanel panel = new NetworkPanel();
			JideOptionPane optionPane = new JideOptionPane(panel, JideOptionPane.INFORMATION_MESSAGE);
			optionPane.setTitle("Network Information");
			JDialog dialog = optionPane.createDialog(parent, Unique.productName);
			dialog.pack();
			dialog.setVisible(true);
			dialog.dispose();
			return;
		}
		if (command.equals("About")) {
			UniAboutDialog aboutDialog = new UniAboutDialog(null, Unique.productName, Unique.version);
			aboutDialog.setVisible(true);
			aboutDialog.dispose();
			return;
		}
		if (command.equals("Config")) {
			UniqueSettings dialog = null;
			// Settings opened from a dialog panel are owned by that dialog, so they appear over
			// it.
			if (parent instanceof UniquePanel) {
				UniquePanel panel = (UniquePanel) parent;
				dialog = new UniqueSettings((UniqueJDialog) panel.getParentComp());
			} else {
				dialog = new UniqueSettings(this);
			}
			dialog.pack();
			JideSwingUtilities.globalCenterWindow(dialog);
			dialog.setVisible(true);
			dialog.dispose();
			return;
		}
		if (command.equals("Logoff")) {
			try {
				if (parent != null && parent instanceof UniquePanel) {
					UniquePanel panel = (UniquePanel) parent;
					UniqueJDialog dialog = (UniqueJDialog) panel.getParentComp();
					dialog.setVisible(false);
					dialog.dispose();
				}
				// Clearing the flag makes the server's Logoff reply return to the login screen
				// instead of exiting.
				windowclosing = false;
				// Unlike the window-close path, this Logoff carries the last dialog code.
				sendCommand("Logoff", null);
			} catch (Exception exc) {
				updateDebug("Unable to Logoff - " + exc.getMessage());
			}
			return;
		}
	}

	/**
	 * The desktop pane for the main display.
	 */
	private JDesktopPane pane = new JDesktopPane() {
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int w = this.getWidth();
			int h = this.getHeight();
			Color color1 = new Color(6, 76, 160, 127);
			Color color2 = new Color(255, 255, 255);
			// The gradient runs from translucent blue at the top to white at the bottom. The x
			// coordinate has no effect on a vertical gradient.
			GradientPaint gradient = new GradientPaint(40, 0, color1, 40, h, color2, false);
			g2.setPaint(gradient);
			g2.fillRect(1, 1, w, h);
			// The logo is placed again on every paint, 50 pixels from the right edge and 150 above
			// the bottom, so it follows resizes.
			logoLabel.setBounds(this.getBounds().width - 50 - logoDeskIcon.getIconWidth(), this.getBounds().height - 150 - logoDeskIcon.getIconHeight(), logoIcon.getIconWidth(),
					logoIcon.getIconHeight());
			logoLabel.setToolTipText("Version: " + Unique.version);
		}
	};
}
