/*
 * Base for quote sources read by MonitorDataModel: price, text and size lookups per contract and
 * column id, the contract's quote cache, and a filter setter.
 */
package CVS.monitor.model.quote;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.q.f.c.c.a.quotes.QuoteCache;
import CVS.equities.monitor.settings.FilterSettings;

/** 
 * Common model interface for quotes data models. 
 */
public abstract class QuoteDataModel extends LifecycleObject {

   /**
    * Repeated release calls return early after the first.
    */
   @Override
   public void release() {
      if (isReleased2()) {
         return;
      }
      super.release();
   }

   public abstract double getDouble(Contract instrument, String id);

   public abstract Object getValue(Contract instrument, String id);

   public abstract long getSize(Contract instrument, String id);

   public abstract QuoteCache getQuote(Contract instrument);

   public abstract void setFilter(FilterSettings filter);
}
