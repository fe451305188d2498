package unique.ui;

import com.jidesoft.swing.MultilineLabel;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;

import unique.controls.IUniqueContainer;
import unique.utils.Utilities;

@SuppressWarnings("serial")
public class UniqueMessagePanel extends JPanel {
	//dialog hosting this panel
	private Component parent=null;
	private IUniqueContainer container=null;
	public String ans="";
	
	public UniqueMessagePanel(IUniqueContainer comp,String[] data){
		super();
		container=comp;
        this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        MultilineLabel label = new MultilineLabel((data[2]).replace('\u00fc','\n'));
        try{  
          label.setColumns(label.getLineEndOffset(0)-label.getLineStartOffset(0));
        }catch (Exception e){}
        this.add(label);
        container=comp;
	}
	
	/**
	 * Must be called to link the dialog; until then, sendOK does nothing.
	 */
	public void setDialog(JDialog dialog){
	  parent=dialog;
	  dialog.addWindowListener(new WindowAdapter(){
		public void windowClosing(WindowEvent e) {
          sendOK();
	    }
	  });
	}
	
	public void sendOK(){
	  try{  
        closeParent();
      }catch(Exception exc){
    	// Failures are reported through the owning container instead of being thrown.
    	Utilities.showErrorDialog(container,"Unable to send OK Answer - "+exc.getMessage());
      }
	}
	
    private void closeParent() throws Exception{
      if (parent!=null){
        parent.setVisible(false);
      }
    }
	
}
