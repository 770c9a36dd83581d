/*
 * Keeps the FORCE_ORDER feature of a CancelReplaceDialog2's ticket in step with its forceOrderBox:
 * checking adds the feature and unchecking removes it.
 */
package CVS.order.entry.widgets;

import CVS.order.OrderFeature;

import java.util.Objects;

/**
 * 第三强制订单监听器
 */
class TertiaryForceOrderListener implements CVS.ComponentsV2.listener.CheckListener {
    final CancelReplaceDialog2 owner;

    TertiaryForceOrderListener(CancelReplaceDialog2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void checkPerformed(String checkName, boolean isChecked) {
        // Events from any check whose name differs from the box's component name are ignored.
        if (checkName.equals(owner.forceOrderBox.getName())) {
            if (isChecked) {
                owner.ticket.addAccount(OrderFeature.FORCE_ORDER);
            } else {
                owner.ticket.removeAccount(OrderFeature.FORCE_ORDER);
            }
        }
    }
}
