/*
 * Builds a per-cell renderer for the default style that stripes alternate rows using colors from
 * the table's appearance settings. The table creates a new instance for each cell it paints, so
 * the colors chosen in the constructor apply only to that cell, and the table's font replaces the
 * default whenever a cell has a value.
 */
package CVS.quotes.table;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DefaultRenderer extends DefaultTableCellRenderer {
    final QuoteTable table;

    public DefaultRenderer(QuoteTable table, int row, int column) {
        super();
        Objects.requireNonNull(table);
        this.table = table;
        // Row indexes start at 0, so an odd index is the 2nd, 4th, … visible row, which is why it
        // takes the "Even" colors.
        if (row % 2 != 0) {
            setBackground(table.settings.getColor("Even cell background"));
            setForeground(table.settings.getColor("Even cell foreground"));
        } else {
            setBackground(table.settings.getColor("Odd cell background"));
            setForeground(table.settings.getColor("Odd cell foreground"));
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The table's font is applied only when both the value and the font exist; otherwise the
        // renderer keeps its default font.
        if (value != null && this.table.font != null) {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            comp.setFont(this.table.font);
            return comp;
        } else {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

}
