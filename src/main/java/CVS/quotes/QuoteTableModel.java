/*
 * Column layout for the quote test table: nineteen fixed columns, none of them editable.
 */
package CVS.quotes;

import CVS.ComponentsV2.model.BaseTableModel;

import java.util.Objects;

class QuoteTableModel extends BaseTableModel {
    final CommodityUpdateTestPanel panel;

    public QuoteTableModel(CommodityUpdateTestPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
        // Column order is positional. ResultLoader writes the last value into index 0 and the
        // timestamp into index 5, so inserting a column ahead of Timestamp shifts where those
        // values land.
        this.addColumn("Last");
        this.addColumn("Settlement");
        this.addColumn("High");
        this.addColumn("Low");
        this.addColumn("Net Change");
        this.addColumn("Timestamp");
        this.addColumn("Trading Day");
        this.addColumn("Session");
        this.addColumn("Ask");
        this.addColumn("Bid");
        this.addColumn("Prev. settlement");
        this.addColumn("Open");
        this.addColumn("Open 1");
        this.addColumn("Open 2");
        this.addColumn("Close");
        this.addColumn("Close 1");
        this.addColumn("Close 2");
        this.addColumn("Volume");
        this.addColumn("Open Interest");
    }

    /**
     * Does nothing, so QuoteTable2.refresh has no visible effect.
     */
    public void refresh() {
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
