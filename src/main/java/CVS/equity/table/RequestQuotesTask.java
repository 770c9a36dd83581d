/*
 * Queued by setRows to unregister and then release a replaced row list. It uses the list and
 * bid/ask level captured when it was queued, not the model's later fields.
 */
package CVS.equity.table;

import CVS.collections.ObjectList;
import CVS.quotes.BidAskMode;
import CVS.util.RunnableTask;

import java.util.Objects;

class RequestQuotesTask extends RunnableTask {
   final ObjectList rows;
   final BidAskMode bidAsk;
   final QuoteTableModel owner;

   RequestQuotesTask(QuoteTableModel owner, ObjectList rows, BidAskMode bidAsk) {
      super();
      this.rows = rows;
      this.bidAsk = bidAsk;
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   protected void execute() {
      // Unregisters first, because unsubscribeRows reads each row's quote.
      this.owner.unsubscribeRows(this.rows, this.bidAsk);
      this.owner.releaseRows(this.rows);
   }
}
