/*
 * Background operation that clears an account through the order entry API when the API reports it
 * is not yet clear, then rebuilds the dialog's table data for that account. prepare puts the
 * dialog's loading panel up as the glass pane, and complete hides it and tells the table model its
 * data changed.
 */
package CVS.openpositions;

import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.util.LargeOperation;

import java.util.Objects;

class ClosePositionTask extends LargeOperation {

    final AccountDescription position;
    final OpenPositionsDialog dialog;

    ClosePositionTask(OpenPositionsDialog dlg, AccountDescription account) {
        super();
        position = account;
        Objects.requireNonNull(dlg);
        dialog = dlg;
    }

    @Override
    public void doWork() {
        if (position != null) {
            MessageView adapter = position.getDescriptor();
            // When the account descriptor has its own source, that source overrides the
            // controller's global trading mode.
            TradingMode mode = OrderEntryController.getInstance().getTradingMode();
            if (adapter != null && adapter.getSource() != null) {
                mode = adapter.getSource();
            }
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            if (api != null) {
                if (!api.isAccountClear(position, mode)) {
                    api.clearAccount(position, mode);
                }
            }
        }

        // This runs even when the account is null, which just empties the table.
        dialog.tableData.rebuildForAccount(position);
    }

    @Override
    public void prepare() {
        dialog.rootPane.setGlassPane(dialog.loadingPanel);
        dialog.loadingPanel.setVisible(true);
    }

    @Override
    public void complete() {
        dialog.loadingPanel.setVisible(false);

        dialog.tableModel.fireTableDataChanged();
    }

}
