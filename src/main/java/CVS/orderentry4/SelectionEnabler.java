/*
 * Updates the order panel's buttons once the selection settles. If the selected row's model data
 * is a filled or open order, the order entry API resolves it to a paper trading contingency. That
 * contingency then decides separately whether the New, Edit and Delete buttons are enabled.
 */
package CVS.orderentry4;

import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.OrderContingency;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnabler implements ListSelectionListener {

    final OrderEntryPanel3 panel;

    SelectionEnabler(OrderEntryPanel3 orderentrypanel3) {
        panel = Objects.requireNonNull(orderentrypanel3);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events while the selection is still changing, so the lookup runs once
        // for each final selection.
        if (e.getValueIsAdjusting()) {
            return;
        }
        OrderContingency selectedOrder = null;
        OrderEntryAPI api = OrderEntryAPI.getInstance();

        String orderId = "";
        Object item = panel.getSelectionSource().getModelData();

        if (item instanceof FilledOrder) {
            FilledOrder fo = (FilledOrder) item;
            selectedOrder = api.getOrderForRecord(fo, TradingMode.PAPER);
            orderId = fo.getOrderId();
        } else if (item instanceof OpenOrder) {
            OpenOrder oo = (OpenOrder) item;
            selectedOrder = api.getOrderForRecord(oo, TradingMode.PAPER);
            orderId = oo.getOrderId();
        }

        // Reached when the item is neither order type or the API found no order; the whole panel
        // is then enabled, and orderId stays empty.
        if (selectedOrder == null) {
            panel.setEnabled(true);
            return;
        }

        // Each button follows the boolean that accepts returns for its own action name.
        panel.newButton.setEnabled(selectedOrder.accepts("New", orderId));
        panel.editButton.setEnabled(selectedOrder.accepts("Edit", orderId));
        panel.deleteButton.setEnabled(selectedOrder.accepts("Delete", orderId));
    }
}
