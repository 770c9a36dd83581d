/*
 * Runs a callback once after a fixed delay, however many start calls arrive while that run is
 * pending.
 */
package CVS.accounts.combo;

import CVS.LifecycleObject;
import CVS.util.TimerRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Coalesces start requests into a single delayed callback.
 */
public class FilterDelay extends LifecycleObject
{
  /** True if the timer task is scheduled; false otherwise */
  final AtomicBoolean scheduled;
  /**
   * Only the latest task is kept, so release can cancel it.
   */
  private FilterTask task;
  private final int delayMillis;
  final FilterDelayCallback callback;
  
  public FilterDelay(int delayMillis, FilterDelayCallback callback)
  {
    this.delayMillis = delayMillis;
    this.callback = callback;
    this.scheduled = new AtomicBoolean();
  }
  
  @Override
  protected void release()
  {
    if (isReleased()) {
      return;
    }
    if (task != null) {
      task.cancelSafely();
    }
    scheduled.set(false);
    
    super.release();
  }
  
  void start()
  {
    scheduleTask();
  }
  
  private void scheduleTask()
  {
    // While a task is pending, further starts are ignored; FilterTask clears the flag when it
    // fires.
    if (scheduled.get()) {
      return;
    }
    scheduled.set(true);
    // Cancels any earlier task so at most one stays scheduled.
    if (task != null) {
      task.cancelSafely();
    }
    task = new FilterTask(this);
    TimerRegistry.getInstance().getDefaultGroup().scheduleOnce(task, delayMillis);
  }
}
