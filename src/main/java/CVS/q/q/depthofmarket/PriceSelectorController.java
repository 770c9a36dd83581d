/*
 * Shows a price selector popup over a depth-of-market table cell and turns the user's choice into
 * an order. A selectorEnabled flag follows the "Show Price Selector" preference and is kept
 * current by a PrefsObserver, which the constructor registers and release removes.
 * showPriceSelector acts only on the "bidOrders" and "askOrders" columns: it reads the row's price
 * and size, classifies the price against the quote's bid and ask, resolves the account and opens
 * the selector. While the selector is suspended, onSuspend and onResume pause and resume the
 * model's depth, and onPlaceOrder passes the chosen order to DomTable.placeOrderAtPrice. release
 * clears the table, model and settings, and after that the methods that use them return early.
 */
package CVS.q.q.depthofmarket;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.contract.Contract;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.gui.ladder.selector.popup.PriceSelector;
import CVS.gui.ladder.selector.popup.PriceSelectorContext;
import CVS.gui.ladder.selector.popup.PriceSelectorListener;
import CVS.quotes.QuoteModel;
import CVS.r.order.MessageView;
import CVS.r.order.OrderRequest;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.Rectangle;

class PriceSelectorController extends LifecycleObject implements PriceSelectorListener {

    /**
     * Cached by updateEnablement; false until the first read, and false whenever the preference is
     * missing or not true.
     */
    private boolean selectorEnabled;
    private DomTable table;
    private DepthOfMarketTableModel model;
    private LadderSettings settings;
    private PriceSelector selector;
    private PrefsObserver prefsObserver;

    public PriceSelectorController(DomTable table, DepthOfMarketTableModel model, LadderSettings settings) {

        this.table = table;
        this.model = model;
        this.settings = settings;

        // The selector is created before the observer is registered, and updateEnablement runs
        // last so the flag matches the current preference from the start.
        this.selector = new PriceSelector(table, this);
        this.registerPrefsObserver();
        this.updateEnablement();
    }

    @Override
    public void release() {

        // If the base object is already released, this returns at once, so the observer is removed
        // and the selector released only once.
        if (super.isReleased2()) {
            return;
        }
        // The observer is removed before settings is cleared, because unregisterPrefsObserver
        // needs settings to reach the preferences.
        this.unregisterPrefsObserver();
        this.selector.release();
        this.table = null;
        this.model = null;
        this.settings = null;
        super.release();
    }

    final void updateEnablement() {

        try {
            // PrefsObserver also calls this method; a null settings leaves the flag as it was.
            if (this.settings == null) {
                return;
            }
            Boolean enabled = this.settings.getPreferences().getBoolean("Show Price Selector");
            // Only an explicit TRUE enables the selector; null or false disables it.
            if ((enabled != null) && enabled.equals(Boolean.TRUE)) {
                this.selectorEnabled = true;
            } else {
                this.selectorEnabled = false;
            }
        } catch (Throwable ee) {
            ErrorReporter.report(ee, this.getClass(), "PL - price selector - update enablement");
        }
    }

    private void registerPrefsObserver() {

        try {
            if (this.settings == null) {
                return;
            }
            // The instance is kept so that unregisterPrefsObserver can remove this same observer.
            this.prefsObserver = new PrefsObserver(this);
            this.settings.getPreferences().addListener(this.prefsObserver);
        } catch (Throwable ee) {
            ErrorReporter.report(ee, this.getClass(), "PL - price selector - register prefs observer");
        }
    }

    private void unregisterPrefsObserver() {

        try {
            if (this.settings == null) {
                return;
            }
            this.settings.getPreferences().removeListener(this.prefsObserver);
            this.prefsObserver = null;
        } catch (Throwable ee) {
            ErrorReporter.report(ee, this.getClass(), "PL - price selector - register prefs observer");
        }
    }

    public void showPriceSelector(int rowIndex, int colIndex) {

        try {
            if (!this.selectorEnabled) {
                return;
            }
            if (this.settings == null) {
                return;
            }

            // The fields are copied to locals, so a release during this call cannot turn them null
            // between the check and their use.
            DepthOfMarketTableModel model = this.model;
            if (model == null) {
                return;
            }
            DomTable table = this.table;
            if (table == null) {
                return;
            }
            Rectangle cellRect = table.getCellRect(rowIndex, colIndex, true);
            // The model's column name decides the case, so any column other than bid or ask orders
            // leaves price as NaN and returns.
            String column = model.getColumnName(colIndex);

            double price = Double.NaN;
            Side side = null;
            long qty = 0;

            if (column.equals("bidOrders")) {
                price = model.getBidPrice(rowIndex);
                side = Side.BUY;
                qty = model.getBidSize(rowIndex);
            } else if (column.equals("askOrders")) {
                price = model.getAskPrice(rowIndex);
                side = Side.SELL;
                qty = model.getAskSize(rowIndex);
            }

            if (Double.isNaN(price))
                return;

            QuoteModel fullQuote = model.getHighLow();
            double bid = Double.NaN;
            double ask = Double.NaN;
            if (fullQuote != null) {
                // Without a quote, bid and ask stay NaN, so both comparisons below are false and
                // the trigger stays AT_MARKET.
                bid = fullQuote.getValueFor("bd");
                ask = fullQuote.getValueFor("ak");
            }

            // Resolve customer account to pass on the controller
            StopTrigger trigger = StopTrigger.AT_MARKET;
            // Example: with bid 100.25 and ask 100.50, a price of 100.75 is ABOVE_MARKET, 100.00
            // is BELOW_MARKET, and anything from 100.25 to 100.50 is AT_MARKET.
            if (price > ask)
                trigger = StopTrigger.ABOVE_MARKET;
            else if (price < bid)
                trigger = StopTrigger.BELOW_MARKET;

            OrderRequest order = new OrderRequest(model.getMarket(), trigger);
            // The frame's own place account is used only when its preferences override the
            // default; the current trading mode picks the paper or the live account.
            if (settings.getPreferences().isOverrideDefaultAccount()) {
                order.setOrderFrom(settings.getPlaceAccount(OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER));
            }

            // The order carries the frame's account only when the override is on, so otherwise the
            // account is resolved without it.
            AccountDescription customer = OrderEntrySettings.getInstance().resolveDefaultAccount(order);
            int fontSize = settings.getPreferences().getFontSize();
            // The popup font is derived from the table font at the font size set in the
            // preferences.
            Font font = FontFactory.deriveFontBySize(table.getFont(), fontSize);
            PriceSelectorContext context = new PriceSelectorContext(cellRect, font, customer, side, price, qty, fullQuote);
            this.selector.show(context);
        } catch (Throwable ee) {
            ErrorReporter.report(ee, this.getClass(), "PL - show the prices selector");
        }
    }

    public void dismiss() {

        // Hiding is only scheduled here; the selector decides when the popup goes away.
        this.selector.scheduleHide();
    }

    // from PriceSelectorListener
    @Override
    public void onShow(PriceSelectorContext context) {
    }

    @Override
    public void onHide(PriceSelectorContext context) {
    }

    @Override
    public void onSuspend() {

        DepthOfMarketTableModel model = this.model;
        if (model == null) {
            return;
        }
        try {
            // Depth is paused before the model is frozen, and onResume reverses both in the same
            // order.
            model.pauseDepth();
            model.setFrozen(true);
        } catch (Throwable ee) {
            ErrorReporter.report(ee, this.getClass(), "DoM - price selector - freeze table");
        }
    }

    @Override
    public void onResume() {

        DepthOfMarketTableModel model = this.model;
        if (model == null) {
            return;
        }
        try {
            model.resumeDepth();
            model.setFrozen(false);
        } catch (Throwable ee) {
            ErrorReporter.report(ee, this.getClass(), "DoM - price selector - unfreeze table");
        }
    }

    @Override
    public void onPlaceOrder(PriceSelectorContext context) {

        try {
            DomTable table = this.table;
            if (table == null) {
                return;
            }
            DepthOfMarketTableModel model = this.model;
            if (model == null) {
                return;
            }
            AccountDescription account = context.getAccount();

            // A null account gives an event with no account descriptor.
            MessageView accountMessage = (account == null) ? null : account.getDescriptor();
            OrderEvent event = new OrderEvent(accountMessage, "PL -> selector", "user action", "Price Ladder");
            Side side = context.getSide();
            QuoteModel fullQuote = context.getContract();
            // The contract comes from the context's quote when there is one, and otherwise from
            // the model's market.
            Contract contract = (fullQuote != null) ? fullQuote.getUnderlying() : model.getMarket();
            double price = context.getPrice();
            long size = context.getSize();

            double bid = Double.NaN;
            double ask = Double.NaN;
            if (fullQuote != null) {
                bid = fullQuote.getValueFor("bd");
                ask = fullQuote.getValueFor("ak");
            }
            // Recomputed from the context's price and quote with the same rule as in
            // showPriceSelector; with no quote the trigger is AT_MARKET.
            StopTrigger trigger;
            if (price > ask)
                trigger = StopTrigger.ABOVE_MARKET;
            else if (price < bid)
                trigger = StopTrigger.BELOW_MARKET;
            else
                trigger = StopTrigger.AT_MARKET;

            table.placeOrderAtPrice(account, trigger, side, contract, price, size, event);
        } catch (Throwable ee) {
            ErrorReporter.report(ee, this.getClass(), "PL - price selector - place order");
        }
    }
}
