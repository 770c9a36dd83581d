package CVS.ladder.view;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ScheduledRefreshTask
extends ScheduledTask {
  /**
   * Cleared before queueing on each run, so a request made after that is kept for the next run.
   */
  private boolean pending;
  final MarketDataTable table;

  ScheduledRefreshTask (MarketDataTable table) {
    Objects.requireNonNull(table);
    this.table = table;
  }

  /* processing */

  @Override
  public void execute () {
    // order queueing only if pending
    if (pending) {
      // remove request
      pending = false;

      // queue refresh on UI
      table.queueUiRefresh();
    }
  }

  public void markPending () {
    pending = true;
  }

}
