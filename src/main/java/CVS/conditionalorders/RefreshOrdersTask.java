/*
 * Reloads a dialog's table after the connection returns; handleStateChange schedules it through
 * SwingUtils.invokeNowOrLater. execute clears the table, then re-adds through refreshOrder each
 * order the manager holds for the dialog's chart name. A null list leaves the table empty.
 */
package CVS.conditionalorders;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

class RefreshOrdersTask extends RunnableTask {
    final ConditionalOrdersDialog dialog;

    RefreshOrdersTask(ConditionalOrdersDialog owner) {
        super();
        dialog = owner;
    }

    @Override
    protected void execute() {
        dialog.orderTable
                .clearOrders();
        // add any outstanding conditional orders

        // refresh the information from the manager
        ObjectList orders = dialog.orderManager
                .getOrdersForDescription(dialog.chartName);

        if (orders != null) {
            for (ConditionalOrder order : (Iterable<ConditionalOrder>) orders) {
               dialog.refreshOrder(order);
            }
        }

    }
}
