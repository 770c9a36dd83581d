/*
 * Reusable task that runs SnapshotUpdater.applyState and records completion, so schedule knows
 * when it may post the task again.
 */
package CVS.q.v.positions;

import CVS.util.RunnableTask;

import java.util.Objects;

//---------------------------------------------------------------------------

class UpdateTask extends RunnableTask
{
  final SnapshotUpdater owner;

  private UpdateStatus status;

  //-------------------------------------------------------------------------

  public UpdateTask(SnapshotUpdater owner)
  {
    super();

    this.status = UpdateStatus.INITED;
    this.owner = Objects.requireNonNull(owner);
  }

  //-------------------------------------------------------------------------

  public UpdateStatus getStatus()
  {
    return status;
  }

  //-------------------------------------------------------------------------

  public void reset()
  {
    // Called by schedule just before reposting, marking the task pending again.
    status = UpdateStatus.INITED;
  }

  //-------------------------------------------------------------------------

  @Override
  public void execute()
  {
    owner.applyState();
    // Set only after applyState returns, so a schedule call during the computation sees INITED and
    // does not post a second copy.
    status = UpdateStatus.EXECUTED;
  }
}
