/*
 * Base class for every settings page. It keeps a title, description and icon and draws them as a
 * banner at the top. It also supplies default hooks that the dialog calls on OK: validateSettings
 * always returns true and saveSettings does nothing.
 */
package unique.settings;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.BevelBorder;

public class HeaderPage extends AbstractDialogPage 
{
	public String description;
	
	public HeaderPage(String title, String desc, Icon icon)
	{
		super(title, icon);
		description = desc;
	}//end constructor
	
    public void lazyInitialize() 
    {
        String title = getTitle();
        // The icon passed to the constructor must be an ImageIcon, or this cast fails.
        ImageIcon icon = (ImageIcon)getIcon();
        BannerPanel headerPanel = new BannerPanel(title, description, icon);
        headerPanel.setForeground(Color.WHITE);
        headerPanel.setBackground(new Color(10,36,106));
        headerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.DARK_GRAY, Color.DARK_GRAY, Color.gray));
        // Subclasses call this method first and then add their own content at CENTER of this
        // BorderLayout.
        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.PAGE_START);
    }//end lazyInitialize
    
    public boolean validateSettings()
    {
    	return true;
    }//end validateSettings
    
    public void saveSettings(){}
    
}
