/*
 * Relays popup events to the PriceSelector. An order placement is forwarded, the mouse entering
 * the popup suspends hiding, and the mouse leaving resumes it and hides the popup. Selecting a
 * price on its own does nothing.
 */
package CVS.gui.ladder.selector.popup;

import CVS.order.Side;
import CVS.priceselector.PriceSelection;
import CVS.priceselector.PriceSelectorListener2;

import java.util.Objects;

class PriceSelectorCallbacks
        implements PriceSelectorListener2
{
    final PriceSelector selector;

    PriceSelectorCallbacks(PriceSelector selector)
    {
        Objects.requireNonNull(selector);

        this.selector = selector;
    }

    public void onPriceSelected(PriceSelection selection, double price)
    {
    }

    public void onPlaceOrder(PriceSelection selection, Side side, double price)
    {
        selector.placeOrder(selection, side, price);
    }

    public void onMouseEntered()
    {
        selector.suspend();
    }

    public void onMouseExited()
    {
        selector.resume();
    }
}
