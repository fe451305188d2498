/*
 * Builds the page that picks which serial port the display is connected to, and stores that choice
 * as the pollDisplay property. createCOMPanel lists a None option followed by one radio button for
 * each serial port that the gnu.io CommPortIdentifier enumeration reports. All the buttons share
 * one ButtonGroup, and the button whose text matches the stored value starts selected.
 * saveSettings later scans the same buttons and writes the label of the selected one.
 */
package unique.settings;

import gnu.io.CommPortIdentifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import unique.main.AppConfig;
import unique.utils.UniqueIconsFactory;

@SuppressWarnings( { "unchecked" })
public class PollDisplaySettings extends HeaderPage
{
	// Filled by createCOMPanel with None first, then the serial ports in enumeration order.
	// saveSettings relies on each button's text being the exact value to store.
	private Vector portButtons = new Vector();
	
	public PollDisplaySettings()
	{
		super("Poll Display Settings", "Please identify the COM Port that the Display is Connected To",
				UniqueIconsFactory.getImageIcon(UniqueIconsFactory.ConfigScreen.POLL));
	}//end constructor

	@Override
	public void lazyInitialize()
    {
		super.lazyInitialize();
        //super method just makes pane with header and description
        JPanel comPanel = createCOMPanel();
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(comPanel);
        panel.add(Box.createVerticalStrut(200));
        panel.setBackground(Color.white);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new JScrollPane(panel), BorderLayout.CENTER);
		add(mainPanel, BorderLayout.CENTER);        
    }//end lazyInitialize
	
    private JPanel createCOMPanel()
    {
    	// Defaults to "None", so when no port is stored the None button starts selected.
    	String polePort = AppConfig.getProperty("pollDisplay", "None");
    	JRadioButton noneButton = new JRadioButton("None", polePort.equals("None"));
        noneButton.setIcon(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.ConfigScreen.NONE));
        noneButton.setSelectedIcon(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.ConfigScreen.OK));
        portButtons.add(noneButton);

        Enumeration commPorts = CommPortIdentifier.getPortIdentifiers();
        while(commPorts.hasMoreElements())
        {
            CommPortIdentifier port = (CommPortIdentifier)commPorts.nextElement();
            // Only serial ports are listed; other port types, such as parallel, are skipped.
            if(port.getPortType() == CommPortIdentifier.PORT_SERIAL)
            {
            	// Preselected when its name equals the stored value. If the stored port is no
            	// longer present, no button starts selected.
            	JRadioButton comButton = new JRadioButton(port.getName(), polePort.equals(port.getName()));
            	comButton.setIcon(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.ConfigScreen.COMPORT));
            	comButton.setSelectedIcon(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.ConfigScreen.OK));
                portButtons.add(comButton);
            }
        }

        ButtonGroup comGroup = new ButtonGroup();
        JPanel returnPanel = new JPanel();
        // One grid row per button, so None plus COM1 and COM2 gives a 3x1 grid.
        returnPanel.setLayout(new GridLayout(portButtons.size(),1));
        for (int i=0;i<portButtons.size();i++){
        	JRadioButton button = (JRadioButton)portButtons.get(i);
        	comGroup.add(button);
        	button.setBackground(Color.white);
        	returnPanel.add(button);
        }
        return returnPanel;
    }//end createCOMPanel
    
	public void saveSettings()
	{
        for (int i=0;i<portButtons.size();i++){
        	JRadioButton button = (JRadioButton)portButtons.get(i);
        	// The ButtonGroup allows at most one selection. If none is selected, nothing is
        	// written and the previous pollDisplay value stays.
        	if (button.isSelected()){
        		AppConfig.setProperty("pollDisplay", button.getText());
        		break;
        	}
        }
	}//end saveSettings

}//end PollDisplaySettings
