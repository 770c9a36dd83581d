package CVS.alarms;

import CVS.collections.ObjectListView;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

class AlertTickListener implements SyntheticQuoteListener
{
   /** The quote subscription. */
   final QuoteAlertSubscription owner;
   /**
    * Construct this price listener for the given subscription.
    */
   AlertTickListener(QuoteAlertSubscription subscription)
   {
      super();
      Objects.requireNonNull(subscription);
      
      this.owner = subscription;
   }
   /**
    * This method is part of the <i>SyntheticQuoteListener</i> protocol.  
    * Checks the enabled price alarms against the last (or settle) price.   
    * @param quote    
    * @see {@link SyntheticQuoteListener}
    */
   @Override
   public void onUnderlyingUpdated(QuoteModel quote, ObjectListView updates)
   {
      // Only updates that touch "ls" or "st" are checked.
      if (updates.indexOf("ls") < 0 && updates.indexOf("st") < 0)
         return;

      // "ls" is preferred. "st" is used only when "ls" is not a number, and nothing is checked
      // when neither is.
      double ls = quote.getValueFor("ls");
      if (quote.isNumber(ls) == false)
      {
         ls = quote.getValueFor("st");
         if (quote.isNumber(ls) == false)
            return;
      }
      // The price becomes a whole number of ticks so comparisons are exact. For example, 101.25
      // with a tick size of 0.25 gives 405.
      long ticks = Math.round(ls/quote.getUnderlying().getTickSize());
      long timestamp = quote.getTimestamp("ts");
      for (int i=0; i<owner.alarms.size(); i++)
      {
         PriceAlarm alarm = (PriceAlarm) owner.alarms.elementAt(i);
         if (alarm.isEnabled() == false)
            continue;
         String message = alarm.getSender();
         // Alarms with no price text, a blank one or "N/A" are skipped.
         if (message == null || message.trim().length() == 0 || message.equals("N/A"))
            continue;
         // Threshold ticks are computed the first time they are needed.
         if (alarm.isComputed() == false)
            alarm.recalculate();
         // Condition texts must match these strings exactly, trailing spaces included. Any other
         // text never fires.
         if ((alarm.getLabel().equals("Last >  ") && ticks > alarm.getTicks())
          || (alarm.getLabel().equals("Last >= ") && ticks >= alarm.getTicks())
          || (alarm.getLabel().equals("Last =  ") && ticks == alarm.getTicks())
          || (alarm.getLabel().equals("Last <= ") && ticks <= alarm.getTicks())
          || (alarm.getLabel().equals("Last <  ") && ticks <  alarm.getTicks()))
         {
            String price =  PriceConverter.formatPrice(quote.getUnderlying(), ls);
            String ts = TimestampFormatter.format(timestamp);
            // The notifier is told before the alarm records the price.
            owner.notifier.handlePriceHit(alarm, price, ts);
            alarm.onPriceUpdate(price, ts);
         }
      }
   }
   /** This method is part of the <i>SyntheticQuoteListener</i> protocol. */   
   @Override
   public void onFieldInserted(QuoteModel quote, String tick_id, double value, long timestamp, int etherealType)
   {
      // does nothing
   }
   /** This method is part of the <i>SyntheticQuoteListener</i> protocol. */   
   @Override
   public void onFieldReplaced(QuoteModel quote, String tick_id, double oldValue, double newValue, long timestamp, int etherealType)
   {
      // does nothing
   }
   /** This method is part of the <i>SyntheticQuoteListener</i> protocol. */   
   @Override
   public void onFieldDeleted(QuoteModel quote, String tick_id, double value, long timestamp, int etherealType)
   {
      // does nothing
   }


}
