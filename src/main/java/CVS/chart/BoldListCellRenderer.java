/*
 * Renders list entries in the owner dialog's font, and in bold when the owner's template store
 * reports the template named by the entry's text as enabled; everything else comes from a standard
 * Swing renderer.
 */
package CVS.chart;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class BoldListCellRenderer implements ListCellRenderer {
    BoldListCellRenderer(final OverlaySpreadChartDialog2 parent) {
        Objects.requireNonNull(parent);
        this.owner = parent;

        delegate = new DefaultListCellRenderer();
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean checkFocus) {
        // The default renderer returns itself as a JLabel already set up for selection and focus,
        // so only the font needs changing.
        JLabel label = (JLabel) delegate.getListCellRendererComponent(list, value, index, isSelected, checkFocus);
        label.setFont(owner.font);
        String term = value.toString();

        if (owner.templateStore.getTemplate(term).isEnabled()) {
            label.setFont(label.getFont().deriveFont(Font.BOLD));
        }

        return label;
    }

    DefaultListCellRenderer delegate;
    final OverlaySpreadChartDialog2 owner;
}
