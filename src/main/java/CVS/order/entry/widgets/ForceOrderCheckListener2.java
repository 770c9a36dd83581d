/*
 * Keeps the FORCE_ORDER feature of a PreviewEQTContent's order in step with its force-order
 * checkbox: checking adds the feature and unchecking removes it.
 */
package CVS.order.entry.widgets;

import CVS.order.OrderFeature;

import java.util.Objects;

/**
 * 强制订单复选框监听器
 */
class ForceOrderCheckListener2 implements CVS.ComponentsV2.listener.CheckListener {
    final PreviewEQTContent context;

    ForceOrderCheckListener2(PreviewEQTContent context) {
        this.context = Objects.requireNonNull(context);
    }

    @Override
    public void checkPerformed(String checkName, boolean isChecked) {
        // Events from other checks are ignored; the match is made on the checkbox's component
        // name.
        if (checkName.equals(context.forceOrderCheckbox.getName())) {
            if (isChecked) {
                context.order.addAccount(OrderFeature.FORCE_ORDER);
            } else {
                context.order.removeAccount(OrderFeature.FORCE_ORDER);
            }
        }
    }
}
