package CVS.ui.options;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The strikes preview of the advanced options panel: a few sample rows painted with the colours,
 * alignments and font of the table settings being edited. While refreshing, every change of those
 * settings is shown at once.
 */
class StrikesPreviewTable extends JTable implements PropertyListener {

    private static final Object[] COLUMNS = { "Bid", "Ask", "Last", "Net Change", "Strike" };

    /** The third row holds the strike nearest the underlying price. */
    private static final Object[][] ROWS = {
        { "4.10", "4.20", "4.15", "0.35", "95.00" },
        { "2.05", "2.15", "2.10", "-0.20", "100.00" },
        { "0.85", "0.95", "0.90", "0.05", "105.00" },
        { "0.25", "0.30", "0.25", "-0.10", "110.00" },
    };

    private static final int UNDERLYING_ROW = 2;

    private final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();

    private TableProperties properties;

    private boolean refreshing;

    StrikesPreviewTable() {
        super(new DefaultTableModel(ROWS, COLUMNS));
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Shows the given settings; a refresh in progress follows them from now on.
     */
    public void setModel(TableProperties properties) {
        boolean wasRefreshing = refreshing;
        stopRefresh();
        this.properties = properties;
        if (wasRefreshing) {
            startRefresh();
        }
        reload();
    }

    public TableProperties getProperties() {
        return properties;
    }

    /**
     * Reads the font, row insets and grid colour from the settings again and repaints.
     */
    public void reload() {
        if (properties == null) {
            return;
        }
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)
                .deriveFont(properties.getBoldValue(), (float) properties.getFontSize());
        setFont(font);
        getTableHeader().setFont(font);
        setRowHeight(getFontMetrics(font).getHeight() + properties.getInsetsValue());
        Color grid = properties.getColor("Table Grid Color");
        if (grid != null) {
            setGridColor(grid);
        }
        revalidate();
        repaint();
    }

    public void startRefresh() {
        if (refreshing || properties == null) {
            return;
        }
        properties.getPropertyStore().addChangeListener(this);
        refreshing = true;
        reload();
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        properties.getPropertyStore().removeChangeListener(this);
        refreshing = false;
    }

    @Override
    public void propertyChanged(Property property) {
        reload();
    }

    public int getPreferredRowHeight() {
        return getRowHeight();
    }

    /**
     * The height of the header and all rows.
     */
    public int getContentHeight() {
        return getTableHeader().getPreferredSize().height + getRowCount() * getRowHeight();
    }

    public void dispose() {
        stopRefresh();
        properties = null;
    }

    /**
     * Odd and even rows take their own colours; Net Change takes the positive or negative colour
     * of its row. The strike nearest the underlying price takes the underlying price colour when
     * that is on, the other strikes the strikes colours when colour coding is on.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (properties == null) {
            return super.getCellRenderer(row, column);
        }
        String prefix = (row % 2 == 1) ? "Odd" : "Even";
        Color background = properties.getColor(prefix + "_Background");
        Color text = properties.getColor(prefix + "_Text");
        String name = getColumnName(column);
        if (name.equals("Strike")) {
            renderer.setHorizontalAlignment(properties.getAlignment("Alignment_For_Strikes"));
            if (properties.getBoolean("Enable_Strikes_Color_Coding")) {
                if (row == UNDERLYING_ROW && properties.isUnderlyingPriceColorEnabled()) {
                    background = properties.getColor("Underlying Price Color");
                } else {
                    background = properties.getColor("Strikes_Degardee_Background");
                    text = properties.getColor("Strikes_Degardee_Text");
                }
            }
        } else {
            renderer.setHorizontalAlignment(properties.getAlignment("Alignment_For_Prices"));
            if (name.equals("Net Change")) {
                boolean negative = ((String) getValueAt(row, column)).startsWith("-");
                text = properties.getColor(prefix + (negative ? "_NC_Negative" : "_NC_Positive"));
            }
        }
        renderer.setBackground(background);
        renderer.setForeground(text);
        return renderer;
    }
}
