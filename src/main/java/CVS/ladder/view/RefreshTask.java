/*
 * Runnable task that asks the owning position bar to update which of its fields are visible.
 */
package CVS.ladder.view;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Refresh task.
 */
class RefreshTask
extends RunnableTask {
  final OrderPositionBar positionBar;

  RefreshTask (OrderPositionBar ppb) {
    Objects.requireNonNull(ppb);
    this.positionBar = ppb;
  }

  @Override
  protected void execute () {
    // update field visibility
    positionBar.updateFieldVisibility();
  }

}
