package CVS.snapshot;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The sample table of the snapshot theme preview: a prices row and a timestamps row, colored from
 * the theme settings. The last price is drawn in the lower value color, as the sample net change
 * is negative.
 */
class SnapshotTable extends JTable {

    /** Column of the last price in the sample data. */
    private static final int LAST_COLUMN = 2;

    final SnapshotTablePanel owner;
    private final DefaultTableCellRenderer renderer;

    SnapshotTable(SnapshotTablePanel owner, Object[][] cellData, Object[] columnNames) {
        super(cellData, columnNames);
        this.owner = Objects.requireNonNull(owner);
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setRowSelectionAllowed(false);
        getTableHeader().setReorderingAllowed(false);
        // One renderer serves every cell; getCellRenderer recolors it for each cell.
        renderer = new DefaultTableCellRenderer();
        refresh();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        String prefix = (row == 0) ? "prices" : "timestamps";
        renderer.setBackground(color(prefix + " background color"));
        renderer.setForeground(color(column == LAST_COLUMN ? prefix + " lower value color" : prefix + " color"));
        return renderer;
    }

    private Color color(String name) {
        ModuleConfig config = owner.getConfig();
        Object value = (config != null && config.getSetting(name) != null) ? config.getSetting(name).getValue() : null;
        return (value instanceof Color) ? (Color) value : null;
    }

    /**
     * Takes the current font and sizes the rows to it.
     */
    void refresh() {
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        getTableHeader().setFont(getFont());
        setRowHeight(getFontMetrics(getFont()).getHeight() + 4);
    }
}
