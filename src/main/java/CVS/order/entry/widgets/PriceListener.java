/*
 * Writes the price from a step up or step down straight into the dialog's price field, then moves
 * focus there.
 */
package CVS.order.entry.widgets;

import CVS.util.SwingUtils;

import java.util.Objects;

class PriceListener implements PriceAdjustListener {
    final CancelReplacePreviewDialog dialog;

    PriceListener(CancelReplacePreviewDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void onAdjustUp(double price) {
        applyPrice(price);
    }

    @Override
    public void onAdjustDown(double price) {
        applyPrice(price);
    }

    private void applyPrice(double price) {
        // A dialog without a price field ignores adjustments.
        if (dialog.priceField == null) {
            return;
        }
        dialog.priceField.setValue(price);
        // The focus request is queued for a later event-thread pass rather than made at once.
        SwingUtils.invokeLater(dialog.priceField::requestFocus);
    }
}
