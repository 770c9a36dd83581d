/*
 * Carries one request's id, quote, mode and source, captured when queued, and hands them to
 * DomTableModel.applyQuote when run, which ignores them if a newer request id has replaced this
 * one.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.quotes.BookMode;
import CVS.util.RunnableTask;

class DomRefreshTask extends RunnableTask {
   private String label;
   private Contract quote;
   private BookMode mode;
   private ColorRole source;
   final DomTableModel owner;

   public DomRefreshTask(DomTableModel model, String id, Contract quote, BookMode mode, ColorRole source) {
      this.owner = model;
      this.label = id;
      this.quote = quote;
      this.mode = mode;
      this.source = source;
   }

   @Override
   public void execute() {
      this.owner.applyQuote(this.label, this.quote, this.mode, this.source);
   }
}
