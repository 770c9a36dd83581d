/*
 * Run by PriceChangeListener from its onPositionsSetUpdated callback. It calls onPositionsUpdated
 * on that listener's owning panel.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class PriceRemovedTask extends RunnableTask {

   final PriceChangeListener listener;

   PriceRemovedTask(PriceChangeListener listener) {
      this.listener = listener;
      Objects.requireNonNull(this.listener);
   }

   @Override
   public void execute() {
      listener.owner.onPositionsUpdated();
   }

}
