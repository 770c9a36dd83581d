/*
 * Shows a cancel/replace preview for a list of orders and hands its outcome back to the caller.
 * The approval flag and, only on confirmation, the split orders go into the shared
 * CrossActionState. A numeric status goes onto the owning CancelReplaceOrderAction.
 */
package CVS.order.action;

import CVS.collections.ObjectListView;
import CVS.orderentry.CancelReplaceSimilarOrdersPreview;
import CVS.util.RunnableTask;

import java.awt.Component;

class CancelReplaceAction extends RunnableTask {
  final Component parent;
  final CrossActionState result;
  final ObjectListView orders;
  final CancelReplaceOrderAction panel;

  CancelReplaceAction(final CancelReplaceOrderAction panel, final ObjectListView orders, Component parent, final CrossActionState result) {
    this.orders = orders;
    this.parent = parent;
    this.result = result;
    this.panel = panel;
  }

  @Override
  protected void execute() {
    // This local preview shadows the field of the same name, so the owning action is reached only
    // through this.panel below.
    CancelReplaceSimilarOrdersPreview panel = new CancelReplaceSimilarOrdersPreview(this.orders);
    panel.showPopupTitled(parent, "Cancel / Replace Multiple Orders", true);
    result.approved = panel.isConfirmed();
    // 1 = confirmed, 2 = cancelled
    this.panel.resultStatus = panel.isConfirmed() ? 1 : 2;
    // Split orders are built only while the preview is still open, before it is disposed on the
    // next step.
    if (panel.isConfirmed()) result.ordersToReplace = panel.buildSplitOrders();
    panel.dispose();
  }
}
