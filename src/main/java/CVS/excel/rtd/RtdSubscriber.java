/*
 * Tracks the events a caller subscribes to and forwards to the connector only those the feature
 * gate lets through.
 */
package CVS.excel.rtd;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.contract2.FeatureType;

import java.util.Vector;

public class RtdSubscriber extends LifecycleObject
{
   private Vector feeds = new Vector();

   private ExcelConnector connector = new ExcelConnector();

   public RtdSubscriber()
   {
   }

   @Override
   public void release()
   {
      // Once isReleased2() reports true, release, subscribe and unsubscribe do nothing.
      if (isReleased2())
      {
         return;
      }

      // The connector is stopped first, which can block for up to 10 seconds.
      connector.release();

      feeds.clear();

      super.release();
   }

   public void subscribe(QuoteEvent src)
   {
      if (isReleased2())
      {
         return;
      }

      feeds.add(src);

      if (needsFeed(src))
      {
         connector.scheduleRegister(src);
      }
   }

   public void unsubscribe(QuoteEvent src)
   {
      if (isReleased2())
      {
         return;
      }

      if (needsFeed(src))
      {
         connector.scheduleUnregister(src);
      }

      feeds.remove(src);
   }

   private boolean needsFeed(QuoteEvent src)
   {
      // && binds before ||, so with QUOTE allowed every field passes; otherwise MARKET_MAKING lets
      // only BID and ASK through.
      return FeatureGate.isMarketMakingAllowed(FeatureType.QUOTE) || FeatureGate.isMarketMakingAllowed(FeatureType.MARKET_MAKING) && (src.getField() == QuoteField.BID || src.getField() == QuoteField.ASK);
   }
}
