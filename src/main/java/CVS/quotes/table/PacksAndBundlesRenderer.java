/*
 * Builds a per-cell renderer for the packs-and-bundles layout. Column 0 gets one background color
 * per row for the first ten rows. The other columns show the highlight tracker's level as a
 * highlight color when highlighting is enabled, and otherwise fall back to alternating row
 * stripes. The table creates a new instance for each cell it paints, so all color choices are made
 * in the constructor and the font is applied at render time.
 */
package CVS.quotes.table;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PacksAndBundlesRenderer extends DefaultTableCellRenderer {
    final QuoteTable table;

    public PacksAndBundlesRenderer(QuoteTable table, int row, int column) {
        super();
        Objects.requireNonNull(table);
        this.table = table;
        // Column 0 sets only a background; its foreground stays at the default.
        if (column == 0) {
            // Each of rows 0–9 maps to its own color, so row 4 gets "March quarterly 5" and row 9
            // gets "March quarterly 10".
            if (row == 0) {
                setBackground(table.settings.getColor("March quarterly 1"));
            } else if (row == 1) {
                setBackground(table.settings.getColor("March quarterly 2"));
            } else if (row == 2) {
                setBackground(table.settings.getColor("March quarterly 3"));
            } else if (row == 3) {
                setBackground(table.settings.getColor("March quarterly 4"));
            } else if (row == 4) {
                setBackground(table.settings.getColor("March quarterly 5"));
            } else if (row == 5) {
                setBackground(table.settings.getColor("March quarterly 6"));
            } else if (row == 6) {
                setBackground(table.settings.getColor("March quarterly 7"));
            } else if (row == 7) {
                setBackground(table.settings.getColor("March quarterly 8"));
            } else if (row == 8) {
                setBackground(table.settings.getColor("March quarterly 9"));
            } else if (row == 9) {
                setBackground(table.settings.getColor("March quarterly 10"));
            } else {
                // Row 10 and above, or a negative row, reuses the first color instead of leaving
                // the default.
                setBackground(table.settings.getColor("March quarterly 1"));
            }
        } else {
            // Level 3 means the cell is not highlighted
            byte highlight = table.tableModel.getHighlightTracker().getHighlightLevel(row, column);
            // Level 3, which the tracker also returns for untracked cells, or highlighting
            // switched off in settings, sends the cell to striping.
            if (highlight != 3 && table.highlightEnabled) {
                // Levels 0, 1 and 2 map to "Highlight level 1", "2" and "3"; every highlighted
                // level uses the same highlight foreground.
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
                // Row indexes are 0-based, so an odd index is a visually even row and takes the
                // "Even" colors.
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
        // The table font is set only for non-null values while the table has a font; empty cells
        // keep the renderer's default font.
        if (value != null && this.table.font != null) {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            comp.setFont(this.table.font);
            return comp;
        } else {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

}
