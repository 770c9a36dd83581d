/*
 * Runnable task that, when executed, asks the non-null owner pane to change its column count.
 */
package CVS.timesales;

import CVS.util.RunnableTask;

import java.util.Objects;

class ShowAction extends RunnableTask {
   final TimeSalesPane owner;

   ShowAction(TimeSalesPane owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   protected void execute() {
      this.owner.changeColumnCount();
   }
}
