/*
 * Draws the entries of the sort selector in a PagesDialog. A null value, such as an empty
 * selection, is drawn as the default sort order. A SortOrder2 shows its field's display name with
 * its direction icon, in the plain default font, with its full label as tooltip. Any other value
 * keeps the standard list cell rendering.
 */
package CVS.M.pages;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

class PagesDialogRenderer extends DefaultListCellRenderer {
    final PagesDialog dialog;

    PagesDialogRenderer(final PagesDialog dialog) {
        super();
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public Component getListCellRendererComponent(final JList list, Object value, final int index,
                                                  final boolean isSelected, final boolean cellHasFocus) {
        final Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value == null) {
            value = SortOrder2.defaultOrder();
        }
        ImageIcon icon = null;
        String label = null;
        if (value instanceof SortOrder2) {
            SortOrder2 sortOrder = (SortOrder2) value;
            label = sortOrder.getSortField().getDisplayName();
            icon = sortOrder.getDirection().getIcon();
            final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            if (font != null) {
                comp.setFont(font);
            }
            // The text, icon and tooltip are rewritten only when the parent returned a JLabel, as
            // DefaultListCellRenderer does.
            if (comp instanceof JLabel) {
                JLabel l = (JLabel) comp;
                l.setText(label);
                l.setIcon(icon);
                l.setToolTipText(sortOrder.getLabel());
                return l;
            }
        }
        return comp;
    }
}
