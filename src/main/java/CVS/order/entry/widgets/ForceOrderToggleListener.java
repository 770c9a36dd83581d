/*
 * Keeps the FORCE_ORDER feature of a PreviewStocksContent's order in step with its forceOrderBox:
 * checking adds the feature and unchecking removes it.
 */
package CVS.order.entry.widgets;

import CVS.order.OrderFeature;

import java.util.Objects;

/**
 * 强制订单切换监听器
 */
class ForceOrderToggleListener implements CVS.ComponentsV2.listener.CheckListener {
    final PreviewStocksContent context;

    ForceOrderToggleListener(PreviewStocksContent context) {
        this.context = Objects.requireNonNull(context);
    }

    @Override
    public void checkPerformed(String checkName, boolean isChecked) {
        // Only events whose check name equals the box's component name take effect; all others are
        // ignored.
        if (checkName.equals(context.forceOrderBox.getName())) {
            if (isChecked) {
                context.order.addAccount(OrderFeature.FORCE_ORDER);
            } else {
                context.order.removeAccount(OrderFeature.FORCE_ORDER);
            }
        }
    }
}
