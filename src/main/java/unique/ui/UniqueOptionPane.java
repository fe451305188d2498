/*
 * Builds a modal, undecorated dialog that wraps caller content with an icon for the message type
 * and a right-aligned row of buttons under a separator. The border, button sizing and button gap
 * come from the look-and-feel defaults. After packing, the dialog centres on the container's
 * parent component or takes the bounds that Utilities.getPosition computes from a position tag.
 */
package unique.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideBoxLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import unique.controls.IUniqueContainer;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

public class UniqueOptionPane extends JDialog {
    private IUniqueContainer container = null;

    /**
     * comp is needed for both kinds of positioning, and a null buttons array throws when its
     * length is read.
     */
    public UniqueOptionPane(IUniqueContainer comp, Component contentPane, int type, JButton[] buttons, Component positionTag) throws Exception {
        super();

        container = comp;
        setModal(true);
        setResizable(false);
        this.setUndecorated(true);
        this.getRootPane().setBorder(UIManager.getBorder("InternalFrame.border"));
        setLayout(new BorderLayout());

        final JPanel messageArea = createMessageArea(contentPane, type);

        LookAndFeel.installBorder(messageArea, "OptionPane.border");

        add(messageArea, BorderLayout.CENTER);

        final ButtonPanel buttonPanel = new ButtonPanel(SwingConstants.RIGHT);
        Border border = (Border) UIDefaultsLookup.get("OptionPane.buttonAreaBorder");

        if (border != null) {
            buttonPanel.setBorder(border);
        }

        boolean sameSize = UIDefaultsLookup.getBoolean("OptionPane.sameSizeButtons");

        if (sameSize) {
            buttonPanel.setSizeConstraint(ButtonPanel.SAME_SIZE);
        }
        else {
            buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        }

        int padding = UIDefaultsLookup.getInt("OptionPane.buttonPadding");
        // A padding of 0 from the defaults falls back to a 6-pixel gap between buttons.
        padding = padding == 0 ? 6 : padding;
        buttonPanel.setButtonGap(padding);

        // Button roles follow array order: index 0 is affirmative, 1 is cancel, and every later
        // one is other; an empty array gives an empty button row.
        for(int i = 0; i < buttons.length; i++) {
            if(i == 0)
                buttonPanel.addButton(buttons[i], ButtonPanel.AFFIRMATIVE_BUTTON);

            if(i == 1)
                buttonPanel.addButton(buttons[i], ButtonPanel.CANCEL_BUTTON);

            if(i > 1)
                buttonPanel.addButton(buttons[i], ButtonPanel.OTHER_BUTTON);
        }

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new JideBoxLayout(bottomPanel, JideBoxLayout.Y_AXIS));
        bottomPanel.add(new JSeparator());
        bottomPanel.add(buttonPanel);

        add(bottomPanel, BorderLayout.SOUTH);

        // Packing comes before positioning so that getBounds passes the dialog's real size to
        // getPosition.
        pack();

        if(positionTag == null)
            setLocationRelativeTo(container.getParentComp());
        else {
            Rectangle position = Utilities.getPosition(getBounds(), positionTag, container);
            this.setBounds(position);
        }
    }

    /**
     * Places the type icon and a 10-pixel strut at fixed width on the left and lets the content
     * take the remaining width; type selects the icon through UniqueIconsFactory.getSystemIcon.
     */
    protected JPanel createMessageArea(Component contentPane, int type) {
        JPanel top = new JPanel();
        Border topBorder = (Border) UIDefaultsLookup.get("OptionPane.messageAreaBorder");

        if (topBorder != null) {
            top.setBorder(topBorder);
        }

        top.setLayout(new JideBoxLayout(top, JideBoxLayout.X_AXIS));
        JLabel icon = new JLabel(UniqueIconsFactory.getSystemIcon(type));
        top.add(icon, JideBoxLayout.FIX);
        top.add(Box.createHorizontalStrut(10), JideBoxLayout.FIX);
        top.add(contentPane, JideBoxLayout.FLEXIBLE);

        return top;
    }
}
