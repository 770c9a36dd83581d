package CVS.alarms;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;

/**
 * All alarm objects for same instrument, with same MarketDataListener and Counter for subscriptions.
 */
public class InstrumentAlarms extends LifecycleObject {
	private Contract instrument;
	/**
	 * The callback listener alarm triggers notify
	 */
	private AlarmListener4 listener;
	/**
	 * Subscription counter for tracking subscriptions for this instrument 
	 */
	Counter subscription;
	/**
	 * Alarms of this instrument
	 */
	ObjectList alarms;
	/**
	 * Listen for changes in alarms enabled state
	 */
	private OrderStateListener orderListener = new OrderStateListener(this);
	/**
	 * Listen for market data changes of this instrument
	 */
	private MarketDataListener marketListener;

	/**
	 * The market listener is made once and reused for every subscription of this group.
	 */
	public InstrumentAlarms(Contract com, AlarmListener4 alarmListener) {
		instrument = com;
		listener = alarmListener;
		alarms = new ObjectList(1);
		marketListener = new MarketDataListener(this);
	}

	/* (non-Javadoc)
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {
		if (isReleased2())
			return;
		// Same lock as subscribe and unsubscribeIfIdle, so the counter is never changed by two of
		// them at once.
		synchronized (instrument) {
			if (subscription != null) {
				subscription.decrement();
				ServiceLocator.getInstance().getQuoteHandler().loadQuote(instrument, BidAskMode.NO_BID_ASK);
				subscription.removeListener(marketListener);
				subscription = null;
			}
			// Alarms still in the group are released with it.
			for (int a = 0; a < alarms.size(); a++)
				((TradeSizeAlarm)alarms.get(a)).release();
		}
		listener = null;
		alarms.release();
		super.release();
	}
	
	final void checkAlarm(TradeSizeAlarm alarm) {
		// Read once into a local so the whole check uses one value even if the field is cleared
		// meanwhile; no subscription means nothing to check.
		QuoteModel qd = subscription;
		if (qd == null)
			return;
		long lastTradeSize = qd.getRoundedLong("lssz");
		long tgtVal = alarm.getValue();
		ComparisonType comp = alarm.getComparison();
		// With target 100, a last trade of 100 triggers EQUAL and BIGGER_EQUAL but not BIGGER; 101
		// triggers BIGGER and BIGGER_EQUAL. Any other comparison never triggers. The listener is
		// told before the alarm records the trade.
		if (comp == ComparisonType.EQUAL) {
			if (lastTradeSize == tgtVal) {
				listener.onTrigger(alarm, lastTradeSize, qd.getTimestamp("ts"));
				alarm.onTrade(lastTradeSize);
			}
		}
		else if (comp == ComparisonType.BIGGER) {
			if (lastTradeSize > tgtVal) { //react when new trade size is over the target
				listener.onTrigger(alarm, lastTradeSize, qd.getTimestamp("ts"));
				alarm.onTrade(lastTradeSize);
			}
		}
		else if (comp == ComparisonType.BIGGER_EQUAL) {
			if (lastTradeSize >= tgtVal) { //react when new trade size is over (or equal) the target
				listener.onTrigger(alarm, lastTradeSize, qd.getTimestamp("ts"));
				alarm.onTrade(lastTradeSize);
			}
		}
	}
	
	/**
	 * Subscribe market for this instrument if not done yet (Counter != null)
	 */
	protected void subscribe() {
		if (isReleased2())
			return;
		synchronized (instrument) {
			// The first enabled alarm creates the counter and registers the listener before
			// counting; later ones only count.
			if (subscription == null) {
				subscription = new Counter(instrument);
				subscription.addListener(marketListener);
				subscription.increment();
				QuoteModel qd = ServiceLocator.getInstance().getQuoteHandler().findQuote(instrument, BidAskMode.NO_BID_ASK);
				// When no quote comes back the count is taken back.
				if (qd != null)
					subscription.setDelegate(qd);
				else
					subscription.decrement();
			}
			else
				subscription.increment();
		}
	}
	
	/**
	 * Unsubscribe market for this instrument if no other alarms are enabled on it
	 */
	protected void unsubscribeIfIdle() {
		if (isReleased2())
			return;
		synchronized (instrument) {
			if (subscription != null) {
				subscription.decrement();
				// The value returned here is taken as the number of enabled alarms still counted.
				int activeAlarmsCount = subscription.initKeyMappings();
				// At zero the quote is dropped and the counter cleared, so the next subscribe
				// starts afresh.
				if (activeAlarmsCount <= 0) {
					ServiceLocator.getInstance().getQuoteHandler().loadQuote(instrument, BidAskMode.NO_BID_ASK);
					subscription.removeListener(marketListener);
					//dispose listener and subscription object for this instrument
					subscription = null;
				}
			}
		}
	}
	
	/** Add alarm to this instrument's list of alarms, adding the state listener, subscribe market and register alarms panel monitor */
	public void addAlarm(TradeSizeAlarm alarm) {
		alarms.add(alarm);
		// The state listener lets later enable and disable changes move the subscription count.
		alarm.addListener(orderListener);
		if (alarm.isEnabled())
			subscribe(); //subscribe market for the alarm
		AlarmPanel.getInstance().dispatchAlarm(alarm);
	}

	/** Remove alarm from this instrument's list of alarms, removing the state listener and releasing the alarm */
	public void removeAlarm(TradeSizeAlarm alarm) {
		// Removed by identity; the alarm is released here, so callers must not reuse it.
		alarms.removeIdentity(alarm);
		alarm.removeListener(orderListener);
		alarm.release();
	}

	public ObjectListView getAlarms() {
		return alarms.getView();
	}

}
