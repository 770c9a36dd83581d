/*
 * Runnable for the UI queue that clears the table's pending mark and fires its data-changed event.
 */
package CVS.ladder.view;

import CVS.util.RunnableTask;

import java.util.Objects;

class UiRefreshTask
extends RunnableTask {
  final MarketDataTable table;

  UiRefreshTask (MarketDataTable table) {
    Objects.requireNonNull(table);
    this.table = table;
  }

  @Override
  protected void execute () {
    // fire refresh
    table.fireRefresh();
  }

}
