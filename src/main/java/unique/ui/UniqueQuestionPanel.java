package unique.ui;

import com.jidesoft.swing.MultilineLabel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import unique.controls.IUniqueContainer;
import unique.controls.IUniquePanelContainer;
import unique.utils.Utilities;

/**
 * Text question: data[2] is the prompt (0xFC for line breaks), data[3] the input width in
 * characters, data[4] the default answer. OK (or Enter) answers the text typed, cancel answers "X".
 * The host is closed afterwards: the dialog given by setDialog is hidden, otherwise the enclosing
 * IUniquePanelContainer (the popup) is closed, which sends the answer.
 */
@SuppressWarnings("serial")
public class UniqueQuestionPanel extends JPanel {
	private IUniqueContainer container = null;
	private JDialog dialog = null;
	public JTextField txtInput = null;
	public String ans = "X";

	public UniqueQuestionPanel(IUniqueContainer comp, String[] data) {
		super();
		container = comp;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		MultilineLabel label = new MultilineLabel(data[2].replace('\u00fc', '\n'));
		// As wide as the longest prompt line, so that the prompt keeps its own line breaks.
		String[] lines = data[2].split(String.valueOf('\u00fc'));
		// Starting at 1 gives an empty prompt one column.
		int columns = 1;
		for (int i = 0; i < lines.length; i++) {
			columns = Math.max(columns, lines[i].length());
		}
		label.setColumns(columns);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(label);
		int width = 20;
		// If data[3] is missing or not a number, the field stays 20 columns wide.
		try {
			width = Integer.parseInt(data[3].trim());
		} catch (Exception e) {}
		txtInput = new JTextField(data[4], width);
		txtInput.setAlignmentX(Component.LEFT_ALIGNMENT);
		// The default answer is preselected, so typing replaces it.
		txtInput.selectAll();
		// Enter in the field counts as OK.
		txtInput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendOK();
			}
		});
		add(txtInput);
	}

	public void setDialog(JDialog dialog) {
		this.dialog = dialog;
		// Closing the window by its frame counts as cancel.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				sendCancel();
			}
		});
	}

	public void sendOK() {
		ans = txtInput.getText();
		closeParent();
	}

	public void sendCancel() {
		ans = "X";
		closeParent();
	}

	private void closeParent() {
		try {
			// A dialog set by setDialog takes precedence over any enclosing container.
			if (dialog != null) {
				dialog.setVisible(false);
			} else {
				IUniquePanelContainer host = (IUniquePanelContainer) SwingUtilities.getAncestorOfClass(IUniquePanelContainer.class, this);
				// Without a dialog or a container, the answer is only kept in ans.
				if (host != null) {
					host.close(null);
				}
			}
		} catch (Exception exc) {
			Utilities.showErrorDialog(container, "Unable to send Answer - " + exc.getMessage());
		}
	}
}
