package CVS.ladder.view;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Task that updates the order position bar, differentiating between order changes
 * and data changes.
 */
class DirtyFlagTask
extends ScheduledTask {
  private boolean placed, changed;
  final OrderPositionBar positionBar;

  DirtyFlagTask (OrderPositionBar bar) {
    Objects.requireNonNull(bar);
    this.positionBar = bar;
  }

  /* status management */

  public void markPlaced () {
    synchronized (this) {
      placed = true;
    }
  }

  public void markChanged () {
    synchronized (this) {
      changed = true;
    }
  }

  @Override
  public void execute () {
    // get current status and reset it
    boolean p, c;
    // Read and reset under one lock, so a mark set between reading and resetting is not lost.
    synchronized (this) {
      p = placed;
      c = changed;

      // reset status
      placed = false;
      changed = false;
    }

    // check what condition (placed / changed) was tracked
    if (p) {
      // A placed order also updates the fields, so a changed mark set at the same time needs no
      // extra pass.
      positionBar.updateOrder();
      positionBar.updateFields();
    } else if (c) {
      positionBar.updateFields();
    }
  }

}
