/*
 * Follows the trade table's selection and, when the selected row index changes, loads that row's
 * session into the detail table and the trade summary.
 */
package CVS.algo.install;

import CVS.algo.SessionContext;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Monitors trade selection and displays related transactions in the detail
 * table
 */
class TradeSelectionHandler implements ListSelectionListener {

    /**
     * -1 until the first handled selection, so the first real change always passes the equality
     * check.
     */
    private int lastRow;
    final TradingTablesPanel owner;

    TradeSelectionHandler(TradingTablesPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        lastRow = -1;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

        int selected = lastRow;
        int row = owner.tradeTable.getSelectedRow();
        // Re-selecting the same row index, or an event that leaves it unchanged, does not reload
        // the detail table or the summary.
        if (selected == row) {
            return;
        }

        SessionContext selectedItem = owner.tradeTable.getTableModel().getBot(owner.tradeTable.getSelectedRow());
        owner.detailTable.addBot(selectedItem);
        owner.tradeSummary.setOrder(selectedItem);
        lastRow = row;
    }
}
