package unique.ui;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class UniqueDebugPanel
    extends JPanel
{
    private JTextPane textPane = null;
    private int numberOfLines = 0;
    
    public UniqueDebugPanel() {
        super(new BorderLayout());
        textPane = new JTextPane();
        textPane.setEditable(false);
        add(new JScrollPane(textPane), BorderLayout.CENTER);
    }
    
    /**
     * Prints the line and its time stamp line to standard output and adds both to the text pane,
     * adding 2 to the line count per call.
     */
    public void updateDebug(String debugTxt){
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SS");
        Calendar cal = Calendar.getInstance();
        System.out.println(debugTxt);
        appendLine(debugTxt);
        numberOfLines++;
        debugTxt = "----------"+df.format(cal.getTime())+"--------";
        appendLine(debugTxt);
        numberOfLines++;
        System.out.println("----------"+df.format(cal.getTime())+"--------");
    }
    
    /**
     * Adds a line at the end of the text pane on the event dispatch thread, as callers run on any
     * thread.
     */
    private void appendLine(final String line){
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    textPane.getDocument().insertString(textPane.getDocument().getLength(), line + "\n", null);
                }
                catch(BadLocationException exc) {
                }
            }
        });
    }
    
    public void clearDebug(){
        textPane.setText("Debug info:\n");
    }
}
