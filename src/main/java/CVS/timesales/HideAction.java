/*
 * Runnable task that calls loadTrades(false) on its non-null owner pane when executed.
 */
package CVS.timesales;

import CVS.util.RunnableTask;

import java.util.Objects;

class HideAction extends RunnableTask {
   final TimeSalesPane owner;

   HideAction(TimeSalesPane owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   protected void execute() {
      this.owner.loadTrades(false);
   }
}
