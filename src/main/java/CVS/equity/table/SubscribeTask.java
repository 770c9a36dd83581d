package CVS.equity.table;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Queued by subscribe: requests the quotes of the rows, at the bid/ask level of the pane's
 * current side. Rows and pane are read when it runs.
 */
class SubscribeTask extends RunnableTask {
   final QuoteTableModel owner;

   SubscribeTask(QuoteTableModel owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   protected void execute() {
      if (owner.rows == null || owner.table == null) {
         return;
      }
      this.owner.loadQuotes(owner.rows, owner.toBidAsk(owner.table.getGround()));
   }
}
