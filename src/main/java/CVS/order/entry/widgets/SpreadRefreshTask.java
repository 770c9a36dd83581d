/*
 * Queued by SpreadPanel on each bid or ask update. Running it recomputes and redisplays the spread
 * through refreshSpread.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class SpreadRefreshTask extends RunnableTask {

   final SpreadPanel panel;

   SpreadRefreshTask(SpreadPanel panel) {
      this.panel = panel;
      Objects.requireNonNull(this.panel);
   }

   @Override
   public void execute() {
      panel.refreshSpread();
   }
}
