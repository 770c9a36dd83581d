/*
 * Owns one popup price selector for a component and decides when it is shown and hidden. Each show
 * call builds a SelectorRequest holding side, style and a PriceSelection; it skips the call when
 * it matches the visible request, and otherwise hides the old popup, stores the new request and
 * positions the window. HoverListener sets the component's hover flag and SelectorListener sets
 * the popup's; on either exit a RefreshTask runs closeIfIdle on the event thread. Price picks and
 * order requests from the popup go to the callback, and then the popup is hidden.
 */
package CVS.priceselector;

import CVS.LifecycleObject;
import CVS.ComponentsV2.listener.MouseOverMonitor;
import CVS.order.Side;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

class PriceSelectorController extends LifecycleObject {
    private Component component;
    private PriceSelectorCallback callback;
    /**
     * The request now shown, or null; the show calls compare against it to skip duplicates, and
     * hideSelector clears it.
     */
    private SelectorRequest currentRequest;
    private PriceSelectorPanel2 window;
    private MouseOverMonitor hoverDetector;
    private HoverListener hoverListener;
    private SelectorListener selectorListener;
    /**
     * True while the pointer is over the component; together with selectorHovered it decides
     * whether closeIfIdle hides the popup.
     */
    private boolean chartHovered;
    private boolean selectorHovered;
    private RefreshTask refreshTask;

    /**
     * Wires the hover monitor on the component and the popup's listener to this controller; those
     * listeners keep a reference to this controller until release detaches them.
     */
    public PriceSelectorController(Component component, PriceSelectorCallback callback) {
        this.component = component;
        this.callback = callback;
        this.selectorHovered = false;
        this.chartHovered = false;
        this.hoverDetector = new MouseOverMonitor(component);
        this.hoverListener = new HoverListener(this);
        this.hoverDetector.addListener(this.hoverListener);
        this.window = new PriceSelectorPanel2();
        this.selectorListener = new SelectorListener(this);
        this.window.addListener(this.selectorListener);
        this.refreshTask = new RefreshTask(this);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }

        // Listeners are removed before their sources are released, so no further hover or
        // selection events reach this controller; the isReleased2 check makes a second call do
        // nothing.
        this.window.removeListener(this.selectorListener);
        this.window.release();
        this.hoverDetector.removeListener(this.hoverListener);
        this.hoverDetector.release();
        this.hoverListener = null;
        this.component = null;
        // With the callback null, later onPriceSelected and onPlaceOrder calls return without
        // notifying anyone.
        this.callback = null;
        super.release();
    }

    /**
     * Shows a prices-only selector; a call with the same side, the same quote object and a price
     * equal under Double.compare keeps the popup. The stored price is the tick-rounded one, so a
     * price argument that is not on the tick never matches, and the popup is rebuilt.
     */
    public void showForInstrument(PopupSide side, QuoteModel quote, double price, Font font) {
        try {
            SelectorRequest current = this.currentRequest;
            if(current != null) {
                if(current.side == side && current.selection.getQuote() == quote) {
                    if(Double.compare(current.selection.getPrice(), price) == 0) {
                        return;
                    }
                }

                // Any other change replaces the popup, so the old one is hidden before the new
                // request is stored.
                this.hideWindow(current);
            }

            SelectorRequest request = new SelectorRequest(this);
            request.side = side;
            request.style = new SelectorStyle(font, Color.WHITE, Color.BLACK, null);
            request.selection = new PriceSelection(quote, price);
            this.currentRequest = request;
            this.positionAndShow(request);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TT - show price selector for BS");
        }

    }

    /**
     * Shows a ladder built from steps with no quote; only side and price are compared, so a
     * different label, format or steps at the same side and price keeps the old popup.
     */
    public void showForLadder(PopupSide side, String label, char format, double[] steps, double price, Font font) {
        try {
            SelectorRequest current = this.currentRequest;
            if(current != null) {
                if(current.side == side && Double.compare(current.selection.getPrice(), price) == 0) {
                    return;
                }

                this.hideWindow(current);
            }

            SelectorRequest request = new SelectorRequest(this);
            request.side = side;
            request.style = new SelectorStyle(font, Color.WHITE, Color.BLACK, null);
            request.selection = new PriceSelection(label, format, steps, price);
            this.currentRequest = request;
            this.positionAndShow(request);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TT - show price selector for BS");
        }

    }

    /**
     * Shows a selector with buy and sell actions; the duplicate check also requires an equal
     * quantity, and the int quantity is widened to the level's long.
     */
    public void showForPricesAndOrders(PopupSide side, QuoteModel quote, double price, int quantity, Font font) {
        try {
            SelectorRequest current = this.currentRequest;
            if(current != null) {
                if(current.side == side && current.selection.getQuote() == quote) {
                    if(Double.compare(current.selection.getPrice(), price) == 0 && current.selection.getQuantity() == quantity) {
                        return;
                    }
                }

                this.hideWindow(current);
            }

            SelectorRequest request = new SelectorRequest(this);
            request.side = side;
            request.style = new SelectorStyle(font, Color.WHITE, Color.BLACK, null);
            request.selection = new PriceSelection(PriceSelectorMode.PRICES_AND_BUY_AND_SELL, quote, price, quantity, true);
            this.currentRequest = request;
            this.positionAndShow(request);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TT - show price selector for BS");
        }

    }

    /**
     * Hides and forgets the current request; with no request it does nothing, so repeated calls
     * have no effect.
     */
    public void hideSelector() {
        SelectorRequest request = this.currentRequest;
        if(request != null) {
            this.hideWindow(request);
            this.currentRequest = null;
        }

    }

    // Places the selector beside the component, aligning the requested price with the component's top edge.
    private void positionAndShow(SelectorRequest request) {
        try {
            // The content is loaded before positioning, so the width, height and price bounds read
            // below reflect the new selection.
            this.window.show(request.style, request.selection);
            Point locationOnScreen = this.component.getLocationOnScreen();
            // Example: a component at screen (100, 200) with width 80 gives x = 180, just to its
            // right; for LEFT with a 120-wide selector, x = 180 - 80 - 120 = -20, so the
            // selector's right edge meets the component's left edge.
            int x = locationOnScreen.x + this.component.getWidth();
            int y = locationOnScreen.y;
            if (request.side == PopupSide.LEFT) {
                x = x - this.component.getWidth() - this.window.getSelectorWidth();
            }

            // If the price row's bounds have y = 45, the popup goes to y = 155, lining that row up
            // with the component's top; with no bounds or zero height, a 300-high popup moves up
            // 150 so that it is centred on that edge.
            Rectangle rectangle = this.window.getPriceBounds(request.selection.getPrice());
            if(rectangle == null) {
                y -= this.window.getSelectorHeight() / 2;
            } else if(rectangle.height == 0) {
                y -= this.window.getSelectorHeight() / 2;
            } else {
                y -= rectangle.y;
            }

            this.window.showRelativeTo(this.component, x, y);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TT - show price selector");
        }

    }

    /**
     * Hides the window whatever request is passed; errors are reported, not thrown, so the caller
     * still replaces or clears currentRequest.
     */
    private void hideWindow(SelectorRequest request) {
        try {
            this.window.hideSelector();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TT - hide price selector");
        }

    }

    // Hides the selector once the pointer is over neither the component nor the selector.
    final void closeIfIdle() {
        if(!this.chartHovered && !this.selectorHovered) {
            this.hideSelector();
        }

    }

    final void onSelectorEntered() {
        this.selectorHovered = true;
    }

    final void onSelectorExited() {
        // The idle check is deferred to the event thread, so an enter event already queued for the
        // component can set its flag before closeIfIdle reads it.
        this.selectorHovered = false;
        SwingUtils.invokeLater(this.refreshTask);
    }

    final void onChartEntered() {
        this.chartHovered = true;
    }

    final void onChartExited() {
        this.chartHovered = false;
        // Same deferral as onSelectorExited, covering a move from the component onto the popup.
        SwingUtils.invokeLater(this.refreshTask);
    }

    /**
     * Passes the picked price to the callback and then hides the popup; hiding also follows a
     * reported failure, but a null callback returns before hiding.
     */
    final void onPriceSelected(PriceSelection selection, double price) {
        try {
            PriceSelectorCallback target = this.callback;
            if(target == null) {
                return;
            }

            target.onPriceChanged(price);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TT - request price change from selector");
        }

        this.hideSelector();
    }

    /**
     * Sends an order for the quote's underlying contract with the selection's quantity; a
     * selection without a quote, as in ladder mode, or a null callback returns early and leaves
     * the popup open.
     */
    final void onPlaceOrder(PriceSelection selection, Side side, double price) {
        try {
            PriceSelectorCallback target = this.callback;
            if(target == null) {
                return;
            }

            QuoteModel quote = selection.getQuote();
            if(quote == null) {
                return;
            }

            target.onOrderPlaced(quote.getUnderlying(), side, price, selection.getQuantity());
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TT - request place order from selector");
        }

        this.hideSelector();
    }
}
