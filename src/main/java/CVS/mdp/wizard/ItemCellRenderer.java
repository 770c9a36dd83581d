/*
 * List cell renderer for the system combo that shows each Adapter by its display name and each
 * AdapterOption by its label, leaving other values to the default renderer.
 */
package CVS.mdp.wizard;

import CVS.quotes.Adapter;
import CVS.quotes.AdapterOption;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders connection points and adapter options by their labels.
 */
class ItemCellRenderer extends DefaultListCellRenderer {

    final WizardStepFactory factory;

    ItemCellRenderer(WizardStepFactory factory) {
        this.factory = Objects.requireNonNull(factory);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
        if (value instanceof Adapter) {
            Adapter item = (Adapter) value;
            value = item.getDisplayName();
        }
        // An Adapter value has already been swapped for a String above, so at most one of the two
        // branches applies.
        if (value instanceof AdapterOption) {
            AdapterOption item = (AdapterOption) value;
            value = item.getLabel();
        }

        return super.getListCellRendererComponent(
                list, value, index, isSelected, hasFocus);
    }
}
