/*
 * Sends up and down adjustments alike into the CancelReplaceDialog2 owner's priceField. It sets
 * the value unchanged and then requests focus through SwingUtils.invokeLater.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * 第三价格字段监听器
 */
class TertiaryQuantityListener implements PriceAdjustListener {
    final CancelReplaceDialog2 owner;

    TertiaryQuantityListener(CancelReplaceDialog2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onAdjustUp(double value) {
        updateQuantity(value);
    }

    @Override
    public void onAdjustDown(double value) {
        updateQuantity(value);
    }

    private void updateQuantity(double value) {
        // While the owner has no priceField, adjustments are dropped without any other effect.
        if (owner.priceField == null) {
            return;
        }
        owner.priceField.setValue(value);
        CVS.util.SwingUtils.invokeLater(owner.priceField::requestFocus);
    }
}
