/*
 * Adapts popup events to the controller: pointer enter and exit update its popup hover flag, while
 * price picks and order requests go to the matching controller handlers, which call back and then
 * hide the popup.
 */
package CVS.priceselector;

import CVS.order.Side;

import java.util.Objects;

class SelectorListener implements PriceSelectorListener2 {
    final PriceSelectorController controller;

    SelectorListener(PriceSelectorController controller) {
        Objects.requireNonNull(controller);
        this.controller = controller;
    }

    @Override
    public void onPriceSelected(PriceSelection selection, double price) {
        this.controller.onPriceSelected(selection, price);
    }

    @Override
    public void onPlaceOrder(PriceSelection selection, Side side, double price) {
        this.controller.onPlaceOrder(selection, side, price);
    }

    @Override
    public void onMouseEntered() {
        this.controller.onSelectorEntered();
    }

    @Override
    public void onMouseExited() {
        this.controller.onSelectorExited();
    }
}
