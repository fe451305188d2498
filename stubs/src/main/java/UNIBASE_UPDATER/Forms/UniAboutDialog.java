/* Stand-in for the sister library's UNIBASE_UPDATER.Forms.UniAboutDialog (no registry serves it):
 * a modal dialog showing the product's name and version, closed with OK. */
package UNIBASE_UPDATER.Forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class UniAboutDialog extends JDialog {

	public UniAboutDialog(Frame owner, String product, String version) {
		super(owner, "About " + product, true);
		JLabel name = new JLabel(product, SwingConstants.CENTER);
		name.setFont(name.getFont().deriveFont(Font.BOLD, 18f));
		JLabel release = new JLabel("Version " + version, SwingConstants.CENTER);
		JPanel text = new JPanel(new BorderLayout(0, 8));
		text.setBorder(BorderFactory.createEmptyBorder(16, 32, 8, 32));
		text.add(name, BorderLayout.CENTER);
		text.add(release, BorderLayout.SOUTH);
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(ok);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

}
