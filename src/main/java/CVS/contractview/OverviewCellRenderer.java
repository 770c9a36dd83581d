/*
 * Renders overview table cells with the striped base renderer, then recolors the text from the
 * shared OverviewTableModel2. Every cell, in both columns and all rows, takes the theme's negative
 * or positive net-change color according to the model's last net-change sign. dispose drops the
 * model reference, after which cells keep the base renderer's colors.
 */
package CVS.contractview;

import CVS.text.CellGrid;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;

class OverviewCellRenderer extends StripedCellRenderer {
    private OverviewTableModel2 model;
    final OverviewTablePanel panel;

    public OverviewCellRenderer(OverviewTablePanel overviewTablePanel, OverviewTableModel2 model, LookSettings theme, CellGrid grid) {
        super(theme, grid);
        Objects.requireNonNull(overviewTablePanel);
        this.panel = overviewTablePanel;
        this.model = model;
    }

    @Override
    public void dispose() {
        if (this.isDisposed()) {
            return;
        }
        this.model = null;
        super.dispose();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean b, boolean b2, int row, int column) {
        // The base renderer sets stripes and theme first; only the foreground is overridden
        // afterwards, and only while a model is still held.
        Component label = super.getTableCellRendererComponent(table, value, b, b2, row, column);
        if (this.model != null) {
            LookSettings theme = this.getTheme();
            if (this.model.isNetChangeNegative()) {
                label.setForeground(theme.getColor(ThemeColor.DATA_NEGATIVE_NET_CHANGE));
            } else {
                label.setForeground(theme.getColor(ThemeColor.DATA_POSITIVE_NET_CHANGE));
            }
        }
        return label;
    }
}
