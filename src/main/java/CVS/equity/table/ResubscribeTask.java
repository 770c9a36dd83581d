package CVS.equity.table;

import CVS.quotes.BidAskMode;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Queued when the side changes while subscribed: cancels the rows' quotes at the old bid/ask
 * level and requests them again at the new one.
 */
class ResubscribeTask extends RunnableTask {
   final QuoteTableModel owner;
   final BidAskMode from;
   final BidAskMode to;

   ResubscribeTask(QuoteTableModel owner, BidAskMode from, BidAskMode to) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
      this.from = from;
      this.to = to;
   }

   @Override
   protected void execute() {
      if (owner.rows == null) {
         return;
      }
      this.owner.unsubscribeRows(owner.rows, from);
      this.owner.loadQuotes(owner.rows, to);
   }
}
