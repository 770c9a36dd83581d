/*
 * Event-thread task that rebuilds the panel's top section with the group-view flag captured at
 * construction.
 */
package CVS.orderentry5;

import CVS.util.RunnableTask;

import java.util.Objects;

class GroupViewTask extends RunnableTask {
  final boolean enable;
  final OrderEntryPanel view;

  GroupViewTask(OrderEntryPanel view, boolean enable) {
    this.enable = enable;
    Objects.requireNonNull(view);
    this.view = view;
  }

  @Override
  protected void execute() {
    view.rebuildTopPanel(enable);
  }
}
