package CVS.order.entry.widgets;

import CVS.r.i.order.OrderListener;
import CVS.r.order.MultiLegOrder;

import java.util.Objects;

/**
 * Follows the node selected in the advanced order tree: the fields are written back into the
 * order being left, then loaded from the selected one; a new tree size refits the window.
 */
class BuySellListener implements OrderListener {
    final ModernPreviewContent owner;

    BuySellListener(ModernPreviewContent owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void nodeSelected(MultiLegOrder node, boolean changeable) {
        if (node == null || node == owner.entry) {
            return;
        }
        owner.updateOrderFromFields(owner.entry, null);
        owner.entry = node;
        owner.loadOrder(node, null);
    }

    @Override
    public void sizeChanged(int width, int height) {
        owner.assureWindowDimension();
    }
}
