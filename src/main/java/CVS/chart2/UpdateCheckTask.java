package CVS.chart2;

import CVS.util.ScheduledTask;

import java.util.Objects;

/*
   Check for async model update refresh
   
   As data updates come in bursts, they have to be throttled to avoid
   slowing down the UI with rapid refreshes.
   
   The timeouts are tested by the owner on each run of this task.
*/

class UpdateCheckTask extends ScheduledTask {
   
   /**
    * Holds no timing state; every throttling rule is applied in the owner's onCheck.
    */
   final ChartDataUpdater owner;
   
   UpdateCheckTask(ChartDataUpdater owner)
   {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void execute()
   {
      owner.onCheck();
   }
}
