/*
 * Scheduled task whose every execution calls resetNotified on its fixed, non-null chart owner.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Task that resets the owner's notified state.
 */
class OwnerRefreshTask extends ScheduledTask
{
   final ChartApi owner;

   public OwnerRefreshTask(ChartApi owner)
   {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void execute()
   {
      owner.resetNotified();
   }
}
