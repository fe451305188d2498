/*
 * Builds a form of Swing controls from a server screen description, places them on a TableLayout
 * grid, and turns keyboard, mouse and button events into field and command messages for the
 * server. Outgoing text goes through sendCommand or sendCommands to communicate, which starts a
 * UniqueWorker. Replies come back through processResponse, which splits them into instructions and
 * runs each through Utilities.interpretCommand, and panel-level ones through interpretCommand
 * here. Moving focus takes two steps: componentDepart sends the departing field for validation
 * when it has a field string, and componentArrive either asks the server for a default value or
 * moves focus and replays keystrokes typed meanwhile. Every step reads and writes the shared
 * lockObject through updateLock, and its awaitingServer value decides whether traversal, mouse
 * clicks and arrival may go ahead.
 */
package unique.ui;

import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.ProgressStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.StyledLabel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.jdesktop.jdic.desktop.Desktop;

import unique.controls.IUniqueComponent;
import unique.controls.IUniqueContainer;
import unique.controls.UniqueButton;
import unique.controls.UniqueComboBox;
import unique.controls.UniqueLabel;
import unique.controls.UniquePopupComboBox;
import unique.controls.UniqueSepLine;
import unique.controls.UniqueTable;
import unique.controls.UniqueTerminal;
import unique.controls.UniqueText;
import unique.controls.UniqueTextArea;
import unique.controls.UniqueToolbar;
import unique.utils.LockObject;
import unique.utils.Utilities;

import uvterm.comms.SocketDataEvent;
import uvterm.comms.SocketDataEventListener;
import uvterm.interfaces.IUVTermContainer;
import uvterm.ui.Terminal;
import uvterm.utils.ProgressEvent;

public class UniquePanel extends JPanel implements IUniqueContainer, SocketDataEventListener, ActionListener, FocusListener, MouseListener, IUVTermContainer {
	
	/**
	 * Status bar parts are built lazily in getStatusPanel and stay null until then, which is why
	 * the socket progress callbacks check progressItem before showing anything.
	 */
	private StatusBar statusBar = null;
	private LabelStatusBarItem statusLabel = null;
	private LabelStatusBarItem commsLabel = null;
	private ProgressStatusBarItem progressItem = null;
	/**
	 * Set through setProgressPanel and cleared by closeProgressDialog; processResponse
	 * force-closes it after a reply unless listenFlag is 1.
	 */
	private volatile UniqueProgressPanel progressPanel = null;
	
	/**
	 * Set by the "Transfer.Control" instruction and read only after processResponse has run every
	 * instruction of the reply; the finally block there resets it whether or not the handover to
	 * the terminal succeeds.
	 */
	private boolean transferActive = false;

	/**
	 * Stays null unless some control has "1" in addProps[2], [3] or [4]; each position then sets
	 * the matching one of three flags, and a flag once set is never cleared.
	 */
	public boolean [] drillOptions = null;
	public boolean hasGridOptions = false;
	public boolean hasTermOptions = false;
	public boolean hasTextExportOptions = false;
	/**
	 * Button names from the screen header are sorted into three lists by name; only
	 * commandButtonList exists from the start, the other two are created on their first match and
	 * stay null otherwise.
	 */
	public ArrayList commandButtonList = new ArrayList();
	public ArrayList otherButtonList = null;
	public ArrayList workspaceButtonList = null;
	
	/**
	 * Chosen by calcFirstComponent, either the first focusable control in layout order or a
	 * component named by the server.
	 */
	public volatile Component firstComponent = null;
	/**
	 * The control the panel treats as holding focus; moved by updateLock(reqFocus) and by
	 * validateFocus, and read by almost every command and traversal path.
	 */
	public volatile Component lastComponent = null;
	/**
	 * The control most recently given focus in componentArrive or picked as the target in
	 * componentDepart; used to end table editing and remove highlighting when focus moves on.
	 */
	public volatile Component lastFocusComponent = null;
	/**
	 * Monitor and shared state for the whole focus and server cycle; clearPanel(true) swaps in a
	 * fresh instance, so any waits or flags held in the old one are dropped.
	 */
	public volatile LockObject lockObject = new LockObject();
	private UniqueJDialog parentComponent = null;
	/**
	 * Maps each control name to its index among the panel's children; as a LinkedHashMap it
	 * iterates in the order controls were added, which calcFirstComponent, validateFocus and
	 * getTables rely on to follow layout order.
	 */
	private LinkedHashMap componentHash = new LinkedHashMap();
	/**
	 * Row number to label text for table export; key 0 holds the screen title, and labels marked
	 * "excel" on the same row are joined with single spaces.
	 */
	private Hashtable excelLabels = new Hashtable();
	private ArrayList excelImages = new ArrayList();
	
	/**
	 * Taken from the sorted reply in processResponse; a value of 1 makes it poll the server again
	 * with communicate(null), and any value above 0 skips the final status and focus steps.
	 */
	private int listenFlag = 0;
	/**
	 * False when screenInfo[16] is "1"; mouseReleased passes it as the overrideFlag of
	 * componentDepart.
	 */
	public boolean sendFieldOnMouse = true;
	
	public boolean isClosing = false;
	public boolean isInitializing = true;
	
    /**
     * Holds the socket data listeners; the constructor registers the panel itself, so it receives
     * its own send and receive progress.
     */
    private EventListenerList listenerList = new EventListenerList();
    
    /**
     * Prefix of the screen title up to and including its first ']', placed after the command name
     * in every outgoing message; stays "" when there is no ']' past the first character.
     */
    public String dialogCode = "";
    
	
	public UniquePanel(UniqueJDialog parent, String [] data) throws Exception {
		super();
		parentComponent = parent;
		String[] screenInfo = Utilities.formulateArray(data[1], '\u00fc', 19);

		// Example: a title "[AB] Orders" gives nPos 3, dialogCode "[AB]" and export title
		// "Orders"; with "[AB]" alone, Math.min caps the start at the length 4, so the title is
		// "". The title goes under key 0 before the controls are built, so an excel label on row 0
		// is appended to it.
		int nPos = screenInfo[0].indexOf(']');
		if (nPos > 0) {
			dialogCode = screenInfo[0].substring(0, nPos + 1);
			excelLabels.put(Integer.valueOf(0), screenInfo[0].substring(Math.min(nPos + 2, screenInfo[0].length())));
		}

		buildComponentPanel(data, screenInfo);
		
		this.addSocketDataEventListener(this);
		// Emptying the traversal key sets stops Tab and Shift+Tab from moving focus natively, so
		// they reach the input maps, where buildMaps binds them to the same actions as Enter and
		// Escape.
		this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,Collections.EMPTY_SET);
		this.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,Collections.EMPTY_SET);
		buildMaps(screenInfo);
	}
	
	/**
	 * Builds the layout grid from the header size, sorts the button names, then creates, places
	 * and indexes one component per control description.
	 */
	private void buildComponentPanel(String [] screenControls, String [] screenInfo) throws Exception {
		
		// The grid gets width+2 columns, with 2-pixel margin columns at both ends and FILL columns
		// between; width 10 gives 12 columns, of which 1 to 10 hold content, which is why controls
		// are placed at col+1. Rows start at preferred height.
		int width = Integer.parseInt(screenInfo[1]);
		int height = Integer.parseInt(screenInfo[2]);
		
		double [] cellCols = new double[width+2];
		double [] cellRows = new double[height];

		cellCols[0] = 2.0;
		cellCols[cellCols.length-1] = 2.0;
		Arrays.fill(cellCols, 1, cellCols.length-1, TableLayout.FILL);
		Arrays.fill(cellRows, TableLayout.PREFERRED);
		double[][] size = { cellCols, cellRows };
		
		TableLayout layout = new TableLayout(size);
		layout.setVGap(1);
		this.setLayout(layout);
		sendFieldOnMouse = !screenInfo[16].equals("1");
		
		// screenInfo[3] lists the buttons separated by '&'; names not in the command or workspace
		// groups go to otherButtonList.
		List buttonList = Arrays.asList(Utilities.formulateArray(screenInfo[3],'&',0));
		for (int i = 0; i < buttonList.size(); i++) {
			String buttonName = (String) buttonList.get(i);
			if (buttonName.equals("Ins Row") || buttonName.equals("Del Row") || buttonName.equals("Excel") || buttonName.equals("Spreadsheet") || buttonName.equals("Range Entry") 
					|| buttonName.equals("Switch Rows") || buttonName.equals("Server Print") || buttonName.equals("Refresh to end") 
					|| buttonName.equals("File") || buttonName.equals("Cancel") || buttonName.equals("Lookfor") || buttonName.equals("Clear Selection") || buttonName.equals("Select All") || buttonName.equals("Program Edit")) {
				commandButtonList.add(buttonName);
			}
			else if (buttonName.equals("Info") || buttonName.equals("Config") || buttonName.equals("Logoff")) {
				if (workspaceButtonList == null) {
					workspaceButtonList = new ArrayList();
				}
				workspaceButtonList.add(buttonName);
			}
			else {
				if (otherButtonList == null) {
					otherButtonList = new ArrayList();
				}
				otherButtonList.add(buttonName);
			}
		}
		
		// compIndex counts only IUniqueComponent children, and that count becomes each name's
		// index in componentHash.
		int compIndex = 0;
		componentHash.clear();
		for(int i = 2; i < screenControls.length; i++) {
			// Fields [1] to [4] are parsed below as column, row, column span and row span, and
			// field [7] holds the '&'-separated extra properties.
			String [] controlProps = Utilities.formulateArray(screenControls[i], '\u00fc', 15);
			String [] addProps = Utilities.formulateArray(controlProps[7], '&', 25);
			if (addProps[2].equals("1") || addProps[3].equals("1") || addProps[4].equals("1")) {
				if (drillOptions == null) {
					drillOptions = new boolean[3];
				}
				if (addProps[2].equals("1") && (drillOptions[0] == false)) {
					drillOptions[0] = true;
				}
				if (addProps[3].equals("1") && (drillOptions[1] == false)) {
					drillOptions[1] = true;
				}
				if (addProps[4].equals("1") && (drillOptions[2] == false)) {
					drillOptions[2] = true;
				}
			}
			Object component = null;
			
			// A control with an empty field 8 takes the screen-wide value from screenInfo[8].
			if (controlProps[8].equals("")) {
				controlProps[8] = screenInfo[8];
			}
			
			// Both "t" and "p" controls become labels; for "p" the second '&' part of field 5 is
			// rewritten, so "a&&c" becomes "a&image&c".
			if (controlProps[0].equals("t") || controlProps[0].equals("p")) {
				if (controlProps[0].equals("p")) {
					String[] name = Utilities.formulateArray(controlProps[5], '&',3);
					String updateStr = name[0] + "&";
					if (name[1].equals("")) {
						updateStr += "image";
					}
					for (int c = 2; c < name.length; c++) {
						updateStr += "&" + name[c];
					}
					controlProps[5] = updateStr;
				}
				component = new UniqueLabel(controlProps, addProps);
				// Labels marked "excel" are collected by row for the export header; a second label
				// on row 2 turns "Qty" into "Qty Price".
				if (controlProps[6].equalsIgnoreCase("excel")) {
					int row = Integer.parseInt(controlProps[2]);
					String[] name = Utilities.formulateArray(controlProps[5], '&',3);
					if (excelLabels.containsKey(Integer.valueOf(row))) {
						String newString = (String) excelLabels.get(Integer.valueOf(row));
						newString += " " + name[0];
						excelLabels.put(row, newString);
					}
					else {
						excelLabels.put(row, name[0]);
					}
				}
			}
			// An input becomes a popup combo when addProps[15] is set and one of the three
			// function-key flags is "1", a read-only label when addProps[9] is "2", and a text
			// field otherwise.
			if (controlProps[0].equals("i")) {
				boolean hasFunctionKey = (addProps[2].equals("1") || addProps[3].equals("1") || addProps[4].equals("1"));
				if (!addProps[15].equals("") && hasFunctionKey) {
					component = new UniquePopupComboBox(controlProps, addProps, this);
				}
				else if (addProps[9].equals("2")) {
					component = new UniqueLabel(controlProps, addProps);
				}
				else {
					component = new UniqueText(controlProps, addProps);
				}
			}
			// Buttons and combo boxes report to this panel's actionPerformed, which sends a
			// "Button" command or validates the combo's field.
			if (controlProps[0].equals("b")) {
				UniqueButton button = new UniqueButton(controlProps, addProps);
				button.addActionListener(this);
				component = button;
			}
			if (controlProps[0].equals("s")) {
				UniqueComboBox combo = new UniqueComboBox(controlProps, addProps, this);
				combo.addActionListener(this);
				component = combo;
			}
			if (controlProps[0].equals("a")) {
				component = new UniqueTextArea(controlProps, addProps, this);
				hasTextExportOptions = true;
			}
			// Separator lines default to column 0 and the full grid width; the defaults must be
			// filled in before the parseInt calls below, which would fail on an empty string.
			if (controlProps[0].equals("r")) {
				component = new UniqueSepLine(controlProps);
				if (controlProps[1].equals("")) {
					controlProps[1] = "0";
				}
				if (controlProps[3].equals("")) {
					controlProps[3] = String.valueOf(width);
				}
			}
			// Grid column definitions start at field 10 and end at the first empty field; with
			// [10] "A", [11] "B" and [12] "", noCols is 2 and the table gets the first 12 fields.
			if (controlProps[0].equals("g")) {
				hasGridOptions = true;
				int noCols = 0;
				for (int c = 10; c < controlProps.length; c++) {
					if (controlProps[c].equals("")) {
						break;
					}
					else {
						noCols++;
					}
				}
				String[] newArray = new String[10 + noCols];
				System.arraycopy(controlProps, 0, newArray, 0, newArray.length);
				component = new UniqueTable(newArray, addProps, this);
			}
			if (controlProps[0].equals("u")) {
				hasTermOptions = true; 
				component = new UniqueTerminal(new Hashtable(), this, controlProps);
			}
			int col = Integer.parseInt(controlProps[1]);
			int row = Integer.parseInt(controlProps[2]);
			int colspan = Integer.parseInt(controlProps[3]);
			int rowspan = Integer.parseInt(controlProps[4]);
			// Grids, text areas and terminals always span the full width from column 0, and each
			// row they cover switches to FILL so they take the spare height; row 3 with rowspan 2
			// makes rows 3 and 4 stretch.
			if (controlProps[0].equals("g") || controlProps[0].equals("a") || controlProps[0].equals("u"))  {
				col = 0;
				colspan = width;
				for (int c = 0; c < rowspan; c++) {
					layout.setRow(row + c, TableLayout.FILL);
				}
			}
			
			// Both ends are inclusive: column 0 with colspan 10 covers grid columns 1 to 10, and
			// row 3 with rowspan 2 covers rows 3 to 4.
			TableLayoutConstraints tblCon = new TableLayoutConstraints(col + 1, row, col + colspan, row + rowspan - 1, TableLayout.FULL, TableLayout.FULL);
			if (component instanceof UniqueSepLine) {
				tblCon.vAlign = TableLayout.CENTER;
			}
			this.add((Component) component, tblCon);
			// Only IUniqueComponent children are indexed by name, and only those that ask for it
			// get this panel as mouse listener, which drives focus changes in mouseReleased.
			if (component instanceof IUniqueComponent) {
				componentHash.put(((Component) component).getName(),Integer.valueOf(compIndex));
				compIndex++;
				if (((IUniqueComponent) component).hasMouseListener()) {
					((JComponent) component).addMouseListener(this);
				}
			}
		}
	}

	
	/**
	 * Resolves a key event to an action name through the WHEN_FOCUSED map, then the
	 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map; buildMaps puts the same keys in both, and the result
	 * is null for unbound keys. processEventQueue uses it on buffered keystrokes.
	 */
	public String getKeyAction(KeyEvent e) {
		KeyStroke ks = KeyStroke.getKeyStrokeForEvent(e);
    	InputMap focusInputMap = this.getInputMap(JComponent.WHEN_FOCUSED);
    	InputMap tableInputMap = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    	String actionKey = (String)focusInputMap.get(ks);
    	if (actionKey == null) {
    		actionKey = (String) tableInputMap.get(ks);
    	}
    	return actionKey;
	}
	
	/**
	 * Replays one buffered key: any text typed before it is first written into lastComponent
	 * without telling the server, then the action runs.
	 */
	public void performKeyAction(String actionKey, String data, KeyEvent e){
		if (data != null) {
			// typed characters buffered before focus arrived are written into the last component
			IUniqueComponent comp = Utilities.checkComponentParent(lastComponent);
			if (comp != null) {
				try {
					changeData(new String[]{"",dialogCode,((Component)comp).getName() + '\u00fc' + data}, false, false);
				}
				catch (Exception exc) {}
			}
		}
		if (actionKey == null) return;
		// Arrow keys have no bound action and are handed straight to a focused table.
		if (actionKey.equals("ARROW") && lastComponent instanceof UniqueTable) {
			((UniqueTable) lastComponent).performKeyAction(e);
			return;
		}
	    ActionMap actionMap = this.getActionMap();
	    Action action = actionMap.get(actionKey);
	   	if (action != null) {
	   		System.out.println("action perform");
			if (lastComponent instanceof UniqueTable) {
				((UniqueTable) lastComponent).performKeyAction(e);
			}
			else {
	   			System.out.println("action perform 2");
				// lastComponent is passed as the event source so that doForwards and doBackwards
				// act on the field that holds focus, not on the panel.
				action.actionPerformed(new ActionEvent(lastComponent,e.getID(),actionKey,e.getModifiers()));
			}
	   	}
	}
	
	/**
	 * Binds keys to action names in both input maps, so the bindings fire whether the panel or one
	 * of its children has focus, then registers the matching actions.
	 */
	@SuppressWarnings("serial")
	private void buildMaps(String[] screenInfo) {	

		
		final UniquePanel container = this;
		InputMap focusInputMap = this.getInputMap(JComponent.WHEN_FOCUSED);		
		InputMap tableInputMap = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = this.getActionMap();
		focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0), "F1");
		focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2,0), "F2");
		focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3,0), "F3");
		focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4,0), "F4");
		focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),"ESC");
		focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,KeyEvent.SHIFT_MASK), "ESC");
		focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "ENT");
		focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0), "ENT");
		focusInputMap.put(KeyStroke.getKeyStroke("control E"),"EXP");
		tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0), "F1");
		tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2,0), "F2");
		tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3,0), "F3");
		tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4,0), "F4");
		tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),"ESC");
		tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,KeyEvent.SHIFT_MASK), "ESC");
		tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "ENT");
		tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0), "ENT");
		tableInputMap.put(KeyStroke.getKeyStroke("control E"),"EXP");
	
		// F1 to F4 each hand their key name to Utilities.checkFunctionKey, with this panel as both
		// arguments.
		AbstractAction F1Action = new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	        	Utilities.checkFunctionKey(container, container, "F1");
	        }
	    };        
	    AbstractAction F2Action = new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	        	Utilities.checkFunctionKey(container, container, "F2");
	        }
	    };        
	    AbstractAction F3Action = new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	        	Utilities.checkFunctionKey(container, container, "F3");
	        }
	    };        
	    AbstractAction F4Action = new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	        	Utilities.checkFunctionKey(container, container, "F4");
	        }
	    };
	    actionMap.put("F1", F1Action);
		actionMap.put("F2", F2Action);
		actionMap.put("F3", F3Action);
		actionMap.put("F4", F4Action);
	    // Ctrl+E sends "export" for a focused table and "exportDoc" for a focused text area; for
	    // any other component it does nothing.
	    AbstractAction exportAction = new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	        	if (container.getLastFocusComponent() instanceof UniqueTable){
		        	container.sendBarCommand("export");	        	
	        	}
	        	if (container.getLastFocusComponent() instanceof UniqueTextArea) {
	        		container.sendBarCommand("exportDoc");
	        	}
	        }
	    };     
		actionMap.put("EXP", exportAction);
	
		// Ctrl+S is bound only when screenInfo[7] is not "n"; it sends "ScreenFile", which
		// sendBarCommand routes through sendDoubleCommand so a pending field is validated first.
		if (!screenInfo[7].equals("n")) {
			AbstractAction saveAction = new AbstractAction() {
		        public void actionPerformed(ActionEvent e) {
		        	container.sendBarCommand("ScreenFile");
		        }
		    };
		    actionMap.put("SAVE", saveAction);
			tableInputMap.put(KeyStroke.getKeyStroke("control S"),"SAVE");
			focusInputMap.put(KeyStroke.getKeyStroke("control S"),"SAVE");	
		}
		
		// Ctrl+1 and Ctrl+2 insert marker characters into the focused field when screenInfo[18] is
		// set, and Ctrl+9 is added only when it is "2".
		if (!screenInfo[18].equals("")) {
			AbstractAction VMAction = new AbstractAction() {
		        public void actionPerformed(ActionEvent e) {
		        	getLastFocusComponent().addMultiValueChar('\u00b2');
		        }
		    };          
		    actionMap.put("VMACTION",VMAction);		
			tableInputMap.put(KeyStroke.getKeyStroke("control 1"),"VMACTION");
			focusInputMap.put(KeyStroke.getKeyStroke("control 1"),"VMACTION");
		    
		    AbstractAction SVMAction = new AbstractAction() {
		        public void actionPerformed(ActionEvent e) {
		        	getLastFocusComponent().addMultiValueChar('\u00b0');
		        }
		    };          
		    actionMap.put("SVMACTION",SVMAction);  		
			tableInputMap.put(KeyStroke.getKeyStroke("control 2"),"SVMACTION");
			focusInputMap.put(KeyStroke.getKeyStroke("control 2"),"SVMACTION");
	
			
			if (screenInfo[18].equals("2")) {
			    AbstractAction AMAction = new AbstractAction() {
			        public void actionPerformed(ActionEvent e) {
			        	getLastFocusComponent().addMultiValueChar('\u00aa');
			        }
			    };          
			    actionMap.put("AMACTION",AMAction);  
				tableInputMap.put(KeyStroke.getKeyStroke("control 9"),"AMACTION");
				focusInputMap.put(KeyStroke.getKeyStroke("control 9"),"AMACTION");
			    
			}
		}
	
	    // Escape and Shift+Tab move focus backward, Enter and Tab forward.
	    AbstractAction escaction = new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	        	doBackwards(e);
	        }
	    };
	    actionMap.put("ESC", escaction);
	    AbstractAction entaction = new AbstractAction() {
	        public void actionPerformed(ActionEvent e) {
	        	doForwards(e);
	        }
	    };
	    actionMap.put("ENT", entaction);
	}
	
	
	/**
	 * The first call builds a status bar of three parts: a styled text label, a progress item with
	 * no cancel button and no history, and a fixed 8-pixel comms indicator. Later calls return the
	 * same bar. processEventQueue reads the indicator's colour to decide whether buffered
	 * keystrokes are dropped.
	 */
	public StatusBar getStatusPanel() {
		if (statusBar == null) {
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
			commsLabel.setBackground(Utilities.getColor("b",Color.GREEN));
			commsLabel.setPreferredWidth(8);
			statusBar.setAutoAddSeparator(true);
			statusBar.add(statusLabel,JideBoxLayout.FLEXIBLE);
			statusBar.add(progressItem,JideBoxLayout.FLEXIBLE);
			statusBar.add(commsLabel,JideBoxLayout.FIX);
		}
		return statusBar;
	}
	
	
    /**
     * Name to component through the index in componentHash; an unknown name or a bad index ends in
     * the catch and returns null, so callers must expect null.
     */
    private Component getComponent(String compName) throws Exception {
    	try {
    		int compIndex  = ((Integer)componentHash.get(compName)).intValue();
    		return super.getComponent(compIndex);
    	}
    	catch(Exception exc) {
    		return null;
    	}
    }
    
    /**
     * Finds the component a new dialog is placed against: nothing while the panel is closing; for
     * an empty tag or "NoTag" no lookup is made, and a "|h" marker is removed from the name before
     * lookup.
     */
    public Component getPositionComp(String positionString) throws Exception {
		
		Component positionComp = null;
		if (isClosing) {
			return null;
		}
		if (!positionString.equals("") && !positionString.equals("NoTag")) {
			positionComp = getComponent(positionString.replace("|h", ""));
		}
		// With no named match, a focused popup combo serves as the anchor, except when the tag is
		// "NoTag".
		if (positionComp == null && lastComponent instanceof UniquePopupComboBox && !positionString.equals("NoTag") && lastFocusComponent instanceof IUniqueComponent) {
			positionComp = lastComponent;
		}
		return positionComp;
	}
		
	/**
	 * With no data, takes the first focusable, enabled and visible control in layout order, and
	 * for a table its first editable cell from (0,0). With server data, the named component is
	 * used and fields 3 and 4 give a 1-based cell.
	 */
	private void calcFirstComponent(String[] sendData) throws Exception {
		Point reqPoint = null;
		if (sendData == null) {
			firstComponent = null;
			Iterator it = componentHash.values().iterator();
			while(it.hasNext()) {
				Component component = super.getComponent(((Integer)it.next()).intValue());
				if (!(component instanceof IUniqueComponent)) continue;
				IUniqueComponent uniqueComponent = (IUniqueComponent)component;
				if (uniqueComponent.isFirstFocusable() && component.isEnabled() && component.isVisible()) {
					firstComponent = component;
					break;
				}
			}
			if (firstComponent != null && firstComponent instanceof UniqueTable) {
				reqPoint = (Point) (((UniqueTable) firstComponent).getNextCellEditable(new Point(0,0)))[0];
			}
		}
		else {
			String sendString = Utilities.formulateString(sendData,String.valueOf('\u00fd'));
			String[] data = Utilities.formulateArray(sendString, '\u00fd',5);
			firstComponent = (Component) Utilities.checkComponentParent(getComponent(data[2]));
			if (!data[3].equals("") && !data[4].equals("") && (firstComponent instanceof UniqueTable)) {
				// Example: "3" and "2" give Point(2,1), which is passed to setNextEditedPoint as
				// (1,2).
				reqPoint = new Point(Integer.parseInt(data[3]) - 1, Integer.parseInt(data[4]) - 1);
			}
		}
		if (reqPoint != null) {
			((UniqueTable) firstComponent).setNextEditedPoint(reqPoint.y,  reqPoint.x);
		}
	}
		
	private void changeData(String [] data, boolean appendFlag, boolean updateServer) throws Exception {
		
		for(int i = 2; i < data.length; i++) {
			// A "clear" entry clears the whole panel and stops the loop, so any entries after it
			// are ignored.
			if (data[i].equals("clear")) {
				clearPanel(false);
				break;
			}
			String [] compArray = Utilities.formulateArray(data[i],'\u00fc',4);
			Component namedComp = null;
			try {
				namedComp = getComponent(compArray[0]);
			}
			catch(Exception exc) {
				exc.getMessage();
			}
			IUniqueComponent comp = Utilities.checkComponentParent(namedComp);
			if (comp != null) {
				// Text fields and areas get a three-part array whose last part tells them whether
				// to append; the other controls get all four parts.
				if (comp instanceof UniqueText || comp instanceof UniqueTextArea) {
					String [] newArray = new String[] {compArray[0], compArray[1], Boolean.toString(appendFlag)};
					comp.populate(newArray, updateServer);
				}
				else {
					comp.populate(compArray, updateServer);				
				}
			}
		}
		repaint();
	}
	
	/**
	 * Resets every first-focusable control to empty. With firstFocus true, a new lockObject is
	 * created first and focus goes back to the first component before the values are cleared.
	 */
	private void clearPanel(boolean firstFocus) throws Exception {
		
		if (firstFocus) {
			lockObject = new LockObject();
		}
		if (lastComponent != firstComponent && firstFocus == true) {
			if (lastComponent != null && lastComponent instanceof IUniqueComponent) {
				((IUniqueComponent)lastComponent).changeColor(false);
			}
			getFocusComponent();
		}
		
		Component[] components = this.getComponents();
		
		IUniqueComponent comp = null;
		for(int i = 0; i < components.length; i++)
		{
			comp = Utilities.checkComponentParent(getComponent(components[i].getName()));
			if (comp != null && comp.isFirstFocusable()) {
				if (comp instanceof UniqueTable) {
					UniqueTable table = (UniqueTable) comp;
					// Tables are cleared through populateGrid with "clear" at index 3; other
					// controls get it at index 1.
					table.populateGrid(new String[]{null,null,null,"clear"}, true);
				}
				else {
					comp.populate(new String[]{null,"clear"}, true);
				}
			}
		}
	}

	private void changeEnablement(String[] data, boolean flag) throws Exception {
		String [] compArray = Utilities.formulateArray(data[2],'\u00fc',0);
		for (int i = 0; i < compArray.length; i++) {
        	IUniqueComponent comp = Utilities.checkComponentParent(getComponent(compArray[i]));
        	if (comp != null) comp.changeEnable(flag);
		}
	}
	
	private void changeVisibility(String[] data, boolean flag) throws Exception {
		String [] compArray = Utilities.formulateArray(data[2],'\u00fc',0);
		for (int i = 0; i < compArray.length; i++) {
        	IUniqueComponent comp = Utilities.checkComponentParent(getComponent(compArray[i]));
        	if (comp != null) comp.changeView(flag);
		}
	}
	
	/**
	 * Moves focus backward without validating the field being left. It stops if the source has no
	 * key listener, if revert() refuses, or while a server reply is awaited, except for state 3.
	 */
	private void doBackwards(ActionEvent e) {

		UniqueWorkspace.updateDebug("ESC Key Pressed");
		IUniqueComponent comp = Utilities.checkComponentParent((Component) e.getSource());
		if (comp == null) return;
		if (!comp.hasKeyListener()) return;
		try {
 			UniqueWorkspace.updateDebug("Backward Key Focus - " + lockObject.toString());
			if (!comp.revert()) return;
			UniqueWorkspace.updateDebug("Moving to Previous Logic - " + lockObject.toString());
   			if (lockObject.awaitingServer > 0 && lockObject.awaitingServer != 3) return;
	 		Component currentComp = (Component) comp; 			
			FocusTraversalPolicy policy = getFocusCycleRootAncestor().getFocusTraversalPolicy();
			Component destcomp, target, comboEditor;
			target = null;
			// For a popup combo the step back starts from its editor child, so the editor is
			// skipped.
			if (currentComp instanceof UniquePopupComboBox) {
				comboEditor = policy.getComponentAfter(currentComp.getFocusCycleRootAncestor(), currentComp);
				target = policy.getComponentBefore(currentComp.getFocusCycleRootAncestor(), comboEditor);
			}
			else {
				target = policy.getComponentBefore(currentComp.getFocusCycleRootAncestor(), currentComp);
			}
			destcomp = Utilities.checkComponentParentToolbar(target);			
			// Stepping back past the first control lands on the panel or toolbar, which is taken
			// as a request to leave the screen.
			if (destcomp instanceof UniquePanel || destcomp instanceof UniqueToolbar) {
				sendBarCommand("ScreenExit");
				return;
			}
			UniqueWorkspace.updateSubKey();
			if (destcomp instanceof UniqueTable) {
				UniqueTable table = (UniqueTable) destcomp;
				Point editPoint = (Point) table.getNextCellEditable(new Point(0,0))[0];
				if (editPoint != null) {
					table.setNextEditedPoint(editPoint.y, editPoint.x);
				}
			}
			// A default is requested from the server only when the destination has no server value
			// yet; arrival needs state 2, because componentArrive returns at once on 1.
			String serverValue = ((IUniqueComponent) destcomp).getServerValue();
			updateLock(Utilities.lockUpdateType.sendDefault,serverValue.equals(""));

			updateLock(Utilities.lockUpdateType.awaitServer,2);
			componentArrive(destcomp, (Component) comp, null, false);	
			showStatusMessage(new String[]{"", "", ""}, 0);
		}
		catch (Exception exc) {
			Utilities.showErrorDialog(this,"Unable to send Backward Traversal Key - " + exc.getMessage());
		}
	}


	/**
	 * Moves focus forward and validates the field being left through componentDepart. The same
	 * key-listener and awaiting-server checks apply as for backward moves.
	 */
	public void doForwards(ActionEvent e) {

		UniqueWorkspace.updateDebug("Forward Key Focus - " + lockObject.toString());
		IUniqueComponent comp = Utilities.checkComponentParent((Component) e.getSource());
		if (comp == null) return;
		if (!comp.hasKeyListener()) return;
		try {
			UniqueWorkspace.updateDebug("Forward Key Focus - " + lockObject.toString());
			if (lockObject.awaitingServer > 0 && lockObject.awaitingServer != 3) return;
			Component currentComp = (Component)comp;
			FocusTraversalPolicy policy = getFocusCycleRootAncestor().getFocusTraversalPolicy();
			Component target, comboEditor, destcomp;
			target = null;
			// For a popup combo, navigation starts from its editor child (comboEditor), and the field
			// after that editor becomes the target.
			if (currentComp instanceof UniquePopupComboBox) {
				comboEditor = policy.getComponentAfter(currentComp.getFocusCycleRootAncestor(), currentComp);
				target = policy.getComponentAfter(currentComp.getFocusCycleRootAncestor(), comboEditor);
				currentComp = comboEditor;
			}
			// A table can pick its own next target, for instance its next cell; the focus policy
			// is used only when it returns null.
			if (currentComp instanceof UniqueTable) {
				UniqueTable tablecomp = (UniqueTable)currentComp;
				target = tablecomp.targetNextFocus();
			}
			if (target == null) {
				target = policy.getComponentAfter(currentComp.getFocusCycleRootAncestor(), currentComp);
			}
			destcomp = Utilities.checkComponentParentToolbar(target);
			// Wrapping past the last control leads to this panel, so componentArrive hands focus
			// to the toolbar.
			if (destcomp instanceof UniquePanel || destcomp instanceof UniqueToolbar) {
				destcomp = this;
			}			
			UniqueWorkspace.updateSubKey();
			if (destcomp instanceof UniqueTable) {
				UniqueTable table = (UniqueTable) destcomp;
				Point editPoint = (Point) table.getNextCellEditable(new Point(0, 0))[0];
				if (editPoint != null) {
					table.setNextEditedPoint(editPoint.y, editPoint.x);
				}
			}
			// openServer false stops processResponse from repeating this arrival after the
			// validation reply.
			updateLock(Utilities.lockUpdateType.sendDefault, true);		
			updateLock(Utilities.lockUpdateType.openServer, false);
			componentDepart((Component)comp,destcomp,null,false);
		}
		catch (Exception exc) {
			Utilities.showErrorDialog(this,"Unable to send Forward Traversal Key - " + exc.getMessage());
		}
	}
	
	
	/**
	 * Gives first focus when a screen loads or resets. If no focus has been requested yet, the
	 * first component's focus string becomes the request, which also sets lastComponent; then a
	 * default is allowed and arrival runs.
	 */
	public void getFocusComponent() throws Exception {
		
		try {
			UniqueWorkspace.updateDebug("Determining ScreenLoad Component - " + lockObject.toString());
			if(firstComponent == null) calcFirstComponent(null);
			if (lockObject.reqFocus == null)
			{
				IUniqueComponent toComp = (IUniqueComponent) firstComponent;						
				String focusString = toComp.getCurrentFocusString();
				if (toComp instanceof UniqueTable) {
					UniqueTable table = (UniqueTable) toComp;
					focusString = table.getNextFocusString();
				}
				updateLock(Utilities.lockUpdateType.reqFocus,focusString);
			}
			updateLock(Utilities.lockUpdateType.sendDefault,true);
			updateLock(Utilities.lockUpdateType.awaitServer,2);
			componentArrive(firstComponent, null, null, false);
		}
		catch (Exception exc) {
			Utilities.showErrorDialog(this,"Unable to determine Focus Component - " + exc.getMessage());
		}
	}
	
	public LabelStatusBarItem getCommsLabel() {
		return commsLabel;
	}

	public void setProgressPanel(UniqueProgressPanel panel) {
		progressPanel = panel;
	}
	
	public UniqueProgressPanel getProgressPanel() {
		return progressPanel;
	}
	public Component getParentComp() {
		return parentComponent;
	}
	
	/**
	 * Returns null when lastComponent is not an IUniqueComponent, including when it is null.
	 */
	public IUniqueComponent getLastFocusComponent() {
		if (lastComponent instanceof IUniqueComponent) {
			return (IUniqueComponent) lastComponent;
		} 
		else {
			return null;
		}
	}
	
	/**
	 * Tables in layout order, from componentHash.
	 */
	public ArrayList getTables() {
		
		ArrayList returnList = new ArrayList();
		
		Iterator it = componentHash.values().iterator();
		while(it.hasNext()) {
			Component component = super.getComponent(((Integer)it.next()).intValue());
			if (component instanceof UniqueTable) {
				returnList.add(component);
			}
		}
		return returnList;
	}
	
    /**
     * Position string for the focused control, from the table's own last cell for tables; "" when
     * nothing holds focus.
     */
    private String getLastFocusString() throws Exception {

        if (lastComponent instanceof IUniqueComponent) {
        	if (lastComponent instanceof UniqueTable) {
        		UniqueTable table = (UniqueTable) lastComponent;
        		return table.getLastFocusString();
        	}
        	else {
        		return getLastFocusComponent().getCurrentFocusString();
        	}
        }
        return "";
    }

    private String getLastServerValue() throws Exception {

        if (lastComponent instanceof IUniqueComponent) {
        	return getLastFocusComponent().getServerValue();
        }
        else {
            return "";
        }
    }
    
    /**
     * Suggests dialog bounds that fit the widest table not in auto-resize mode and the tallest
     * table; null when there are no tables or on error.
     */
    public Rectangle getExpectedBounds(Rectangle maxSize, Rectangle currentBounds) {
    	
    	int maxWidth = -1;
    	int expectHeight = 0;
    	try {
	    	for (int i = 0; i < this.getComponentCount(); i++) {
	    		Component comp = this.getComponent(i);
	  			if (comp instanceof UniqueTable) {
	  				UniqueTable table = (UniqueTable) comp;  				
	  				Dimension pixelDim = table.getPixelBounds();
	  				if (pixelDim.width > maxWidth && table.getResizeMode() == JTable.AUTO_RESIZE_OFF){
	  					maxWidth = pixelDim.width;
	  				}
	  				if (pixelDim.height > expectHeight) {
	  					expectHeight = pixelDim.height;
	  				}
	  			}
	    	}
	    	if (maxWidth == -1 && expectHeight == 0) {
	    		return null;
	    	}
	    	Rectangle dialogSize = new Rectangle(currentBounds);
	    	// Growing the width moves x left by the same amount, so the right edge stays put: x
	    	// 500 and width 400, with a table of 700 and a limit of 800, give width 700 and x 200.
	    	// x is never below 0.
	    	if (maxWidth > -1) {
		    	dialogSize.width = Math.min(maxWidth, maxSize.width);
		    	int diff = dialogSize.width - currentBounds.width;
		    	dialogSize.x = currentBounds.x - diff;
		    	if (dialogSize.x < 0) dialogSize.x = 0;
		    	for (int i = 0; i < this.getComponentCount(); i++) {
		    		Component comp = this.getComponent(i);
		  			if (comp instanceof UniqueTable) {
		  				UniqueTable table = (UniqueTable) comp;
		  				table.getPixelBounds();
		  			}
		    	}

	    	}
	    	// The height grows by the tallest table, capped at the bottom of maxSize: maxSize y 0
	    	// and height 1000, current y 100 and height 300, table 500 give min(800, 900), which
	    	// is 800.
	    	if (expectHeight > 0) {
	    		int newHeight = currentBounds.height + expectHeight;
	    		dialogSize.height = Math.min(newHeight, maxSize.y + maxSize.height - currentBounds.y);
	    		dialogSize.y = currentBounds.y;
	    	}
	    	return dialogSize;
    	}
    	catch (Exception exc) {
    		Utilities.showErrorDialog(this,"Unable to resize Table - " + exc.getMessage());
    	}
    	return null;
    }
    
    /**
     * Widest table width, or -1 when there are no tables.
     */
    public int getLongestTable() {
    	
    	int returnWidth = -1;
    	try {
	    	ArrayList tables = getTables();
	    	for (int i = 0; i < tables.size(); i++) {
	    		UniqueTable table = (UniqueTable) tables.get(i);
	    		if (table.getTableWidth() > returnWidth) {
	    			returnWidth = table.getTableWidth();
	    		}
	    	}
	    	return returnWidth;
    	}
    	catch (Exception exc) {
    		Utilities.showErrorDialog(this,"Unable to Determine Longest Table - " + exc.getMessage());
    	}
    	return returnWidth;
    }
    
    public String getTableCharSizes() {
    	
    	try {
	    	String tableSizes = "";
	    	for (int i = 0; i < this.getComponentCount(); i++) {
	    		Component comp = this.getComponent(i);
	    		if (comp instanceof UniqueTable) {
	    			UniqueTable table = (UniqueTable) comp;
		    		if (!tableSizes.equals("")) {
		    			tableSizes += '\u00fb';
		    		}
		    		tableSizes += table.getCharSize();
	    		}
	    	}
	    	return tableSizes;
    	}
    	catch (Exception exc) {
    		Utilities.showErrorDialog(this,"Unable to calculate Table Sizes - " + exc.getMessage());
    	}
    	return "";
    }
	 
    public void updateBars (Component component) {
    	
    	try {
    		if (component instanceof IUniqueComponent) {
    			parentComponent.updateBars(((IUniqueComponent) component).getBarInfo());
    		}
    	}
    	catch (Exception exc) {
    		Utilities.showErrorDialog(this,"Unable to update Bars - " + exc.getMessage());
    	}
    }
	 
	public void showMessage(String[] data, int type) throws Exception {
		
    	Utilities.showContainerMessage(this, data, type);
    }
	
	
	/**
	 * Type 10 also puts the field back: data is normalised to six fields, the focused control is
	 * reset to its server value, and focus goes to the target in data[5] before the message is
	 * shown as type 9.
	 */
	public void showStatusMessage(String[] data, int type) throws Exception {
    	
    	if (type == 10) {
        	String processString = Utilities.formulateString(data, String.valueOf('\u00fd'));
        	data = Utilities.formulateArray(processString, '\u00fd',6);
    		UniqueWorkspace.updateDebug("Error Status Received - " + lockObject.toString());
    		String[] focusInfo = null;
    		if (!data[5].equals("")) {
				String [] reqFocusData = data[5].split(String.valueOf('\u00fc'), -1);
				focusInfo = new String[2 + reqFocusData.length];
				System.arraycopy(reqFocusData,0,focusInfo,2,reqFocusData.length);
			}
    		IUniqueComponent comp = Utilities.checkComponentParent(lastComponent);
    		if (comp != null) {
    			changeData(new String[]{"",dialogCode,((Component)comp).getName() + '\u00fc' + comp.getServerValue()}, false,true);
    		}
    		focusRequest(focusInfo);
    	}
    	if (type == 10) type = 9;
    	Utilities.showContainerStatusMessage(this, data, type, statusLabel, progressItem);
    }
    
	/**
	 * After the error is shown, the focused control is reset to its server value, and focus
	 * returns to the last requested target.
	 */
	public void showErrorMessage(IUniqueContainer parent, String[] data) throws Exception {
		
    	Utilities.showErrorMessage(this, data);
		UniqueWorkspace.updateDebug("Error Message Received - " +  lockObject.toString());
        IUniqueComponent comp = Utilities.checkComponentParent(lastComponent);
        if (comp != null) {
        	changeData(new String[]{"",dialogCode,((Component)comp).getName() + '\u00fc' + comp.getServerValue()}, false, true);
        }
    	UniqueWorkspace.updateSubKey();
    	focusRequest(null);
	}
	
	public void uploadFile(File file, String[] data) throws Exception {
		Utilities.uploadContainerFile(this, file, data);
	}
	
	/**
	 * Captures the dialog's screen area into a temporary PNG that is deleted when the JVM exits,
	 * then prints it through JDIC Desktop.
	 */
	private void printScreen() {

		try {		

			if (parentComponent instanceof UniqueJDialog) {
		        File exportFile = File.createTempFile("screenDump", ".png");
		        exportFile.deleteOnExit();
		        
		        Rectangle screenRect = new Rectangle(parentComponent.getBounds());
		        Robot robot = new Robot();
		        BufferedImage image = robot.createScreenCapture(screenRect);
		        
		        ImageIO.write(image, "png" , exportFile);
		        Desktop.print(exportFile);
			}
		}
		catch (Exception exc) {
			Utilities.showErrorDialog(this,"Unable to Print Screen - " + exc.getMessage());
		}
	}

	/**
	 * "export" sends type 1 and every other command type 2; the labels collected while building go
	 * along as the export header.
	 */
	public void JXLTableExport(String command, UniqueWorker worker) {   	
    	if (lastComponent instanceof UniqueTable) {
    		int type = 2;
    		if (command.equals("export")) {
    			type = 1;
    		}
    		
	    	final UniqueTable table = (UniqueTable) lastComponent;
	    	table.JXLTableExport(excelLabels, excelImages, type, worker);
    	}
	}

    public void setTableModes() {
    	
    	Iterator it = componentHash.values().iterator();
		while(it.hasNext()) {
			Component component = super.getComponent(((Integer)it.next()).intValue());
			if (component instanceof UniqueTable) {
				((UniqueTable) component).setResizeMode(JTable.AUTO_RESIZE_OFF);
			}
		}
    }
	
	
	/**
	 * Runs panel-level instructions by name in data[0]; most use data[2] as the target control's
	 * name.
	 */
	public void interpretCommand(String[] data) throws Exception {

		if (data[0].equals("Activate") || data[0].equals("DeActivate")) {
			changeVisibility(data,data[0].equals("Activate"));
			// Enabling or showing controls can leave focus on a control that can no longer take
			// it, so the flag makes processResponse call validateFocus after the reply.
			updateLock(Utilities.lockUpdateType.validateFocus, true);
		}
		else if (data[0].equals("EnAble") || data[0].equals("DisAble")) {
			changeEnablement(data,data[0].equals("EnAble"));
			updateLock(Utilities.lockUpdateType.validateFocus, true);
		}
		else if(data[0].equals("Default.Reply")) {
			String [] compArray;
			UniqueWorkspace.updateDebug("Default Reply Received - " + lockObject.toString());
    		compArray = Utilities.formulateArray(data[2],'\u00fc',4);
    	    IUniqueComponent comp = Utilities.checkComponentParent(getComponent(compArray[0]));
			if (comp != null)
			{
				changeData(data, false, false);
			}
			String focusString = compArray[0];
			if (!compArray[2].equals("") && !compArray[3].equals("")) {
				focusString += '\u00fc' + compArray[2];
				focusString += '\u00fc' + compArray[3];
			}
			updateLock(Utilities.lockUpdateType.defaultRecFocus, focusString + '\u00fc' + compArray[1]);
			// sendDefault false keeps this arrival from asking for a default again, so it goes
			// straight to moving focus.
			updateLock(Utilities.lockUpdateType.sendDefault, false);
			updateLock(Utilities.lockUpdateType.awaitServer,2);
			componentArrive((Component)comp, lastComponent, null, false);
			if (data.length >= 4 && !data[3].equals("")) {
				sendFollowUp(data[3]);
			}
		}
		else if(data[0].equals("FirstFocus")) {
			calcFirstComponent(data);
		}
		else if(data[0].equals("Field.Valid")) {
    		UniqueWorkspace.updateDebug("Field Valid Request Received - " + lockObject.toString());
			focusRequest(data);
			if (data.length >= 7 && !data[6].equals("")) {
				sendFollowUp(data[6]);
			}
		}
		else if(data[0].equals("Focus.Request")) {
    		UniqueWorkspace.updateDebug("Focus Request Received - " + lockObject.toString());
			focusRequest(data);
		}
		else if (data[0].equals("Focus.RequestNext")) {
			if (lastComponent instanceof UniqueTable) {
				boolean resetTime = false;
				if (UniqueWorkspace.keyPressedTime != -1) {
					resetTime = true;
					UniqueWorkspace.updateSubKey(-1L);
				}
				UniqueTable table = (UniqueTable) lastComponent;
            	final KeyEvent e = new KeyEvent(lastComponent, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            	if (table.notifyServerOnSelect) {
            		updateLock(Utilities.lockUpdateType.awaitServer, 3);
            		table.performKeyAction(new KeyEvent(lastComponent, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DOWN, '\n'));
            	}
            	else {
            		lastComponent.dispatchEvent(e);
            	}
            	if (resetTime) {
            		UniqueWorkspace.updateSubKey();
            	}
 			}
			else {
				final ActionEvent e = new ActionEvent(this,0,"\n");
				doForwards(e);
			}
		}
		else if ((data[0].equals("Grid.Cell.Colour")) || (data[0].equals("Grid.Font.Cell.Colour")) || (data[0].equals("Grid.LineBorder")) || (data[0].equals("Grid.Font"))) {
    		UniqueTable comp = (UniqueTable) getComponent(data[2]);
			comp.updateCellStyle(data);
		}
		else if (data[0].equals("Grid.Col.Props")) {
	    	UniqueTable comp = (UniqueTable)getComponent(data[2]);
			comp.updateColumnStyle(data);
		}
		else if (data[0].equals("Grid.DeleteRows.Confirm") || data[0].equals("Server.Grid.DeleteRows.Request")) {
			UniqueTable comp = (UniqueTable)getComponent(data[2]);
			comp.deleteRows(data, data[0].equals("Server.Grid.DeleteRows.Request"));
		}
		else if (data[0].equals("Grid.Delete.Verb")) {
			final UniqueTable comp = (UniqueTable)getComponent(data[2]);
			comp.deleteDataRows(data);
		}
		else if (data[0].equals("Grid.FuncKey.ColRow")) {
			final UniqueTable comp = (UniqueTable)getComponent(data[2]);
			comp.updateColumnKeys(data);
		}
		else if (data[0].equals("Grid.FuncKey.Row")) {
			final UniqueTable comp = (UniqueTable)getComponent(data[2]);
			comp.updateRowKeys(data);
		}
		else if (data[0].equals("Grid.InsertRows.Confirm") || data[0].equals("Server.Grid.InsertRows.Request")) {
			final UniqueTable comp = (UniqueTable)getComponent(data[2]);
			comp.insertRows(data, data[0].equals("Server.Grid.InsertRows.Request"));
		}
		else if (data[0].equals("Grid.Insert.Verb")) {
			final UniqueTable comp = (UniqueTable)getComponent(data[2]);
			comp.insertDataRows(data);
		}
		else if (data[0].equals("Grid.Populate")) {
			final UniqueTable comp = (UniqueTable)getComponent(data[2]);
			comp.populateGrid(data, true);
		}
		else if (data[0].equals("Grid.Populate.Level")) {
			final UniqueTable comp = (UniqueTable)getComponent(data[2]);
			final UniqueJDialog parent = parentComponent;
			final UniquePanel parentPanel = parent.getParentPanel();
			UniqueTable parentComp = null;
			if (data.length > 3) {
				parentComp = (UniqueTable) parentPanel.getComponent(data[3]);
			}
			else {
				ArrayList tables = parentPanel.getTables();
				if (tables.size() > 0) {
					parentComp = (UniqueTable) tables.get(0);
				}
			}
			if (parentComp != null) {
		    	String processString = Utilities.formulateString(data, String.valueOf('\u00fd'));
		    	data = Utilities.formulateArray(processString, '\u00fd',6);
				comp.copyGrid(parentComp, data);
			}
		}
		else if (data[0].equals("Grid.Refresh.Off")) {
			final UniqueTable comp = (UniqueTable)getComponent(data[2]);
			comp.setRefreshOff();
		}
		else if (data[0].equals("Grid.Refresh.Row")) {
			final UniqueTable comp = (UniqueTable)getComponent(data[2]);
			if (data.length > 3) comp.setRefreshRow(Integer.parseInt(data[3]));
		}
		else if (data[0].equals("Grid.Row.Colour") || data[0].equals("Grid.Font.Row.Colour") || data[0].equals("Grid.Row.Underline") || data[0].equals("Grid.Row.Font") || data[0].equals("Grid.Row.Props")) {
			UniqueTable comp = (UniqueTable)getComponent(data[2]);
			comp.updateRowStyle(data);
		}
		else if (data[0].equals("Grid.RowLock")) {
			UniqueTable comp = (UniqueTable) getComponent(data[2]);
			comp.setGridRowLock(data[3].equals("1")); 
		}
		else if(data[0].equals("Populate")) {
			changeData(data, false, true);
		}
		else if(data[0].equals("Populate.Append")) {
			changeData(data, true, true);
		}
		else if(data[0].equals("Screen.Reset")) {
			if (data.length > 2) {
				calcFirstComponent(data);
			}
			else {
				calcFirstComponent(null);
			}
			clearPanel(true);
		}
		else if(data[0].equals("Screen.Close") || data[0].equals("ScreenExit.Confirm") || data[0].equals("ScreenFile.Confirm")) {
			parentComponent.close(data);
		}
		else if (data[0].equals("Selection.SetValue")) {
			String[] compData = Utilities.formulateArray(data[2],'\u00fc',2);
			String[] selData = Utilities.formulateArray(compData[1],'\u00f8',0);
			UniqueComboBox comp = (UniqueComboBox) getComponent(compData[0]);
			comp.populate(new String[]{null,selData[0]}, true);
		}
		else if(data[0].equals("sPopulate")) {
			for (int i = 2; i < data.length;i++) {
				String[] compData = Utilities.formulateArray(data[i],'\u00fc',6);
				UniqueComboBox comp = (UniqueComboBox) getComponent(compData[0]);
				String[] items = Utilities.formulateArray(compData[1], '\u00f8',1);
				if (compData[4].equals("")) {
					compData[4] = "-1";
				}
				comp.updateItems(compData[2], items,Integer.parseInt(compData[4]));
			}
		}
		else if (data[0].equals("Transfer.Control")) {
			transferActive = true;
		}
	}
	
	/**
	 * Handles toolbar and menu commands in a fixed order of checks, each of which returns once
	 * matched. Commands that match none go to a popup handler of the focused control, and then to
	 * the server as a "Button" command.
	 */
	public void sendBarCommand (final String command) {
	        	
		try {
			if (command.equals("Maximize") || command.equals("Minimize")) {
        		parentComponent.setExtendedState(command);
        		return;
        	}
			if (command.equals("export") || command.equals("Client Print Table")) {
	        	
				if (lastComponent instanceof UniqueTable) {
					final UniquePanel container = this;
		        	// The export worker starts later on the event thread; nothing happens unless a
		        	// table holds focus.
		        	SwingUtilities.invokeLater(new Runnable() {
					       public void run () {
					           try {
					        	   UniqueWorker worker = new UniqueWorker(container, command, 1);
					        	   worker.execute();
					           }
					           catch (Exception exc) {
					           		Utilities.showErrorDialog(container,"Unable to Export  - " + exc.getMessage());
					           		try {
					           			container.showStatusMessage(new String[]{"", "", "Error - " + exc.getMessage()}, 9);
					           		}
					           		catch (Exception e){}
					           }
					       }
		        	});
	        	}
	        	return;
        	}
			if (command.equals("exportDoc")) {
				
				if (lastComponent instanceof UniqueTextArea) {
					final UniqueTextArea comp = (UniqueTextArea) lastComponent;
		        	SwingUtilities.invokeLater(new Runnable() {
					       public void run () {		
					    	   comp.exportContents(1);
					       }
		        	});
				}
				return;
			}
        	if (command.equals("Client Print Form")) {
        		printScreen();
        		return;
        	}
            if (command.startsWith("ScreenFile")) {
            	sendDoubleCommand(command, getLastFocusString(), this);            	
            	return;
            }
        	// An open cell edit is committed first so the row data in the bar string includes it.
        	if (command.equals("Grid.InsertRows.Request") || command.equals("Grid.DeleteRows.Request")) {
        		if (lastComponent instanceof UniqueTable) {
	            	UniqueTable table = (UniqueTable) lastComponent;
	            	if (table.getMainTable().isEditing()) {
	            		table.getMainTable().getCellEditor().stopCellEditing();
	            	}
	            	String data = table.getBarString();
	            	sendCommand(command,data);
        		}
            	return;
            }
            if (command.equals("ScreenExit")) {
            	String currentFocus = null;
            	if (getLastFocusComponent() != null) {
            		currentFocus = getLastFocusString();
            	}
        		// Without a focused control, currentFocus stays null and the message has no data
        		// part.
        		sendCommand("ScreenExit", currentFocus);
        		return;
            }
			if (lastComponent instanceof IUniqueComponent) {
				IUniqueComponent comp = (IUniqueComponent) lastComponent;
				if (comp.hasPopupListener()) {
					if (comp.checkPopup(command)) return;
				}
			}
	    	JButton sendButton = new JButton();
	    	sendButton.setActionCommand(command);
			sendCommand(sendButton);	
		}
		catch (Exception exc) {
			// An exception with the message "Dialog codes" is ignored silently; any other failure
			// is shown.
			if ("Dialog codes".equals(exc.getMessage())) return;
			Utilities.showErrorDialog(this,"Unable to send Bar Command - " + exc.getMessage());
		}
	}
 
    public void sendCommand(JButton button) throws Exception {

        String buttondata = button.getActionCommand() + '\u00fd' + getLastFocusString() + '\u00fd' + getLastServerValue();
        sendDoubleCommand("Button",buttondata,null);
    }

 
    public void sendCommand(String message, String data) throws Exception {
        sendCommand(message,data,true);
    }
    
    public void sendCommand(String message, String data, boolean invokeLater) throws Exception {
    	
        String requestData = message + '\u00fd' + dialogCode;
        if (data != null) {
        	requestData += '\u00fd' + data;
        }
        communicate(requestData,invokeLater);
    }
    
    public void sendCommands(String[] messages, String[] data) throws Exception {
    	
    	String requestData = "";
    	for (int i = 0; i < messages.length; i++) {
            requestData += messages[i] + '\u00fd' + dialogCode;
            if (data[i] != null) {
            	requestData += '\u00fd' + data[i];
            }
            if (i + 1 < messages.length) {
            	requestData += '\u00fe';
            }
    	}
        communicate(requestData);
    }
    
    /**
     * Sends a command after validating the focused field: the field check is built without
     * sending, then "Field" and the command go out together so the server sees the field first.
     * Nothing is sent while a reply is awaited, except in state 3.
     */
    public void sendDoubleCommand(String command, String commandString, Component nextComponent) throws Exception {
    	
        if (lockObject.awaitingServer > 0 && lockObject.awaitingServer != 3) return;
    	if (lastComponent instanceof UniqueTable) {
    		UniqueTable table = (UniqueTable) lastComponent;
        	if (table.getMainTable().isEditing()) {
        		table.getMainTable().getCellEditor().stopCellEditing();
        	}
        	if (command.startsWith("ScreenFile")) {
        		table.checkDefaultSpine();
        	}
    	}
    	String fieldCommand = null;

		if (lastComponent instanceof IUniqueComponent) {
			fieldCommand = verifyField((IUniqueComponent) lastComponent, nextComponent, null, false, false);
		}
		if (fieldCommand != null) {
    		String[] messages = new String[]{"Field",command};
    		String[] data = new String[]{fieldCommand, commandString};
    		sendCommands(messages,data);
		}
		else {
			sendCommand(command,commandString);
		}
    }
    
    private void sendFollowUp(String followUpCommand) throws Exception {
    	
    	if (followUpCommand.startsWith("vcombo") || followUpCommand.startsWith("combo")) {
    		String[] compArray = Utilities.formulateArray(followUpCommand, '\u00fc', 2);
    		IUniqueComponent comp = Utilities.checkComponentParent(getComponent(compArray[1]));
    		if (comp != null && comp instanceof UniquePopupComboBox) {
    			UniquePopupComboBox combo = (UniquePopupComboBox) comp;
    			combo.showPopup();
    		}
        	if (comp != null && comp instanceof UniqueComboBox) {
    			UniqueComboBox combo = (UniqueComboBox) comp;
    			combo.showPopup();
    		}
    	}
    }
    
    public void communicate(String sendData) throws Exception {
    	communicate(sendData, true);
    }
    
	/**
	 * Sets state 1 at once, which stops traversal, mouse handling and arrivals until the reply is
	 * handled. With invokeLater false the worker starts at once; otherwise it is queued on the
	 * event thread. A failure to start resets the state to 0 so the screen is not left blocked.
	 */
	public void communicate(String sendData, boolean invokeLater) throws Exception {

    	final UniquePanel container = this;
    	updateLock(Utilities.lockUpdateType.awaitServer, 1);
    	UniqueWorkspace.updateDebug("Communicating with Server " + lockObject.toString());
    	UniqueWorkspace.updateDebug("want to send - " + sendData);
    	if (!invokeLater) {
	    	try {
				updateLock(Utilities.lockUpdateType.awaitServer, 1);
				UniqueWorker worker = new UniqueWorker(container, sendData, 0);
				worker.execute();
			}
	    	catch (Exception exc) {
	    		updateLock(Utilities.lockUpdateType.awaitServer, 0);
	    		Utilities.showErrorDialog(container, "Unable to send Message to Server - " + exc.getMessage());
	    		try {
	    			container.showStatusMessage(new String[]{"","","Error - " + exc.getMessage()}, 9);
	    		}
	    		catch (Exception e){}
	    	}
			return;
    	}
    	SwingUtilities.invokeLater(new Runnable() {
		       public void run () {
		           try {
		        	   // Field validations clear the status line before they are sent.
		        	   if (sendData != null && sendData.contains("Field")) {
		        		   container.showStatusMessage(new String[]{"","",""}, 0);
		        	   }
		        	   updateLock(Utilities.lockUpdateType.awaitServer, 1);
		        	   UniqueWorker worker = new UniqueWorker(container, sendData, 0);
		        	   worker.execute();
		   		   	}
		           	catch (Exception exc) {
		        	   updateLock(Utilities.lockUpdateType.awaitServer, 0);
		        	   Utilities.showErrorDialog(container, "Unable to send Message to Server - " + exc.getMessage());
		        	   try {
		        		   container.showStatusMessage(new String[]{"","","Error - " + exc.getMessage()}, 9);
		        	   }
		        	   catch (Exception e){}
		           }
		       }
		    });     		
	}
    
	/**
	 * Replays keystrokes typed while a reply was pending. They are replayed in order, with state 3
	 * set during the replay; printable characters collect into one string until a key with an
	 * action arrives. If the comms indicator is red, the buffer is dropped instead.
	 */
	private void processEventQueue() {
		
		UniqueEventQueue q = (UniqueEventQueue) Toolkit.getDefaultToolkit().getSystemEventQueue();
		if (!this.getCommsLabel().getBackground().equals(Color.red)) {
			ArrayList notDispatchedEvents = q.getKeyboardBuffer();
			UniqueWorkspace.updateDebug("Processing the buffer of " + notDispatchedEvents.size() + " events");
			updateLock(Utilities.lockUpdateType.awaitServer, 3);
			String populateString = null;
			while (notDispatchedEvents.size() > 0) {
				KeyEvent e = (KeyEvent) notDispatchedEvents.get(0);
				notDispatchedEvents.remove(0);
				UniquePanel compPanel = Utilities.findPanel(e.getSource());
				if (compPanel != null) {
					String actionKey = compPanel.getKeyAction(e);
					if (actionKey == null && Utilities.arrowKeys.contains(e.getKeyCode())) {
						actionKey = "ARROW";
					}
					// Example: buffered "A", "B", Enter, "C" writes "AB" into the focused field,
					// runs the Enter action and returns with "C" still in the list; state 1 is
					// then set, and 0 only when nothing remains.
					if (actionKey != null) {
						compPanel.performKeyAction(actionKey, populateString,  e);
						if (notDispatchedEvents.size() == 0) {
							updateLock(Utilities.lockUpdateType.awaitServer, 0);
						}
						else {
							updateLock(Utilities.lockUpdateType.awaitServer, 1);
						}
						return;
					}
					else if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
						if (populateString == null) {
							populateString = String.valueOf(e.getKeyChar());
						}
						else {
							populateString += String.valueOf(e.getKeyChar());
						}
					}
				}
			}
			// Characters with no action key after them are written into the focused field at the
			// end.
			if (notDispatchedEvents.size() == 0) {
				if (populateString != null) {
					performKeyAction(null, populateString, null);
				}
				updateLock(Utilities.lockUpdateType.awaitServer, 0);
			}
		}
		else {
			q.clearQueue();
			updateLock(Utilities.lockUpdateType.awaitServer, 0);
		}
	}
	
	/**
	 * Handles one server reply: splits it into instructions, runs them with progress, then settles
	 * focus, polling and terminal handover. A null reply closes the connection, and the resulting
	 * "Communications Error" ends the process in the catch below.
	 */
	public void processResponse(String sendData, String receivedData) {
	
        try {
	        boolean foundInvalid = false;
	        List data = null;
			synchronized (lockObject) {
	            UniqueWorkspace.updateDebug("received " + receivedData);
	            if (receivedData == null) {
	            	UniqueWorkspace.comms.disconnect(null);
	            	UniqueWorkspace.comms = null;
	            	throw new Exception("Communications Error");
	            }
	        	String[] instruct = Utilities.formulateArray(receivedData, '\u00fe', 0);
	            showStatusMessage(new String[] {"", "", "Processing...", "5"}, 2);
	            // sortInstructions gives the ordered instruction list at [0], an invalid flag at
	            // [1] and the listen flag at [3]; notifyAll wakes threads waiting on lockObject.
	            Object [] sortData = Utilities.sortInstructions(instruct);
	            data = (List) sortData[0];
	            listenFlag = ((Integer) sortData[3]).intValue();
	            foundInvalid = ((Boolean) sortData[1]).booleanValue();
				lockObject.notifyAll();
			}
			
			updateLock(Utilities.lockUpdateType.validateFocus, false);
			int progressPerc = 5;
			int progressLength = data.size();
			for(int i = 0; i < progressLength; i++) {
	        	// Progress runs from 5 to 95: four instructions show 27, 50, 72 and 95.
	        	double p1 = (double)(i + 1) / progressLength;
	        	double p2 = (90) * p1;
	        	progressPerc = 5 + (int)p2;
	        	showStatusMessage(new String[] {"", "", "Processing...", String.valueOf(progressPerc)}, 2);
				String [] commandData = null;
				try {
					// The loop always takes the head of the list, so a ScreenLoad can pass the
					// rest to the new dialog and stop; an instruction that fails is reported and
					// the loop goes on.
					commandData = Utilities.formulateArray((String)data.get(0),'\u00fd',0);
					data.remove(0);
					if (!commandData[0].equals("")) {
						if (commandData[0].equals("ScreenLoad")) {
							screenLoad(commandData, data);
							break;
						}
						Utilities.interpretCommand(this, commandData);
					}
				}
				catch (Exception excInner) {
					Utilities.showErrorDialog(this,"Unable to Interpret Command - " + commandData[0] + " - " + excInner.getMessage());
	        		try {
	        			showStatusMessage(new String[]{"", "","Interpret Error - " + commandData[0] + " - "  + excInner.getMessage()}, 9);
	        		}
	        		catch (Exception e){}
				}
			}
			if (listenFlag != 1 && progressPanel != null) {
				progressPanel.forceClose();
			}
			// After a screen closes or an answer arrives, a focused table gets focus back, but
			// only when nothing is awaited and it is still the last focused component.
			if (sendData != null && (sendData.startsWith("Screen.Closed") || sendData.startsWith("Answer")) && lastComponent instanceof UniqueTable) {
				if (lockObject.awaitingServer == 0) {
					if (lastFocusComponent.equals(lastComponent)) {
						UniqueWorkspace.updateSubKey();
						updateLock(Utilities.lockUpdateType.sendDefault, false);
						((UniqueTable) lastComponent).requestFocus();
					}
				}	    			
			}
			if (lockObject.validateFocus) {
				validateFocus();
			}
	        if (listenFlag > 0){
	        	if (listenFlag == 1) {
	        		communicate(null);
	        	}
	        	return;
	        }
			showStatusMessage(new String[] {"", "", "", "100"}, 2);
			// When an arrival was left open by a server round trip, it is repeated on the current
			// control without asking for a default.
			if (lockObject.awaitingServer > 0 && lastComponent != null && lockObject.openServer) {
				updateLock(Utilities.lockUpdateType.sendDefault, false);
				updateLock(Utilities.lockUpdateType.awaitServer,2);
				componentArrive(lastComponent, null, null, false);
			}
			// Hands the connection to the first terminal control in layout order; without one, the
			// error is shown.
			if (transferActive) {
				try {
					Terminal termObject = null;
					Iterator it = componentHash.values().iterator();
					while(it.hasNext()) {
						Component component = super.getComponent(((Integer)it.next()).intValue());
						if (component instanceof UniqueTerminal) {
							termObject = (Terminal) component;
							break;
						}
					}
					if (termObject == null) {
						throw new Exception("Unable to find UVTerm Component");
					}
					termObject.requestFocus();
					termObject.online(UniqueWorkspace.comms);
				}
				catch (Exception exc) {
					Utilities.showErrorDialog(this,"Unable to Transfer Control - " + exc.getMessage());
				}
				finally {
					transferActive = false;
				}
			}
		}
		catch (Exception exc) {
			UniqueEventQueue q = (UniqueEventQueue) Toolkit.getDefaultToolkit().getSystemEventQueue();
			q.clearQueue();
		    updateLock(Utilities.lockUpdateType.awaitServer, 0);
			System.out.println(exc.getMessage() + " - " + exc.getStackTrace().toString());
			exc.printStackTrace();
			Utilities.showErrorDialog(this,"Unable to Process Server Response - " + exc.getMessage());
    		try {
    			showStatusMessage(new String[]{"", "","Process Response Error - "  + exc.getMessage()}, 9);
    		}
    		catch (Exception e){}
    		if ("Communications Error".equals(exc.getMessage())) {
    			System.exit(0);
    		}
		}
	}
    
    /**
     * Opens a child dialog for a ScreenLoad instruction, placed against the component named in
     * screenInfo[12]. If the dialog asks to be rebuilt, it is built again with screenInfo[4] set
     * to "w" and no anchor. The rest of the reply goes to the dialog, which then runs on a daemon
     * thread.
     */
    public void screenLoad(String[] data, List postData) throws Exception {
    	
    	UniqueJDialog dialog = null;
		try {
	    	String [] screenInfo = Utilities.formulateArray(data[1], '\u00fc', 19);
	    	Component positionComp = getPositionComp(screenInfo[12]);
			UniqueWorkspace space = Utilities.getWorkspace(this);
	    	dialog = new UniqueJDialog(space, this, data, positionComp);

		    if (positionComp != null && dialog.reCreate) {
				dialog.dispose();
				screenInfo[4] = "w";
				data[1] = Utilities.formulateString(screenInfo, String.valueOf('\u00fc'));
				dialog = new UniqueJDialog(space, this, data, null);
			}
			dialog.evaluatePostInstructions(space, postData);
	        Thread t = new Thread(dialog);
	        t.setDaemon(true);
	        t.start();
		}
		catch (Exception exc) {
			// On failure the server is told with "ScreenLoad.Failure", and the exception is thrown
			// again for processResponse to report.
			if (dialog != null && dialog.cardActive) {
				UniqueWorkspace.updateCardLevel();
			}
	        Utilities.showErrorDialog(null,"ScreenLoadFailed - " + exc.getMessage());
	    	Utilities.updateLastDialogCode(this);
			sendCommand("ScreenLoad.Failure", null);
	        throw exc;
		}
	}

    public void addSocketDataEventListener(SocketDataEventListener listener) {
        listenerList.add(SocketDataEventListener.class, listener);
    }

    public void removeSocketDataEventListener(SocketDataEventListener listener) {
        listenerList.remove(SocketDataEventListener.class, listener);
    }
    
    public Object[] getSocketListeners() {
        return listenerList.getListenerList();
    }
    
	public String verifyField(IUniqueComponent fieldComponent, Component nextComponent, String followUpCommand, boolean communicate, boolean overrideFlag) {
		
		UniqueWorkspace.updateDebug("Verifying Field - " + ((Component)fieldComponent).getName() + " - " + lockObject.toString());
    	String fieldString = fieldComponent.getFieldString(overrideFlag);
    	if (fieldString == null) return null;
    	try {
    		String sendString = ((Component)fieldComponent).getName() + '\u00fc' + fieldString;
    		String focusString = "";
    		// The focus part comes from the next control (for a table, its next cell), is
    		// "Toolbar" for the panel, and otherwise is the field's own position.
    		if (nextComponent != null && nextComponent instanceof IUniqueComponent) {
	    		focusString = ((IUniqueComponent) nextComponent).getCurrentFocusString();
	    		if (nextComponent instanceof UniqueTable) {
	    			UniqueTable table = (UniqueTable) nextComponent;
		    		focusString = table.getNextFocusString();
	    		}
    		}
    		else if (nextComponent instanceof UniquePanel) {
    			focusString = "Toolbar";
    		}
    		else {
	    		focusString = fieldComponent.getCurrentFocusString();
    		}
    		sendString += '\u00fd' + focusString;
    		if (followUpCommand != null || overrideFlag) {
    			sendString += '\u00fd';
    			if (followUpCommand != null) {
        			sendString += followUpCommand;
    			}
    			if (overrideFlag) {
        			sendString += "\u00fdM";
    			}
    		}
    		if (communicate) {
				sendCommand("Field",sendString);
    		}
			return sendString;
    	}
    	catch (Exception exc) {
    		Utilities.showErrorDialog(this,"Unable to send Field Validation - " + exc.getMessage());
    	}
    	return null;
    }
	
    /**
     * If the focused control has become disabled or hidden, focus moves to the first focusable,
     * enabled and visible control in layout order, without asking for a default.
     */
    private void validateFocus() {
    	
		if (lastComponent != null && lastComponent instanceof IUniqueComponent) {
			IUniqueComponent uniqueComponent = (IUniqueComponent)lastComponent;
			if (!lastComponent.isEnabled() || !lastComponent.isVisible()) {
				lastComponent = null;
				Iterator it = componentHash.values().iterator();
				while(it.hasNext()) {
					Component component = super.getComponent(((Integer)it.next()).intValue());
					if (!(component instanceof IUniqueComponent)) {
						continue;
					}
					uniqueComponent = (IUniqueComponent)component;
					if (uniqueComponent.isFirstFocusable() && component.isEnabled() && component.isVisible()) {
						lastComponent = component;
						break;
					}
				}
				updateLock(Utilities.lockUpdateType.sendDefault,false);
				updateLock(Utilities.lockUpdateType.awaitServer,2);
				componentArrive(lastComponent, null, null,false);
			}
		}
    }
    
	/**
	 * All three overloads lock the current lockObject, so updates from the worker and the event
	 * thread are applied one at a time.
	 */
	public void updateLock (Utilities.lockUpdateType type, String value) {
		
		synchronized(lockObject) {
    		switch(type) {
    			case reqFocus:
    				if (!value.equals("Toolbar")) {
	    				String [] reqFocusData = value.split(String.valueOf('\u00fc'),-1);
	    				try {
	    					lastComponent = getComponent(reqFocusData[0]);
	    					lastFocusComponent = lastComponent;
	    				}
	    				catch(Exception exc) {
	    					Utilities.showErrorDialog(this,"Unable to set Last Component - " + exc.getMessage());
	    					return;
	    				}
    				}
    				lockObject.reqFocus = value;
    				break;
    			case currentFocus:
    				lockObject.currentFocus = value;
    				break;
    			case defaultRecFocus:
    				lockObject.defaultRecFocus = value;
    				break;
    			case defaultSendFocus:
    				lockObject.defaultSendFocus = value;
    				break;
    			default:
    				break;
    		}
		}
	}
	
	public void updateLock (Utilities.lockUpdateType type, int value) {

		synchronized(lockObject) {
    		switch(type) {
    			case awaitServer:
    				lockObject.awaitingServer = value;
    				break;
    			default:
    				break;
    		}
		}
	}
	
	public void updateLock (Utilities.lockUpdateType type, boolean value) {

		synchronized(lockObject) {
    		switch(type) {
    			case outsideFocus:
    				lockObject.outsideFocus = value;
    				break;
    			case sendDefault:
    				lockObject.sendDefault = value;
    				break;
    			case openServer:
    				lockObject.openServer = value;
    				break;
    			case validateFocus:
    				lockObject.validateFocus = value;
    				break;
    			default:
    				break;
    		}
		}
	}
		
	/**
	 * Moves focus where the server asks: data[2] names the control and data[3] and data[4] an
	 * optional 1-based cell. With null data, the stored request is used and no default is asked
	 * for.
	 */
	private void focusRequest(String[] data) throws Exception {
		
		if (data == null) {
			String [] reqFocusData = lockObject.reqFocus.split(String.valueOf('\u00fc'),-1);
			data = new String[2 + reqFocusData.length];
			System.arraycopy(reqFocusData,0,data,2,reqFocusData.length);
			UniqueWorkspace.updateDebug("Requesting Focus on - last Valid Component - " + lockObject.toString());
			updateLock(Utilities.lockUpdateType.sendDefault, false);
		}
		Component comp = null;
		
		// A sixth field holds a corrected value for the control that held focus, and the server is
		// told about it.
		if (data.length >= 6) {
			changeData(new String[]{"",dialogCode,lastComponent.getName() + '\u00fc' + data[5]}, false,true);
		}
		
		if (!data[2].equals("Toolbar")) {
			
			String focusString = data[2];
			Point reqPoint = null;
			Component namedComp = getComponent(data[2]);
			if (data.length > 3 && !data[3].equals("") && !data[4].equals("")) {
				reqPoint = new Point(Integer.parseInt(data[3]) - 1, Integer.parseInt(data[4]) - 1);
				focusString += '\u00fc' + data[3];
				focusString += '\u00fc' + data[4];
			}
			comp = (Component) Utilities.checkComponentParent(namedComp);
			if (comp == null) return;
			// A default is still asked for only if the target differs from both the stored request
			// and the last target a default was sent for; a repeat request for "QTY" when reqFocus
			// is "QTY" turns it off.
			if (lockObject.sendDefault) {
				updateLock(Utilities.lockUpdateType.sendDefault, !focusString.equals(lockObject.reqFocus));
			}
			if (lockObject.sendDefault) {
				updateLock(Utilities.lockUpdateType.sendDefault, !focusString.equals(lockObject.defaultSendFocus));
			}
			if (comp instanceof UniqueTable && reqPoint != null) {
				((UniqueTable) comp).setNextEditedPoint(reqPoint.y,reqPoint.x);
			}
		}
		else {
			comp = this;
		}			
		updateLock(Utilities.lockUpdateType.awaitServer,2);
		componentArrive(comp, lastComponent, null,false);
	}
	
	public void focusGained(FocusEvent e) {}
	
	public void focusLost(FocusEvent e) {
		
		e.isTemporary();
	}

	/**
	 * Leaves a control: state 1 blocks other input, and a field with a value to check is sent for
	 * validation, with the arrival left to the server's reply. Otherwise arrival runs at once,
	 * after state 2 is set, because componentArrive returns on 1.
	 */
	public void componentDepart(Component sourceComp, Component toComp, String followUpCommand, boolean overrideFlag) {
				
		UniqueWorkspace.updateDebug("Depart Started - " + lockObject.toString());
		updateLock(Utilities.lockUpdateType.awaitServer,1);
		boolean sendField = false;
		if (sourceComp != null && sourceComp instanceof IUniqueComponent) {
			IUniqueComponent fromComp = (IUniqueComponent)sourceComp;
    		if (fromComp instanceof UniqueTable && toComp != fromComp) {
    			((UniqueTable) fromComp).checkDefaultSpine();
    		}
			if (fromComp.getFieldString(overrideFlag) != null) {
				sendField = true;
				if (toComp instanceof IUniqueComponent) {
					lastFocusComponent = toComp;
				}
				verifyField(fromComp, toComp, followUpCommand, true, overrideFlag);
			}
		}
		if (!sendField && toComp != null) {
			updateLock(Utilities.lockUpdateType.awaitServer,2);
			componentArrive(toComp, sourceComp, followUpCommand, overrideFlag);
		}
		UniqueWorkspace.updateDebug("Depart Completed - " + lockObject.toString());
	}
	
	/**
	 * Gives focus to destComp, or to the toolbar for the panel or toolbar. Either a default is
	 * asked for, and the Default.Reply finishes the arrival, or focus moves on the event thread.
	 * Callers must set state 2 first, because state 1 returns at once.
	 */
	public void componentArrive(Component destComp, Component sourceComp, String followUpCommand, boolean overrideFlag) {
		
		try {
			UniqueWorkspace.updateDebug("Arrive Started - comp = " + destComp.getName() + lockObject.toString());
			if(lockObject.awaitingServer == 1) return;
			// Going to the toolbar drops buffered keystrokes, keeps the current request in
			// currentFocus, stores "Toolbar" as the request and unblocks input.
			if (destComp instanceof UniquePanel || destComp instanceof UniqueToolbar) {
				UniqueEventQueue q = (UniqueEventQueue) Toolkit.getDefaultToolkit().getSystemEventQueue();
				q.clearQueue();
				if (sourceComp != null && sourceComp instanceof IUniqueComponent) {
					((IUniqueComponent)sourceComp).changeColor(false);
				}
				updateLock(Utilities.lockUpdateType.currentFocus, lockObject.reqFocus);
				updateLock(Utilities.lockUpdateType.reqFocus,"Toolbar");
				updateLock(Utilities.lockUpdateType.awaitServer,0);
	    		parentComponent.focusToolbar(1);
	    		return;
			}
			updateLock(Utilities.lockUpdateType.awaitServer,1);
			final IUniqueComponent toComp = (IUniqueComponent) destComp;
			if (lastFocusComponent != null && lastFocusComponent instanceof UniqueTable && lastFocusComponent != toComp) {
				UniqueTable table = (UniqueTable) lastFocusComponent;
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
			}
			if (lastFocusComponent != null && lastFocusComponent != toComp && lastFocusComponent instanceof IUniqueComponent) {
				((IUniqueComponent)lastFocusComponent).changeColor(false);
			}
			String focusString = toComp.getCurrentFocusString();
			if (toComp instanceof UniqueTable) {
				UniqueTable table = (UniqueTable) toComp;
				focusString = table.getNextFocusString();
			}
			// Focus moves directly when defaults are off for this arrival or the control has no
			// default string; otherwise the else branch sends "Default".
			if (!lockObject.sendDefault || toComp.getDefaultString() == null) {
				if (sourceComp != null && sourceComp instanceof IUniqueComponent && sourceComp != toComp) {
					((IUniqueComponent)sourceComp).changeColor(false);
				}
				updateLock(Utilities.lockUpdateType.reqFocus,focusString);
             	final String invokeFollowUp = followUpCommand;
             	final UniquePanel container = this;

				System.out.println("about to invoke later - cell arrive");
				// The queued block ends table editing and removes highlighting again, since
				// lastFocusComponent may have changed. It then highlights, focuses and selects the
				// control, scrolls to it, replays buffered keys and sends any follow-up.
				SwingUtilities.invokeLater(new Runnable() {
	      			public void run() {
						if (lastFocusComponent != null && lastFocusComponent instanceof UniqueTable && lastFocusComponent != toComp) {
							UniqueTable table = (UniqueTable) lastFocusComponent;
							if (table.isEditing()) {
								table.getCellEditor().stopCellEditing();
							}
						}
						if (lastFocusComponent != null && lastFocusComponent != toComp && lastFocusComponent instanceof IUniqueComponent) {
							((IUniqueComponent)lastFocusComponent).changeColor(false);
						}
						toComp.changeColor(true);
						updateBars((Component)toComp);
						((Component)toComp).requestFocus();
						lastFocusComponent = (Component) toComp;
						toComp.selectValue();
						container.scrollRectToVisible(((Component)toComp).getBounds());
						System.out.println("i am processing event q");
						processEventQueue();
						if (invokeFollowUp != null) {
							try {
								sendFollowUp(invokeFollowUp);
							}
							catch (Exception exc) {}
						}
	      			}
             	});
			}
			else {		
				updateLock(Utilities.lockUpdateType.defaultSendFocus,focusString);
				String defaultString = ((Component)toComp).getName() + '\u00fc' + toComp.getDefaultString();
				if (followUpCommand != null) {
					defaultString += '\u00fd' + followUpCommand;
				}
				followUpCommand = null;
				sendCommand("Default",defaultString);
				lastFocusComponent = (Component) toComp;
		    	updateLock(Utilities.lockUpdateType.openServer,false);
				return;
			}
			// This runs before the queued block, so the replay in processEventQueue starts from
			// state 0 with defaults enabled again.
			updateLock(Utilities.lockUpdateType.openServer,true);
	    	updateLock(Utilities.lockUpdateType.awaitServer,0);
	    	updateLock(Utilities.lockUpdateType.sendDefault, true);		
			UniqueWorkspace.updateDebug("Arrive Completed - comp = " + ((Component)toComp).getName() + " - " + lockObject.toString());
		}
		catch (Exception exc){
			Utilities.showErrorDialog(this,"Unable to Process Component Arrival - " + exc.getMessage());
			exc.printStackTrace();
		}
	}
	
	
	public void connectOccured() {}
	
	public void disconnectOccured() {}
	
	public void writeOccured(String data) {}
	
	/**
	 * Shows send progress as a type 2 status message once the status bar exists; display errors
	 * are ignored.
	 */
	public void sendDataOccurred(SocketDataEvent e) {
		
		if (progressItem != null) {
			String [] data = new String [] {"","","Sending Data...",String.valueOf(e.getPerc())};
	    	try {
	    		showStatusMessage(data, 2);
	    	}
	    	catch (Exception e1) {
	    	}
		}
	}
	
	public void receiveDataOccurred(SocketDataEvent e) {
		
		if (progressItem != null) {
			String [] data = new String [] {"","","Receiving Data...",String.valueOf(e.getPerc())};
	    	try {
	    		showStatusMessage(data, 2);
	    	}
	    	catch (Exception e1) {
	    	}
		}
	}
	
	public void progressOccurred(String progDesc, int progValue) {
		
		Utilities.progressOccurred(this, progDesc, progValue);		
	}
		

	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {}
	
	public void mousePressed(MouseEvent e) {}
	
	/**
	 * A click moves focus to a focusable control, unlike the keys even in state 3, except while
	 * any reply is awaited or when the control is already the requested focus; sendFieldOnMouse
	 * becomes the override flag of the validation.
	 */
	public void mouseReleased (MouseEvent e) {

		try {
	 		UniqueWorkspace.updateDebug("Mouse Click Started - " + lockObject.toString());			       	
			if (lockObject.awaitingServer > 0) return;
			IUniqueComponent oppComp = Utilities.checkComponentParent((Component) e.getSource());
			if (oppComp == null) return;	
			if (!oppComp.isFirstFocusable()) return;
			String focusString = oppComp.getCurrentFocusString();
			if (focusString.equals(lockObject.reqFocus)) return;
			componentDepart(lastComponent, (Component) oppComp, null, sendFieldOnMouse);
			UniqueWorkspace.updateDebug("Mouse Click Complete - " + lockObject.toString());
		}
		catch (Exception exc) {
			Utilities.showErrorDialog(this,"Unable to process Mouse Clicked - " + exc.getMessage());
		}
	}

	public void mouseClicked (MouseEvent arg) {}
    
    /**
     * A combo change is validated at once with the combo's own focus position; a button press
     * sends a "Button" command.
     */
    public void actionPerformed(ActionEvent e) {
    	
 	  if (e.getSource() instanceof UniqueComboBox) {
		      UniqueComboBox combo = (UniqueComboBox) e.getSource();
		      String fieldString = combo.getFieldString(false);
		      if (fieldString != null) {
		    	  try {
		    		  verifyField(combo, null, null, true, false);
		    	  }
		          catch (Exception exc) {
		        	    Utilities.showErrorDialog(this,"Unable to send Combo Change - " + exc.getMessage());
		          }
		      			}
   		   }
 	  if (e.getSource() instanceof JButton) {
 		 		try {
 		          sendCommand((JButton)e.getSource());
 		        }
 		        catch (Exception exc) {
 		          Utilities.showErrorDialog(this,"Unable to send Button Command - " + exc.getMessage());
 		        }
 	  }
    }

	
	/**
	 * A terminal closing with a display update leaves the screen through "ScreenExit".
	 */
	public void closeSession (Terminal source, boolean updateDisplay) {
		if (updateDisplay) {
			sendBarCommand("ScreenExit");
		}
	}

	public void openSession (Terminal source) {}
	
	public void updateStatus (Terminal source, String value) {}
	
	public void updateTab (Terminal source, String value) {}
	
	public void updateTitle (Terminal source, String value) {}

	public void closeProgressDialog() {
		if (progressPanel != null) {
			progressPanel.closeDialog();
			progressPanel = null;
		}
	}

	/**
	 * Closes any open progress panel first, so only one is shown.
	 */
	public void openProgressDialog(String title, boolean showBar, int progressLimit) {
		try {
			closeProgressDialog();
			setProgressPanel(Utilities.createProgressPanel(this, title));
		}
		catch (Exception exc) {
			Utilities.showErrorDialog(this,"Unable to display Progress - " + exc.getMessage());
		}
	}
	
	public void updateProgress(final ProgressEvent arg) {
		
		try {
			// Shown as a type 1 message with the event's text and percentage.
			showMessage(new String[] {null,null,arg.getText(),String.valueOf(arg.getPerc())}, 1);
		}
		catch (Exception e) {}
	}
	
	public void showHelp(String url) {
		try {
			UniqueWorkspace.showHelp(url);
		}
		catch (Exception exc) {
			Utilities.showErrorDialog(this,"Unable to display Help - " + exc.getMessage());
		}
	}
	
	public void showImageViewer(String [] files) throws Exception {
		Utilities.showImageViewer(this, files);
	}

	/**
	 * Only type 2 debug messages are forwarded to the workspace log.
	 */
	public void updateDebug(String debugString, int debugType) {
		if (debugType == 2) {
			UniqueWorkspace.updateDebug(debugString);
		}
	}
	
	public void reloadLayout() {
		parentComponent.pack();
	}

}
