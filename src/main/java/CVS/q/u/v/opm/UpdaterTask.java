/*
 * Scheduled task that calls its updater's flushUpdates each time it runs; setEnabled creates it
 * when updates are enabled.
 */
package CVS.q.u.v.opm;

import CVS.util.ScheduledTask;

import java.util.Objects;

class UpdaterTask
  extends ScheduledTask
{
  final TotalQtyUpdater owner;


  UpdaterTask (TotalQtyUpdater owner)
  {
     super();

    // A null owner fails here at construction.
    Objects.requireNonNull(owner);
    this.owner = owner;
  }


  @Override
  public void execute ()
  {
    owner.flushUpdates();
  }

}
