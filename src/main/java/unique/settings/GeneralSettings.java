/*
 * Builds the General Settings page of the settings dialog and writes its choices back to
 * AppConfig. lazyInitialize stacks three collapsible panes in a scrolling white panel under the
 * banner that HeaderPage draws: an edit-color button, a column of on/off check boxes, and an
 * image-path chooser. The panes keep their live choices in the fields editColor, toggles and
 * imagePath, and the button handlers update those fields as the user works. saveSettings reads the
 * same fields back, so it depends on lazyInitialize having built the panes first. It only changes
 * AppConfig in memory; the dialog's OK handler writes the file afterwards.
 */
package unique.settings;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import unique.main.AppConfig;
import unique.main.Unique;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

@SuppressWarnings( { "unchecked" })
public class GeneralSettings extends HeaderPage
{
	// Starts from the color shared through Utilities and is replaced only when the color chooser
	// returns a non-null pick; saveSettings pushes it back to both AppConfig and Utilities.
	private Color editColor = Utilities.editColor;
	// Holds the check boxes made by createTogglePane in creation order; saveSettings walks this
	// list to write each one back.
	private ArrayList toggles = new ArrayList();
	// Parallel arrays: toggleDescs[i] is the label shown and toggleVars[i] is the AppConfig key
	// for the same box, so both arrays must keep the same length and order.
	private String[] toggleDescs = {"Debug", "Menu Save"};
	private String[] toggleVars = {"debug", "menuSave"};
	// Loaded from the imagePath property when the image pane is built, and overwritten by each
	// successful Browse pick.
	private String imagePath;
	
	public GeneralSettings()
	{
		super("General Settings", "Please provide General Setting Information",
				UniqueIconsFactory.getImageIcon(UniqueIconsFactory.MainButtons.CONFIG));
	}//end constructor

	public void lazyInitialize()
    {
		super.lazyInitialize();
        //super method just makes pane with header and description
        CollapsiblePane colorPane = createColorPane();
        CollapsiblePane togglePane = createTogglePane();
        CollapsiblePane imagePane = createImagePane();
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(colorPane);
        panel.add(togglePane);
        panel.add(imagePane);
        // The 200-pixel strut adds fixed empty room below the three panes inside the scroll pane.
        panel.add(Box.createVerticalStrut(200));
        panel.setBackground(Color.white);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new JScrollPane(panel), BorderLayout.CENTER);
		add(mainPanel, BorderLayout.CENTER);        
    }//end lazyInitialize

    private CollapsiblePane createColorPane()
    {
    	JPanel colorPanel = new JPanel();
    	colorPanel.setLayout(new GridLayout(1,2));
    	colorPanel.setBackground(Color.white);
    	JideButton colorButton = new JideButton("Edit Color");
		colorButton.setBackground(editColor);
		colorButton.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
              	 try{
             		// A null result leaves editColor and the button unchanged. Any exception from
             		// the chooser is swallowed, so a failed pick also leaves them as they were.
             		Color selectedColor = Utilities.showColorPanel(null, editColor, false);
                     if (selectedColor != null){
                     	editColor = selectedColor;
     		    		JideButton button = (JideButton)e.getSource();
    	    			button.setBackground(editColor);
                     }
            	 }catch (Exception e1){}
               }
        });
		colorButton.setToolTipText("Click here to change the edit Highlight Color");
		colorButton.setBorder(BorderFactory.createLineBorder(Color.black));
		colorButton.setOpaque(true);
		colorPanel.add(colorButton);
		colorPanel.add(Box.createHorizontalStrut(100));
		CollapsiblePane returnPane = Utilities.createCollapsiblePane("Colors");
    	try{
    		// The color pane opens expanded while the other two panes open collapsed; an exception
    		// from setCollapsed is ignored, and the pane keeps its default state.
    		returnPane.setCollapsed(false);
    	}catch (Exception e1){}
    	returnPane.getContentPane().setLayout(new BorderLayout(4,4));
		returnPane.getContentPane().add(new MultilineLabel("Change the various colors used in " + Unique.productName), BorderLayout.PAGE_START);
		returnPane.getContentPane().add(colorPanel, BorderLayout.CENTER);
        return returnPane;
    }//end createColorPane

    private CollapsiblePane createTogglePane()
    {
    	JPanel togglePanel = new JPanel(new GridLayout(toggleDescs.length,1));
        for (int i=0;i<toggleDescs.length;i++){
        	// A box is checked only when its stored value is exactly "1". A missing key falls back
        	// to "0", so a debug key absent from the config shows as unchecked.
        	String value = AppConfig.getProperty(toggleVars[i], "0");
    		JCheckBox toggleBox = new JCheckBox(toggleDescs[i], value.equals("1"));
    		// The component name carries the AppConfig key, which is how saveSettings knows where
    		// to write each box without consulting toggleVars again.
    		toggleBox.setName(toggleVars[i]);
    		toggleBox.setBackground(Color.white);
    		toggles.add(toggleBox);
    		togglePanel.add(toggleBox);	
        }
        CollapsiblePane returnPane = Utilities.createCollapsiblePane("Toggles");
        try{
        	returnPane.setCollapsed(true);
        }catch (Exception e){}
        returnPane.getContentPane().setLayout(new BorderLayout());
        returnPane.getContentPane().add(new MultilineLabel("Set/Unset various Toggles in " + Unique.productName), BorderLayout.PAGE_START);
        returnPane.getContentPane().add(togglePanel, BorderLayout.CENTER);
        return returnPane;
    }//end createTogglePane

    private CollapsiblePane createImagePane()
    {
    	// Captured once here as the parent for the file chooser that the Browse handler opens.
    	final AbstractDialogPage container = this.getParentPage();
        final JPanel imagePanel = new JPanel();
        imagePanel.setLayout(new BorderLayout());
        imagePanel.setBackground(Color.WHITE);
        final JTextField textField = new JTextField(9);
		// Disabled so the path can only change through Browse, which keeps the field and imagePath
		// in step.
		textField.setEnabled(false);
        textField.setBackground(Color.WHITE);
        imagePath = AppConfig.getProperty("imagePath", "");
        if (!imagePath.equals("")){
        	textField.setText(imagePath);
        }
        
        JButton browseButton = new JButton("Browse...");
		browseButton.setToolTipText("click here to Browse for a Image Path Location");
		browseButton.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
            	   try{
		              File selectedPath = Utilities.showFileSelectPanel(container, null, "Please specify the Image Path");
		              if (selectedPath != null){
		               	textField.setText(selectedPath.getPath());
		               	// Only a non-null selection replaces imagePath; cancelling the chooser
		               	// keeps the earlier path.
		               	imagePath = selectedPath.getPath();
		              }
            	   }catch (Exception e1){}
               }
        });
        imagePanel.add(textField, BorderLayout.CENTER);
        imagePanel.add(browseButton, BorderLayout.LINE_END);
		
        CollapsiblePane returnPane = Utilities.createCollapsiblePane("Image Path");
        try{
        	returnPane.setCollapsed(true);
        }catch (Exception e1){}
        returnPane.getContentPane().setLayout(new BorderLayout());
        returnPane.getContentPane().add(new MultilineLabel("Provide an Image Path for " + Unique.productName), BorderLayout.PAGE_START);
        returnPane.getContentPane().add(imagePanel, BorderLayout.CENTER);
        return returnPane;
    }//end createImagePane
    

	public void saveSettings()
	{
		AppConfig.setColor("editColor", editColor);
		// An empty path is never written, so the stored imagePath property keeps its old value
		// rather than being cleared.
		if (!imagePath.equals("")){
			AppConfig.setProperty("imagePath", imagePath);
		}
		// Updating the shared color lets code that reads Utilities.editColor see the new color
		// without reloading the config.
		Utilities.editColor = editColor;
        for (int i=0;i<toggles.size();i++){
            JCheckBox checkBox = (JCheckBox)toggles.get(i);
			// Each box writes "1" or "0", the same encoding that createTogglePane reads back.
			AppConfig.setProperty(checkBox.getName(), checkBox.isSelected() ? "1" : "0");
        }
	}//end saveSettings
}//end GeneralSettings
