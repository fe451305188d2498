/*
 * Shows a label and a 0 to 100 progress bar inside a dialog given through setDialog, in one of two
 * modes. In plain mode, callers push a text and a value, and reaching 100 hides and disposes the
 * dialog and clears the container's progress panel. In file mode, set by the second constructor,
 * each updateFileProgress call reads the next block of characters from the file and sends it to
 * the container. The last block goes out with a closing command, and callers repeat the call until
 * the dialog closes.
 */
package unique.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import unique.controls.IUniqueContainer;
import unique.utils.Utilities;

public class UniqueProgressPanel extends JPanel {
    private JLabel progressLabel = null;
    private JProgressBar progressBar = null;
    private JDialog parent = null;
    private IUniqueContainer container = null;
    public boolean fileProgress = false;
    private File fTransferFile = null;
    /**
     * Characters read and sent per updateFileProgress call, as given by the server.
     */
    private int iBlockSize = 0;
    private long iFileLength = 0;
    /**
     * Characters already sent; together with iFileLength it gives the percentage.
     */
    private long iFileOffset = 0;
    /**
     * Opened on the first updateFileProgress call and kept open across calls, so each call reads
     * on from where the last one stopped.
     */
    private BufferedReader reader = null;

    public UniqueProgressPanel(IUniqueContainer comp) {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        progressLabel = new JLabel();
        add(progressLabel);
        add(Box.createHorizontalStrut(3));

        progressBar = new JProgressBar(0, 100);
        add(progressBar);

        container = comp;
    }

    public UniqueProgressPanel(IUniqueContainer comp, File fileToTransfer, int serverblockSize) throws Exception {
        this(comp);
        fileProgress = true;
        fTransferFile = fileToTransfer;
        iBlockSize = serverblockSize;
        // The length is counted in characters, as the offset is, since a character may take
        // several bytes.
        FileReader counter = new FileReader(fTransferFile);
        iFileLength = counter.skip(Long.MAX_VALUE);
        counter.close();
        iFileOffset = 0;
    }

    public void setDialog(JDialog dialog) {
        this.parent = dialog;
    }

    public void updateProgress(String text, int value) throws Exception {
        progressLabel.setText(text);
        progressBar.setValue(value);
        repaint();

        // The panel finishes only at exactly 100 and with a dialog set: the dialog code is
        // refreshed, the container drops this panel and the dialog is disposed.
        if(value == 100 && parent != null) {
            if(container != null)
                Utilities.updateLastDialogCode(container);

            if(parent != null) {
                container.setProgressPanel( null );

                parent.setVisible(false);
                parent.dispose();
            }
        }
    }

    public void updateFileProgress() throws Exception {
        try {
            if(reader == null)
                reader = new BufferedReader(new FileReader(fTransferFile));

            // Only the first noRead characters are filled, and only they are sent.
            char[] chars = new char[iBlockSize];
            float perc;
            int noRead = reader.read(chars, 0, iBlockSize);

            // A block is sent as TransferNext only while it ends before the end of the file; the
            // block that reaches the end, or a read of -1, takes the else branch. Example: with
            // block size 100 and 250 characters, the first two calls send 100 each (40%, then
            // 80%). The third reads 50, and since 200 plus 50 is not below 250, it sends those 50
            // with the closing command.
            if(((noRead + iFileOffset) < iFileLength) && (noRead > 0)) {
                iFileOffset += noRead;
                perc = (((float)(iFileOffset)/(float)(iFileLength)) * 100);
                progressLabel.setText("Uploading File: " + Math.round(perc) + "% complete.");

                progressBar.setValue(Math.round(perc));

                if(container != null) {
                    String requestData = "TransferNext\u00fd" + UniqueWorkspace.lastDialogCode +
                        '\u00fd' + new String(chars, 0, noRead);
                    container.communicate(requestData);
                }
            }
            else {
                progressLabel.setText("Upload Complete.");
                progressBar.setValue(100);
                reader.close();

                if(container != null) {
                    String sendString;

                    // A file whose name starts with clipboard closes as ClientPaste and any other
                    // as ExcelCSV; a last read of -1 sends an empty string.
                    if(fTransferFile.getName().startsWith("clipboard"))
                        sendString = "ClientPaste";
                    else
                        sendString = "ExcelCSV";

                    container.sendCommand(sendString + ".Closed", new String(chars, 0, Math.max(noRead, 0)));
                    container.setProgressPanel(null);
                }

                if(parent != null) {
                    parent.setVisible(false);
                    parent.dispose();
                }
            }
        }
        catch(Exception exc) {
            // On any error the reader and the dialog are closed before the exception is passed on
            // to the caller.
            if(reader != null)
                reader.close();
            if(parent != null) {
                parent.setVisible(false);
                parent.dispose();
            }
            throw(exc);
        }
    }

    /**
     * Like updateProgress, but it never throws, and at 100 it closes through closeDialog without
     * refreshing the dialog code.
     */
    public void updateNoCloseProgress(String text, int value) {
        progressLabel.setText(text);
        progressBar.setValue(value);
        repaint();

        if(value == 100 && parent != null) {
            closeDialog();
        }
    }

    /**
     * In file mode this does nothing, since only updateFileProgress ends a transfer.
     */
    public void forceClose() throws Exception {
        if(!fileProgress)
            updateProgress("Done", 100);
    }

    public void closeDialog() {
        if(parent != null) {
            container.setProgressPanel( null );

            parent.setVisible(false);
            parent.dispose();
        }
    }
}
