/*
 * Handles up and down price adjustments the same way: the owning panel's price field takes the
 * given price, then focus is requested in a later ThreadSupport step.
 */
package CVS.order.entry.widgets;

import CVS.util.ThreadSupport;

import java.util.Objects;

class FocusAdjustListener implements PriceAdjustListener {

    final OrderPreviewPanel owner;

    FocusAdjustListener(OrderPreviewPanel owner) {
        this.owner = owner;
        Objects.requireNonNull(this.owner);
    }

    @Override
    public void onAdjustUp(double price) {
        adjustAndFocus(price);
    }

    @Override
    public void onAdjustDown(double price) {
        adjustAndFocus(price);
    }

    private void adjustAndFocus(double price) {
        // Adjustments are silently dropped while the panel has no price field.
        if (owner.priceField == null)
            return;

        owner.priceField.setValue(price);
        ThreadSupport.invokeLater(owner.priceField::requestFocus);
    }
}
