/*
 * When an ancestor of the watched component is added, hands a new ShownTask to
 * SwingUtils.invokeLater, so the CancelReplaceDialog2 owner later applies its default focus.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

/**
 * 显示监听器
 */
class ShownListener extends CVS.ComponentsV2.listener.AncestorListenerAdapter {
    final CancelReplaceDialog2 owner;

    ShownListener(CancelReplaceDialog2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handleAdded(AncestorEvent event) {
        CVS.util.SwingUtils.invokeLater(new ShownTask(this));
    }
}
