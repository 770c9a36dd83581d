package CVS.equity.derivatives.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of an equity derivatives table in the table's colors, and the selected row in
 * white on the highlight color: GREEN for calls, RED for puts, or any other color given.
 */
public class HighlightCellRenderer extends DefaultTableCellRenderer {
    public static final Color GREEN = new Color(0, 128, 64);
    public static final Color RED = new Color(192, 32, 32);

    private final Color highlight;

    public HighlightCellRenderer(Color highlight) {
        this.highlight = highlight;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (isSelected) {
            setBackground(highlight);
            setForeground(Color.WHITE);
        } else {
            setBackground(table.getBackground());
            setForeground(table.getForeground());
        }
        return this;
    }
}
