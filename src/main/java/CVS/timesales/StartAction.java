/*
 * Runnable task that calls checkColumnCount on its non-null owner pane when executed.
 */
package CVS.timesales;

import CVS.util.RunnableTask;

import java.util.Objects;

class StartAction extends RunnableTask {
   final TimeSalesPane owner;

   StartAction(TimeSalesPane owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   protected void execute() {
      this.owner.checkColumnCount();
   }
}
