/*
 * Read-only, non-selectable table for the margin preview whose cell colors come from the owning
 * panel's ModuleConfig at render time. getCellRenderer reconfigures one shared
 * DefaultTableCellRenderer for each cell before returning it, while getFont and updateFont keep
 * header, cells and row height on the default plain font.
 */
package CVS.account.risk.monitor;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFamily;
import CVS.themes.ModuleConfig;

class MarginTable extends JTable {

    /**
     * One instance is reused for every cell; its colors hold only for the cell most recently
     * requested.
     */
    private DefaultTableCellRenderer cellRenderer;

    final MarginPanel owner;

    public MarginTable(MarginPanel owner, Object[][] rows, Object[] columnNames) {
        super(rows, columnNames);
        this.owner = Objects.requireNonNull(owner);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        for (int i = 0; i < getColumnCount(); i++) {
            getColumnModel().getColumn(i).setResizable(false);
        }
        cellRenderer = new DefaultTableCellRenderer();
        // disable row selection
        setRowSelectionAllowed(false);
        // disable column reordering
        getTableHeader().setReorderingAllowed(false);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        ModuleConfig config = owner.getConfig();
        // Clearing the lowest bit and comparing detects odd indexes: row 3 gives 1 then 2, which
        // differs, while row 4 gives 2 then 4. Zero-based odd rows are the second, fourth... rows
        // displayed, hence the Even rows settings.
        if ((row >> 1) << 1 != row) {
            Color backgroundColor = (Color) config.getSetting("Even rows Background").getValue();
            Color foregroundColor = (Color) config.getSetting("Even rows Foreground").getValue();
            cellRenderer.setBackground(backgroundColor);
            // The account column uses the row foreground, the last column (short option values,
            // shown in parentheses) the negative color, and all others the positive color.
            if (this.getColumnName(column).equals(MarginPanel.COLUMN_NAMES[0])) {
                cellRenderer.setForeground(foregroundColor);
            } else
                if (this.getColumnName(column).equals(MarginPanel.COLUMN_NAMES[MarginPanel.COLUMN_NAMES.length - 1])) {
                cellRenderer.setForeground((Color) config.getSetting("Negative value color").getValue());
            } else {
                cellRenderer.setForeground((Color) config.getSetting("Positive value color").getValue());
            }
        } else {
            Color backgroundColor = (Color) config.getSetting("Odd rows Background").getValue();
            Color foregroundColor = (Color) config.getSetting("Odd rows Foreground").getValue();
            cellRenderer.setBackground(backgroundColor);
            if (this.getColumnName(column).equals(MarginPanel.COLUMN_NAMES[0])) {
                cellRenderer.setForeground(foregroundColor);
            } else if (this.getColumnName(column).equals(MarginPanel.COLUMN_NAMES[4])) {
                // COLUMN_NAMES[4] is the last of the five names, the same column the other branch
                // picks by length.
                cellRenderer.setForeground((Color) config.getSetting("Negative value color").getValue());
            } else {
                cellRenderer.setForeground((Color) config.getSetting("Positive value color").getValue());
            }
        }
        return cellRenderer;
    }

    @Override
    public Font getFont() {
        // Falls back to 12-point plain Arial if the factory throws.
        try {
            return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        } catch (Throwable t) {
            return FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
        }
    }

    public void updateFont() {
        // Row height follows the font's line height, so cells grow or shrink with the configured
        // font.
        Font font = getFont();
        // update header
        getTableHeader().setFont(font);
        // update cells and hopefully table size
        this.setRowHeight(this.getFontMetrics(font).getHeight());
    }
}
