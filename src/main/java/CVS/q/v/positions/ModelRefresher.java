/*
 * Calls refreshAll on a ProductPositionManager once on construction, then about every second on
 * the PRM timer group until released.
 */
package CVS.q.v.positions;

import CVS.LifecycleObject;
import CVS.util.TimerRegistry;

//---------------------------------------------------------------------------

class ModelRefresher extends LifecycleObject
{
  private RefreshTimerTask task;
  private ProductPositionManager model;

  //-------------------------------------------------------------------------

  public ModelRefresher(ProductPositionManager model)
  {
    this.model = model;
    refreshModel();

    task = new RefreshTimerTask(this);
    // Example: at a clock reading ending in 234 ms, the first delay is 766 ms.
    long period = 1000;
    // first run is aligned to the next full period
    TimerRegistry.getInstance().getGroup("PRM").schedule(task, period -
      System.currentTimeMillis() % period, period);
  }

  //-------------------------------------------------------------------------

  @Override
  public void release()
  {
    if(isReleased2())
      return;
    task.cancelSafely();
    // Clearing the model makes any timer run that still fires after release return early in
    // refreshModel.
    model = null;
    super.release();
  }

  //-------------------------------------------------------------------------

  final void refreshModel()
  {
    ProductPositionManager model = this.model;
    if(model == null)
      return;
    model.refreshAll();
  }
}
