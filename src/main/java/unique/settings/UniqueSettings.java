/*
 * Modal multi-page settings dialog that lists the General, Web-Update and Poll Display pages and
 * opens on General. Its OK button first asks every page to run validateSettings and stops at the
 * first refusal, leaving the dialog open. Only when all pages pass does it call saveSettings on
 * each page and then write the configuration once. Cancel just closes with a cancelled result, and
 * since pages change AppConfig only in saveSettings, nothing entered reaches the config.
 */
package unique.settings;

import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.StandardDialog;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import unique.main.AppConfig;
import unique.main.Unique;

public class UniqueSettings extends MultiplePageDialog
{
	private PageList model;
	
	public UniqueSettings(Dialog owner) {
		super(owner, Unique.productName + " Settings", true, MultiplePageDialog.ICON_STYLE);
		createPages();
	}//end constructor
	
	public UniqueSettings(Frame owner) {
		super(owner, Unique.productName + " Settings", true, MultiplePageDialog.ICON_STYLE);
		createPages();
	}//end constructor
	
	private void createPages()
	{
		HeaderPage generalPage = new GeneralSettings();
		HeaderPage updatesPage = new UpdateSettings();
		HeaderPage pollPage = new PollDisplaySettings();
		model = new PageList();
		model.append(generalPage);
		model.append(updatesPage);
		model.append(pollPage);
		// General is the page shown when the dialog opens.
		model.setCurrentPage(generalPage);
		setPageList(model);
		setResizable(false);
	}//end createPages
	
    /**
     * Initializes the whole dialog.
     */
    protected void initComponents()
    {
        super.initComponents();
        getContentPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        getIndexPanel().setBackground(Color.white);
        getButtonPanel().setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
        getPagesPanel().setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    }//end initComponents

	public ButtonPanel createButtonPanel()
	{
		ButtonPanel buttonPanel = super.createButtonPanel();
		// Apply is removed, so changes take effect only through OK.
		buttonPanel.remove(buttonPanel.getButtonByName(ButtonNames.APPLY));
		JButton button = (JButton)buttonPanel.getButtonByName(ButtonNames.OK);
		// Strips every listener already attached to OK, so only the handler added below runs when
		// OK is pressed.
		while (button.getActionListeners().length > 0){
			button.removeActionListener(button.getActionListeners()[0]);
		}
		button.setText("OK");
		button.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent e){
		    	for (int i=0;i<model.getPageCount();i++){
		    		HeaderPage page = (HeaderPage)model.getPage(i);
		    		// A failing page is expected to tell the user itself, as UpdateSettings does;
		    		// returning here keeps the dialog open with nothing saved.
		    		if (!page.validateSettings()){
		    			return;
		    		}//end if
		    	}//end for i...
		    	for (int i=0;i<model.getPageCount();i++){
		    		HeaderPage page = (HeaderPage)model.getPage(i);
		    		page.saveSettings();
		    	}//end for i...
		    	// Pages change AppConfig only in memory; this single write persists all of their
		    	// changes together.
		    	AppConfig.writeConfig();
		    	setDialogResult(StandardDialog.RESULT_AFFIRMED);
		    	setVisible(false);
		    }//end actionPerformed
		});
		button = (JButton)buttonPanel.getButtonByName(ButtonNames.CANCEL);
		button.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent e){
		    	setDialogResult(StandardDialog.RESULT_CANCELLED);
		    	setVisible(false);
		    }//end actionPerformed
		});
		return buttonPanel;
    }//end createButtonPanel
	
	public Dimension getPreferredSize()
	{
		// Fixed size which, together with setResizable(false), keeps the dialog at 620 by 520.
		return new Dimension(620,520);
	}//end getPreferredSize
	
}//end UniqueSettings
