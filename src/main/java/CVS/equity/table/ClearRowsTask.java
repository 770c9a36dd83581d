/*
 * Queued by release so that the model's dispose runs later on the quotes runner.
 */
package CVS.equity.table;

import CVS.util.RunnableTask;

import java.util.Objects;

class ClearRowsTask extends RunnableTask {
   final QuoteTableModel owner;

   ClearRowsTask(QuoteTableModel owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   protected void execute() {
      this.owner.dispose();
   }
}
