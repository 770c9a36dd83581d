package CVS.alarms;

import CVS.Provisioning;
import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Collection;
import java.util.Vector;

/**
 * Maintains and stores the volume alarms in CVS
 */
class VolumeAlarmManager extends LifecycleObject implements VolumeAlarmCallback
{
	/** Map containing alarm groups mapped to symbols */
	private NullSafeHashtable alarmsByGroup;

	/** Handler notified of triggered alarms */
	private AlarmHandler listener;
	
	/**
	 * Constructor method.
	 */
	public VolumeAlarmManager(AlarmHandler listener)
	{
		super();
		this.listener = listener;
		alarmsByGroup = new NullSafeHashtable( 1 );
	}

	/**
	 * Automatically called when the instance is disposed.
	 */
	@Override
	public void release()
	{
		// check released
		if( isReleased2() )
		{
			return;
		}
		
		// release
		super.release();
	
		// free references
		listener = null; 
		clear();
	}

	/**
	 * Adds an alarm to this process.
	 */
	public void add( VolumeAlarm theAlarm )
	{
		// check nulls
		if( theAlarm == null )
		{
			return;
		}
		// feature check
		if( ! Provisioning.getInstance().hasFeature( 6917529027641081860L ) )
		{
			theAlarm.release();
			return;
		}
		
		Contract symbol = theAlarm.getContract();
		
		// Lookup and creation happen under one lock, so adds for the same symbol share a single
		// group.
		synchronized( alarmsByGroup )
		{
			SymbolAlarmGroup group = (SymbolAlarmGroup)alarmsByGroup.get( symbol );
			if( group == null )
			{
				group = new SymbolAlarmGroup( symbol, this );
				alarmsByGroup.put( symbol, group );
			}

			
			// attempt fetching current volume
			if (theAlarm.isMinutely())
			{
				// The worker sets the alarm's range end asynchronously, possibly after the alarm
				// is already in the group.
				CurrentVolumeTask provider = new CurrentVolumeTask();
				provider.setAlarm(theAlarm);
				provider.setSymbol(symbol);
				provider.start();
				
				// With an existing subscription, the start time and interval are seeded from its
				// timestamps: "lsts" when live, otherwise "stts".
				if (group.subscription != null)
				{	
					theAlarm.setStartTime(group.subscription.getTimestamp("opsts"));
					long start;
					if (group.subscription.isTrading())
					{
						start = group.subscription.getTimestamp("lsts");
					}
					else
					{
						start = group.subscription.getTimestamp("stts");
					}
					theAlarm.updateInterval(start);
					theAlarm.setIntervalIndex(theAlarm.computeInterval(start));
				}
		
			}

			
			group.addAlarm( theAlarm );
		}
		
		
	}

	/**
	 * Removes an alarm from this process.
	 */
	public void remove( VolumeAlarm theAlarm )
	{
		// check nulls
		if( theAlarm == null )
		{
			return;
		}
		
		// remove
		Contract symbol = theAlarm.getContract();
		synchronized( alarmsByGroup )
		{
			SymbolAlarmGroup group = (SymbolAlarmGroup)alarmsByGroup.get( symbol );
			if( group != null )
			{
				// Give back the subscription count this alarm took when it was added.
				if( theAlarm.isEnabled() )
				{
					group.releaseIfIdle();
				}
				group.removeAlarm( theAlarm );
				// An empty group is dropped and released, so its subscription and quote listener
				// go too.
				if( group.getAlarms().size() == 0 )
				{
					// clean up
					alarmsByGroup.remove( symbol );
					group.release();
				}
			}
		}
	}

	/**
	 * Removes all the alarms from this process.
	 */
	public void clear()
	{
		synchronized( alarmsByGroup )
		{
			// Releasing a group also releases its alarms.
			for( SymbolAlarmGroup group : (Collection<SymbolAlarmGroup>)alarmsByGroup.values() )
			{
				group.release();
			}
			alarmsByGroup.clear();
		}
	}

	/**
	 * Returns the alarm tree, an XML node holding all the alarms as its children.
	 */
	public XmlNode save()
	{
		XmlNode node = new XmlNode( "volume_alarms" );

		synchronized( alarmsByGroup )
		{
			for( SymbolAlarmGroup group : (Collection<SymbolAlarmGroup>)alarmsByGroup.values() )
			{
				ObjectListView alarms = group.getAlarms();
				for( int i = 0; i < alarms.size(); i++ )
				{
					// Alarms for which toXml returns null are left out of the saved node.
					XmlNode childNode = VolumeAlarm.toXml( (VolumeAlarm)alarms.get( i ) );
					if( childNode != null )
					{
						node.addChild( childNode );
					}
				}
			}
		}
		
		return node;
	}
	
	/**
	 * Initializes the manager with pre-existing alarms. The given node's children should
	 * contain alarms which can be instantiated.
	 * @param node the node containing alarms as children
	 */
	public void load( XmlNode node )
	{
		try
		{
			Vector children = node.getChildren();
			if( children != null )
			{
				for( int i = 0; i < children.size(); i++ )
				{
					// Each loaded alarm passes through add, so the feature check and subscription
					// apply. A failing child is reported and skipped.
					try
					{
						VolumeAlarm alarm = VolumeAlarm.fromXml( (XmlNode)children.elementAt( i ) );
						if( alarm != null )
						{
							add( alarm );
						}
					}
					catch( Throwable t )
					{
						ErrorReporter.report( t, getClass(), "load volume alarms from XML" );
					}
				}
			}
		}
		catch( Throwable t )
		{
			ErrorReporter.report( t, getClass(), "load volume alarms from XML" );
		}
	}

	
	/**
	 * Checks the existence of the alarms node
	 */
	public boolean isVolumeAlarms( XmlNode node )
	{
		// A null node or null code yields false.
		String code = node == null ? null : node.getCode();
		return code == null ? false : code.equals( "volume_alarms" );
	}

	/**
	 * Implementation of the volume alarm call back
	 */
	@Override
	public void onTrigger(VolumeAlarm alarm, long value, long timestamp )
	{
		// listener is null after release, and triggers are then dropped.
		AlarmHandler handler = listener;
		if(handler != null)
		{
			handler.handleVolumeHit(alarm, String.valueOf(value), TimestampFormatter.format(timestamp));
		}
	}
	
	public ObjectListView getAlarms(Contract contract)
	{
		ObjectList alarmsByContract = new ObjectList();
		Contract normalizedContractSearched = contract;
		
		ContractFactory factory = ContractFactory.getInstance(); 
		// Each side is normalized only when it can be resolved. A null after that matches nothing.
		if (factory.canResolve(contract))
		{
			normalizedContractSearched = factory.normalize(contract);
		}
		
		if(normalizedContractSearched == null)
		{
			return alarmsByContract.getView();
		}
		synchronized( alarmsByGroup )
		{
		for( SymbolAlarmGroup group : (Collection<SymbolAlarmGroup>)alarmsByGroup.values() )
		{
			ObjectListView aAlarms = group.getAlarms();
			for (int i=0; i < aAlarms.size(); i++)
			{
				VolumeAlarm alarm = (VolumeAlarm)aAlarms.get(i);
				Contract currentContract = alarm.getContract();
				Contract normalizedCurrentAlarmContract = currentContract;
				if (factory.canResolve(currentContract))
				{
					normalizedCurrentAlarmContract = factory.normalize(currentContract);
				}
				if (normalizedCurrentAlarmContract == null)
				{
					continue;
				}
				if (normalizedContractSearched.equals(normalizedCurrentAlarmContract))
				{
					alarmsByContract.add(alarm);
				}
			}
		}
		}
		
		
		return alarmsByContract.getView();
	}
}
