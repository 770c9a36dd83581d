/*
 * Builds a two-entry popup, edit and delete with localized labels and icons, for one legend chip
 * and forwards the chosen entry to a DescriptorListener along with the chip's current series. The
 * popup is set as the chip's component popup menu, so Swing shows it on the platform popup
 * trigger. release detaches this object from both menu items and clears its references, after
 * which choosing an entry does nothing.
 */
package CVS.whatif.plotter;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

/**
 * Context menu on a {@link DescriptorItem} with edit and delete actions.
 */
class DescriptorPopupMenu extends LifecycleObject implements ActionListener {

    private DescriptorItem chart;
    private DescriptorListener actions;
    private JMenuItem editItem;
    private JMenuItem deleteItem;

    /**
     * Builds the popup menu and attaches it to the given item.
     *
     * @param actions callback for edit/delete actions
     * @param chart   the descriptor item this menu belongs to
     */
    public DescriptorPopupMenu(DescriptorListener actions, DescriptorItem chart) {
        this.chart = chart;
        this.actions = actions;

        JPopupMenu popup = new JPopupMenu();
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        editItem = new JMenuItem(Messages.getMessage("Properties", "Edit"), IconLoader.loadIcon("Edit"));
        editItem.setFont(f);
        // The action command, not the label text, selects the callback in actionPerformed, so
        // translated labels do not affect routing.
        editItem.setActionCommand("edit");
        editItem.addActionListener(this);
        popup.add(editItem);

        deleteItem = new JMenuItem(Messages.getMessage("Properties", "id_delete"), IconLoader.loadIcon("Delete"));
        deleteItem.setFont(f);
        deleteItem.setActionCommand("delete");
        deleteItem.addActionListener(this);
        popup.add(deleteItem);

        chart.setComponentPopupMenu(popup);
    }

    /** {@inheritDoc} */
    @Override
    public void release() {
        // Repeated calls return at once.
        if (isReleased2()) return;
        if (editItem != null) {
            editItem.removeActionListener(this);
            editItem = null;
        }
        if (deleteItem != null) {
            deleteItem.removeActionListener(this);
            deleteItem = null;
        }
        chart = null;
        actions = null;
        super.release();
    }

    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand() == "edit") {
            // The listener is read once into a local so a release that nulls the field cannot
            // strike between the check and the call.
            DescriptorListener actions = this.actions;
            if (actions != null) {
                actions.onEdit(chart.getDescriptor());
            }
        }
        else if (evt.getActionCommand() == "delete") {
            DescriptorListener actions = this.actions;
            if (actions != null) {
                actions.onDelete(chart.getDescriptor());
            }
        }
    }
}
