package bot.table.positions;

import CVS.util.RunnableTask;

import java.util.Objects;

class ProfitUpdateTask
   extends RunnableTask
{
   private UpdateRequest state;
   final ProfitUpdater updater;

   public ProfitUpdateTask(ProfitUpdater updater, UpdateRequest state)
   {
      Objects.requireNonNull(updater);
      this.updater = updater;
      this.state = state;
   }

   @Override
   public void execute()
   {
      // State moves to NOTIFYING and then DONE around done, which reports its own errors, so DONE
      // is always reached.
      state.setState(UpdateState.NOTIFYING);
      updater.done();
      state.setState(UpdateState.DONE);
   }
}
