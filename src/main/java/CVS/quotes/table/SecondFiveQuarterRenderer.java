package CVS.quotes.table;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for the second five-quarter table. Its colors are fixed at construction for one
 * row and column.
 */
public class SecondFiveQuarterRenderer extends DefaultTableCellRenderer {
    final QuoteTable table;

    public SecondFiveQuarterRenderer(QuoteTable table, int row, int column) {
        super();
        Objects.requireNonNull(table);
        this.table = table;
        // The first column is banded in blocks of four rows: rows 0-3 use "March quarterly 6", 4-7
        // use 7, and so on up to rows 16-19 with 10. Row 20 and later keep the default background.
        if (column == 0) {
            if (row < 4) {
                setBackground(table.settings.getColor("March quarterly 6"));
            } else if (row >= 4 && row < 8) {
                setBackground(table.settings.getColor("March quarterly 7"));
            } else if (row >= 8 && row < 12) {
                setBackground(table.settings.getColor("March quarterly 8"));
            } else if (row >= 12 && row < 16) {
                setBackground(table.settings.getColor("March quarterly 9"));
            } else if (row >= 16 && row < 20) {
                setBackground(table.settings.getColor("March quarterly 10"));
            }
        } else {
            // Level 3 means the cell is not highlighted
            byte highlight = table.tableModel.getHighlightTracker().getHighlightLevel(row, column);
            // Highlight colors apply only when enabled in settings. Level 0, the newest, maps to
            // "Highlight level 1", 1 to 2, and 2 to 3.
            if (highlight != 3 && table.highlightEnabled) {
                if (highlight == 0) {
                    this.setBackground(table.settings.getColor("Highlight level 1"));
                }

                if (highlight == 1) {
                    this.setBackground(table.settings.getColor("Highlight level 2"));
                }
                if (highlight == 2) {
                    this.setBackground(table.settings.getColor("Highlight level 3"));
                }
                this.setForeground(table.settings.getColor("Highlight Foreground"));
            } else {
                // Odd indices get the "Even" colors because rows are counted from 1 on screen.
                // Index 1 is the second row.
                if (row % 2 != 0) {
                    setBackground(table.settings.getColor("Even cell background"));
                    setForeground(table.settings.getColor("Even cell foreground"));
                } else {
                    setBackground(table.settings.getColor("Odd cell background"));
                    setForeground(table.settings.getColor("Odd cell foreground"));
                }
            }
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The table font is applied only to non-null values, and only after applyFont has run.
        if (value != null && this.table.font != null) {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            comp.setFont(this.table.font);
            return comp;
        } else {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

}
