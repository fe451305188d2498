/*
 * Builds the Web-Update page, which edits the proxy settings, the update server location and the
 * auto-update flag, then checks and stores them. lazyInitialize creates the Default/Manual radio
 * pair first, because createProxyPanel selects one of those radios from the stored proxy
 * parameters; it then builds the proxy fields and the server panel. The radio handlers enable or
 * clear the address and port fields. validateSettings reports all missing entries in one error
 * dialog, and saveSettings packs the proxy choice into a tilde-separated string for
 * AppConfig.updateProxy. Until lazyInitialize has run, the fields are null, and validateSettings
 * and saveSettings return without doing anything.
 */
package unique.settings;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import unique.main.AppConfig;
import unique.main.Unique;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

@SuppressWarnings( { "unchecked" })
public class UpdateSettings extends HeaderPage
{
	// Read once when the page is created. createProxyPanel uses index 0 as the address, 1 as the
	// port, 2 as the user and 3 as the password.
	private String[] proxyParms = AppConfig.getProxyParms();
	private ButtonGroup typeGroup;
	private JTextField addressField;
	private JTextField portField;
	private JTextField userField;
	private JPasswordField passField;
	private JTextField serverField;
	private JCheckBox updatesField;
	private JRadioButton defaultRadio;
	private JRadioButton manualRadio;
	
	public UpdateSettings()
	{
		super("Web-Update Settings", "Please provide Web-Update Information",
				UniqueIconsFactory.getImageIcon(UniqueIconsFactory.ConfigScreen.PROXY));
	}//end constructor

	public void lazyInitialize()
    {
		super.lazyInitialize();
        //super method just makes pane with header and description
        JPanel buttonPanel = createButtonGroup();
        JPanel proxyPanel = createProxyPanel();
        JPanel serverPanel = createServerPanel();
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(buttonPanel);
        panel.add(proxyPanel);
        panel.add(serverPanel);
        panel.add(Box.createVerticalStrut(70));
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new JScrollPane(panel), BorderLayout.CENTER);
		add(mainPanel, BorderLayout.CENTER);        
    }//end lazyInitialize

    private JPanel createProxyPanel()
    {
        addressField = new JTextField();
        addressField.setColumns(30);
        portField = new JTextField();
        portField.setColumns(5);
        userField = new JTextField();
        passField = new JPasswordField();
        JPanel capturePanel = new JPanel();
        // Five columns and three rows, each sized to its preferred width or height. Row 0 holds
        // the address (spanning columns 1 to 2) and the port, while rows 1 and 2 hold the user and
        // password, each spanning columns 1 to 4.
        double[] cellCols = new double[5];
        double[] cellRows = new double[3];
        Arrays.fill(cellCols, TableLayout.PREFERRED);
        Arrays.fill(cellRows, TableLayout.PREFERRED);
        double[][] size = {cellCols, cellRows};
        TableLayout layout = new TableLayout(size);
        layout.setVGap(1);
        layout.setHGap(5);
        capturePanel.setLayout(layout);
        capturePanel.setBorder(BorderFactory.createTitledBorder("Manual Proxy Settings"));
        capturePanel.add(new JLabel("Address:"), new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        capturePanel.add(addressField, new TableLayoutConstraints(1, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        capturePanel.add(new JLabel("Port:"), new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        capturePanel.add(portField, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        capturePanel.add(new JLabel("User Name:"), new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        capturePanel.add(userField, new TableLayoutConstraints(1, 1, 4, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        capturePanel.add(new JLabel("Password:"), new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        capturePanel.add(passField, new TableLayoutConstraints(1, 2, 4, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        // A non-empty stored address means a manual proxy is configured. Otherwise the default
        // option is chosen and only the user and password stay editable, refilled from the stored
        // values when they exist.
        if (proxyParms != null && !proxyParms[0].equals("")){
        	manualRadio.setSelected(true);
        	addressField.setText(proxyParms[0]);
            portField.setText(proxyParms[1]);
            userField.setText(proxyParms[2]);
            passField.setText(proxyParms[3]);
        }else{
        	defaultRadio.setSelected(true);
        	addressField.setEnabled(false);
            portField.setEnabled(false);
            userField.setEnabled(true);
            passField.setEnabled(true);
            if (proxyParms != null){
            	userField.setText(proxyParms[2]);
                passField.setText(proxyParms[3]);
            }
        };
        return capturePanel;
    }//end createProxyPanel

    private JPanel createButtonGroup()
    {
    	typeGroup = new ButtonGroup();
    	defaultRadio = new JRadioButton("Use Default Browser Settings");
    	manualRadio = new JRadioButton("Manual Proxy Configuration");
    	typeGroup.add(defaultRadio);
    	typeGroup.add(manualRadio);
    	JPanel returnPanel = new JPanel(new GridLayout(2,1));
    	returnPanel.add(defaultRadio);
    	returnPanel.add(manualRadio);
    	defaultRadio.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
               // Choosing the default option clears the address and port, so a save afterwards
               // sends the null~null form instead of the old values.
               addressField.setEnabled(false);
               addressField.setText("");
               portField.setEnabled(false);
               portField.setText("");
               userField.setEnabled(true);
               passField.setEnabled(true);
            }//end actionPerformed
    	});
    	manualRadio.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
               addressField.setEnabled(true);
               portField.setEnabled(true);
               userField.setEnabled(true);
               passField.setEnabled(true);
            }//end actionPerformed
    	});
    	return returnPanel;
    }//end createButtonGroup
    
    private JPanel createServerPanel()
    {
        serverField = new JTextField();
        serverField.setColumns(40);
        updatesField = new JCheckBox("Auto Update");
        updatesField.setToolTipText("click here to Enable/Disable Auto Update Checks");
        JButton defaultButton = new JButton();
        defaultButton.setText("Default");
        defaultButton.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e){
            	   serverField.setText(Unique.webPath);
              }
        });
        JPanel returnPanel = new JPanel();
        returnPanel.setBorder(BorderFactory.createTitledBorder("Server Update Settings"));
        returnPanel.setLayout(new GridLayout(4,1));
        returnPanel.add(new JLabel("Update Server Location:"));
        returnPanel.add(updatesField);
        returnPanel.add(serverField);
        returnPanel.add(defaultButton);
        // Boolean.valueOf reads anything other than "true" (case ignored) as false. A missing key
        // defaults to true, so auto update starts enabled.
        boolean autoUpdate = Boolean.valueOf(AppConfig.getProperty("autoUpdate", String.valueOf(true))).booleanValue();
        // Without a stored WebPath, the field shows Unique.webPath, the same value the Default
        // button restores.
        serverField.setText(AppConfig.getProperty("WebPath", Unique.webPath));
        updatesField.setSelected(autoUpdate);
        return returnPanel;
    }//end createServerPanel

    public boolean validateSettings()
    {
		// Null means lazyInitialize never ran, so the page was never built and there is nothing to
		// check.
		if (manualRadio == null) return true;
		String errorMsg = "";
		if (manualRadio.isSelected()){
			if (addressField.getText().equals("")){
				errorMsg += "Proxy Adddress\r\n";
			}
			if (portField.getText().equals("")){
				errorMsg += "Proxy Port\r\n";
			}
			// A user name is required only when a password was entered, while the address and port
			// are required whenever the manual option is selected.
			if (!String.valueOf(passField.getPassword()).equals("")){
				if (userField.getText().equals("")){
					errorMsg += "Proxy User\r\n";
				}
		    }
		}//end if
		// The server location is required whichever proxy option is chosen.
		if (serverField.getText().equals("")){
			errorMsg += "Server Update Location must be completed\r\n";
		}
		if (!errorMsg.equals("")){
			errorMsg = "Please complete the following before saving:\r\n" + errorMsg;
			// All missing items are listed together; for example, a manual proxy with an empty
			// port and an empty server gives two lines under the heading. Any non-empty message
			// also makes this method return false.
			Utilities.showErrorDialog(null, errorMsg);
		}
	    return errorMsg.equals("");
    }//end validateSettings
    
	public void saveSettings()
	{
		if (manualRadio == null) return;
		AppConfig.setProperty("WebPath", serverField.getText());
		// createProxyPanel always selects one radio, and the group keeps one selected, so one of
		// the two branches below sets this value.
		String proxyString = null;
		if (defaultRadio.isSelected()){
			String userName = userField.getText();
			String userPassword = String.valueOf(passField.getPassword());
			// With no user, both the user and the password are sent as the literal word null,
			// giving "null~null~null~null~". A user u1 with password p1 gives "null~null~u1~p1~".
			if (userName.equals("")){
				userName = "null";
				userPassword = "null";
			}
			proxyString = "null~null~" + userName + "~" + userPassword + "~";
		}//end if
		if (manualRadio.isSelected()){
			// The manual form has no trailing tilde: address host1, port 8080, user u1 and
			// password p1 give "host1~8080~u1~p1".
			proxyString = addressField.getText() + "~" + portField.getText() + "~" + userField.getText() + "~" + String.valueOf(passField.getPassword());
		}//end if
		// Stored as "true" or "false", matching what createServerPanel parses back.
		AppConfig.setProperty("autoUpdate", String.valueOf(updatesField.isSelected()));
		AppConfig.updateProxy(proxyString);
	}//end saveSettings

}//end UpdateSettings
