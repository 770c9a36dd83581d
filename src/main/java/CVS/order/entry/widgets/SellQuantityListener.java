/*
 * Feeds both up and down adjustments from a price adjuster into the PreviewStocksContent's
 * priceEditor. It sets the given value unchanged and then requests focus through
 * SwingUtils.invokeLater.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * 价格字段监听器
 */
class SellQuantityListener implements PriceAdjustListener {
    final PreviewStocksContent context;

    SellQuantityListener(PreviewStocksContent context) {
        this.context = Objects.requireNonNull(context);
    }

    @Override
    public void onAdjustUp(double increment) {
        updateQuantity(increment);
    }

    @Override
    public void onAdjustDown(double decrement) {
        updateQuantity(decrement);
    }

    private void updateQuantity(double value) {
        // If the content has no priceEditor, the adjustment is discarded.
        if (context.priceEditor == null) {
            return;
        }
        context.priceEditor.setValue(value);
        CVS.util.SwingUtils.invokeLater(context.priceEditor::requestFocus);
    }
}
