/*
 * As a RunnableTask, tells the user that a triggered conditional order was defined for one trading
 * mode while the order entry view is in another. It names both modes, fills them into the
 * localized id_cond_order_defined_for_trading_mode message and lets the order add its details. It
 * then shows an info window titled Notification, disposes it once showPopupTitled returns and logs
 * the message.
 */
package CVS.conditionalorders;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryController;
import CVS.util.RunnableTask;

import java.util.HashMap;
import java.util.Objects;

class TriggeredOrderNotifier extends RunnableTask {

    final ConditionalOrder order;

    TriggeredOrderNotifier(ConditionalOrder order) {
        this.order = Objects.requireNonNull(order);
    }

    @Override
    protected void execute() {
        TradingMode viewTradingMode = OrderEntryController.getInstance().getTradingMode();
        String viewTradingModeDescription;
        // Any mode other than PAPER is described as live trading, both for the view and for the
        // order's account.
        if (viewTradingMode == TradingMode.PAPER) {
            viewTradingModeDescription = "Paper Trading";
        } else {
            viewTradingModeDescription = "Live trading";
        }

        TradingMode definedTradingMode = order.getAccount().getTradingMode();
        String definedTradingModeDescription;
        if (definedTradingMode == TradingMode.PAPER) {
            definedTradingModeDescription = "Paper Trading";
        } else {
            definedTradingModeDescription = "Live Trading";
        }

        // The keys must match the placeholders in the message text; the same map is used again to
        // rebuild the message for the log entry.
        HashMap params = new HashMap(2);
        params.put("definedForTradingMode", definedTradingModeDescription);
        params.put("viewTradingMode", viewTradingModeDescription);
        String tempDescription = Messages.getMessage("OrderEntry", "id_cond_order_defined_for_trading_mode", params);
        // The order wraps the mode message with its own details before display.
        String description = order.buildDetailedMessage(tempDescription);
        MessageWindow win = new MessageWindow(description,
                                                                        MessageWindow.infoLevel);
        win.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Notification", true);
        // The window is disposed as soon as showPopupTitled returns.
        win.dispose();

        ConditionalOrdersLog.log(
                "CVSConditionalOrder -> displayCondOrderTriggeredNotifDialog" +
                " ->  Conditional order: " + order.getConditionalOrderId() +
                Messages.getMessage("OrderEntry", "id_cond_order_defined_for_trading_mode", params) + ".\n"
        );
    }

}
