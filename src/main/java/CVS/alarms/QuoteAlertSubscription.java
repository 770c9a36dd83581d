package CVS.alarms;

import CVS.contract.Contract;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;

/**
 * Quote subscription that checks the price alarms of the specified security.
 *  
 */
public class QuoteAlertSubscription extends ConditionAlarms
{

   /**
    * The quote counter for the security. It is null while no enabled alarm needs quotes.
    */
   private Counter subscription;
   private AlertTickListener listener;
   private Contract security;
   
   AlarmHandler notifier;
   
   public QuoteAlertSubscription(Contract security, AlarmHandler notifier)
   {  
      super();

      this.security = security;
      this.notifier = notifier;
      listener = new AlertTickListener(this);
      subscription = null;
   }
   /**
    * All listeners and other references must be cleared from this object at this point to
    * avoid leaks.
    */
   public void release()
   {
      // Repeated calls return at once.
      if (isReleased2() == true)
         return;
      super.release();
      // Locking on the security serializes subscribing and unsubscribing for this contract with
      // onEnabledAlarmAdded and onEnabledAlarmRemoved.
      synchronized (security)
      {
         if (subscription != null)
         {
            // Here the feed is dropped whatever count remains. onEnabledAlarmRemoved drops it only
            // at zero.
            subscription.decrement();
            ServiceLocator.getInstance().getQuoteHandler().loadQuote(security, BidAskMode.NO_BID_ASK);
            subscription.removeListener(listener);
            subscription = null;
         }
         for (int i=0; i<alarms.size(); i++)
            ((PriceAlarm)alarms.elementAt(i)).release();
      }
      notifier = null;
      alarms.clear();
      listeners.clear();
   }
   /**
    * Called when an enabled alarm is added to the list of alarms.
    */
   protected void onEnabledAlarmAdded()
   {
      if (isReleased2() == true)
         return;

      synchronized (security)
      {
         // The first enabled alarm creates the counter and seeds it with the quote already held,
         // when there is one.
         if (subscription == null)
         {
            subscription = new Counter(security);
            subscription.addListener(listener);
            QuoteModel quote = ServiceLocator.getInstance().getQuoteHandler().findQuote(security, BidAskMode.NO_BID_ASK);
            if (quote != null)
               subscription.setDelegate(quote);
         }
         // Each added enabled alarm adds one to the count, and each must be matched by one
         // onEnabledAlarmRemoved.
         subscription.increment();
      }
   }
   /**
    * Called when an enabled alarm is removed from the list of alarms.<br>
    */
   protected void onEnabledAlarmRemoved()
   {
      if (isReleased2() == true)
         return;

      synchronized (security)
      {
         if (subscription != null)
         {
            subscription.decrement();
            // When initKeyMappings() reports zero or less, the feed is dropped and the counter
            // discarded, so the next added alarm starts a new one.
            if (subscription.initKeyMappings() <= 0)
            {
               ServiceLocator.getInstance().getQuoteHandler().loadQuote(security, BidAskMode.NO_BID_ASK);
               subscription.removeListener(listener);
               subscription = null;
            }
         }
      }
   }
   /**
    * Return the security of this subscription.
    */
   public Contract getSecurity() 
   {
      return security;
   }
   /**
    * Return the name of the underlying item.
    */
   protected String getName() 
   {
      return security.toString();
   }
}
