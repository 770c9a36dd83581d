/*
 * Renders list entries with the default look, then recolours the text of any entry found in a
 * given vector. Selected entries keep the normal selection colours.
 */
package CVS.quotes.monitor;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List cell renderer that paints the given values in a highlight colour.
 *
 *
 */
class ColoredListCellRenderer extends DefaultListCellRenderer {

    private Vector highlightedValues;
    private Color highlightColor;

    final QuotesMonitorPreferences dialog;

    public ColoredListCellRenderer(QuotesMonitorPreferences dialog, Vector v, Color c) {
        super();
        this.dialog = Objects.requireNonNull(dialog);
        highlightedValues = v;
        highlightColor = c;
    }

    @Override
    public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Highlighting is skipped while a cell is selected. It is also skipped when either the
        // vector or the colour is null, so passing null for either turns it off.
        if (!isSelected && highlightedValues != null && highlightColor != null) {
            // Membership uses the vector's contains, so a value matches by equals, not by
            // identity.
            if (value != null && highlightedValues.contains(value)) {
                setForeground(highlightColor);
            }
        }

        return this;
    }


}
