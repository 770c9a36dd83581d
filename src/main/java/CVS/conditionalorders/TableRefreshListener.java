/*
 * Listens for conditional order events. For every one of the nine event types, it calls
 * fireTableDataChanged on the model passed to the constructor and ignores the event's content. A
 * null model is rejected at construction, so each callback can use it without checks.
 */
package CVS.conditionalorders;

import java.util.Objects;

/**
 * Refresh table if an event occurs.
 */
class TableRefreshListener implements ConditionalOrderEventListener {

    final OrdersTableModel table;

    TableRefreshListener(OrdersTableModel table) {
        Objects.requireNonNull(table);
        this.table = table;
    }

    @Override
    public void onOpened(ConditionalOrderEvent event) {
        table.fireTableDataChanged();
    }

    @Override
    public void onClosed(ConditionalOrderEvent event) {
        table.fireTableDataChanged();
    }

    @Override
    public void onTriggered(ConditionalOrderEvent event) {
        table.fireTableDataChanged();
    }

    @Override
    public void onCancelled(ConditionalOrderEvent event) {
        table.fireTableDataChanged();
    }

    @Override
    public void onFilled(ConditionalOrderEvent event) {
        table.fireTableDataChanged();
    }

    @Override
    public void onExpired(ConditionalOrderEvent event) {
        table.fireTableDataChanged();
    }

    @Override
    public void onModified(ConditionalOrderEvent event) {
        table.fireTableDataChanged();
    }

    @Override
    public void onAlert(ConditionalOrderEvent event) {
        table.fireTableDataChanged();
    }

    @Override
    public void onEnabled(ConditionalOrderEvent event) {
        table.fireTableDataChanged();
    }
}
