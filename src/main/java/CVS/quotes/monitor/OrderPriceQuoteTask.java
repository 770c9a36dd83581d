/*
 * Marks each quote row's bid and ask as highlighted when a working, open order for that row's
 * contract sits exactly at that price. It reads the rows, the account and the trading mode through
 * the owning monitor and the order-entry singletons. The monitor schedules it on a repeating
 * timer, and each run sets fresh flags on every row that has a bid or an ask. Cancelling it also
 * clears every highlight, so no row keeps a stale color once the feature is switched off.
 */
package CVS.quotes.monitor;

import CVS.order.text.OrderEntryUtilities;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

class OrderPriceQuoteTask extends ScheduledTask {

    final QuoteAtOrderPriceMonitor monitor;

    OrderPriceQuoteTask(QuoteAtOrderPriceMonitor scopeParam_monitor) {
        super();

        monitor = scopeParam_monitor;
    }

    /**
     * A second call returns at once, so the base cancellation runs only once.
     */
    @Override
    public void cancelSafely() {
        if (isCancelled()) {
            return;
        }
        super.cancelSafely();
    }
    
    @Override
    public void execute() {
        colorQuotesAtOrderPrice();
    }

    /**
     * Highlights are cleared after cancelling, so rows do not keep the colors from the last run.
     */
    @Override
    public void cancel() {
        super.cancel();
        resetQuoteColors();
    }

    private void colorQuotesAtOrderPrice() {
        try {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            // With no order-entry API or no account there is nothing to match, so existing
            // highlights are left as they are for this pass.
            if (api == null) {
                return;
            }
            AccountDescription account = this.monitor.quoteModel.getAccountValue();
            if (account == null) {
                return;
            }
            OrderEntryController controller = OrderEntryController.getInstance();
            TradingMode mode = controller.getTradingMode();
            for (int i = 0; i < this.monitor.quoteModel.getRowCount(); ++i) {
                QuoteModel quote = this.monitor.quoteModel.getQuote(i);
                if (quote == null) {
                    continue;
                }

                double bid = quote.getValueFor("bd");
                double ask = quote.getValueFor("ak");

                boolean hasBid = !Double.isNaN(bid);
                boolean hasAsk = !Double.isNaN(ask);

                // A row with neither side priced is skipped and keeps whatever highlight it
                // already had.
                if ((!hasBid) && (!hasAsk)) {
                    continue;
                }
                ObjectListView orders = api.getWorkingOrdersForContract(account, mode, quote.getUnderlying());

                // With no working orders, the row's highlights are cleared.
                if (orders.size() == 0) {
                    quote.setBidHighlighted(false);
                    quote.setAskHighlighted(false);
                    continue;
                }
                boolean bidOrderFound = false, askOrderFound = false;
                // Only orders that are working and in an open state count, even though the list is
                // already the contract's working orders.
                for (CVSOrder order : (Iterable<CVSOrder>) orders) {
                    if ((OrderStatusHelper.isWorking(order))
                        && (OrderEntryUtilities.isOpenOrderState(order.getState()))) {
                        double price = order.getPrice();
                        // Prices are compared with exact double equality: an order at 101.25
                        // lights a bid of 101.25 but not one of 101.2500001.
                        if ((hasBid) && (bid == price)) {
                            bidOrderFound = true;
                        }

                        if ((hasAsk) && (ask == price)) {
                            askOrderFound = true;
                        }
                    }
                }
                // Both flags are always written here, so a side whose matching order has gone is
                // switched off on the next pass.
                quote.setBidHighlighted(bidOrderFound);
                quote.setAskHighlighted(askOrderFound);
            }
        } catch (Throwable ex) {
            // Any failure ends the whole pass and is reported, so rows after the failing one keep
            // their previous flags until the next run.
            ErrorReporter.report(ex, getClass(), "check for bid, ask quotes at order price");
        }
    }

    /**
     * Also called by the monitor's refresh; only flags that are currently set are written, so
     * untouched rows see no change calls.
     */
    final void resetQuoteColors() {
        try {
            for (int i = 0; i < this.monitor.quoteModel.getRowCount(); ++i) {
                QuoteModel quote = this.monitor.quoteModel.getQuote(i);

                if (quote == null) {
                    continue;
                }
                if (quote.isAskHighlighted()) {
                    quote.setAskHighlighted(false);
                }
                if (quote.isBidHighlighted()) {
                    quote.setBidHighlighted(false);
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "reset quote colors");
        }
    }
}
