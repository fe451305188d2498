/*
 * Builds the docked menu bar for one screen panel, choosing which menus and items to create from
 * the panel's command list, drill flags, grid and export flags, button lists and a
 * screenInformation string array. Clicks on most items go through actionPerformed, which hands the
 * item's action command to the panel's sendBarCommand. Items under Operations go instead to the
 * enclosing workspace's invokeButton. Because menus and items exist only when their condition held
 * at construction, many fields stay null, and updateBar null-checks each one before enabling or
 * disabling it from a list of state tokens.
 */
package unique.controls;

import com.jidesoft.action.CommandMenuBar;
import com.jidesoft.swing.JideMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

import unique.main.Unique;
import unique.ui.UniqueJDialog;
import unique.ui.UniquePanel;
import unique.ui.UniqueWorkspace;
import unique.utils.SharedUtils;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

/**
 * Acts as its own listener for every item except the workspace ones, so the action command string
 * alone identifies the request to the panel.
 */
public class UniqueMenubar extends CommandMenuBar implements ActionListener {
	/**
	 * Each menu field stays null unless the constructor's condition for that menu held; updateBar
	 * depends on that null to skip absent menus.
	 */
	private JideMenu fileMenu = null;
	private JideMenu windowMenu = null;
	private JideMenu drillMenu = null;
	private JideMenu gridMenu = null;
	private JideMenu exportMenu = null;
	private JideMenu otherMenu = null;

	private JMenuItem saveitem = null;
	private JMenuItem exititem = null;
	private JMenuItem serverPrintItem = null;
	private JMenuItem clientPrintItem = null;

	/**
	 * Created only when the matching drillOptions flag is true; the action command is fixed even
	 * when a custom label replaces the text.
	 */
	private JMenuItem selectDrillItem = null;
	private JMenuItem subEnterItem = null;
	private JMenuItem subScreenItem = null;

	private JMenuItem insertRowsItem = null;
	private JMenuItem deleteRowsItem = null;
	private JMenuItem spreadsheetItem = null;
	private JMenuItem switchRowsItem = null;
	private JMenuItem rangeEntryItem = null;
	private JMenuItem refreshToEndItem = null;
	private JMenuItem printTableItem = null;

	private JMenuItem documentItem = null;
	/**
	 * Reused for the Program Editor item and then for each other-panel button, so after
	 * construction it refers only to the last item created.
	 */
	private JMenuItem otherItem = null;

	private JMenuItem maximizeItem = null;
	private JMenuItem minimizeItem = null;
	private JMenuItem lookForItem = null;
	private JMenuItem clearSelectItem = null;
	private JMenuItem selectAllItem = null;

	/**
	 * Panel that supplies the lists and flags read at construction and receives every bar command.
	 */
	private UniquePanel container = null;

	/**
	 * Reads screenInformation[7] always, [13] to [15] only for enabled drill options, and [6] only
	 * when the Window menu is built; entries read must be non-null because equals is called on
	 * them. dockState goes straight to setInitMode.
	 */
	public UniqueMenubar(String [] screenInformation, UniquePanel panel, int dockState) {
		super("Menubar");
		setInitSide(SwingConstants.NORTH);
		setInitMode(dockState);
		setInitIndex(0);
		setInitSubindex(0);
		setStretch(true);
		setFloatable(false);

		container = panel;

		// Used with contains throughout without a null check, so the panel's command list must be
		// non-null.
		ArrayList <String> commandList = container.commandButtonList;
		// A null array skips the Drill menu entirely; otherwise indexes 0 to 2 are read, so it
		// needs at least three elements.
		boolean [] drillOptions = container.drillOptions;

		fileMenu = new JideMenu("File");
		fileMenu.setMnemonic('F');
		// The value "n" omits the save item, an empty string gives the default "Save" label, and
		// any other text is the label; for example "Post" yields the text "Post" and the tooltip
		// "click here to Post".
		if (!screenInformation[7].equals("n")){
			saveitem = new JMenuItem(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.SAVE));
			if (!screenInformation[7].equals("")){
				saveitem.setText(screenInformation[7]);
				saveitem.setToolTipText("click here to "+screenInformation[7]);
			}
			else
			{
				saveitem.setText("Save");
				saveitem.setToolTipText("click here to save changes");
			}
			saveitem.setActionCommand("ScreenFile");
			saveitem.addActionListener(this);
			fileMenu.add(saveitem);
		}
		// Exit is added unconditionally, so the File menu is never empty.
		exititem = new JMenuItem("Exit",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.CLOSE));
		exititem.setToolTipText("click here to close");
		exititem.setActionCommand("ScreenExit");
		exititem.addActionListener(this);
		fileMenu.add(exititem);

		// The constructor's text is replaced at once by "Print Screen", while the action command
		// keeps the list name the panel expects.
		if (commandList.contains("Client Print Form")){
			clientPrintItem = new JMenuItem("Client Print Form",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.PRINT));
			clientPrintItem.setText("Print Screen");
			clientPrintItem.setToolTipText("click here to print the Screen");
			clientPrintItem.setActionCommand("Client Print Form");
			clientPrintItem.addActionListener(this);
			fileMenu.add(clientPrintItem);
		}
		if (commandList.contains("Server Print")){
			serverPrintItem = new JMenuItem("Server Print",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.SPRINT));
			serverPrintItem.setText("Server Print");
			serverPrintItem.setToolTipText("click here to print via the Server");
			serverPrintItem.setActionCommand("Server Print");
			serverPrintItem.addActionListener(this);
			fileMenu.add(serverPrintItem);
		}
		add(fileMenu);

		if (drillOptions != null){
			drillMenu = new JideMenu("Drill");
			drillMenu.setMnemonic('D');
			// With screenInformation[13] empty the default label is used; either way the panel
			// receives "Select/Drill".
			if (drillOptions[0]){
				selectDrillItem = new JMenuItem(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.DRILL));
				if (!screenInformation[13].equals("")){
					selectDrillItem.setText(screenInformation[13]);
					selectDrillItem.setToolTipText("click here to "+screenInformation[13]);
				}
				else
				{
					selectDrillItem.setText("Select/Drill");
					selectDrillItem.setToolTipText("click here to Select/Drill");
				}
				selectDrillItem.setActionCommand("Select/Drill");
				selectDrillItem.addActionListener(this);
				drillMenu.add(selectDrillItem);
			}
			if (drillOptions[1]){
				subEnterItem = new JMenuItem(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.SUB_ENTER));
				if (!screenInformation[14].equals("")){
					subEnterItem.setText(screenInformation[14]);
					subEnterItem.setToolTipText("click here to "+screenInformation[14]);
				}
				else
				{
					subEnterItem.setText("Sub Enter");
					subEnterItem.setToolTipText("click here to Sub Enter");
				}
				subEnterItem.setActionCommand("Sub Enter");
				subEnterItem.addActionListener(this);
				drillMenu.add(subEnterItem);
			}
			if (drillOptions[2]){
				subScreenItem = new JMenuItem(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.SUB_SCREEN));
				if (!screenInformation[15].equals("")){
					subScreenItem.setText(screenInformation[15]);
					subScreenItem.setToolTipText("click here to "+screenInformation[15]);
				}
				else
				{
					subScreenItem.setText("Sub Screen");
					subScreenItem.setToolTipText("click here to Sub Screen");
				}
				subScreenItem.setActionCommand("Sub Screen");
				subScreenItem.addActionListener(this);
				drillMenu.add(subScreenItem);
			}
			add(drillMenu);
		}

		// Each grid item depends on its own token in commandList, so this menu is added even when
		// no token matches and it holds no items.
		if (container.hasGridOptions){
			gridMenu = new JideMenu("Grid");
			gridMenu.setMnemonic('G');
			if (commandList.contains("Ins Row")){
				insertRowsItem = new JMenuItem("Insert Rows",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.INS_ROWS));
				insertRowsItem.setToolTipText("click here to insert Rows into the Grid");
				insertRowsItem.setActionCommand("Grid.InsertRows.Request");
				insertRowsItem.addActionListener(this);
				gridMenu.add(insertRowsItem);
			}
			if (commandList.contains("Del Row")){
				deleteRowsItem = new JMenuItem("Delete Rows",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.DEL_ROWS));
				deleteRowsItem.setToolTipText("click here to delete Rows from the Grid");
				deleteRowsItem.setActionCommand("Grid.DeleteRows.Request");
				deleteRowsItem.addActionListener(this);
				gridMenu.add(deleteRowsItem);
			}
			// Either token creates the same single item, and its action command is "export".
			if (commandList.contains("Spreadsheet") || commandList.contains("Excel")){
				spreadsheetItem = new JMenuItem("Export to Spreadsheet",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.EXCEL));
				spreadsheetItem.setToolTipText("click here to Export Grid Contents to Spreasheet");
				spreadsheetItem.setActionCommand("export");
				spreadsheetItem.addActionListener(this);
				gridMenu.add(spreadsheetItem);
			}
			if (commandList.contains("Client Print Table")){
				printTableItem = new JMenuItem("Print Grid",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.GPRINT));
				printTableItem.setToolTipText("click here to Print Grid Contents");
				printTableItem.setActionCommand("Client Print Table");
				printTableItem.addActionListener(this);
				gridMenu.add(printTableItem);
			}
			if (commandList.contains("Range Entry")){
				rangeEntryItem = new JMenuItem("Range Entry",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.RANGE));
				rangeEntryItem.setToolTipText("click here to Enter a specified range");
				rangeEntryItem.setActionCommand("Range Entry");
				rangeEntryItem.addActionListener(this);
				gridMenu.add(rangeEntryItem);
			}
			if (commandList.contains("Switch Rows")){
				switchRowsItem = new JMenuItem("Switch Rows",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.SWITCH_ROWS));
				switchRowsItem.setToolTipText("click here to Switch Rows in Grid");
				switchRowsItem.setActionCommand("Switch Rows");
				switchRowsItem.addActionListener(this);
				gridMenu.add(switchRowsItem);
			}
			if (commandList.contains("Refresh to end")){
				refreshToEndItem = new JMenuItem("Refresh to End",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.REFRESH_END));
				refreshToEndItem.setToolTipText("click here to Refresh the Grid to the End");
				refreshToEndItem.setActionCommand("Refresh to end");
				refreshToEndItem.addActionListener(this);
				gridMenu.add(refreshToEndItem);
			}
			if (commandList.contains("Lookfor")){
				lookForItem = new JMenuItem("Search Active Grid",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.LOOK_FOR));
				lookForItem.setToolTipText("click here to Search the Active Grid");
				lookForItem.setActionCommand("Lookfor");
				lookForItem.addActionListener(this);
				gridMenu.add(lookForItem);
			}
			if (commandList.contains("Select All")){
				selectAllItem = new JMenuItem("Select Entire Grid",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.SELECT_ALL));
				selectAllItem.setToolTipText("click here to Select all Rows in the Current Grid");
				selectAllItem.setActionCommand("Select All");
				selectAllItem.addActionListener(this);
				gridMenu.add(selectAllItem);
			}
			if (commandList.contains("Clear Selection")){
				clearSelectItem = new JMenuItem("Clear Grid Selection",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.CLEAR_SELECT));
				clearSelectItem.setToolTipText("click here to Clear the Current Grid Selection");
				clearSelectItem.setActionCommand("Clear Selection");
				clearSelectItem.addActionListener(this);
				gridMenu.add(clearSelectItem);
			}
			add(gridMenu);
		}

		// The Document item is always present whenever this menu exists.
		if (container.hasTextExportOptions){
			exportMenu = new JideMenu("Export");
			exportMenu.setMnemonic('E');

			documentItem = new JMenuItem("Export to Document",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.WORD));
			documentItem.setToolTipText("click here to Export Contents to Document");
			documentItem.setActionCommand("exportDoc");
			documentItem.addActionListener(this);
			exportMenu.add(documentItem);

			add(exportMenu);
		}

		ArrayList <String> otherPanelButtons = container.otherButtonList;
		// A non-null but empty otherButtonList still creates and adds this menu, which then holds
		// only the Program Editor item or nothing.
		if (otherPanelButtons != null || commandList.contains("Program Edit")){
			otherMenu = new JideMenu("Other Options");
			otherMenu.setMnemonic('O');
			if (commandList.contains("Program Edit")){
				otherItem = new JMenuItem("Program Editor",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Tree.PROGRAM));
				otherItem.setToolTipText("click here to Launch Program Editor");
				otherItem.setActionCommand("Program Edit");
				otherItem.addActionListener(this);
				otherMenu.add(otherItem);
			}
			if (otherPanelButtons != null){
				ImageIcon otherIcon = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.OTHER_BUT);
				String buttonName = "";
				// Each name serves as the label, the tooltip suffix and the action command, so the
				// panel receives exactly the button name.
				for (int i=0;i<otherPanelButtons.size();i++){
					buttonName = otherPanelButtons.get(i);
					otherItem = new JMenuItem(buttonName,otherIcon);
					otherItem.setToolTipText("click here to "+buttonName);
					otherItem.setActionCommand(buttonName);
					otherItem.addActionListener(this);
					otherMenu.add(otherItem);
				}
			}
			add(otherMenu);
		}
		/**
		 * Add additional workspace specific options
		 */
		if (container.workspaceButtonList != null){
			// Shares the mnemonic 'O' with the Other Options menu.
			JideMenu workspaceMenu = new JideMenu("Operations");
			workspaceMenu.setMnemonic('O');
			JMenuItem workspaceItem = null;
			// Looks up the workspace on each click rather than caching it, and does not set
			// lastFocusComponent as actionPerformed does.
			ActionListener workspaceAction = new ActionListener(){
				public void actionPerformed(ActionEvent e){
					UniqueWorkspace space = Utilities.getWorkspace(container);
					space.invokeButton(container, e.getActionCommand());
				}
			};
			if (container.workspaceButtonList.contains("Logoff")){
				// The cast requires the panel's parent component to be a UniqueJDialog, and Logoff
				// is offered only when that dialog sits directly in a UniqueWorkspace.
				UniqueJDialog dialog = (UniqueJDialog)panel.getParentComp();
				if (dialog.getParentComp() instanceof UniqueWorkspace){
					workspaceItem = new JMenuItem("Logoff", SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.LOGOUT), 16, 16));
					workspaceItem.setToolTipText("click here to Log-Off");
					workspaceItem.setActionCommand("Logoff");
					workspaceItem.addActionListener(workspaceAction);
					workspaceMenu.add(workspaceItem);
				}
			}
			if (container.workspaceButtonList.contains("Config")){
				workspaceItem = new JMenuItem("Settings...", SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.CONFIG), 16, 16));
				workspaceItem.setToolTipText("Click here to configure " + Unique.productName);
				workspaceItem.setActionCommand("Config");
				workspaceItem.addActionListener(workspaceAction);
				workspaceMenu.add(workspaceItem);
			}
			// The Information submenu groups Network and About; both are routed through the
			// workspace listener.
			if (container.workspaceButtonList.contains("Info")){
				JideMenu infoMenu = new JideMenu("Information");
				infoMenu.setIcon(SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.INFORMATION), 16, 16));

				JMenuItem menuItem = new JMenuItem("Network Information", SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.NETWORK), 16, 16));
				menuItem.setActionCommand("Network");
				menuItem.addActionListener(workspaceAction);
				infoMenu.add(menuItem);
				
				menuItem = new JMenuItem("About " + Unique.productName, SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.LOGO), 16, 16));
				menuItem.setActionCommand("About");
				menuItem.addActionListener(workspaceAction);
				infoMenu.add(menuItem);
				workspaceMenu.add(infoMenu);
			}
			// A nested submenu counts as one item. If the list holds only "Logoff" and the dialog
			// is not in a workspace, the count is 0 and the menu is left out.
			if (workspaceMenu.getItemCount() > 0){
				add(workspaceMenu);
			}
		}

		// A screenInformation[6] value of "1" starts with Maximize disabled and Minimize enabled;
		// any other value gives the reverse.
		if (container.hasGridOptions || container.hasTextExportOptions){
			windowMenu = new JideMenu("Window");
			windowMenu.setMnemonic('W');

			maximizeItem = new JMenuItem(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.MAXIMIZE));
			maximizeItem.setText("Maximize");
			maximizeItem.setToolTipText("Click here to Maximize the current Window");
			maximizeItem.setActionCommand("Maximize");
			maximizeItem.addActionListener(this);
			maximizeItem.setEnabled(!screenInformation[6].equals("1"));
			windowMenu.add(maximizeItem);


			minimizeItem = new JMenuItem(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Bars.MINIMIZE));
			minimizeItem.setText("Minimize");
			minimizeItem.setToolTipText("Click here to Minimize the current Window");
			minimizeItem.setActionCommand("Minimize");
			minimizeItem.addActionListener(this);
			minimizeItem.setEnabled(screenInformation[6].equals("1"));
			windowMenu.add(minimizeItem);

			add(windowMenu);
		}
	}

	/**
	 * Records the bar as the panel's last focus component before forwarding the command, so the
	 * panel sees where the command came from.
	 */
	public void actionPerformed(ActionEvent e){
		container.lastFocusComponent = this;
		container.sendBarCommand(e.getActionCommand());
		// toggle the window state items after a maximize/minimize
		if (e.getActionCommand().equals("Maximize") || e.getActionCommand().equals("Minimize")){
			maximizeItem.setEnabled(e.getActionCommand().equals("Minimize"));
			minimizeItem.setEnabled(e.getActionCommand().equals("Maximize"));
		}
	}

	/**
	 * Applies state tokens to the items created by the constructor. A null list leaves everything
	 * as it was. For example, the list ["grid","noSwitch","F3"] enables the Drill menu with only
	 * Sub Enter enabled, enables the grid items except Switch Rows, and disables the Export menu.
	 */
	public void updateBar(ArrayList <String> buttonList) throws Exception{
		if (buttonList == null){
			return;
		}
		// The Drill menu stays usable when any one of the three drill keys is present, while each
		// item follows only its own key.
		boolean result = buttonList.contains("F2") || buttonList.contains("F3") || buttonList.contains("F4");
		if (drillMenu != null){
			drillMenu.setEnabled(result);
		}
		if (selectDrillItem != null){
			selectDrillItem.setEnabled(buttonList.contains("F2"));
		}
		if (subEnterItem != null){
			subEnterItem.setEnabled(buttonList.contains("F3"));
		}
		if (subScreenItem != null){
			subScreenItem.setEnabled(buttonList.contains("F4"));
		}
		// printTableItem is not in this set, so it keeps whatever state it already had.
		result = buttonList.contains("grid");
		if (gridMenu != null){
			gridMenu.setEnabled(result);
		}
		if (insertRowsItem != null){
			insertRowsItem.setEnabled(result);
		}
		if (rangeEntryItem != null){
			rangeEntryItem.setEnabled(result);
		}
		if (refreshToEndItem != null){
			refreshToEndItem.setEnabled(result);
		}
		if (spreadsheetItem != null){
			spreadsheetItem.setEnabled(result);
		}
		if (deleteRowsItem != null){
			deleteRowsItem.setEnabled(result);
		}
		if (lookForItem != null){
			lookForItem.setEnabled(result);
		}
		if (selectAllItem != null){
			selectAllItem.setEnabled(result);
		}
		if (clearSelectItem != null){
			clearSelectItem.setEnabled(result);
		}
		// "noSwitch" is applied only when "grid" is present; without "grid", Switch Rows is
		// already disabled.
		if (result){
			if (buttonList.contains("noSwitch")){
				result = false;
			}
		}
		if (switchRowsItem != null){
			switchRowsItem.setEnabled(result);
		}
		// When "export" is absent, only the menu is disabled and the method returns, so
		// documentItem keeps its earlier state but cannot be reached through the disabled menu.
		result = buttonList.contains("export");
		if (exportMenu != null){
			exportMenu.setEnabled(result);
		}
		if (!result){
			return;
		}
		if (documentItem != null){
			documentItem.setEnabled(result);
		}
	}
}
