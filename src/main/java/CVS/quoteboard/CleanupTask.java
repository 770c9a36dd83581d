/*
 * A ScheduledTask that calls ExpiringStateCache.cleanup on each run; the cache schedules it every
 * 500 ms.
 */
package CVS.quoteboard;

import CVS.util.ScheduledTask;

import java.util.Objects;

class CleanupTask extends ScheduledTask {
  final ExpiringStateCache owner;
  CleanupTask(ExpiringStateCache owner)
  {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void execute() { this.owner.cleanup(); }

}
