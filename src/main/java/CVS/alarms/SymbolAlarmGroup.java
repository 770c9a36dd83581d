package CVS.alarms;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;

/** Class for connecting group of alarms to the shared symbol subscription (quote counter) */
public class SymbolAlarmGroup extends LifecycleObject
{
	/** The symbol represented by the quote counter for subscription */
	private Contract symbol;
	/** Callback for triggered alarms */
	private VolumeAlarmCallback listener;
	/** The current quote counter, null if not subscribed */
	Counter subscription;
	/** List of managed alarms in this group */
	ObjectList alarms;
	/** Listener of alarm state changes, determines subscription needs */
	private GroupStateListener stateListener = new GroupStateListener( this );
	/** Listener registered on the quote counter */
	private EmailStateListener updateListener;

	
	/** Constructor for new symbol alarm group
	 * @param symbol the symbol shared by the contained alarms
	 * @param listener the callback for triggered notifications
	 */
	public SymbolAlarmGroup( Contract symbol, VolumeAlarmCallback listener )
	{
		super();
		this.symbol = symbol;
		this.listener = listener;
		alarms = new ObjectList( 1 );
		updateListener = new EmailStateListener( this );
	}
	
	@Override
	public void release()
	{
		if( isReleased2() )
		{
			return;
		}
		
		// subscribe, releaseIfIdle and release all lock on the symbol object.
		synchronized( symbol )
		{
			// release subscription
			if( subscription != null )
			{
				// Release gives up the quote whatever count remains.
				subscription.decrement();
				ServiceLocator.getInstance().getQuoteHandler().loadQuote( symbol, BidAskMode.NO_BID_ASK );
				subscription.removeListener( updateListener );
				subscription = null;
			}
			// release all alarms
			for( int i = 0; i < alarms.size(); i++ )
			{
				( (VolumeAlarm)alarms.get( i ) ).release();
			}
		}
		// free references
		listener = null;
		
		alarms.release();
		
		super.release();
	}

	
	/** Fetches the quote if necessary and increments subscription for this group. 
	 * 
	 */
	protected void subscribe()
	{
		if( isReleased2() )
		{
			return;
		}
		synchronized( symbol )
		{
			// The first subscriber creates the counter and fetches the quote; later ones only
			// increment.
			if( subscription == null )
			{
				// create counter and hook listener
				subscription = new Counter( symbol );
				subscription.addListener( updateListener );

				subscription.increment();

				// subscribe
				QuoteModel quote = ServiceLocator.getInstance().getQuoteHandler().findQuote( symbol, BidAskMode.NO_BID_ASK );
				// Without a quote the increment is undone. The counter stays non-null, so later
				// calls only increment it.
				if( quote != null )
				{
					subscription.setDelegate( quote );
				}
				else
				{
					// undo
					subscription.decrement();
				}
			}
			else
			{
				// already connected, increment counter
				subscription.increment();
			}
		}
	}

	/** Decrements the subscription for all child alarms and releases it if there are no more listeners 
	 * 
	 */
	protected void releaseIfIdle()
	{
		if( isReleased2() )
		{
			return;
		}
		synchronized( symbol )
		{
			// decrement usage and release if idle
			if( subscription != null )
			{
				subscription.decrement();

				// The quote and listener are released once initKeyMappings() reaches 0 or below.
				if( subscription.initKeyMappings() <= 0 )
				{
					ServiceLocator.getInstance().getQuoteHandler().loadQuote( symbol, BidAskMode.NO_BID_ASK );
					subscription.removeListener( updateListener );
					subscription = null;
				}
			}
		}
	}

	/** Notifies the listener if the volume condition of the given alarm is met
	 * @param alarm the alarm to test
	 */
	final void fireIfTriggered( VolumeAlarm alarm )
	{
		// Nothing is checked without a subscription, including minutely alarms that compare the
		// range end.
		if( subscription == null )
		{
			return;

		}
		long volume = 0;
		VolumeComparison comparison; 
		long alarmVolume = 0;
		
		// Minutely alarms compare the fetched range end; others compare the counter's "vl" volume.
		// With an alarm volume of 1000, a volume of 1000 fires EQUAL and BIGGER_EQUAL but not
		// BIGGER. Other comparison values never fire.
		if (alarm.isMinutely())
		{
			// compare the volume of the monitored range
			volume = alarm.getRangeEnd();
			alarmVolume = alarm.getVolume();
			comparison = alarm.getComparison();
			if (comparison == VolumeComparison.EQUAL)
			{
				if (alarmVolume == volume){
					// The listener is notified before the hit is recorded.
					listener.onTrigger(alarm, volume, subscription.getTimestamp( "ts" ));
					alarm.recordHit(volume);
				}
			}
			else if (comparison == VolumeComparison.BIGGER)
			{
				if (volume > alarmVolume){
					listener.onTrigger(alarm, volume, subscription.getTimestamp( "ts" ));
					alarm.recordHit(volume);
				}
			}
			else if (comparison == VolumeComparison.BIGGER_EQUAL)
			{
				if (volume >= alarmVolume){
					listener.onTrigger(alarm, volume, subscription.getTimestamp( "ts" ));
					alarm.recordHit(volume);
				}
			}
		}
		else
		{
			volume = subscription.getRoundedLong("vl");
			 alarmVolume = alarm.getVolume();
			 comparison = alarm.getComparison();
			if (comparison == VolumeComparison.EQUAL)
			{
				if (volume == alarmVolume){
					listener.onTrigger(alarm, volume, subscription.getTimestamp( "ts" ));
					alarm.recordHit(volume);
				}
			}
			else if (comparison == VolumeComparison.BIGGER)
			{
				if (volume > alarmVolume){
					listener.onTrigger(alarm, volume, subscription.getTimestamp( "ts" ));
					alarm.recordHit(volume);
				}
			}
			else if (comparison == VolumeComparison.BIGGER_EQUAL)
			{
				if (volume >= alarmVolume){
					listener.onTrigger(alarm, volume, subscription.getTimestamp( "ts" ));
					alarm.recordHit(volume);
				}
			}
		}
		
	}
	
	/** Adds a new child alarm to this group, sets the state listener and subscribes if the alarm needs it
	 * @param alarm the child to add
	 */
	public void addAlarm( VolumeAlarm alarm )
	{
		// The state listener is hooked before subscribing. The alarm is also registered with the
		// AlarmPanel instance.
		alarms.add( alarm );
		alarm.addListener( stateListener );
		if( alarm.isEnabled() )
		{
			subscribe();
		}
		AlarmPanel.getInstance().dispatchAlarm( alarm );
	}

	/** Removes a child alarm from this group, unhooks the state listener and releases the alarm
	 * @param alarm the child to remove
	 */
	public void removeAlarm( VolumeAlarm alarm )
	{
		// Removal is by reference. The alarm is released here, so callers must not reuse it.
		alarms.removeIdentity( alarm );
		alarm.removeListener( stateListener );
		alarm.release();
		
	}
	
	/** Returns a view on the currently registered child alarms 
	 * @return view
	 */
	public ObjectListView getAlarms()
	{
		return alarms.getView(); 
	}
}
