/*
 * Shows the application menu as a searchable tree in a docking frame. The tree is built from a
 * string array in which each entry encodes a title, a type, an action and an index path.
 * buildMenuTree turns the data into a tree, wires up mouse, keyboard, popup and search handling,
 * caches the data in a per-host, per-user file that loadLocalMenu can read back, and restores the
 * last used item. Opening a leaf records its action command and passes it, joined with its
 * ancestors' commands, to the workspace's menuRun.
 */
package unique.ui;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.JideScrollPane;
import com.jidesoft.swing.SearchableBar;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.TreeSearchable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import unique.main.AppConfig;
import unique.utils.Machine;
import unique.utils.SharedUtils;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

@SuppressWarnings("serial")
public class UniqueMenuFrame extends DockableFrame{
	
	/**
	 * Stays null until buildMenuTree runs, and each build replaces it. invokeMenuOption,
	 * validateFavorites and the favorites listener all depend on it, so they must not run before
	 * the first build.
	 */
	JTree menuTree=null;
	JidePopupMenu popMenu=null;
	/**
	 * Its enabled state is reset each time the popup opens, so it is disabled for leaves that are
	 * already favorites.
	 */
	JMenuItem favoritesItem=null;
	
	public UniqueMenuFrame(){
		super("Menu",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Tree.LOGO_SMALL));

		getContext().setInitSide(8);
	    getContext().setInitMode(0);
	    getContext().setInitIndex(0);

	    setFloatable(false);
	    
	    setRearrangable(false);
	    
	    setShowGripper(true);
	    
	    //build popup menu for mouse right button clicked
	    popMenu=new JidePopupMenu("Menu Options");
	      
	    // Runs from the popup's "Add to Favorites" item. It stores the selected leaf's own action
	    // command, not the joined ancestor command, under the name the user enters.
	    ActionListener listener=new ActionListener(){
          public void actionPerformed(ActionEvent e){
            TreePath path=menuTree.getSelectionPath();
            if (path!=null){
              DefaultMutableTreeNode node=(DefaultMutableTreeNode) 
			                                  path.getLastPathComponent();
              UniqueMenuItem menuItem=(UniqueMenuItem) node.getUserObject();
			  String ans;
			  String[] data={"","","Please enter the Favorite Name:","20",
			                         menuItem.toString(),""};
			  try{
			    ans = Utilities.showQuestion(UniqueWorkspace.frame ,data,1);
				// An answer of "X" adds nothing. Any exception from the dialog or from addFavorite
				// is shown as an error dialog instead of being thrown.
				if (!ans.equals("X"))
				  UniqueWorkspace.currentMachine.addFavorite(ans,menuItem.getActionCommand());
			  }catch(Exception exc){
			    Utilities.showErrorDialog(UniqueWorkspace.frame,exc.getMessage());
			  }
            }
          }
        };
        
	    //create menu item with propper text and tool tip
	    favoritesItem = new JMenuItem(SharedUtils.createScaledImage(
	                              UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.FAVOURITES),0.3));
	    favoritesItem.setText("Add to Favorites");
	    favoritesItem.setToolTipText("click here to add the selected Menu to Favorites...");
        favoritesItem.setActionCommand("favorite");
        favoritesItem.addActionListener(listener);
        popMenu.add(favoritesItem);          

	    
	}
	
	/**
	 * The name is built from the connected host and the user. For example, host "srv" and user
	 * "bob" give Menu_srv_bob.txt under AppConfig.filePath.
	 */
	private File getMenuFile(){
	  return new File(AppConfig.filePath,
	          "Menu_"+UniqueWorkspace.comms.getHost()+"_"+
                  UniqueWorkspace.user+".txt");
	}
	
	/**
	 * Selects the leaf whose action command matches and opens it as a double-click would. If no
	 * leaf matches, nothing happens.
	 */
	public void invokeMenuOption(String treePath){
	  TreePath lastPath=findOption(treePath);
	  if (lastPath!=null){
	    menuTree.setSelectionPath(lastPath);
	    openSelectedMenuItem(2);
	  }
	}
	
	public void saveLocalMenu(String[] data) throws Exception{
    
	  String menuString=Utilities.formulateString(data,String.valueOf('\u00fd'));
    
      // FileWriter replaces any earlier contents, so only the latest menu is kept.
      BufferedWriter out=new BufferedWriter(new FileWriter(getMenuFile()));
      try {
        out.write(menuString,0,menuString.length());
      } finally {
        out.close();
      }
	}
	
	
	public String[] loadLocalMenu() throws Exception{
      File menuFile=getMenuFile();
      if (!menuFile.exists())
        throw new Exception("Unable to locate Local Menu File");
      
      String menuString="";
      String strLine="";
      BufferedReader in=new BufferedReader(new FileReader(menuFile));
      try {
        // Lines are joined without separators, so any line breaks in the file are dropped before
        // the text is split.
        while ((strLine = in.readLine()) != null)
          menuString=menuString+strLine;
      } finally {
        in.close();
      }
    
      // An empty file is reported as an error rather than returned as an empty menu.
      if (menuString.length()>0)
        return(Utilities.formulateArray(menuString,'\u00fd',0));
      else  
        throw new Exception("No menu definition found in local File");
      }
	
	
	public void buildMenuTree(String[] data) throws Exception{
	    
	  UniqueWorkspace container=(UniqueWorkspace) getDockingManager().getRootPaneContainer();  
        
      container.showStatusMessage(new String[]{"","","Building Menu..."},0);
	  
      // Each call creates a new tree. The listeners, key bindings and search bar below are
      // attached to that new instance.
      menuTree=new JTree(buildTreeModel(data));
	  menuTree.setCellRenderer(new UniqueMenuCellRenderer());
      menuTree.setRootVisible(false);
      menuTree.setShowsRootHandles(true);
      menuTree.setLargeModel(true);
      
      menuTree.expandRow(0);
      
      menuTree.addMouseListener(new MouseAdapter(){
	    @Override
	    public void mouseClicked(MouseEvent e) {
  	    // Only a double-click on a node opens it; a double-click on empty space is ignored.
  	    if (e.getClickCount()==2){
  	 	  TreePath path=menuTree.getPathForLocation(e.getX(),e.getY());
  	      if (path!=null){
  		    openSelectedMenuItem(2);
  	      }
  	    }
  	  }
      @Override
      public void mousePressed(MouseEvent e){
        // The trigger is checked on both press and release because Swing reports the popup gesture
        // on different events depending on the platform.
        if (e.isPopupTrigger()) this.showPopup(e);
      }
      @Override
      public void mouseReleased(MouseEvent e){
        if (e.isPopupTrigger()) this.showPopup(e);
      }
      private void showPopup(MouseEvent e){
        // Right-clicking first selects the node under the pointer. On empty space the path is
        // null, which clears the selection, and no popup is shown.
        menuTree.setSelectionPath(menuTree.getPathForLocation(e.getX(),e.getY()));
        TreePath path=menuTree.getSelectionPath();
        if (path!=null)
          popupOne(e,path);
      }
      private void popupOne(MouseEvent e,TreePath path){
        DefaultMutableTreeNode node=(DefaultMutableTreeNode) 
                                    path.getLastPathComponent();
        // The popup is offered only for leaves.
        if (node.isLeaf()){
          UniqueMenuItem menuItem=(UniqueMenuItem) node.getUserObject();
          String actionCmd=menuItem.getActionCommand();
          favoritesItem.setEnabled(!UniqueWorkspace.currentMachine.isFavorite(actionCmd));
          popMenu.show((Component) e.getSource(),e.getX(), e.getY());
        }
      }
  	  });
      
      //register keyboard actions for the menu tree
      InputMap focusInputMap = menuTree.getInputMap(JComponent.WHEN_FOCUSED);
      ActionMap actionMap = menuTree.getActionMap();

      focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"F1");
      // Enter (type 1) also expands or collapses a branch, whereas double-click (type 2) leaves
      // branches to the tree's own handling.
      focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"ENTER");

      actionMap.put("ENTER", new AbstractAction(){
          public void actionPerformed(ActionEvent e) {
                openSelectedMenuItem(1);
            }
      });

      actionMap.put("F1", new AbstractAction(){
          public void actionPerformed(ActionEvent e) {
                openSelectedMenuItemHelp();
            }
      });
      
      final JPanel panel = new JPanel(new BorderLayout(2, 2));
      panel.setBorder(BorderFactory.createEmptyBorder(0, 3, 2, 3));
      
      menuTree.setBorder(BorderFactory.createEmptyBorder(0,3,2,2));
      JideScrollPane scrollPane=new JideScrollPane(menuTree);
      ToolTipManager.sharedInstance().registerComponent(menuTree);
      // Keeps focus on the tree rather than the scroll pane, so the Enter, F1 and search keys
      // reach the tree.
      scrollPane.setRequestFocusEnabled(false);
      scrollPane.setFocusable(false);
      panel.add(scrollPane, BorderLayout.CENTER);
        
      TreeSearchable searchable = SearchableUtils.installSearchable(menuTree);
      searchable.setRecursive(true);
      searchable.setRepeats(true);
      searchable.setHeavyweightComponentEnabled(true);
      
      SearchableBar treeSearchableBar = SearchableBar.install(searchable, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), new SearchableBar.Installer(){
          public void openSearchBar(SearchableBar searchableBar) {
              panel.add(searchableBar, BorderLayout.AFTER_LAST_LINE);
              UniqueMenuFrame.this.invalidate();
              UniqueMenuFrame.this.revalidate();
          }
          public void closeSearchBar(SearchableBar searchableBar) {
              panel.remove(searchableBar);
              UniqueMenuFrame.this.invalidate();
              UniqueMenuFrame.this.revalidate();
          }
      });
      treeSearchableBar.setVisibleButtons(SearchableBar.SHOW_NAVIGATION);
      // The search bar is opened at once, not only on Ctrl+F.
      treeSearchableBar.getInstaller().openSearchBar(treeSearchableBar);
      
      //replace any previous content of the frame with the new menu panel
      getContentPane().removeAll();
      getContentPane().add(panel);
      // The data is cached only after the tree has been built, so entries that fail to parse are
      // never written to the file.
      saveLocalMenu(data);
      
      container.showStatusMessage(new String[]{"","",""},0);
      
      TreePath lastPath=null;
      String lastMenu=UniqueWorkspace.currentMachine.getProperty("lastMenu",Machine.Type.APP);
      // The last used item is restored only when the menuSave setting is "1".
      if (AppConfig.getProperty("menuSave","0").equals("1") && lastMenu!="")
        lastPath=findOption(lastMenu);
      
      // Falls back to the first visible row when nothing is restored or no leaf matches.
      if (lastPath!=null)
        menuTree.setSelectionPath(lastPath);
      else  
        menuTree.setSelectionRow(0);
    }
	
    private TreeModel buildTreeModel(String[] data) throws Exception{

     DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Unique");
     
     for(int level=0;level<8;level++){
       for(int m=2;m<data.length;m++){
         String[] menuItem=Utilities.formulateArray(data[m],'\u00fc', 3);
         // For example, ["Reports","m","rep","2"] has 4 fields, so it is level 0 at position 2;
         // ["Daily","p","d1","2","0"] has 5, so it is level 1.
         int menuLevel=menuItem.length-4;
         if (menuLevel==level){
           String menuAction="";
           MutableTreeNode nodeParent=null;
           if (level==0) 
             nodeParent=rootNode;
           else {
        	 menuAction=menuAction+menuItem[3];
             // For level 1 and deeper, field 3 picks the top-level ancestor and each later index
             // field, except the last, descends one more level.
             nodeParent=(MutableTreeNode) rootNode.getChildAt(Integer.valueOf(menuItem[3]));
           }
             
           for(int s=4;s<menuItem.length-1;s++){
        	 menuAction=menuAction+'\u00fc'+menuItem[s];
        	 nodeParent=(MutableTreeNode) nodeParent.getChildAt(Integer.parseInt(menuItem[s]));
           }
           
           DefaultMutableTreeNode node=null;
           // Entries of type "m", in any case, keep field 2 as their action command.
           if (menuItem[1].equalsIgnoreCase("m"))
             node=new DefaultMutableTreeNode(new 
               UniqueMenuItem(menuItem[0],menuItem[1],menuItem[2]));
           else{
        	 menuAction=menuAction+'\u00fc'+menuItem[menuItem.length-1]
 					+'\u00fd'+menuItem[1]+'\u00fd'+menuItem[2];
             node=new DefaultMutableTreeNode(new 
               UniqueMenuItem(menuItem[0],menuItem[1],menuAction));
           }
           nodeParent.insert(node,Integer.parseInt(menuItem[menuItem.length-1]));
         }
       }
     }
     
     return new DefaultTreeModel(rootNode);
    }

    
    /**
     * Type 1 comes from Enter and type 2 from a double-click or invokeMenuOption. For a branch,
     * only type 1 acts, toggling its expansion; neither type runs a branch.
     */
    private void openSelectedMenuItem(int type){
      
     UniqueWorkspace container=(UniqueWorkspace) getDockingManager().getRootPaneContainer();
      
     TreePath path=menuTree.getSelectionPath();
     if (path!=null){
       DefaultMutableTreeNode node=(DefaultMutableTreeNode) 
                                    path.getLastPathComponent();

       if (!node.isLeaf()){
         if (type==1){
	       if (menuTree.isExpanded(path))
             menuTree.collapsePath(path);
           else
             menuTree.expandPath(path);
         }
         return;
       }
       
       UniqueMenuItem menuItem=(UniqueMenuItem) node.getUserObject();
       String actionCmd=menuItem.getActionCommand();
       // The leaf's own command is saved as lastMenu because findOption later matches leaf
       // commands, not joined ones.
       UniqueWorkspace.currentMachine.setProperty("lastMenu",actionCmd,Machine.Type.APP);
     
       Object[] oPath=path.getPath();
       for(int i=oPath.length-2;i>0;i--){
         node=(DefaultMutableTreeNode) oPath[i];
         menuItem=(UniqueMenuItem) node.getUserObject();
         actionCmd=actionCmd+'\u00fc'+menuItem.getActionCommand();
       }
       container.menuRun(actionCmd);
     }
    }
    
    /**
     * Bound to F1. It only shows a message, and any exception from showing it is ignored.
     */
    private void openSelectedMenuItemHelp(){
        UniqueWorkspace container=(UniqueWorkspace) getDockingManager().getRootPaneContainer();
    	
		try {
			Utilities.showMessage(container,
					new String[] { "", "Help Method not implemented yet!" });
		} catch (Exception e) {
		}
    }
    
    /**
     * Searches depth first from the root and returns the first leaf in child order whose command
     * matches. The tree must already be built.
     */
    private TreePath findOption(String actionCommand){
      
      DefaultMutableTreeNode root =(DefaultMutableTreeNode) 
                                   menuTree.getModel().getRoot();
      return findNode(new TreePath(root),actionCommand);
    }
    
    /**
     * Returns the path to the leaf whose action command equals
     * <code>actionCommand</code>, or null if there is none below
     * <code>parent</code>.
     */
    private TreePath findNode(TreePath parent, String actionCommand) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();
        // Only leaves are compared, so a branch is never returned even if its command matches.
        if (node.isLeaf()) {
          UniqueMenuItem menuItem=(UniqueMenuItem) node.getUserObject();
          if (menuItem.getActionCommand().equals(actionCommand))
             return parent;
        } else if (node.getChildCount() >= 0) {
            for (Enumeration e=node.children(); e.hasMoreElements(); ) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                TreePath result = findNode(path,actionCommand);
                // Found a match
                if (result != null) {
                    return result;
                }
            }
        }
        // No match at this branch
        return null;
    }
    
    /**
     * Drops every favorite whose stored command no longer matches a leaf in the current tree. The
     * configuration is written once at the end, and only if something was removed.
     */
    public void validateFavorites(){
      String name="";
      String action="";

      boolean write=false;
      TreePath path=null;
      for(Enumeration e=UniqueWorkspace.currentMachine.favorites.keys();e.hasMoreElements();){
        name=String.valueOf(e.nextElement());
        action=UniqueWorkspace.currentMachine.favorites.getProperty(name);
        
        path=findOption(action);
        if (path==null){
          UniqueWorkspace.currentMachine.favorites.remove(name);
          write=true;
        }
      }
      if (write) AppConfig.writeConfig();
    }
}
