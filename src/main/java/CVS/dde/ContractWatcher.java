package CVS.dde;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

/**
 * Stages the underlying name of each watched quote with its ContractSubscriptions whenever one
 * of the quote's fields changes.
 */
class ContractWatcher implements SyntheticQuoteListener {
   private final ContractSubscriptions owner;

   ContractWatcher(ContractSubscriptions owner) {
      this.owner = owner;
   }

   /**
    * Stages a newly subscribed quote, so its first values are published.
    */
   void watch(QuoteModel quote, ObjectListView names) {
      this.onUnderlyingUpdated(quote, names);
   }

   @Override
   public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names) {
      if (underlying == null || underlying.getUnderlying() == null) {
         return;
      }
      this.owner.stageSymbol(underlying.getUnderlying().getName());
   }

   @Override
   public void onFieldReplaced(QuoteModel underlying, String field, double oldValue, double newValue, long time, int type) {
      this.onUnderlyingUpdated(underlying, null);
   }

   @Override
   public void onFieldInserted(QuoteModel underlying, String field, double newValue, long time, int type) {
      this.onUnderlyingUpdated(underlying, null);
   }

   @Override
   public void onFieldDeleted(QuoteModel underlying, String field, double prevValue, long time, int type) {
      this.onUnderlyingUpdated(underlying, null);
   }
}
