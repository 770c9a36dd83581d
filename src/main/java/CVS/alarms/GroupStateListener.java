package CVS.alarms;

import java.util.Objects;

/**
 * Handles the state change of all alarms from this group
 */
class GroupStateListener implements EmailNotificationListener
{
	final SymbolAlarmGroup group;
	
	GroupStateListener( SymbolAlarmGroup group )
	{
		super();
		Objects.requireNonNull( group );
		this.group = group;
	}

	/**
	 * Only queued events affect the subscription; the rest are ignored.
	 */
	@Override
	public void onFailed( EmailNotification counter )
	{}
	
	@Override
	public void onQueued( EmailNotification counter )
	{
		// subscribe to quote if the notification is enabled
		if( counter.isEnabled() )
		{
			group.subscribe();
		}
		else
		{
			group.releaseIfIdle();
		}
	}
	
	@Override
	public void onSent( EmailNotification counter )
	{}

	@Override
	public void onRemoved( EmailNotification counter )
	{}

	@Override
	public void onStarted( EmailNotification counter )
	{}

	@Override
	public void onFinished( EmailNotification counter )
	{}

	@Override
	public void onUpdated( EmailNotification counter )
	{}

}
