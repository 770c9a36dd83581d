package CVS.ladder.view;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task updating the position bar width and layout.
 */
class FlagSetTask
extends RunnableTask {
  final boolean flag;
  final OrderPositionBar positionBar;

  FlagSetTask (OrderPositionBar ppb, boolean flag) {
    this.flag = flag;

    // save parent position bar
    Objects.requireNonNull(ppb);
    this.positionBar = ppb;
  }

  /**
   * Width is updated first so the layout uses the new width.
   */
  @Override
  protected void execute () {
    // update width
    positionBar.updateWidth(flag);

    // update layout
    positionBar.relayout();
  }

}
