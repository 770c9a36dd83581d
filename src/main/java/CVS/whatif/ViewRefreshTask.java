/*
 * Scheduled task that, each time it runs, fires the action of the non-null RepeatButton it holds.
 */
package CVS.whatif;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ViewRefreshTask extends ScheduledTask
{

   final RepeatButton view;

   ViewRefreshTask(RepeatButton paramRepeatButton)
   {
      super();
      Objects.requireNonNull(paramRepeatButton);
      view = paramRepeatButton;
   }

   @Override
   public void execute()
   {
      view.fireAction();
   }
}
