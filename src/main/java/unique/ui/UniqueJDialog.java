/*
 * Builds a modal dialog around a UniquePanel created from screen-definition data. A JIDE dockable
 * bar manager places a menubar, a toolbar and, for positioned dialogs, an optional titlebar around
 * the scrolled panel. The constructor then sizes, positions and optionally maximizes the window,
 * and its order matters: the panel must exist before the bars, sizing and positioning, and
 * normalBounds is captured only after positioning succeeds. Once built, run() shows the dialog,
 * evaluatePostInstructions reports the load and replays queued commands, and close() reports
 * "Screen.Closed" to the parent container and disposes the window. cardActive links the dialog to
 * the workspace's card-level stacking.
 */
package unique.ui;

import com.jidesoft.action.DefaultDockableBarManager;
import com.jidesoft.action.DockableBarHolder;
import com.jidesoft.action.DockableBarManager;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.status.StatusBar;
import com.jidesoft.swing.JideBoxLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import unique.controls.IUniqueContainer;
import unique.controls.IUniquePanelContainer;
import unique.controls.UniqueButton;
import unique.controls.UniqueMenubar;
import unique.controls.UniqueTerminal;
import unique.controls.UniqueTitlebar;
import unique.controls.UniqueToolbar;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

public class UniqueJDialog extends JDialog implements IUniquePanelContainer, Runnable, DockableBarHolder
{
	private UniquePanel 		componentPanel		= null;
	private UniqueToolbar 		toolbar 			= null;
	private UniqueMenubar 		menubar 			= null;
	private Component			parentComponent		= null;
	
	private DockableBarManager 	 dockableBarManager;
	private JScrollPane	                      pane        = null;
	private String[]                   screenInfo         = null;
	private Rectangle                 normalBounds        = null;
    
    /**
     * Set by setupPosition when no position can be computed for a positionCall; the constructor
     * then returns early, leaving normalBounds, maximize state, resizability and table modes
     * unset.
     */
    public  boolean                   reCreate            = false;
    /**
     * True when the dialog was placed at a workspace card point; close() then updates the
     * workspace card level.
     */
    public  volatile boolean          cardActive          = false;

    /***************************************************************************************************************
    ** ******************** MODAL DIALOG **********************************************************************************************
    ***************************************************************************************************************/    

    public UniqueJDialog(UniqueWorkspace parent, Component parentCall, String[] data, Component positionCall) throws Exception
    {
		super(parent, true);
		parentComponent = parentCall;

// setup this dialog - position - size - layout - title - icon
		setIconImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.LOGO).getImage());
				
		// Field indexes read later are 0 (title), 4 (screen position), 6 (maximize state), 7 ("n"
		// puts the status bar directly under the panel instead of the button area) and 12 (a "|h"
		// flag requests a titlebar).
		screenInfo = Utilities.formulateArray(data[1],'\u00fc',19);
		// The title is taken from two characters past the first ']' (the bracket and one more are
		// skipped), empty when nothing follows; with no ']' past position 0 a fixed title is used.
		int	nPos = screenInfo[0].indexOf(']');
		if (nPos > 0)
		{
			setTitle(screenInfo[0].substring(Math.min(nPos + 2, screenInfo[0].length())));
		}
		else
		{
			setTitle("Unique");
		}
		
		// A positionCall makes the dialog borderless, drawn with the internal-frame border instead
		// of native window decorations.
		if (positionCall != null)
		{
			setUndecorated(true);
			getRootPane().setBorder(UIManager.getBorder("InternalFrame.border"));
		}
	
// layout this dialog - user panel etc.
		buildPanel(data);

// Handle this dialog - position - size - toolbars - menubars etc.
		if (positionCall != null)
		{
			// Positioned and free-standing dialogs build their toolbar and menubar with different
			// layout arguments, and the later size adjustments differ to match.
			toolbar = new UniqueToolbar(UniqueJDialog.this.screenInfo, componentPanel, 8, 3);
			menubar = new UniqueMenubar(UniqueJDialog.this.screenInfo, componentPanel, 0);	
		}
		else
		{
			toolbar = new UniqueToolbar(UniqueJDialog.this.screenInfo, componentPanel, 1, 2);
			menubar = new UniqueMenubar(UniqueJDialog.this.screenInfo, componentPanel, 2);    	
		}		
		// The dialog serves as both the container and the holder for the manager; the panel sits
		// in the centre of its main container inside a scroll pane.
		dockableBarManager =  new DefaultDockableBarManager(this, this);
		dockableBarManager.getMainContainer().setLayout(new BorderLayout());
		pane = new JScrollPane(componentPanel);
		dockableBarManager.getMainContainer().add(pane,BorderLayout.CENTER);
		
		StatusBar statusBar = componentPanel.getStatusPanel();
		// When positionCall is set and field 7 is "n", the status bar is added nowhere.
		if (positionCall == null && UniqueJDialog.this.screenInfo[7].equals("n"))
			dockableBarManager.getMainContainer().add(statusBar, BorderLayout.SOUTH);
		
// load saved positions
		dockableBarManager.setUseFrameState(false);
		dockableBarManager.setUseFrameBounds(false);
		dockableBarManager.loadLayoutData();
		// Closing is routed through the listener, which asks the panel to send ScreenExit; the
		// window itself is hidden and disposed only in close().
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);	
	
// add window listener
	    addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent we)
			{
				if (componentPanel != null)
				{
					try
					{
						// A screen with terminal options whose last component is a terminal
						// refuses the window close and points the user to the terminal's own exit
						// options.
						if (componentPanel.hasTermOptions && componentPanel.lastComponent instanceof UniqueTerminal)
						{
							Utilities.showErrorDialog(componentPanel,"Unable to process close - Please use Terminal Exit Options");
						}
						else
						{
							// isClosing is set before the command is sent so the panel can tell
							// this exit apart from others.
							componentPanel.isClosing = true;
							componentPanel.sendCommand("ScreenExit",null);
						}
					}
					catch (Exception e)
					{
						Utilities.showErrorDialog(componentPanel,"Unable to Exit Screen - "+e.getMessage());
					}
				}
			}
			public void windowOpened(WindowEvent we)
			{
			    // Clears the workspace focus check, then fixes initial focus and table character
			    // sizes before marking the panel as initialized.
			    UniqueWorkspace.validateFocus = false;
				if (componentPanel != null)
				{
					try
					{
						componentPanel.getFocusComponent();
						componentPanel.getTableCharSizes();
			            componentPanel.isInitializing = false;
					}
					catch (Exception e)
					{
						Utilities.showErrorDialog(componentPanel,"Unable to Exit Screen - "+e.getMessage());
					}
				}
			}
		});
	
		// Sizes the dialog to the panel alone; the bar and button-area heights or widths are added
		// on top afterwards.
		setupSize();
				
// add toolbar
		dockableBarManager.addDockableBar(menubar);
        dockableBarManager.addDockableBar(toolbar);

        if (positionCall != null)
        {
        	if (UniqueJDialog.this.screenInfo[12].contains("|h"))
        	{
        		UniqueTitlebar	titlebar = new UniqueTitlebar(getTitle());
                
                dockableBarManager.addDockableBar(titlebar);
        		// Positioned dialogs grow by the toolbar's width and, with "|h", by the titlebar's
        		// height, e.g. 400x300 with a 30-wide toolbar and 20-high titlebar becomes
        		// 430x320.
        		setSize(getSize().width + toolbar.getPreferredSize().width, getSize().height + titlebar.getPreferredSize().height);
        	}
        	else
        	{
        		setSize(getSize().width + toolbar.getPreferredSize().width, getSize().height);
        	}
        }
        else
        {
			// Free-standing dialogs grow in height by both bars plus one pixel, e.g. 400x300 with
			// bars of 28 and 22 becomes 400x351.
			setSize(getSize().width, getSize().height + toolbar.getPreferredSize().height + menubar.getPreferredSize().height + 1);
        }
		
		if (!UniqueJDialog.this.screenInfo[7].equals("n"))
		{
			Component buttonComponent = buildButtonPanel();
			// The button area, together with the status bar, is added only when the buttons fit
			// the current width; otherwise the dialog gets neither.
			if (buttonComponent.getPreferredSize().width <= getSize().width)
			{
				JPanel	bottomPanel = new JPanel();
				
				bottomPanel.setLayout(new JideBoxLayout(bottomPanel, JideBoxLayout.Y_AXIS));
				bottomPanel.add(Box.createVerticalStrut(4));
				bottomPanel.add(new JSeparator());
				bottomPanel.add(buttonComponent);
				bottomPanel.add(statusBar);
				dockableBarManager.getMainContainer().add(bottomPanel, BorderLayout.SOUTH);
				setSize(getSize().width, getSize().height + bottomPanel.getPreferredSize().height);
			}
		}

		// A first placement with repacking allowed; a null position from Utilities sets reCreate
		// and ends construction here.
		setupPosition(positionCall,true,UniqueJDialog.this.screenInfo[4]);
		if (reCreate)
		{
			return;
		}
			
		// normalBounds is the restore point for setExtendedState and the base for partial
		// maximizing.
		normalBounds = getBounds();
		
		// Tracing field 6: "1d" gives MaximizeDepth, "1w" gives MaximizeWidth, and "1" or any
		// value holding both w and d gives a full Maximize; positioning is then redone without
		// repacking.
		if (UniqueJDialog.this.screenInfo[6].startsWith("1"))
		{
			String newState = "Maximize";
			if (UniqueJDialog.this.screenInfo[6].equals("1d"))
			{
				newState += "Depth";
			}
			if (UniqueJDialog.this.screenInfo[6].equals("1w"))
			{
				newState += "Width";
			}
			if (UniqueJDialog.this.screenInfo[6].indexOf("w") > -1 && UniqueJDialog.this.screenInfo[6].indexOf("d") > -1)
			{
				newState = "Maximize";
			}
			setExtendedState(newState);
			setupPosition(positionCall,false,UniqueJDialog.this.screenInfo[4]);
		}
		else
		{
			// Without maximizing, the panel may supply expected bounds derived from the workspace
			// and current bounds; null keeps the computed ones.
			Rectangle	expectedBounds = componentPanel.getExpectedBounds(Utilities.getWorkspace(componentPanel).getBounds(), getBounds());
			if (expectedBounds != null)
			{
				setBounds(expectedBounds);
				setupPosition(positionCall,false,UniqueJDialog.this.screenInfo[4]);
			}
		}
		// Resizing is allowed only for screens with grid, text-export or terminal options.
		setResizable(componentPanel.hasGridOptions || componentPanel.hasTextExportOptions || componentPanel.hasTermOptions);
		componentPanel.setTableModes();
	}
	
	/***************************************************************************************************************
	** ******************** BUILD DIALOG **********************************************************************************************
	***************************************************************************************************************/    
	
	public void buildPanel(String[] screenInfo) throws Exception
	{
		// Receives the whole data array, not the split screenInfo field of the constructor.
		componentPanel = new UniquePanel(this, screenInfo);
	}
	
	/***************************************************************************************************************
	** ******************** BUTTON COMPONENT **********************************************************************************************
	***************************************************************************************************************/    

	private Component buildButtonPanel()
	{
		// Right-aligned JIDE button panel styled from the look-and-feel's option-pane defaults.
		ButtonPanel buttonPanel = new ButtonPanel(SwingConstants.RIGHT);
	
		Border border = (Border)UIDefaultsLookup.get("OptionPane.buttonAreaBorder");
		if (border != null)
		{
			buttonPanel.setBorder(border);
		}
	
		String 	buttonString,controlProps[],addProps[];
		UniqueButton 	OKButton = null;
	
		// Each button is described by a separator-delimited control string and parsed the same way
		// as other controls; OK sends ScreenFile and Cancel sends ScreenExit through the panel's
		// bar command.
		buttonString = "\u00fc\u00fc\u00fc\u00fc\u00fcOK&ScreenFile";
		controlProps = Utilities.formulateArray(buttonString,'\u00fc',15);
		addProps = Utilities.formulateArray(controlProps[7],'&',18);
		OKButton = new UniqueButton(controlProps,addProps);
		OKButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
			// Send screen file command
				try
				{
					componentPanel.sendBarCommand("ScreenFile");
				}
				catch (Exception e)
				{
					Utilities.showErrorDialog(componentPanel,"Unable to send screen file - "+e.getMessage());
				}
			}
		});
	
		buttonString = "\u00fc\u00fc\u00fc\u00fc\u00fcCancel&ScreenExit";
		controlProps = Utilities.formulateArray(buttonString,'\u00fc',15);
		addProps = Utilities.formulateArray(controlProps[7],'&',18);
		UniqueButton cancelButton = new UniqueButton(controlProps,addProps);
		cancelButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
			// Send screen exit command
				try
				{
	    			componentPanel.sendBarCommand("ScreenExit");
				}
				catch (Exception e)
				{
					Utilities.showErrorDialog(componentPanel,"Unable to send screen exit - "+e.getMessage());
				}
			}
		});
	
		boolean sameSize = UIDefaultsLookup.getBoolean("OptionPane.sameSizeButtons");
		buttonPanel.setSizeConstraint(sameSize ? ButtonPanel.SAME_SIZE : ButtonPanel.NO_LESS_THAN);
	
		int padding = UIDefaultsLookup.getInt("OptionPane.buttonPadding");
		// A look-and-feel padding of 0 (unset) falls back to a 6-pixel gap.
		padding = padding == 0? 6: padding;
		buttonPanel.setButtonGap(padding);
		
		if (OKButton != null)
		{
			// The role constants let ButtonPanel order the buttons for the platform; the root
			// pane's default button reacts to Enter.
			buttonPanel.addButton(OKButton, ButtonPanel.AFFIRMATIVE_BUTTON);
		}
		buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
	
		if (OKButton != null)
		{
			getRootPane().setDefaultButton(OKButton);
		}
		else
		{
			getRootPane().setDefaultButton(cancelButton);
		}
	
		return buttonPanel;
	}
	
	/***************************************************************************************************************
	** ******************** POST INSTRUCTION PROCESSING METHODS/FUNCTIONS *****************************************************
	***************************************************************************************************************/    
	
	public void evaluatePostInstructions(UniqueWorkspace parent, List postData) throws Exception
	{
		String message = Utilities.getCharRectangle(parent.getBounds(), parent) + '\u00fd' + Utilities.getCharRectangle(getBounds(), parent);
		componentPanel.sendCommand("ScreenLoad.Success",message,false);

		// Commands are consumed from the head of the shared list, and the loop is bounded by its
		// starting size. A ScreenLoad hands the remaining entries to the panel and stops, so for
		// [A, B, ScreenLoad, C] A and B are interpreted and screenLoad receives [C].
		if (postData != null && postData.size() > 0)
		{
			int postLength = postData.size();
			for (int i = 0; i < postLength; i++)
			{
				String[] commandData = Utilities.formulateArray((String)postData.get(0),'\u00fd',0);
				postData.remove(0);
				
				if (commandData[0].equals("ScreenLoad"))
				{
					componentPanel.screenLoad(commandData,postData);
					break;
				}
				else
				{
					Utilities.interpretCommand(componentPanel,commandData);
				}
			}
		}
		
		// Clears the parent container's status message once loading is complete.
		if (parentComponent instanceof IUniqueContainer)
		{
			((IUniqueContainer)parentComponent).showStatusMessage(new String[]{"","",""},0);
		}
	}
	
	/***************************************************************************************************************
	** ******************** CLOSE EVENT - SEND MESSAGE TO PARENT METHOD/FUNCTION **********************************************
	***************************************************************************************************************/    
	
	public void close(String[] data) throws Exception
	{
		// A non-null parentComponent must implement IUniqueContainer; it is told the dialog code
		// of the screen being closed.
		String requestData = "Screen.Closed" + '\u00fd' + componentPanel.dialogCode;
		if (parentComponent != null)
		{
			Utilities.updateLastDialogCode((IUniqueContainer)parentComponent);
			((IUniqueContainer)parentComponent).communicate(requestData);
		}
		
		// A dialog placed at a card point lowers the workspace card level before it goes away.
		if (cardActive)
		{
		    UniqueWorkspace.updateCardLevel();
		}
		// Hiding first releases the modal block in run(); dispose then frees the window's native
		// resources.
		setVisible(false);
		dispose();
	}
	
	/***************************************************************************************************************
	** ******************** DETAILS ACCESS METHODS/FUNCTIONS ******************************************************************
	***************************************************************************************************************/    
		
	public UniquePanel getPanel()
	{
		return componentPanel;
	}
	
	/**
	 * Measures the dialog by packing it, widens it to the longest table (-1 means none), and caps
	 * it to the workspace size. For example, preferred 500x900 with a 620 table in a 1200x800
	 * workspace gives 620x800.
	 */
	private void setupSize()
	{
		pack();
		Dimension	    screenSize = Utilities.getWorkspace(componentPanel).getSize();
		Dimension    currentDialogSize = getPreferredSize();
		int longestTable = componentPanel.getLongestTable();
		
		if (longestTable > -1 && currentDialogSize.width < longestTable)
		{
			currentDialogSize.width = longestTable;
		}
		
		Dimension	maxSize = new Dimension(screenSize.width, screenSize.height);
		Dimension		dialogSize = new Dimension();
	
		dialogSize.width = Math.min(currentDialogSize.width, maxSize.width);
		dialogSize.height = Math.min(currentDialogSize.height, maxSize.height);
		setSize(dialogSize);	
	}
	
	/**
	 * A screen position starting with "w" places the dialog at a workspace card point. With no
	 * positionCall, it is centred on the workspace frame. Otherwise Utilities computes bounds
	 * relative to positionCall.
	 */
	public void setupPosition(Component positionCall, boolean repack, String screenPos)
	{
		// An active card dialog with no explicit position stacks one level above the current card
		// level, e.g. level 2 gives "w3".
		if (positionCall == null && screenPos.equals("") && cardActive)
		{
			screenPos = "w" + (UniqueWorkspace.getCardLevel() + 1);
		}
		
	    if (!screenPos.equals("") && screenPos.startsWith("w"))
	    {
	    	UniqueWorkspace workspace = Utilities.getWorkspace(componentPanel);
	    	Point 	cardPoint = workspace.getCardPoint(screenPos,cardActive);
	        if (cardPoint != null)
	        {
	            // Centres the dialog horizontally on the card point and trims its height so the
	            // bottom stays inside the workspace, e.g. y 500, height 400 and workspace height
	            // 800 give height 300.
	            cardPoint.x -= getBounds().width / 2;
	            
	            Dimension screenSize = Utilities.getWorkspace(componentPanel).getSize();
	            int		  height = getBounds().height;
	            if (cardPoint.y + height > screenSize.height)
	            {
	            	height -= (cardPoint.y + height) - screenSize.height;
	                setBounds(cardPoint.x, cardPoint.y, getBounds().width, height);
	            }
	            else
	            {
	            	setLocation(cardPoint);
	            }
	            // Marks the dialog as card-placed so close() updates the card level.
	            cardActive = true;
	            return;
	        }
	    }

	    if (positionCall == null)
	    {
	        setLocationRelativeTo(UniqueWorkspace.frame);
	        return;
	    }
 	
		// A copy of the old bounds is kept so a size change can be detected after setBounds; only
		// then, and only when repack is requested, is the dialog packed again.
		Rectangle	d = (Rectangle) getBounds().clone();
		Rectangle	n = Utilities.getPosition(getBounds(),positionCall,componentPanel);
		if (n == null)
		{
			reCreate = true;
			return;
		}
	
	 	setBounds(n);
	    if ((d.height != n.height || d.width != n.width) && repack)
	    {
	        	pack();
	    }
	}    
	
	/**
	 * Any command other than the three maximize forms restores normalBounds; the partial forms
	 * keep the normal position and size on the axis they do not stretch, so normalBounds must
	 * already be set.
	 */
	public void setExtendedState(String command)
	{
		Rectangle	screenSize = Utilities.getWorkspace(componentPanel).getBounds();
		if (command.equals("Maximize"))
		{
			setBounds(new Rectangle(screenSize.x,screenSize.y,screenSize.width,screenSize.height));
		}
		else if (command.equals("MaximizeDepth"))
		{
			setBounds(normalBounds.x,screenSize.y,normalBounds.width,screenSize.height);
		}
		else if (command.equals("MaximizeWidth"))
		{
			setBounds(screenSize.x,normalBounds.y,screenSize.width,normalBounds.height);
		}
		else
		{
			setBounds(normalBounds);
		}
	}
	
	/***************************************************************************************************************
	** ******************** PROCESS UPDATE MESSAGE AND UPDATE BAR *********************************************************
	***************************************************************************************************************/    

	public void updateBars(ArrayList dataArray) throws Exception
	{
		// The same update data goes to both bars; each is skipped if absent.
		if (toolbar != null)
		{
			toolbar.updateBar(dataArray);
		}
		if (menubar != null)
		{
			menubar.updateBar(dataArray);
		}
	}
	
	/**
	 * The toolbar is created in the constructor, so this is meant for a fully built dialog.
	 */
	public void focusToolbar(int buttonIndex)
	{
		toolbar.focus(buttonIndex);
	}
	
	/***************************************************************************************************************
	** ******************** RUNNABLE IMPLEMENTATION METHODS *******************************************************************
	***************************************************************************************************************/    
	
	public void run()
	{
		// The dialog is modal, so setVisible(true) blocks and run() returns only after the dialog
		// is hidden, normally by close().
		this.setVisible(true);
	}

	/***************************************************************************************************************
	** ******************** DOCKABLE BAR HOLDER IMPLEMENTATION METHODS **********************************************************
	***************************************************************************************************************/    
	
	public DockableBarManager getDockableBarManager() 
	{
		return dockableBarManager;
	}
	/**
	 * Walks one step up: a UniquePanel parent is replaced by its own parent component. The panel
	 * of the enclosing UniqueJDialog is returned, or null if there is none.
	 */
	public UniquePanel getParentPanel()
	{
		Component	start = parentComponent;
		if (parentComponent instanceof UniquePanel)
		{
			start = ((UniquePanel)parentComponent).getParentComp();
		}
		
		if (start instanceof UniqueJDialog)
		{
			return ((UniqueJDialog)start).getPanel();		
		}
		return null;
	}
	public Component getParentComp()
	{
		return parentComponent;
	}
}
