/* Stand-in for JIDE's commercial com.jidesoft.status.ProgressStatusBarItem (no registry serves
 * it): a status bar cell that shows either a status text or a percentage bar. */
package com.jidesoft.status;

import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressStatusBarItem extends StatusBarItem {

	/** The type of setCancelCallback's argument; the project only ever passes null. */
	public interface CancelCallback {
	}

	private static final String STATUS = "status";
	private static final String PROGRESS = "progress";

	private CardLayout cards = new CardLayout();
	private JLabel statusLabel = new JLabel();
	private JProgressBar progressBar = new JProgressBar(0, 100);
	private String defaultStatus = "";

	public ProgressStatusBarItem() {
		setLayout(cards);
		progressBar.setStringPainted(true);
		add(statusLabel, STATUS);
		add(progressBar, PROGRESS);
	}

	/** No cancel button is offered (the project passes null). */
	public void setCancelCallback(CancelCallback callback) {
	}

	public void setDefaultStatus(String status) {
		defaultStatus = status;
		if (statusLabel.getText() == null || statusLabel.getText().equals("")) {
			statusLabel.setText(status);
		}
	}

	/** No history of past statuses is kept (the project asks for none). */
	public void setMaxNumberOfHistoryItems(int max) {
	}

	public void setStatus(String status) {
		statusLabel.setText(status == null || status.equals("") ? defaultStatus : status);
		showOnBar();
	}

	public void setProgress(int percent) {
		progressBar.setValue(Math.max(0, Math.min(100, percent)));
		showOnBar();
	}

	// The bar shows the status text with the percentage, or the percentage alone.
	private void showOnBar() {
		String status = statusLabel.getText();
		progressBar.setString(status == null || status.equals("") ? null : status + " " + progressBar.getValue() + "%");
	}

	public void showStatus() {
		cards.show(this, STATUS);
	}

	public void showProgress() {
		cards.show(this, PROGRESS);
	}
}
