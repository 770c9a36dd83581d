package bot.table.positions;

import CVS.algo.AlgoRuntime;
import CVS.util.RunnableTask;
import CVS.util.ThreadSupport;

import java.util.Objects;

/**
 * One refresh of a ProfitUpdater: runs the update on the context it was submitted to, then hands
 * the table notification to the event thread, unless a notification is already waiting there.
 */
class UpdateRequest
   extends RunnableTask
{
   private final ProfitUpdater updater;
   private final AlgoRuntime algoRuntime;
   private volatile UpdateState state = UpdateState.CREATED;

   UpdateRequest(ProfitUpdater updater, AlgoRuntime algoRuntime)
   {
      Objects.requireNonNull(updater);
      this.updater = updater;
      this.algoRuntime = algoRuntime;
   }

   UpdateState getState()
   {
      return state;
   }

   void setState(UpdateState state)
   {
      this.state = state;
   }

   @Override
   protected void execute()
   {
      setState(UpdateState.UPDATING);
      updater.doUpdate(algoRuntime);

      if(updater.canScheduleNotify(this))
      {
         setState(UpdateState.SCHEDULED_NOTIFY);
         updater.setNotifyTask(this);
         ThreadSupport.invokeLater(new ProfitUpdateTask(updater, this));
      }
      else
      {
         setState(UpdateState.DONE);
      }
   }
}
