/*
 * Runs one queued refresh for a NetPositionsMonitor and rejects a null monitor at construction.
 */
package CVS.options.pricing;

import CVS.util.RunnableTask;

import java.util.Objects;

class PositionsRefreshTask extends RunnableTask {
  final NetPositionsMonitor monitor;

  PositionsRefreshTask(NetPositionsMonitor monitor) {
    Objects.requireNonNull(monitor);
    this.monitor = monitor;
  }

  @Override
  protected void execute() {
    // The flag is cleared before refreshing so that events arriving during the refresh post a new
    // task rather than being dropped.
    monitor.refreshPending = false;
    monitor.notifyListeners();
  }
}
