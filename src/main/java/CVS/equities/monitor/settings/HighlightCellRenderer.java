/*
 * List renderer that paints the given columns in a highlight color; the column chooser uses it to
 * mark the pinned columns.
 */
package CVS.equities.monitor.settings;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class HighlightCellRenderer extends DefaultListCellRenderer {
    private final Vector highlightedColumns;
    private final Color highlightColor;

    public HighlightCellRenderer(Vector highlightedColumns, Color highlightColor) {
        this.highlightedColumns = highlightedColumns;
        this.highlightColor = highlightColor;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass call resets the foreground for every cell, so a highlight set on one row
        // does not carry over to the next.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (!(value instanceof ComponentsContingency)) {
            return this;
        }

        // Selected rows keep the selection colors.
        if (!isSelected && this.highlightedColumns != null && this.highlightColor != null
                && this.highlightedColumns.contains(value)) {
            setForeground(this.highlightColor);
        }

        return this;
    }
}
