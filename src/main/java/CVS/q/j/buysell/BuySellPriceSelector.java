package CVS.q.j.buysell;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.priceselector.Alignment;
import CVS.priceselector.PriceSelection;
import CVS.priceselector.PriceSelectorMode;
import CVS.priceselector.PriceSelectorPanel2;
import CVS.priceselector.SelectorStyle;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Helper for showing and hiding a price selector popup for buy and sell cells,
 * using a CVS.priceselector.PriceSelectorPanel2.
 */
class BuySellPriceSelector extends LifecycleObject {

    /**
     * Component that we are adding the price selector to.
     */
    private Component component;

    /**
     * Supplies base prices and quantities and submits orders.
     */
    private OrderPlacer pricer;

    /**
     * Currently shown popup, or null if none.
     */
    private PriceSelectorRequest currentRequest;

    /**
     * Popup we show price selectors in.
     */
    private PriceSelectorPanel2 popup;

    /**
     * Mouse listener on `component' to make the popup go away when the user
     * isn't interested.
     */
    private SelectorMouseListener mouseListener;

    /**
     * Listens to the popup for price selections and locking.
     */
    private PriceSelectorListener popupListener;

    /**
     * True if we are being hovered over (keep selector on screen while this is
     * true).
     */
    private boolean hovered;

    /**
     * True if we currently have the selector locked.
     */
    private boolean locked;

    /**
     * Task that will hide the popup.
     */
    private HideSelectorTask hideTask;

        /**
         * CTor.
         */
    public BuySellPriceSelector(Component c, OrderPlacer pricer) {
        // Listeners are added to the component and the popup here; release() removes them, so each
        // instance must be released to drop them.
        this.component = c;
        this.pricer = pricer;
        this.locked = false;
        this.hovered = false;

        // Add mouse listener to component to help manage popup appearing and
        // disappearing.
        this.mouseListener = new SelectorMouseListener(this);
        c.addMouseListener(this.mouseListener);

        this.popup = new PriceSelectorPanel2();
        this.popupListener = new PriceSelectorListener(this);
        this.popup.addListener(this.popupListener);

        // One shared task instance. unlock() and markUnhovered() may both queue it, and running it
        // more than once only rechecks the flags.
        this.hideTask = new HideSelectorTask(this);
    }

    /**
     * Releases/unregisters.
     */
    @Override
    public void release() {
        // Later calls return here, so a second release does not unregister again.
        if (isReleased2()) {
            return;
        }

        // Stop listening to things.
        this.popup.removeListener(this.popupListener);
        this.popup.release();
        this.component.removeMouseListener(this.mouseListener);
        // Fields are cleared only after unregistering, because the removals above still use them.
        this.mouseListener = null;
        this.component = null;
        this.pricer = null;
        super.release();
    }

    /**
     * True if the popup is being displayed.
     */
    public boolean isPopupShowing() {
        return this.popup.isSelectorShowing();
    }

        /**
         * Makes the selector popup show up.
         *
         * @param renderer    Cell the selector is to be shown from.
         * @param anchor      Bounds of the cell.
         * @param context     Column being rendered.
         * @param quote       Quote for the selector.
         */
    public void showBuyPriceSelector(final BuyRenderer renderer, final Rectangle anchor,
            final QuoteColumn context, final QuoteModel quote) {
        try {
            // Side always buy.
            final Side side = Side.BUY;

            // If we already have a matching request, then get out.
            final PriceSelectorRequest currentReq = this.currentRequest;
            // Same side, equal cell bounds, and the same column and quote objects mean this popup
            // is already showing. Repeated calls for one cell then neither re-price nor move it.
            // Bounds compare by value; column and quote compare by identity.
            if (currentReq != null) {
                if (currentReq.priceInfo.getSide() == side && currentReq.anchor
                        .equals(anchor) && currentReq.context
                        == context && currentReq.priceInfo.getQuote() == quote) {
                    return;
                }
                // A request for a different cell hides the old popup first, so only one selector
                // is ever up.
                hidePopup(currentReq);
            }

            // Build the request. Start with the base prices.
            final double basePrice = this.pricer.priceFor(context, quote);
            final int baseQty = this.pricer.quantityFor(context, quote);

            // Buy selectors are right aligned and anchored to the buy button. The sell variant
            // below mirrors this with LEFT and the sell button.
            final PriceSelectorRequest req = new PriceSelectorRequest(this);
            req.content = new SelectorStyle(renderer.getTextFont(), Color.WHITE,
                    Color.BLACK, Alignment.RIGHT);
            req.priceInfo = new PriceSelection(PriceSelectorMode.PRICES_AND_BUY,
                    quote, basePrice, baseQty, false);
            req.anchor = anchor;
            req.buttonBounds = renderer.buyButtonBounds(anchor);
            req.context = context;
            // Stored before showing, because placeOrder() later reads the column from it.
            this.currentRequest = req;
            showPopup(req);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EQT - show price selector for B");
        }
    }


        /**
         * Makes the selector popup show up for a sell.
         *
         * @param renderer    Cell the selector is to be shown from.
         * @param anchor      Bounds of the cell.
         * @param context     Column being rendered.
         * @param quote       Quote for the selector.
         */
    public void showSellPriceSelector(final SellCellRenderer renderer, final Rectangle anchor,
            final QuoteColumn context, final QuoteModel quote) {
        try {
            // Side always sell.
            final Side side = Side.SELL;

            // If we already have a matching request, then get out.
            final PriceSelectorRequest currentReq = this.currentRequest;
            // Same matching rule as the buy variant.
            if (currentReq != null) {
                if (currentReq.priceInfo.getSide() == side && currentReq.anchor
                        .equals(anchor) && currentReq.context
                        == context && currentReq.priceInfo.getQuote() == quote) {
                    return;
                }
                hidePopup(currentReq);
            }

            // Build the request. Start with the base prices.
            final double basePrice = this.pricer.priceFor(context, quote);
            final int baseQty = this.pricer.quantityFor(context, quote);

            final PriceSelectorRequest req = new PriceSelectorRequest(this);
            req.content = new SelectorStyle(renderer.getTextFont(), Color.WHITE,
                    Color.BLACK, Alignment.LEFT);
            req.priceInfo = new PriceSelection(PriceSelectorMode.PRICES_AND_SELL,
                    quote, basePrice, baseQty, false);
            req.anchor = anchor;
            req.buttonBounds = renderer.getButtonBounds(anchor);
            req.context = context;
            this.currentRequest = req;
            showPopup(req);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EQT - show price selector for S");
        }
    }

        /**
         * Makes the selector popup show up.
         *
         * @param renderer    Cell the selector is to be shown from.
         * @param side        Buy or sell order.
         * @param anchor      Bounds of the cell.
         * @param context     Column being rendered.
         * @param quote       Quote for the selector.
         */
    public void showBuySellPriceSelector(final BuySellRenderer renderer, final Side side,
            final Rectangle anchor, final QuoteColumn context, final QuoteModel quote) {
        try {
            // If we already have a matching request, then get out.
            final PriceSelectorRequest currentReq = this.currentRequest;
            if (currentReq != null) {
                if (currentReq.priceInfo.getSide() == side && currentReq.anchor
                        .equals(anchor) && currentReq.context
                        == context && currentReq.priceInfo.getQuote() == quote) {
                    return;
                }
                hidePopup(currentReq);
            }

            // Build the request. Start with the base prices.
            final double basePrice = this.pricer.priceFor(context, quote);
            final int baseQty = this.pricer.quantityFor(context, quote);

            // A side other than BUY or SELL leaves the alignment null and the mode at
            // PRICES_AND_BUY_AND_SELL.
            Alignment selDisplayer = null;
            if (side == Side.BUY) {
                selDisplayer = Alignment.RIGHT;
            } else if (side == Side.SELL) {
                selDisplayer = Alignment.LEFT;
            }

            PriceSelectorMode mode = PriceSelectorMode.PRICES_AND_BUY_AND_SELL;
            if (side == Side.BUY) {
                mode = PriceSelectorMode.PRICES_AND_BUY;
            } else if (side == Side.SELL) {
                mode = PriceSelectorMode.PRICES_AND_SELL;
            }

            final PriceSelectorRequest req = new PriceSelectorRequest(this);
            req.content = new SelectorStyle(renderer.getTextFont(), Color.WHITE,
                    Color.BLACK, selDisplayer);
            req.priceInfo = new PriceSelection(mode, quote, basePrice, baseQty,
                    false);
            req.anchor = anchor;
            // Any side other than BUY takes the sell button bounds.
            req.buttonBounds = side == Side.BUY ? renderer.buyButtonBounds(
                    anchor) : renderer.sellButtonBounds(anchor);
            req.context = context;
            // Stored before showing, because placeOrder() later reads the column from it.
            this.currentRequest = req;

            showPopup(req);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EQT - show price selector for BS");
        }
    }

    /**
     * Hide popup if it is shown.
     */
    public void hideSelector() {
        final PriceSelectorRequest req = this.currentRequest;
        if (req != null) {
            hidePopup(req);
            // Cleared so the next show call builds a fresh request instead of matching this one.
            this.currentRequest = null;
        }
    }


        /**
         * Handles showing the price selector popup, based on the transient
         * state/properties of the selector.
         *
         * @param req   Price selector request.
         */
    private void showPopup(final PriceSelectorRequest req) {
        try {
            // The content is handed to the popup before its width, height and price-row bounds are
            // read below.
            this.popup.show(req.content, req.priceInfo);

            // Position the popup. X based on side (left or right aligned), y
            // based on price.
            final Point componentLocation = this.component
                    .getLocationOnScreen();
            // Screen position of the button's top-left corner. Example: component at (100, 200),
            // cell at (50, 20) and button at (3, 1) give x = 153, y = 221.
            int x = componentLocation.x + req.anchor.x + req.buttonBounds.x;
            int y = componentLocation.y + req.anchor.y + req.buttonBounds.y;

            // Right aligned if buy (selector anchored down right side of
            // the button). Left aligned if sell.
            if (req.priceInfo.getSide() == Side.BUY) {
                // Buy opens just past the button's right edge: a 16 wide button moves x from 153
                // to 169.
                x += req.buttonBounds.width;
            } else {
                // Sell ends at the button's left edge: an 80 wide selector moves x from 153 to 73.
                x -= this.popup.getSelectorWidth();
            }

            // Align appropriate base price row with center of selectable row.
            final Rectangle bounds = this.popup
                    .getPriceBounds(req.priceInfo.getPrice());
            if (bounds != null) {
                // The base-price row's top is lifted to the button's top. For example, a row at y
                // 40 moves the popup from 221 up to 181.
                if (bounds.height == 0) {
                    // Zero-height row: center the selector vertically.
                    y -= (this.popup.getSelectorHeight() / 2);
                } else {
                    y -= bounds.y;
                }
            } else {
                // With no row for the base price, the selector is centred on the button's top edge
                // instead.
                y -= (this.popup.getSelectorHeight() / 2);
            }

            // x and y are screen coordinates computed above.
            this.popup.showRelativeTo(this.component, x, y);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EQT - show price selector");
        }
    }

    /**
     * Hides the popup.
     *
     * @param req  Price selection request.
     */
    private void hidePopup(final PriceSelectorRequest req) {
        try {
            this.popup.hideSelector();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EQT - hide price selector");
        }
    }

    /**
     * Hides the selector unless the mouse is hovering over the component or
     * the selector is locked.
     */
    final void hideUnlessLocked() {
        // Run deferred by hideTask. Hovering the cell or a lock from the popup keeps the selector
        // up.
        if (!this.hovered && !this.locked) {
            hideSelector();
        }
    }

    final void lock() {
        // Set while the mouse is over the popup itself.
        this.locked = true;
    }

    final void unlock() {
        // The hide check is queued rather than run now, so a hover or lock set by an event handled
        // just after this exit still counts.
        this.locked = false;

        // Hide the selector later, unless it is still hovered over.
        ThreadSupport.invokeLater(this.hideTask);
    }

    final void markHovered() {
        this.hovered = true;
    }

    final void markUnhovered() {
        // Leaving the cell for the popup queues a check. The popup's enter sets the lock first, so
        // the queued hide does nothing.
        this.hovered = false;

        // Hide the selector, if the user is interested now then the task
        // should be no-op.
        ThreadSupport.invokeLater(this.hideTask);
    }

    /**
     * User has selected price to deal at, handle it.
     *
     * @param priceInfo    Transient selector prices. (only quote and quantity are
     *                     used).
     * @param side         Buy or sell.
     * @param price        Price selected by user.
     */
    final void placeOrder(final PriceSelection priceInfo, final Side side,
            final double price) {
        // Exceptions are reported and the selector is still hidden below. A null quote, however,
        // returns before the hide.
        try {
            final QuoteModel quote = priceInfo.getQuote();
            if (quote == null) {
                return;
            }

            final QuoteColumn ctx = this.currentRequest.context;
            final Contract contract = quote.getUnderlying();
            final long bigQty = priceInfo.getQuantity();
            // Quantity comes from the selection, and the column from the request current at
            // selection time.
            this.pricer.submitOrder(side, bigQty, contract, price, ctx);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "EQT - place order from price selector");
        }

        // Hide the selector once the request has been submitted.
        hideSelector();
    }

}
