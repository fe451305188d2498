package unique.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JTextPane;

public class UniqueDebugPanel
    extends JPanel
{
    private JTextPane textPane = null;
    private int numberOfLines = 0;
    
    public UniqueDebugPanel() {
        super();
    }
    
    /**
     * Only prints to standard output, adding 2 to the line count per call; the text pane is not
     * touched.
     */
    public void updateDebug(String debugTxt){
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SS");
        Calendar cal = Calendar.getInstance();
        System.out.println(debugTxt);
        numberOfLines++;
        debugTxt = "----------"+df.format(cal.getTime())+"--------";
        numberOfLines++;
        System.out.println("----------"+df.format(cal.getTime())+"--------");
    }
    
    /**
     * textPane is never assigned in this class, so the pane must be set before this is called.
     */
    public void clearDebug(){
        textPane.setText("Debug info:\n");
    }
}
