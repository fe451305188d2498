/*
 * Tree cell renderer that lets the styled base renderer build each cell, then restyles nodes whose
 * user object is a UniqueMenuItem. Such a node's label takes its text and tooltip from the item's
 * toString. Nodes that are not leaves get an open or closed folder icon depending on whether they
 * are expanded, and leaves get an icon chosen by the first letter of the item's type.
 */
package unique.ui;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.tree.StyledTreeCellRenderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import unique.utils.UniqueIconsFactory;

/**
 * Cell renderer for UniqueMenuItem objects the call
 * the base class to provide the styled label support
 */
class UniqueMenuCellRenderer extends StyledTreeCellRenderer
{
    /**
     * Loaded once when the class is initialised and shared by every renderer instance.
     */
    public static final Icon ICON_FOLDER_CLOSED = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Tree.FOLDER_CLOSED);
    public static final Icon ICON_FOLDER_OPENED = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Tree.FOLDER_OPENED);
    public static final Icon ICON_SCREEN = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Tree.SCREEN);
    public static final Icon ICON_PROGRAM = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Tree.PROGRAM);
    public static final Icon ICON_OTHER = UniqueIconsFactory.getImageIcon(UniqueIconsFactory.Tree.OTHER);

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean isLeaf, int row, boolean hasFocus)
    {
        // The base renderer runs first so its selection and focus styling stay in place; only the
        // text, tooltip and icon are replaced below.
        Component comp = super.getTreeCellRendererComponent(tree, value, selected, expanded, isLeaf, row, hasFocus);

        if (value instanceof javax.swing.tree.DefaultMutableTreeNode && comp instanceof JLabel)
        {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            final Object obj = node.getUserObject();
            // Nodes carrying any other user object keep the base renderer's label unchanged.
            if (!(obj instanceof UniqueMenuItem))
                return comp;

            final UniqueMenuItem menuItem = (UniqueMenuItem)((DefaultMutableTreeNode) value).getUserObject();

            JLabel label = (JLabel) comp;

            label.setText(menuItem.toString());
            label.setToolTipText(menuItem.toString());

            // Leaf status comes from the tree, so an item with children gets a folder icon
            // whatever its type.
            if(!isLeaf)
            {
                if (expanded)
                    label.setIcon(ICON_FOLDER_OPENED);
                else
                    label.setIcon(ICON_FOLDER_CLOSED);
            }
            else
            {
                // Type prefixes pick the icon: "S" or "L" gives the screen icon, "P" gives the
                // program icon, and anything else, including an empty type, gives the other icon.
                if (menuItem.getType().startsWith("S") || menuItem.getType().startsWith("L"))
                    label.setIcon(ICON_SCREEN);
                else if (menuItem.getType().startsWith("P"))
                    label.setIcon(ICON_PROGRAM);
                else
                    label.setIcon(ICON_OTHER);
            }
            if (label instanceof StyledLabel){


            };
            return label;
        }
        return null;
    }
}
