/*
 * When the order panel gains an ancestor, this listener either refreshes the panel if the order is
 * a limit type still lacking a price, or queues a task that focuses the quick-entry field.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.SwingUtils;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class AncestorFocusListener extends AncestorListenerAdapter {
  final OrderEntryPanel view;

  AncestorFocusListener(OrderEntryPanel view) {
    Objects.requireNonNull(view);
    this.view = view;
  }

  @Override
  public void handleAdded(AncestorEvent ancestorEvent) {
    // Panels without a quick-entry field need neither step.
    if (view.quickEntryField == null) {
      return;
    }
    MultiLegOrder multiLegOrder = view.quickEntryField.getModel().getSessionManager().getOrder();
    // A NaN price marks a limit order whose price is not yet filled in.
    if (OrderEntryUtilities.isLimitType(multiLegOrder.getRouting()) && Double.isNaN(multiLegOrder.getPrice())) {
      view.refreshAsync();
    } else {
      SwingUtils.invokeLater(new FocusWindowTask(this));
    }
  }
}
