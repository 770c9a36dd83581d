/*
 * Shows a preview window for an order and its multi-leg counterpart on top of the given parent. If
 * the preview is still visible once the modal call returns, its order is stored in the shared
 * CrossActionState for the caller.
 */
package CVS.order.action;

import CVS.orderentry.PreviewWindow;
import CVS.dom.connection.CVSOrder;
import CVS.r.order.MultiLegOrder;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

class CrossOrderSelectTask extends RunnableTask {
    final CVSOrder order;

    final MultiLegOrder crossOrder;

    final Component parent;

    final CrossActionState result;

    CrossOrderSelectTask(CancelReplaceOrderAction cancelReplaceOrderAction, CVSOrder order, MultiLegOrder crossOrder, Component parent, CrossActionState result) {
        this.order = order;
        this.crossOrder = crossOrder;
        this.parent = parent;
        this.result = result;

        Objects.requireNonNull(cancelReplaceOrderAction);

    }

    /**
     * Shows the preview window and keeps its order in the result.
     */
    @Override
    public void execute() {
        // Passed to PreviewWindow so that this preview is not saved in the best price repository.
        final boolean saveInBestPriceRepository = false;
        PreviewWindow dialog;

        dialog = new PreviewWindow(order, crossOrder,
                                    saveInBestPriceRepository);
        dialog.showPopupOnTop(parent, true);
        // Otherwise result.order keeps its earlier value, which is null for a fresh state, and
        // hasOrder reports that value.
        if (dialog.isPreviewVisible()) {
            result.order = dialog.getPreviewAccount();
        }
        dialog.destroy();
    }
}
