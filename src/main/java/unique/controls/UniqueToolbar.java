/*
 * Builds a dockable toolbar for one screen panel, adding a button only when the panel's command
 * list, drill flags, option flags and the screen information array call for it. Most buttons
 * report to this toolbar's actionPerformed, which hands the action command to the panel's
 * sendBarCommand. The Logoff and Config buttons and the Info menu items instead go to the
 * workspace found for the panel, through its invokeButton. After construction, updateBar enables
 * or disables the drill, grid and document buttons from a list of state tokens, and focus moves
 * keyboard focus to the save or exit button. A null button field means that button was never
 * created, so later calls test for null before using it.
 */
package unique.controls;

import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import unique.main.Unique;
import unique.ui.UniqueJDialog;
import unique.ui.UniquePanel;
import unique.ui.UniqueWorkspace;
import unique.utils.SharedUtils;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

/**
 * Serves as the shared listener for every panel-bound button, so a single method routes their
 * clicks.
 */
public class UniqueToolbar extends CommandBar implements ActionListener {
	
	private JideButton saveButton = null;
	private JideButton exitButton = null;
	private JideButton serverPrintButton = null;
	private JideButton clientPrintButton = null;
	private JideButton selectDrillButton = null;
	private JideButton subEnterButton = null;
	private JideButton subScreenButton = null;
	private JideButton insertRowsButton = null;
	private JideButton deleteRowsButton = null;
	private JideButton spreadsheetButton = null;
	private JideButton switchRowsButton = null;
	private JideButton rangeEntryButton = null;
	private JideButton refreshToEndButton = null;
	private JideButton printTableButton = null;
	private JideButton documentButton = null;
	private JideButton otherButton = null;
	private JideButton lookForButton = null;
	private JideButton clearSelectButton = null;
	private JideButton selectAllButton = null;
	
	/**
	 * Set once in the constructor. It supplies the lists and flags that pick the buttons and
	 * receives every panel-bound command and focus marker.
	 */
	private UniquePanel container = null;
	
	/**
	 * screenInformation must have at least 8 entries, since index 7 is always read. Indexes 13 to
	 * 15 are read only for drill buttons that are created. The container and its commandButtonList
	 * must be non-null because both are dereferenced without a check.
	 */
	public UniqueToolbar(String[] screenInformation, UniquePanel paramContainer, int dockSide, int dockState) {
		super("Toolbar");
		setInitSide(dockSide);
		setInitMode(dockState);
		setInitIndex(1);
		setInitSubindex(0);
		setStretch(true);
		setFloatable(true);
		
		container = paramContainer;
		
		ArrayList commandList = container.commandButtonList;
		boolean[] drillOptions = container.drillOptions;
	
		// Index 7 has three cases. "n" leaves out the save button, an empty string gives the
		// default tooltip, and any other text such as "Post" gives the tooltip "click here to
		// Post".
		if (!screenInformation[7].equals("n")) {
			saveButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.SAVE));
			if (!screenInformation[7].equals("")) {
				saveButton.setToolTipText("click here to " + screenInformation[7]);
			} else {
				saveButton.setToolTipText("click here to save changes");
			}
			saveButton.setActionCommand("ScreenFile");
			saveButton.addActionListener(this);
			add(saveButton);
		}
		
		// Exit is always created, so focus can fall back to it when there is no save button.
		exitButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.CLOSE));
		exitButton.setToolTipText("click here to close");
		exitButton.setActionCommand("ScreenExit");
		exitButton.addActionListener(this);
		add(exitButton);
		
		// Membership uses ArrayList.contains, so the entry must equal the string exactly,
		// including case and spacing.
		if (commandList.contains("Client Print Form")) {
			clientPrintButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.PRINT));
			clientPrintButton.setActionCommand("Print Form");
			clientPrintButton.setToolTipText("click here to print the Screen");
			clientPrintButton.addActionListener(this);
			add(clientPrintButton);
		}

		if (commandList.contains("Server Print")) {
			serverPrintButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.SPRINT));
			serverPrintButton.setActionCommand("Server Print");
			serverPrintButton.setToolTipText("click here to print via the Server");
			serverPrintButton.addActionListener(this);
			add(serverPrintButton);
		}
			
		// A non-null drillOptions must hold at least three flags. The separator is added even when
		// all three flags are false.
		if (drillOptions != null) {
			addSeparator();
			if (drillOptions[0]) {
				selectDrillButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.DRILL));
				// As with save, an empty string at this index picks the default tooltip, and any
				// other text follows "click here to ".
				if (!screenInformation[13].equals(""))
					selectDrillButton.setToolTipText("click here to " + screenInformation[13]);
				else
					selectDrillButton.setToolTipText("click here to Select/Drill");
				selectDrillButton.setActionCommand("Select/Drill");
				selectDrillButton.addActionListener(this);
				add(selectDrillButton);
			}
			if (drillOptions[1]) {
				subEnterButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.SUB_ENTER));
				if (!screenInformation[14].equals(""))
					subEnterButton.setToolTipText("click here to " + screenInformation[14]);
				else
					subEnterButton.setToolTipText("click here to Sub Enter");
				subEnterButton.setActionCommand("Sub Enter");
				subEnterButton.addActionListener(this);
				add(subEnterButton);
			}
			if (drillOptions[2]) {
				subScreenButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.SUB_SCREEN));
				if (!screenInformation[15].equals(""))
					subScreenButton.setToolTipText("click here to " + screenInformation[15]);
				else
					subScreenButton.setToolTipText("click here to Sub Screen");
				subScreenButton.setActionCommand("Sub Screen");
				subScreenButton.addActionListener(this);
				add(subScreenButton);
			}
		}
	
		// Grid buttons need both the panel's hasGridOptions flag and their own entry in the
		// command list. Without the flag, none of them are built, whatever the list holds.
		if (container.hasGridOptions) {
			addSeparator();
			if (commandList.contains("Ins Row")) {
				insertRowsButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.INS_ROWS));
				insertRowsButton.setToolTipText("click here to insert Rows into the Grid");
				insertRowsButton.setActionCommand("Grid.InsertRows.Request");
				insertRowsButton.addActionListener(this);
				add(insertRowsButton);
			}
			if (commandList.contains("Del Row")) {
				deleteRowsButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.DEL_ROWS));
				deleteRowsButton.setToolTipText("click here to delete Rows from the Grid");
				deleteRowsButton.setActionCommand("Grid.DeleteRows.Request");
				deleteRowsButton.addActionListener(this);
				add(deleteRowsButton);
			}
			// Either of two command names creates the same export button, and both send the action
			// command "export".
			if (commandList.contains("Spreadsheet") || commandList.contains("Excel")) {
				spreadsheetButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.EXCEL));
				spreadsheetButton.setToolTipText("click here to Export Grid Contents to Spreasheet");
				spreadsheetButton.setActionCommand("export");
				spreadsheetButton.addActionListener(this);
				add(spreadsheetButton);
			}
			if (commandList.contains("Client Print Table")) {
				printTableButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.GPRINT));
				printTableButton.setToolTipText("click here to Print Grid Contents");
				printTableButton.setActionCommand("Client Print Table");
				printTableButton.addActionListener(this);
				add(printTableButton);
			}
			if (commandList.contains("Range Entry")) {
				rangeEntryButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.RANGE));
				rangeEntryButton.setToolTipText("click here to Enter a specified range");
				rangeEntryButton.setActionCommand("Range Entry");
				rangeEntryButton.addActionListener(this);
				add(rangeEntryButton);
			}
			if (commandList.contains("Switch Rows")) {
				switchRowsButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.SWITCH_ROWS));
				switchRowsButton.setToolTipText("click here to Switch Rows in Grid");
				switchRowsButton.setActionCommand("Switch Rows");
				switchRowsButton.addActionListener(this);
				add(switchRowsButton);
			}
			if (commandList.contains("Refresh to end")) {
				refreshToEndButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.REFRESH_END));
				refreshToEndButton.setToolTipText("click here to Refresh the Grid to the End");
				refreshToEndButton.setActionCommand("Refresh to end");
				refreshToEndButton.addActionListener(this);
				add(refreshToEndButton);
			}
			if (commandList.contains("Lookfor")) {
				lookForButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.LOOK_FOR));
				lookForButton.setActionCommand("Lookfor");
				lookForButton.setToolTipText("click here to Search the Active Grid");
				lookForButton.addActionListener(this);
				add(lookForButton);
			}
			if (commandList.contains("Select All")) {
				selectAllButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.SELECT_ALL));
				selectAllButton.setActionCommand("Select All");
				selectAllButton.setToolTipText("click here to Select all Rows in the Current Grid");
				selectAllButton.addActionListener(this);
				add(selectAllButton);
			}
			if (commandList.contains("Clear Selection")) {
				clearSelectButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.CLEAR_SELECT));
				clearSelectButton.setActionCommand("Clear Selection");
				clearSelectButton.setToolTipText("click here to Clear the Current Grid Selection");
				clearSelectButton.addActionListener(this);
				add(clearSelectButton);
			}	
		}

		// The document export button depends only on the flag, not on the command list.
		if (container.hasTextExportOptions) {
			addSeparator();
			documentButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.WORD));
			documentButton.setToolTipText("click here to Export Contents to Document");
			documentButton.setActionCommand("exportDoc");
			documentButton.addActionListener(this);
			add(documentButton);
		}
		
		ArrayList otherPanelButtons = container.otherButtonList;
		// The separator appears when otherButtonList exists, even if it is empty, or when "Program
		// Edit" is listed.
		if (otherPanelButtons != null || commandList.contains("Program Edit")) {
			addSeparator();
			if (commandList.contains("Program Edit")) {
				// The otherButton field is reused below, so after the loop it refers to the last
				// custom button rather than the Program Edit button.
				otherButton = new JideButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Tree.PROGRAM));
				otherButton.setToolTipText("click here to Launch Program Editor");
				otherButton.setActionCommand("Program Edit");
				otherButton.addActionListener(this);
				add(otherButton);
			}
			if (otherPanelButtons != null) {
				ImageIcon otherIcon = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.OTHER_BUT);
				String buttonName = "";
				// Each name becomes both the tooltip suffix and the action command, so
				// sendBarCommand receives the name exactly as listed. A name listed twice produces
				// two buttons.
				for (int i = 0; i < otherPanelButtons.size(); i++) {
					buttonName = (String)otherPanelButtons.get(i);
					otherButton = new JideButton(otherIcon);
					otherButton.setToolTipText("click here to " + buttonName);
					otherButton.setActionCommand(buttonName);
					otherButton.addActionListener(this);
					add(otherButton);
				}
			}
		}
		
		if (container.workspaceButtonList != null) {
			JideButton btn = null;
			// Ensures exactly one separator before the first workspace button, and none if no
			// workspace button is added.
			boolean separatorAdd = false;
			
			// This listener bypasses actionPerformed, so these clicks neither set
			// lastFocusComponent nor reach sendBarCommand.
			final ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The workspace is looked up on each click, not captured when the toolbar is
					// built.
					UniqueWorkspace ws = Utilities.getWorkspace(container);
					ws.invokeButton(container, e.getActionCommand());
				}
			};

			if (container.workspaceButtonList.contains("Logoff")) {
				// The panel's parent must be a UniqueJDialog here, or the cast throws
				// ClassCastException. Logoff appears only when that dialog sits directly in a
				// UniqueWorkspace.
				UniqueJDialog parentDlg = (UniqueJDialog)paramContainer.getParentComp();
				if (parentDlg.getParentComp() instanceof UniqueWorkspace) {
					if (!separatorAdd) {
						addSeparator();
						separatorAdd = true;
					}
					// Workspace icons are scaled to 16 by 16.
					btn = new JideButton(SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.LOGOUT), 16, 16));
					btn.setToolTipText("click here to Log-Off"); 
					btn.setActionCommand("Logoff"); 
					btn.addActionListener(al);
					add(btn);
				}
			}
			if (container.workspaceButtonList.contains("Config")) {
				if (!separatorAdd) {
					addSeparator();
					separatorAdd = true;
				}
				
				btn = new JideButton(SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.CONFIG), 16, 16));
				btn.setToolTipText("Click here to configure " + Unique.productName); 
				btn.setActionCommand("Config"); 
				btn.addActionListener(al);
				add(btn);
			}
			if (container.workspaceButtonList.contains("Info")) {
				if (!separatorAdd) {
					addSeparator();
					separatorAdd = true;
				}
				
				// The split button gets no action command or listener of its own. Only its two
				// menu items, Network and About, send commands to the workspace.
				JideSplitButton spBtn = new JideSplitButton(SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.INFORMATION), 16, 16));
				spBtn.setToolTipText("Click here for Additional Information");
				
				JMenuItem mi = new JMenuItem("Network Information", SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.NETWORK), 16, 16)); 
				mi.setActionCommand("Network");
				mi.addActionListener(al);
				spBtn.add(mi);
				
				mi = new JMenuItem("About " + Unique.productName, SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.LOGO), 16, 16)); 
				mi.setActionCommand("About");
				mi.addActionListener(al);
				spBtn.add(mi);
				
				add(spBtn);
			}
		}
	}
	
	/**
	 * Records the toolbar as the last focus component before sending the command, so the panel
	 * sees that marker while it handles the command.
	 */
	public void actionPerformed(ActionEvent e) {
		container.lastFocusComponent = this;
		container.sendBarCommand(e.getActionCommand());
	}
	
	// Update the command bar with the information received in the argument
	public void updateBar(ArrayList buttonList) {
		if (buttonList == null)
			return;
		
		// The drill buttons follow the tokens "F2", "F3" and "F4" in order. A button that was
		// never created is skipped.
		if (selectDrillButton != null) 
			selectDrillButton.setEnabled(buttonList.contains("F2"));
		if (subEnterButton != null)	
			subEnterButton.setEnabled(buttonList.contains("F3"));
		if (subScreenButton != null)	
			subScreenButton.setEnabled(buttonList.contains("F4"));
		
		// The "grid" token alone decides most grid buttons. For example, the list ["grid", "F3"]
		// enables insert, delete, export and the others, enables Sub Enter, and disables
		// Select/Drill and Sub Screen.
		boolean result = buttonList.contains("grid");
		if (insertRowsButton != null)
			insertRowsButton.setEnabled(result);
		if (rangeEntryButton != null)
			rangeEntryButton.setEnabled(result);
		if (refreshToEndButton != null)
			refreshToEndButton.setEnabled(result);
		if (spreadsheetButton != null)
			spreadsheetButton.setEnabled(result);
		if (deleteRowsButton != null)
			deleteRowsButton.setEnabled(result);
		if (lookForButton != null)
			lookForButton.setEnabled(result);
		if (clearSelectButton != null)
			clearSelectButton.setEnabled(result);
		if (selectAllButton != null)
			selectAllButton.setEnabled(result);
		// "noSwitch" matters only while "grid" is present. For ["grid", "noSwitch"], every other
		// grid button is enabled but Switch Rows is disabled, and without "grid" Switch Rows is
		// disabled anyway.
		if (result && buttonList.contains("noSwitch"))
			result = false;
		if (switchRowsButton != null)
			switchRowsButton.setEnabled(result);
	
		// result is reused for a separate token, and the document button follows only "export".
		result = buttonList.contains("export");
		if (documentButton != null)
			documentButton.setEnabled(result);
	}
	
	/**
	 * Only the value 1 moves focus, to save if it exists and otherwise to the always-present exit
	 * button. Any other value changes no focus.
	 */
	public void focus(int whichComp) {
		switch(whichComp) {
			case 1:
				if (saveButton != null) {
					saveButton.requestFocus();
				}
				else	
					exitButton.requestFocus();
				break;
		}
		
		// This runs for every whichComp value, including ones that moved no focus. It sets
		// lastComponent, a different field from the lastFocusComponent set by actionPerformed.
		container.lastComponent = this;
	}
}
