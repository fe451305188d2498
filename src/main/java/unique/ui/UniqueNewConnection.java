/*
 * Collects the server, connection name, user name and password for a connection, lets the user
 * step through a fixed set of icons, and on OK logs in and saves the connection. The host dialog
 * is given through setDialog, and its owner is cast to UniqueLogin, so sendOK and sendDelete need
 * both in place first. sendOK validates on the calling thread, then runs the port lookup, the
 * login and the config write on a new thread. That thread reports each step in the status label
 * and sets result before hiding the dialog. populate fills the fields for an existing entry and
 * supplies the Machine that Apply mode updates.
 */
package unique.ui;

import com.jidesoft.swing.PaintPanel;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import unique.controls.IUniqueConnectionContainer;
import unique.main.AppConfig;
import unique.utils.Machine;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

public class UniqueNewConnection extends PaintPanel implements IUniqueConnectionContainer {
    /**
     * Dialog that hosts this panel; it is hidden when a command finishes, and its parent is the
     * UniqueLogin used for port lookup and deletion.
     */
    private javax.swing.JDialog parent = null;
    /**
     * Image file names looked up under icons/ beside UniqueIconsFactory; their order is the cycle
     * the arrow buttons step through, and the chosen name is saved as the connection's image.
     */
    private String[] icons = new String[] {"login_1.png", "login_2.png", "login_3.png", "ThunderBird.png"};
    /**
     * Index into icons of the image on show; it stays within 0 to icons.length - 1 because both
     * arrow handlers wrap at the ends.
     */
    private int currentPic = 0;
    /**
     * Volatile because it is written on the login thread started by sendOK and read outside that
     * thread.
     */
    public volatile boolean result = false;
    /**
     * Machine passed to populate; Apply mode in sendOK writes the edited values into it, so
     * populate must run before an Apply.
     */
    private Machine currentMach = null;

    public UniqueNewConnection() {
        initComponents();
    }

    public void setDialog(javax.swing.JDialog dialog) {
        this.parent = dialog;
    }

    /**
     * Checks the three required fields and shows one error dialog listing every empty one,
     * returning false so sendOK stops. Only an exactly empty string counts as missing, so a field
     * holding spaces passes, and the password is not checked. Example: with server and connection
     * name empty, the message is "Please complete the following: " followed by Server and
     * Connection Name on separate lines.
     */
    private boolean validateInput() {
        String errorMessage = "";

        if(this.userName.getText().equalsIgnoreCase("")) errorMessage += "\nUser Name";
        if(this.serverField.getText().equalsIgnoreCase("")) errorMessage += "\nServer";
        if(this.connName.getText().equalsIgnoreCase("")) errorMessage += "\nConnection Name";

        if(!errorMessage.equals("")) {
            Utilities.showErrorDialog(null, "Please complete the following: " + errorMessage);
            return false;
        }
        else return true;
    }

    /**
     * Builds the child components, wires the arrow buttons to the icon handlers and lays
     * everything out with GroupLayout; the form fields the other methods read are created here, so
     * this must run first.
     */
    private void initComponents() {
        jButton1 = new javax.swing.JButton();
        serverLabel = new javax.swing.JLabel();
        connectionNameLabel = new javax.swing.JLabel();
        userNameLabel = new javax.swing.JLabel();
        passwordLabel = new javax.swing.JLabel();
        serverField = new javax.swing.JTextField();
        connName = new javax.swing.JTextField();
        userName = new javax.swing.JTextField();
        password = new javax.swing.JPasswordField();
        styledLabel1 = new com.jidesoft.swing.StyledLabel();
        statusLabel = new com.jidesoft.swing.StyledLabel();
        loadingLabel = new javax.swing.JLabel();
        iconLabel = new javax.swing.JLabel();
        upButton = new javax.swing.JButton();
        downButton = new javax.swing.JButton();
        pickIconLabel = new javax.swing.JLabel();

        jButton1.setText("jButton1");

        setBorder(javax.swing.BorderFactory.createTitledBorder("New Connection"));
        serverLabel.setText("Server:");

        connectionNameLabel.setText("Connection Name:");

        userNameLabel.setText("User Name:");

        passwordLabel.setText("Password:");

        statusLabel.setText("");

        iconLabel.setBackground(new java.awt.Color(255, 255, 255));
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The first icon is shown at start, matching currentPic's initial value of 0.
        iconLabel.setIcon(new javax.swing.ImageIcon(unique.utils.UniqueIconsFactory.class.getResource("icons/" + icons[0])));
        iconLabel.setOpaque(true);

        upButton.setText("");
        upButton.setIcon(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Button.UP_ARROW));
        upButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });

        downButton.setIcon(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Button.DOWN_ARROW));
        downButton.setText("");
        downButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downButtonActionPerformed(evt);
            }
        });

        pickIconLabel.setText("Pick an icon for this connection:");


        // Horizontally: a label column beside a field column on top, then the icon prompt, the
        // icon preview and the status line, with the arrow buttons and the loading indicator to
        // their right.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(userNameLabel, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE)
                            .addComponent(serverLabel, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE)
                            .addComponent(connectionNameLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE)
                            .addComponent(passwordLabel, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(userName, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE)
                            .addComponent(serverField, GroupLayout.PREFERRED_SIZE, 239, GroupLayout.PREFERRED_SIZE)
                            .addComponent(password, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE)
                            .addComponent(connName, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(pickIconLabel, GroupLayout.DEFAULT_SIZE, 201, Short.MAX_VALUE)
                        .addGap(30, 30, 30)
                        .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE))
                    .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, 305, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(downButton)
                .addComponent(upButton)
                .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(loadingLabel)))))
                .addGap(38, 38, 38))
        );
        // Vertically: one baseline-aligned row per label and field pair, then the icon area, where
        // the up and down buttons span the preview's height, then the status and loading row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(serverLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .addComponent(serverField, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(connectionNameLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                    .addComponent(connName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(userNameLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(passwordLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                    .addComponent(password, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGap(4, 4, 4)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(upButton, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(downButton, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
                                .addComponent(iconLabel, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(26, 26, 26)
                                .addComponent(pickIconLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, 31, Short.MAX_VALUE)
                .addComponent(loadingLabel)))
        );
    }

    /**
     * Shows the loader animation in loadingLabel while a login runs, and clears it when gif is
     * false.
     */
    private void setLoadGif(boolean gif) {
        if(gif) {
            loadingLabel.setIcon(UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Login.AJAX_LOADER));
        }
        else {
            loadingLabel.setIcon(null);
        }

    }

    /**
     * Newlines become spaces, so a multi-line error from the login thread shows on the single
     * status line. A null msg throws NullPointerException.
     */
    public void updateProgress(String msg) {
        msg = msg.replace("\n", " ");
        statusLabel.setText(msg);
    }

    /**
     * Steps back through icons, wrapping from the first to the last: with four names, index 0
     * becomes 4 and then 3.
     */
    private void upButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if(currentPic == 0)
            currentPic = icons.length;
        currentPic--;

        iconLabel.setIcon(new javax.swing.ImageIcon(unique.utils.UniqueIconsFactory.class.getResource("icons/" + icons[currentPic])));
    }

    /**
     * Steps forward through icons, wrapping from the last to the first: index 3 becomes -1 and
     * then 0.
     */
    private void downButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if(currentPic == (icons.length - 1))
            currentPic = -1;
        currentPic++;

        iconLabel.setIcon(new javax.swing.ImageIcon(unique.utils.UniqueIconsFactory.class.getResource("icons/" + icons[currentPic])));
    }

    /**
     * Validates on the calling thread and returns at once if a field is missing. Otherwise it
     * starts a thread for the login and config save, so the method returns before the outcome is
     * known, and callers learn of success from result.
     */
    public void sendOK(final String mode) {
        // Captured for the login thread, which passes it to Utilities.sendLogin.
        IUniqueConnectionContainer container = this;
        if(!validateInput()) return;

        Thread loginThread = new Thread(new Runnable() {
                public void run() {
                    // The dialog's parent must be a UniqueLogin; otherwise the cast throws and the
                    // catch reports a failed login.
                    UniqueLogin grandParent = (UniqueLogin)parent.getParent();
                    String returnString = null;

                    try {
                        setLoadGif(true);
                        updateProgress("Retrieving Connection Ports...");

                        grandParent.getConnectionPort(serverField.getText(), 0);
                        // Retries the login for as long as Utilities.sendLogin answers reconnect;
                        // there is no retry limit. A null answer throws and is reported as a
                        // failed login.
                        do {
                            returnString = Utilities.sendLogin(userName.getText(), String.valueOf(password.getPassword()), container);
                        }
                        while(returnString.equals("reconnect"));

                        String[] data = Utilities.formulateArray(returnString, '\u00fd', 1);

                        if(data[0].equals("Err")) {
                            throw new Exception(data[1]);
                        }

                        // On success, the user name goes to the workspace and the whole reply
                        // array goes to the login screen.
                        UniqueWorkspace.user = userName.getText();
                        grandParent.serverCommand = data;

                        updateProgress("Updating Config...");

                        // Apply rewrites the Machine given to populate in place; any other mode
                        // adds a new machine entry. Both store the chosen icon's file name and the
                        // port from UniqueWorkspace.comms, and both make the result the current
                        // machine.
                        if(mode.equalsIgnoreCase("Apply")) {
                            currentMach.setProperty("name", connName.getText(), Machine.Type.APP);
                            currentMach.setProperty("host", serverField.getText(), Machine.Type.APP);
                            currentMach.setProperty("user", userName.getText(), Machine.Type.APP);
                            currentMach.setProperty("image", icons[currentPic], Machine.Type.APP);
                            currentMach.setProperty("port", String.valueOf(UniqueWorkspace.comms.getPort()), Machine.Type.APP);
                            UniqueWorkspace.currentMachine = currentMach;
                        }
                        else {
                            UniqueWorkspace.currentMachine = AppConfig.addMachine(serverField.getText(),
                                String.valueOf(UniqueWorkspace.comms.getPort()),
                                userName.getText(), icons[currentPic], connName.getText());
                        }

                        // The config is written only after a successful login, so a failed attempt
                        // leaves the saved file unchanged.
                        AppConfig.writeConfig();
                        updateProgress("Complete.");

                        // result is set before the dialog is hidden, because the caller reads it as
                        // soon as the dialog closes. Any exception earlier in the try leaves it false
                        // and keeps the dialog open.
                        result = true;
                        parent.setVisible(false);
                    }
                    catch(Exception exc) {
                        Utilities.showErrorDialog(null, "Login Failed - \n" + exc.getMessage());
                        setLoadGif(false);
                        updateProgress("Login Failed - " + exc.getMessage());
                    }
                }
            }
        );

        loginThread.start();
    }

    /**
     * Hides the dialog without touching result, so a cancel leaves it at its current value.
     */
    public void sendCancel() {
        parent.setVisible(false);
    }

    /**
     * Deletes the connection the login screen has selected, saves the config at once and hides the
     * dialog; like sendOK, it needs the dialog's parent to be a UniqueLogin, and here an exception
     * reaches the caller.
     */
    public void sendDelete() {
        UniqueLogin grandParent = (UniqueLogin)parent.getParent();
        grandParent.deleteCurrentServer();
        AppConfig.writeConfig();

        parent.setVisible(false);
    }

    /**
     * Loads an existing connection for editing. The icon is matched ignoring case; if no name
     * matches, currentPic and the preview stay as they were. The password field is left untouched.
     */
    public void populate(String server, String conName, String user, String icon, Machine currentMachine) {
        serverField.setText(server);
        connName.setText(conName);
        userName.setText(user);

        for(int i = 0; i < icons.length; i++) {
            if(icons[i].equalsIgnoreCase(icon)) {
                currentPic = i;
                iconLabel.setIcon(new javax.swing.ImageIcon(unique.utils.UniqueIconsFactory.class.getResource("icons/" + icons[i])));
            }
        }

        currentMach = currentMachine;
    }

    // Variables declaration - do not modify
    private javax.swing.JTextField connName;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton upButton;
    private javax.swing.JButton downButton;
    private javax.swing.JLabel serverLabel;
    private javax.swing.JLabel connectionNameLabel;
    private javax.swing.JLabel userNameLabel;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JLabel loadingLabel;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JLabel pickIconLabel;
    private javax.swing.JPasswordField password;
    private javax.swing.JTextField serverField;
    private com.jidesoft.swing.StyledLabel styledLabel1;
    private com.jidesoft.swing.StyledLabel statusLabel;
    private javax.swing.JTextField userName;
    // End of variables declaration
}
