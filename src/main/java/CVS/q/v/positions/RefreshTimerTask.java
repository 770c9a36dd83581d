/*
 * Timer callback that ModelRefresher schedules each period; every run calls back into
 * refreshModel.
 */
package CVS.q.v.positions;

import CVS.util.ScheduledTask;

import java.util.Objects;

//---------------------------------------------------------------------------

class RefreshTimerTask extends ScheduledTask
{
  final ModelRefresher owner;

  //-------------------------------------------------------------------------

  RefreshTimerTask(ModelRefresher owner)
  {
    super();
    this.owner = Objects.requireNonNull(owner);
  }

  //-------------------------------------------------------------------------

  @Override
  public void execute()
  {
    // After release, refreshModel sees a null model and does nothing.
    owner.refreshModel();
  }
}
