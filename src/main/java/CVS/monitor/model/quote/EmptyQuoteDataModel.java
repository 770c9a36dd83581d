/*
 * Placeholder quote model used when no quote source exists: prices read NaN, values null and sizes
 * zero for any instrument or id.
 */
package CVS.monitor.model.quote;

import CVS.contract.Contract;
import CVS.monitor.model.MonitorListener;
import CVS.q.f.c.c.a.quotes.QuoteCache;
import CVS.equities.monitor.settings.FilterSettings;

import java.util.ArrayList;

/** 
 * The "empty" quotes model, simply returning null/NaN for the
 * selected field.
 */
public final class EmptyQuoteDataModel extends QuoteDataModel {

   /**
    * One cache built from an empty list is returned by every getQuote call, whatever the
    * instrument.
    */
   private final QuoteCache quote;

   public EmptyQuoteDataModel(MonitorListener listener) {
      super();
      quote = new QuoteCache(listener, new ArrayList<>());
   }

   @Override
   public double getDouble(Contract instrument, String id) {
      return Double.NaN;
   }

   @Override
   public String getValue(Contract instrument, String id) {
      return null;
   }

   @Override
   public long getSize(Contract instrument, String id) {
      return 0;
   }

   @Override
   public QuoteCache getQuote(Contract instrument) {
      return quote;
   }

   @Override
   public void setFilter(FilterSettings filter) {}
}
