/*
 * Connects a price ladder table to a PriceSelector popup and acts as the popup's listener. The
 * constructor creates the popup, registers a PrefsObserver and reads the "Show Price Selector"
 * preference, which then gates showPriceSelector. Showing builds a context from the clicked cell:
 * price, side, size, trigger, account and font. When the popup asks to place an order, the trigger
 * is worked out again and the order is handed to the table. Suspend and resume events are passed
 * to the recenterer as mouse entry and exit. After release every reference is null, and each
 * method returns early.
 */
package CVS.ladder.view2;

import CVS.ComponentsV2.FontFactory;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.gui.ladder.selector.popup.PriceSelector;
import CVS.gui.ladder.selector.popup.PriceSelectorContext;
import CVS.gui.ladder.selector.popup.PriceSelectorListener;
import CVS.r.order.OrderRequest;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.order.TradingMode;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.Rectangle;

class PriceLadderSelector extends LifecycleObject
        implements PriceSelectorListener {

    private PriceSelector selector;
    private PriceLadderRecenterer callback;
    private PriceLadderTable table;
    private PriceLadderTableModel ladderModel;
    private PriceLineState settings;

    private PrefsObserver prefsObserver;
    /**
     * False until updateEnablement reads Boolean.TRUE; showPriceSelector does nothing while it is
     * false.
     */
    private boolean priceSelectorEnabled;

    public PriceLadderSelector(
            PriceLadderTable ladder,
            PriceLadderTableModel model,
            PriceLineState state,
            PriceLadderRecenterer recenterer) {

        table = ladder;
        ladderModel = model;
        settings = state;
        callback = recenterer;

        selector = new PriceSelector(table, this);

        // The observer is registered before the first read, so the flag starts in step with the
        // preference and later changes arrive through the observer.
        registerPrefsObserver();
        updateEnablement();
    }

    @Override
    public void release() {
        // A second release does nothing.
        if (isReleased2())
            return;

        // Must run before settings is cleared, because unregistering reads settings; in the other
        // order the observer would stay attached to the preferences.
        unregisterPrefsObserver();

        selector.release();
        table = null;

        ladderModel = null;
        settings = null;
        callback = null;

        super.release();
    }

    final void updateEnablement () {
        try {
            PriceLineState state = settings;
            if (state == null) return;

            Boolean value = state.getPreferences().getBoolean("Show Price Selector");
            // A missing value counts as disabled; if the read throws, the error is reported and
            // the flag keeps its old value.
            if (value != null && value.equals(Boolean.TRUE)) priceSelectorEnabled = true;
            else priceSelectorEnabled = false;
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "PL - price selector - update enablement");
        }
    }

    private void registerPrefsObserver () {
        try {
            PriceLineState state = settings;
            if (state == null) return;

            prefsObserver = new PrefsObserver(this);
            state.getPreferences().addListener(prefsObserver);
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "PL - price selector - register prefs observer");
        }
    }

    private void unregisterPrefsObserver () {
        try {
            PriceLineState state = settings;
            if (state == null) return;

            state.getPreferences().removeListener(prefsObserver);
            prefsObserver = null;
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "PL - price selector - register prefs observer");
        }
    }

    public void showPriceSelector( int rowv, int colv ) {
        try {
            if (!priceSelectorEnabled) return;

            PriceLineState state = settings;
            if (state == null) return;

            PriceLadderTableModel model = ladderModel;
            if (model == null) return;

            PriceLadderTable table = this.table;
            if (table == null) return;

            Rectangle bounds = table.getCellRect(rowv, colv, true);
            // the model keeps its rows in reverse order of the view
            int rowm = model.getRowCount() -1 - rowv;
            String column = model.getColumnName(colv);

            double price = model.getPriceAtRow(rowm);
            // The bid column gives BUY with the row's bid size; any other column gives SELL with
            // the cumulative bid volume.
            Side side = column.equals( "bidOrders") ? Side.BUY : Side.SELL;
            long size = column.equals( "bidOrders") ? model.getBidSize(rowm) : model.getCumulativeBidVolume(rowm);

            QuoteModel marketDepth = model.getMarketDepth();
            int rowi = model.getInsideRowIndex();

            double bidPrice = Double.NaN;
            double askPrice = Double.NaN;

            // With an inside row, bid and ask both take that row's price; without one, they stay
            // NaN and fall back to the quote fields "bd" and "ak".
            if (rowi >= 0) bidPrice = askPrice = model.getPriceAtRow( rowi );

            if (Double.isNaN(bidPrice) && marketDepth != null) {
                bidPrice = marketDepth.getValueFor( "bd" );
                askPrice = marketDepth.getValueFor( "ak" );
            }

            // Example: bid and ask are both 100.25 from the inside row. A click at 100.50 gives
            // ABOVE_MARKET, at 100.00 gives BELOW_MARKET, and at 100.25 gives AT_MARKET. If both
            // are still NaN, every comparison is false and the trigger stays AT_MARKET.
            StopTrigger trigger = StopTrigger.AT_MARKET;
            if (price > askPrice) {
                trigger = StopTrigger.ABOVE_MARKET;
            } else if (price < bidPrice){
                trigger = StopTrigger.BELOW_MARKET;
            }

            OrderRequest request = new OrderRequest(model.getContract(), trigger);
            // With the override on, the place account for paper or live trading is chosen by the
            // current trading mode before the default account is resolved from the request.
            if (state.getPreferences().isOverrideDefaultAccount()) {
                request.setOrderFrom(
                        state.getPlaceAccount(OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER)
                );
            }
            AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(request);

            int fontSize = state.getPreferences().getFontSize();
            // The popup font is the table font resized to the preferred font size.
            Font baseFont = FontFactory.deriveFontBySize(table.getFont(), fontSize);

            PriceSelectorContext context =
                    new PriceSelectorContext(bounds, baseFont, account, side, price, size, marketDepth );

            selector.show(context);
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "PL - show the prices selector");
        }
    }

    public void closeSelector() {
        selector.scheduleHide();
    }

    /**
     * Nothing needs updating when the popup opens or closes; both handlers are empty.
     */
    @Override
    public void onShow(PriceSelectorContext context) {
    }

    @Override
    public void onHide(PriceSelectorContext context) {
    }

    @Override
    public void onSuspend() {
        // Copied to a local so that a release between the null check and the call cannot clear it.
        PriceLadderRecenterer _callback = callback;
        if (_callback != null) _callback.onMouseEnteredOeArea();
    }

    @Override
    public void onResume() {
        PriceLadderRecenterer _callback = callback;
        if (_callback != null) _callback.onMouseExitedOeArea();
    }

    @Override
    public void onPlaceOrder(PriceSelectorContext context) {
        try {
            PriceLadderTable table = this.table;
            if (table == null) return;

            PriceLadderTableModel model = ladderModel;
            if (model == null) return;

            AccountDescription ad = context.getAccount();

            // The event carries the account descriptor, or null when no account was chosen, plus
            // fixed source labels.
            OrderEvent e = new OrderEvent(ad == null ? null : ad.getDescriptor(),
                                          "PL -> selector",
                                          "user action",
                                          "Price Ladder");

            Side side = context.getSide();
            Contract contract = context.getContract().getUnderlying();
            double price = context.getPrice();
            long size = context.getSize();
            StopTrigger trigger;

            // The trigger is worked out again here with the same rule as in showPriceSelector, so
            // it reflects the inside row at placement time. The fallback quotes come from the
            // context rather than the ladder model.
            int rowi = model.getInsideRowIndex();
            double bidPrice = Double.NaN;
            double askPrice = Double.NaN;

            if (rowi >= 0) bidPrice = askPrice = model.getPriceAtRow( rowi );

            if (Double.isNaN(bidPrice)) {
                QuoteModel marketDepth = context.getContract();
                if (marketDepth != null) {
                    bidPrice = marketDepth.getValueFor( "bd" );
                    askPrice = marketDepth.getValueFor( "ak" );
                }
            }

            if (price > askPrice) {
                trigger = StopTrigger.ABOVE_MARKET;
            } else if (price < bidPrice) {
                trigger = StopTrigger.BELOW_MARKET;
            } else {
                trigger = StopTrigger.AT_MARKET;
            }

            table.placeOrder(
                    ad,
                    trigger,
                    side,
                    contract,
                    price,
                    size,
                    e
            );
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "PL - price selector - place order");
        }
    }
}
