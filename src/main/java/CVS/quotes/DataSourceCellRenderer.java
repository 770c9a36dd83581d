/*
 * A list renderer that swaps Adapter and AdapterOption values for their getLabel result before
 * passing the value to DefaultListCellRenderer, so lists and combo boxes show labels. Other values
 * render unchanged.
 */
package CVS.quotes;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Display cell values.
 */
class DataSourceCellRenderer extends DefaultListCellRenderer {
    final AlternativeDataPanel panel;

    // Construct new instance.
    DataSourceCellRenderer(AlternativeDataPanel n) {

        super();

        // Construction fails at once on a null panel rather than on a later use.
        Objects.requireNonNull(n);
        panel = n;
    }

    /**
     * Render cell element.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {

        if (value instanceof Adapter) {
            Adapter d = (Adapter) value;
            value = d.getLabel();
        }

        // Tested after the Adapter case, using whatever value that case left.
        if (value instanceof AdapterOption) {
            AdapterOption d = (AdapterOption) value;
            value = d.getLabel();
        }

        return super.getListCellRendererComponent(list, value, index, selected, focus);
    }
}
