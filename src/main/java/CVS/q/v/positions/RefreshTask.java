/*
 * Runs one populate pass of a PositionRiskModel when the context it was posted to executes it.
 */
package CVS.q.v.positions;

import CVS.util.RunnableTask;

import java.util.Objects;

//---------------------------------------------------------------------------

class RefreshTask extends RunnableTask
{
  final PositionRiskModel owner;

  //-------------------------------------------------------------------------

  RefreshTask(PositionRiskModel owner)
  {
    super();
    this.owner = Objects.requireNonNull(owner);
  }

  //-------------------------------------------------------------------------

  @Override
  protected void execute()
  {
    // The flag is cleared before populate, so a list change arriving during the pass posts another
    // task.
    owner.refreshPending = false;
    owner.populate();
  }
}
