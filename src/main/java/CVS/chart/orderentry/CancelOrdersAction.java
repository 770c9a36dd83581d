/*
 * Shows a message window with the localized text "There is no order to cancel", titled "Cancel
 * Orders" and placed over the chart session's component, then releases it.
 * OrderPlacer.cancelOrders schedules it when no order matches.
 */
package CVS.chart.orderentry;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.RunnableTask;

import java.util.Objects;

class CancelOrdersAction extends RunnableTask {
    final OrderPlacer orderPlacer;

    CancelOrdersAction(OrderPlacer orderPlacer) {
        this.orderPlacer = Objects.requireNonNull(orderPlacer);
    }

    @Override
    protected void execute() {
        String message = Messages.getMessage("OrderEntry", "There is no order to cancel");
        MessageWindow mw = new MessageWindow(message, true, OrderEntrySettings.getInstance().getFont());
        mw.showPopupTitled(this.orderPlacer.session.getComponent(), Messages.getMessage("OrderEntry", "Cancel Orders"), true);
        mw.release();
    }
}
