/*
 * Runnable task that updates the owning position bar's width using the stored flag, then lays the
 * bar out again.
 */
package CVS.ladder.view;

import CVS.util.RunnableTask;

import java.util.Objects;

class FlagClearTask
extends RunnableTask {
  final boolean flag;
  final OrderPositionBar positionBar;

  FlagClearTask (OrderPositionBar ppb, boolean flag) {
    this.flag = flag;

    // save parent position bar
    Objects.requireNonNull(ppb);
    this.positionBar = ppb;
  }

  /**
   * The width is updated before relayout so that the new layout uses it.
   */
  @Override
  protected void execute () {
    // update width
    positionBar.updateWidth(flag);

    // update layout
    positionBar.relayout();
  }

}
