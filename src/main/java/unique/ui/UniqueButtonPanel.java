/*
 * Draws a gradient strip holding five icon buttons and turns their clicks into actions. addButton
 * builds each button with this panel as its ActionListener, and actionPerformed routes on the
 * action command. Logoff and Config are forwarded to the owning workspace's invokeButton, Tasks
 * opens a task viewer, and Favorites and Info each open a JidePopup owned by their toggle button.
 * Both toggles share one popup field, so a click on either closes whatever popup is open.
 * changeButtons switches the panel between enabled and disabled states and depends on the log
 * button being the first component added.
 */
package unique.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.icons.IconsFactory;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.PaintPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import unique.main.AppConfig;
import unique.main.Unique;
import unique.utils.SharedUtils;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

/**
 * Acts as the listener for each toolbar button, each favourite link and the Delete menu item, so
 * all their clicks arrive in actionPerformed.
 */
public class UniqueButtonPanel
    extends JPanel
    implements ActionListener
{
    /**
     * Workspace that receives forwarded commands and supplies the screen size and the parent for
     * dialogs.
     */
    private UniqueWorkspace parent = null;
    /**
     * Icon scale factor. It is 1.0 normally and 0.8 when the screen is at most 800 wide or 600
     * high; for example, 1024x600 gives 0.8 because the height test alone matches.
     */
    private double ratio = 1.0;
    /**
     * Popup currently shown by either Favorites or Info. It is reset to null when hidden, so the
     * next click builds a fresh one.
     */
    private JidePopup popup = null;
    /**
     * Right-click menu shared by all favourite links. Its invoker tells the DeleteFavorite branch
     * which link was clicked.
     */
    private JidePopupMenu deletePopup = null;
    /**
     * The two log button icons, swapped by changeButtons. The button starts out with logOn.
     */
    private ImageIcon logOn =  UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.LOGON);
    private ImageIcon logOff = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.LOGOUT);
    /**
     * Captured from component 0 in the constructor so changeButtons can update its icon and
     * tooltip.
     */
    private JideButton logButton = null;
    private CellConstraints cc = new CellConstraints();
    
    /**
     * Lays out six growing columns, puts buttons in columns 2 to 6 and leaves column 1 empty. Type
     * 1 makes a plain button and any other type a toggle, so Favorites and Info are toggles.
     */
    public UniqueButtonPanel(UniqueWorkspace owner) {
        super();
        parent = owner;
        setLayout(new FormLayout("left:p:grow,left:p:grow,left:p:grow,left:p:grow,left:p:grow,left:p:grow","p:grow"));
        // The scale is chosen before any button is added, because addButton applies it to each
        // icon as it is added.
        Dimension screen = parent.getToolkit().getScreenSize();
        if(screen.width <= 800 || screen.height <= 600){
            ratio = 0.8;
        }
        // Must be added first: the next line takes component 0 as the log button, and
        // changeButtons starts at index 1 to skip it.
        addButton(logOn,"Click here to begin","Logoff", 2, 1);
        logButton = (JideButton)getComponents()[0];
        addButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.FAVOURITES), "Click here to see your favourites.","Favorites",3,2);
        addButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.LIST), "Click here to to see scheduled tasks.","Tasks",4,1);
        addButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.INFORMATION), "Click here for Additional Information","Info",5,2);
        addButton(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.CONFIG), "Click here to configure Unique.","Config",6,1);
    
        // The single Delete item feeds the DeleteFavorite branch of actionPerformed.
        deletePopup = new JidePopupMenu();
        JMenuItem item = new JMenuItem("Delete...");
        item.addActionListener(this);
        item.setActionCommand("DeleteFavorite");
        deletePopup.add(item);
                    
        setBounds(0,0,200,200);
    }
    
    /**
     * Fills the whole panel from top to bottom with a four-stop gradient in darker shades of each
     * colour. It then restores the previous paint so later painting on the same Graphics is
     * unaffected.
     */
    protected void paintComponent(Graphics g) {
       super.paintComponent(g);
       Graphics2D g2 = (Graphics2D) g;
       Paint oldPaint = g2.getPaint();
       //The following larger gradient is mainly used for the overall background.
       LinearGradientPaint gradient = new LinearGradientPaint(0.0f,0.0f,0.0f,(float)getHeight(),new float[] {0.0f,0.4f,0.6f,1.0f}, new Color[] {new Color(0x63A5F7).darker(), new Color(0x3799F4).darker(),new Color(0x2D7EEB).darker(),new Color(0x30A5F9).darker()});
       g2.setPaint(gradient);
       g2.fillRect(0,0,getWidth(),getHeight());
       g2.setPaint(oldPaint);
    }
    
    /**
     * Dispatches on the action command, and every branch except DeleteFavorite returns. The final
     * prefix test sits after the Favorites branch, which matters because Favorites also starts
     * with Favorite.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equals("Logoff")){
            // The same Logoff command is sent whatever the button shows; only its icon and tooltip
            // change with state.
            parent.invokeButton(parent, e.getActionCommand());
            return;
        }else if(e.getActionCommand().equals("Tasks")){
            // A failure to build or show the viewer is reported in an error dialog rather than
            // thrown.
            try{
                UniqueTaskViewer viewer = new UniqueTaskViewer(parent,true);
                viewer.setVisible(true);
            }catch(Exception ex){
                Utilities.showErrorDialog(parent, "Unable to display Tasks - " + ex.getMessage());
            }
            return;
        }else if(e.getActionCommand().equals("Favorites")){
            
            // Only the Favorites and Info toggles send these commands, so the cast holds.
            JToggleButtonNoFocus src = (JToggleButtonNoFocus)e.getSource();
            // A visible popup from either toggle is closed instead of a new one being opened, so a
            // second click acts as close.
            if(popup != null && popup.isPopupVisible()){
                popup.hidePopup();
                popup = null;
                return;
            }
            popup = new JidePopup();
            popup.setMovable(false);
            popup.setOwner(src);
                        
            JideButton hyperlink = null;
            ArrayList hyperList = new ArrayList();

            // Builds one hyperlink per entry in the machine's favorites, labelled with the key.
            // The value travels in the action command after the char 0xFE; for example, key Orders
            // with value A/B gives Favorite, then char 0xFE, then A/B.
            if(UniqueWorkspace.currentMachine.favorites.size() > 0){
                Enumeration en = UniqueWorkspace.currentMachine.favorites.keys();
                while(en.hasMoreElements()){
                    String key = String.valueOf(en.nextElement());
                    String menu = UniqueWorkspace.currentMachine.favorites.getProperty(key);
                    hyperlink = new JideButton(key);
                    hyperlink.setHorizontalAlignment(SwingConstants.LEFT);
                    hyperlink.setButtonStyle(JideButton.HYPERLINK_STYLE);
                    hyperlink.setActionCommand("Favorite"+(char)0xFE+menu);
                    hyperlink.setIcon(SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.FAVOURITES), 0.8));
                    hyperlink.addActionListener(this);
                    // The trigger is checked on both press and release because platforms differ on
                    // which event is the popup trigger. The clicked link becomes the menu's
                    // invoker.
                    hyperlink.addMouseListener(new MouseAdapter(){
                        public void mousePressed(MouseEvent e){
                          if (e.isPopupTrigger()) deletePopup.show((Component)e.getSource(), e.getX(), e.getY());
                        }
                
                        public void mouseReleased(MouseEvent e){
                          if (e.isPopupTrigger()) deletePopup.show((Component)e.getSource(), e.getX(), e.getY());
                        }
                    });
                    hyperList.add(hyperlink);
                }

            }else{
                // With no favorites, a single button with no listener is shown, so clicking it
                // does nothing.
                hyperlink = new JideButton("No Favorites Defined");
                hyperlink.setIcon(SharedUtils.createScaledImage(UniqueIconsFactory.getSystemIcon(JOptionPane.ERROR_MESSAGE), 1.2));
                hyperlink.setHorizontalAlignment(SwingConstants.LEFT);
                hyperList.add(hyperlink);
            }
                      

            // Uses one row per entry. The gradient uses the preferred height measured after the
            // links are added, so it spans every row.
            PaintPanel panel = new PaintPanel(new GridLayout(hyperList.size(),1,1,0));
            for(int i = 0;i < hyperList.size();i++) panel.add((JideButton)hyperList.get(i));
            Color col1 = new Color(0xBFDBFF);
            panel.setOpaque(true);
            panel.setBackgroundPaint(new GradientPaint(
            0, 0, col1, 0, panel.getPreferredSize().height, col1.darker()));
            popup.setContentPane(panel);
            popup.showPopup();     
            return;
        }else if(e.getActionCommand().equals("Info")){
            JToggleButtonNoFocus src = (JToggleButtonNoFocus)e.getSource();
            if(popup != null && popup.isPopupVisible()){
                popup.hidePopup();
                popup = null;
                return;
            }
            popup = new JidePopup();
            popup.setMovable(false);
            popup.setOwner(src);
                        
            
            // Two fixed entries whose own listeners send Network and About straight to the
            // workspace, bypassing actionPerformed.
            PaintPanel panel = new PaintPanel(new GridLayout(2,1,1,0));
            JideButton netInfo = new JideButton("Network Information",UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.NETWORK));
            netInfo.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
                    parent.invokeButton(parent,"Network");
                }
            });
            panel.add(netInfo);
            JideButton aboutButton = new JideButton("About "+Unique.productName,UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.LOGO));
            aboutButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    parent.invokeButton(parent,"About");
                }
            });
            
            
            panel.add(aboutButton);
            Color col1 = new Color(0xBFDBFF);
            panel.setOpaque(true);
            panel.setBackgroundPaint(new GradientPaint(
            0, 0, col1, 0, panel.getPreferredSize().height, col1.darker()));
            popup.setContentPane(panel);
            popup.showPopup();
            return;
        }else if(e.getActionCommand().equals("Config")){
            
            parent.invokeButton(parent, e.getActionCommand());
            
            return;
        }else if(e.getActionCommand().equals("DeleteFavorite")){
            // The invoker is the favourite link the menu was shown on, and its text is the key
            // removed from favorites.
            JideButton button = (JideButton) deletePopup.getInvoker(); 
            try{
                String ans = Utilities.showYesNoMessage(parent,"Are you sure you wish to delete the selected Favorite ?","Delete Favorite");
                // Deletes only when the dialog answers exactly Yes, then calls
                // AppConfig.writeConfig.
                if(ans.equals("Yes")){
                    UniqueWorkspace.currentMachine.favorites.remove(button.getText());
                    AppConfig.writeConfig();
                }
            }catch(Exception ae){
                // Errors from the dialog or from writing the configuration are shown to the user.
                Utilities.showErrorDialog(parent, "Unable to delete Favorite - " + ae.getMessage());
            }
            
        }if(e.getActionCommand().startsWith("Favorite")){
            
            // Takes element 1 of the array formulateArray builds from the command and the char
            // 0xFE, which is the favourite's stored value, and passes it to the menu frame as a
            // tree path. DeleteFavorite also reaches this test but does not match the prefix.
            String treePath = Utilities.formulateArray(e.getActionCommand(),(char)0xFE,2)[1];
            
            UniqueWorkspace.menuFrame.invokeMenuOption(treePath);
      
            return;
        }
    }
    
        /**
         * Enables or disables every component after the log button, casting each to JideButton,
         * which holds because addButton adds all of them. It then shows logOff when enabled and
         * logOn when disabled.
         */
        public void changeButtons(boolean enable){
        for(int i = 1;i < this.getComponentCount();i++){
            JideButton button = (JideButton) this.getComponents()[i];
            button.setEnabled(enable);
        }
        if(enable){
           logButton.setIcon(logOff);
           logButton.setToolTipText("Click here to Log-Off.");
        }else{
           logButton.setIcon(logOn);
           logButton.setToolTipText("Click here to Log-On.");
        }
    }
    
    /**
     * Scales the icon when ratio is below 1 and builds a plain button for type 1 or a toggle
     * otherwise. It gives the button a grey disabled icon from the same scaled image and places it
     * in row 1 of the given column.
     */
    private void addButton(ImageIcon image, String desc, String command, int column, int type){
        if(ratio < 1.0) image = SharedUtils.createScaledImage(image,ratio);
        JideButton button = null;
       
        if(type == 1){
            button = new JButtonNoFocus(image);
        }else{
            button = new JToggleButtonNoFocus(image);
        }
        button.setDisabledIcon(IconsFactory.createGrayImage(image.getImage()));
        
        button.setToolTipText(desc);
        button.setActionCommand(command);
        button.addActionListener(this);
        
        this.add(button,cc.xywh(column,1,1,1));
    }   
}
