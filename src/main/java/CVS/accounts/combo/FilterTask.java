/*
 * Fires a FilterDelay's callback on the Swing event thread when its timer expires.
 */
package CVS.accounts.combo;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

class FilterTask extends ScheduledTask
{
  final FilterDelay owner;
  
  FilterTask(FilterDelay owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void execute()
  {
    SwingUtils.invokeLater(new Runnable()
    {
      public void run()
      {
        // Cleared before the callback so a start made from inside the callback schedules a new
        // run.
        FilterTask.this.owner.scheduled.set(false);
        try
        {
          FilterTask.this.owner.callback.filterDelayExpired();
        }
        catch (Throwable t)
        {
          ErrorReporter.report(t, FilterTask.this.getClass(), "FilterTask - execute() - ");
        }
      }
    });
  }
}
