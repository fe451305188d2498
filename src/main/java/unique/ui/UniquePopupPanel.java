/*
 * Hosts a UniqueQuestionPanel in a popup whose OK and cancel actions are passed through to the
 * question panel. close reports the panel's answer to the owning UniquePanel as an Answer request
 * tagged with the workspace's last dialog code, then refreshes that code.
 */
package unique.ui;

import com.jidesoft.combobox.ButtonPopupPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.SwingConstants;

import unique.controls.IUniquePanelContainer;
import unique.utils.Utilities;

public class UniquePopupPanel extends ButtonPopupPanel implements IUniquePanelContainer {
    private UniqueQuestionPanel questionPanel = null;
    private UniquePanel componentPanel = null;
    private UniquePanel container = null;
    public volatile boolean isClosed = false;

    public UniquePopupPanel(String[] data, UniquePanel parentComp) {
        setLayout(new BorderLayout());
        componentPanel = null;
        container = parentComp;
        questionPanel = new UniqueQuestionPanel(container, data);
        add(questionPanel, BorderLayout.CENTER);
        // The built-in buttons are turned off; a button panel from createButtonPanel is added at
        // the south instead, after both actions are set.
        setNeedButtons(false);

        setCancelAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    questionPanel.sendCancel();
                }
            }
        );

        setOkAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    questionPanel.sendOK();
                }
            }
        );

        Component buttonComponent = createButtonPanel(SwingConstants.RIGHT);
        add(buttonComponent, BorderLayout.SOUTH);
        // Focus starts in the question's input field when the popup opens.
        setDefaultFocusComponent(questionPanel.txtInput);
        setStretchToFit(true);
        setResizable(false);
    }

    /**
     * Sends ScreenExit to the component panel when one is set, then cancels the question; a
     * failure is shown in an error dialog rather than thrown.
     */
    public void sendCancel() {
        try {
            if(componentPanel != null)
                componentPanel.sendBarCommand("ScreenExit");

            if(questionPanel != null)
                questionPanel.sendCancel();
        }
        catch(Exception exc) {
            Utilities.showErrorDialog(componentPanel, "Unable to send screen exit - " + exc.getMessage());
        }
    }

    public void close(final String[] data) throws Exception {
        setSelectedObject(getSelectedObject());

        try {
            String requestData = "Answer\u00fd" + UniqueWorkspace.lastDialogCode +
                '\u00fd' + questionPanel.ans;

            container.communicate(requestData);
            Utilities.updateLastDialogCode(container);
        }
        catch(Exception exc) {
            Utilities.showErrorDialog(container, "Unable to Close Popup Screen - " + exc.getMessage());
        }
    }

    public void buildPanel(String[] data) throws Exception {
    }

    public void updateBars(ArrayList barInfo) throws Exception {
    }

    public UniquePanel getPanel() {
        return null;
    }

    public void focusToolbar(int button) {
    }

    public Component getParentComp() {
        return container;
    }
}
