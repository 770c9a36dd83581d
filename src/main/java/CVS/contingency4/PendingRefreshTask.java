/*
 * Coalesces save requests: markPending sets a flag, and execute saves the owner only when the flag
 * was set since the previous run.
 */
package CVS.contingency4;

import CVS.util.ScheduledTask;

class PendingRefreshTask
    extends ScheduledTask
{
  final ContingencyStorage owner;
  boolean pending = false;

  public PendingRefreshTask(ContingencyStorage owner)
  {
    super();
    this.owner = owner;
  }

  public void markPending()
  {
    synchronized (this) {
      this.pending = true;
    }
  }

  @Override
  public void execute()
  {
    synchronized (this) {
      if (!this.pending)
        return;

      // The flag is cleared before saving, so a mark arriving during save causes another save on a
      // later run.
      this.pending = false;
    }

    this.owner.save();
  }
}
