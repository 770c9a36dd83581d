package CVS.H.a.quote;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/**
 * Quote listener of a PriceRangeManager: every update of a simulated quote goes to the manager,
 * which collects the new last or settlement price into the contract's price range.
 */
class PriceRangeListener implements SyntheticQuoteListener
   {
      final PriceRangeManager manager;

      PriceRangeListener(PriceRangeManager manager)
         {
            this.manager   =  Objects.requireNonNull(manager);
         }


      @Override
      public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names)
         {
            if (underlying instanceof QuoteProvider)
               manager.updateRange((QuoteProvider)underlying, names);
         }


      // Bar insertions, replacements and deletions leave the last and settlement prices as they
      // are, so the three callbacks below have nothing to collect.
      @Override
      public void onFieldReplaced(QuoteModel underlying, String field, double oldValue, double newValue, long time, int type)
         {
         }


      @Override
      public void onFieldInserted(QuoteModel underlying, String field, double newValue, long time, int type)
         {
         }


      @Override
      public void onFieldDeleted(QuoteModel underlying, String field, double prevValue, long time, int type)
         {
         }
   }
