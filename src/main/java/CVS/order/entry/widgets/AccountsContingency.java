/*
 * Holds a panel reference and an optional scheduled task for the order form. On release it cancels
 * any pending task and drops the panel before handing over to the base class release.
 */
package CVS.order.entry.widgets;

import CVS.LifecycleObject;
import CVS.util.ScheduledTask;

import java.util.Objects;

class AccountsContingency extends LifecycleObject
{
  private ScheduledTask task;
  private OrderButtonsPane panel;
  
  
  public AccountsContingency(ModernPreviewContent controller, OrderButtonsPane panel)
  {
    Objects.requireNonNull(controller);
    this.panel = panel;
  }
  
  
  /**
   * Releases this object.
   */
  @Override
  public void release()
  {
    if (isReleased2())
      return;
    
    cancelTask();
    this.panel = null;
    
    super.release();
  }
  
  
  private void cancelTask()
  {
    // Synchronized so that the null check, the cancel and the clearing of task happen as one step
    // for threads that share this object.
    synchronized (this)
    {
      if (this.task != null)
      {
        this.task.cancelSafely();
        this.task = null;
      }
    }
  }
}
