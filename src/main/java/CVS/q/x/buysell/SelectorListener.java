/*
 * Passes popup events to the controller: placing an order goes to placeOrder, and the pointer
 * entering or leaving the popup sets or clears the controller's hover flag.
 */
package CVS.q.x.buysell;

import CVS.priceselector.PriceSelection;
import CVS.priceselector.PriceSelectorListener2;
import CVS.order.Side;

import java.util.Objects;

class SelectorListener implements PriceSelectorListener2
{
    final PriceSelectorController owner;

    SelectorListener(PriceSelectorController owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * Choosing a price on its own sends nothing; only onPlaceOrder reaches the controller.
     */
    @Override
    public void onPriceSelected(PriceSelection selectorState, double price)
    {}//ignore price selected

    @Override
    public void onPlaceOrder(PriceSelection selectorState, Side side, double price)
    {this.owner.placeOrder(selectorState, side, price);}

    @Override
    public void onMouseEntered()
    {this.owner.onHoverStart();}

    @Override
    public void onMouseExited()
    {this.owner.onHoverEnd();}
}
