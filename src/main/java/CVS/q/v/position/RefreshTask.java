package CVS.q.v.position;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that reloads a net positions monitor.
 */
class RefreshTask extends RunnableTask
{
  final NetPositionsMonitor monitor;

  /**
   * Constructs an instance.
   * @param monitor the monitor to reload
   */
  RefreshTask(NetPositionsMonitor monitor)
  {
    Objects.requireNonNull(monitor);
    this.monitor = monitor;
  }

  /**
   * Reloads the monitor.
   */
  @Override
  protected void execute()
  {
    // If this runs on the event thread, reload schedules itself again.
    monitor.reload();
  }
}
