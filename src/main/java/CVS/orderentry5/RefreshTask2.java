/*
 * Event-thread task that applies the list's view to the controller with the stored refresh flag,
 * then releases the list.
 */
package CVS.orderentry5;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask2
extends RunnableTask {
  final ObjectList order;
  final boolean refreshFlag;
  final OrderListController controller;

  RefreshTask2(OrderListController controller, ObjectList list, boolean refresh) {
    order = list;
    refreshFlag = refresh;
    Objects.requireNonNull(controller);
    this.controller = controller;
  }

  @Override
  protected void execute() {
    controller.applyView(order.getView(), refreshFlag);
    order.release();
  }
}
