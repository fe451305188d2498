/*
 * Reads tasks.xml from AppConfig.filePath with a DOM parser that fetches no external entities or
 * DTDs, and fills a read-only table model with one row per task element. The dialog then shows
 * either that table or a one-line message, with a Close button below. getText supplies each field,
 * so a missing tag becomes an empty string and the row is still added. A parse failure shows an
 * error dialog and keeps any rows added before it.
 */
package unique.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unique.main.AppConfig;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

/**
 * Lists the scheduled tasks of tasks.xml beside settings.xml, one
 * <task><name>..</name><when>..</when><done>1</done></task> each (done is 1, true or yes when the
 * task has run), with the task icon and an empty or ticked box; says there are none without a file.
 */
@SuppressWarnings("serial")
public class UniqueTaskViewer extends JDialog {

	public UniqueTaskViewer(UniqueWorkspace owner, boolean modal) {
		super(owner, "Scheduled Tasks", modal);
		DefaultTableModel model = new DefaultTableModel(new Object[] { "", "Task", "When", "Done" }, 0) {
			// Declaring Icon for columns 0 and 3 makes JTable draw the ImageIcon values as
			// pictures rather than as their toString text.
			public Class getColumnClass(int col) {
				return (col == 0 || col == 3) ? Icon.class : String.class;
			}

			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		File file = new File(AppConfig.filePath + "tasks.xml");
		if (file.exists()) {
			try {
				DOMParser parser = new DOMParser();
				// With these three features off, parsing uses only the file's own content.
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				parser.parse(file.toURI().toString());
				NodeList tasks = parser.getDocument().getElementsByTagName("task");
				// getElementsByTagName finds task elements at any depth, in document order.
				for (int i = 0; i < tasks.getLength(); i++) {
					Element task = (Element) tasks.item(i);
					String done = getText(task, "done");
					// Any other text, including the empty string of an absent done tag, gives the
					// unticked box.
					boolean isDone = done.equals("1") || done.equalsIgnoreCase("true") || done.equalsIgnoreCase("yes");
					model.addRow(new Object[] { UniqueIconsFactory.getImageIcon(UniqueIconsFactory.TaskSystem.TASKICON),
						getText(task, "name"), getText(task, "when"),
						UniqueIconsFactory.getImageIcon(isDone ? UniqueIconsFactory.TaskSystem.TICK : UniqueIconsFactory.TaskSystem.TICKBOX) });
				}
			} catch (Exception exc) {
				Utilities.showErrorDialog(owner, "Unable to read the scheduled tasks - " + exc.getMessage());
			}
		}
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// No rows results from a missing file, a file without tasks, or a failure before the first
		// row.
		if (model.getRowCount() == 0) {
			content.add(new JLabel("There are no scheduled tasks."), BorderLayout.CENTER);
		} else {
			JTable table = new JTable(model);
			// Raises the row height to at least 20 pixels and never lowers it.
			table.setRowHeight(Math.max(table.getRowHeight(), 20));
			table.getColumnModel().getColumn(0).setMaxWidth(28);
			table.getColumnModel().getColumn(3).setMaxWidth(48);
			JScrollPane scroll = new JScrollPane(table);
			// Height grows with the rows and is capped at 300. For example, 3 rows of 20 pixels
			// give 40 + 60 = 100, while 20 rows give 440 and are cut to 300 with scrolling.
			scroll.setPreferredSize(new Dimension(420, Math.min(300, 40 + model.getRowCount() * table.getRowHeight())));
			content.add(scroll, BorderLayout.CENTER);
		}
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter presses Close.
		getRootPane().setDefaultButton(close);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	private static String getText(Element parent, String tag) {
		// Takes the first match among all descendants; trim drops the whitespace around the text.
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}
