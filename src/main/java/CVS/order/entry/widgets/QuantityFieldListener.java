/*
 * Routes both up and down adjustments from a price adjuster into the PreviewEQTContent's
 * priceField. The given value is set as is, and focus is then requested later through
 * SwingUtils.invokeLater.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * 价格字段监听器
 */
class QuantityFieldListener implements PriceAdjustListener {
    final PreviewEQTContent context;

    QuantityFieldListener(PreviewEQTContent context) {
        this.context = Objects.requireNonNull(context);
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
        // While there is no priceField, both kinds of adjustment are dropped silently.
        if (context.priceField == null) {
            return;
        }
        context.priceField.setValue(value);
        CVS.util.SwingUtils.invokeLater(context.priceField::requestFocus);
    }
}
