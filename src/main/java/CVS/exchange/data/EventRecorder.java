package CVS.exchange.data;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Security;
import CVS.contract.Subscriber;

/**
 * Records the instrument details received from an exchange data provider.
 */

public class EventRecorder
	extends LifecycleObject
	implements Subscriber
{
	//	List of recorded instrument details events
	
	private ObjectList manager;
	
	/**
	 * Construct an empty event recorder
	 */
	public EventRecorder()
	{
		//	Allocate the instrument details list
		
		manager = new ObjectList();
	}
	
	/**
	 * Release the resources allocated to this object
	 */
	@Override
	public void release()
	{
		//	Check if the object is already released
		
		if ( isReleased2())
			return;
		
		//	Release the instrument details list
		
		manager.release();
		
		//	Call the base class, marks the object as released
		
		super.release();
	}
	
	/**
	 * Determine if the instrument data fields are populated
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isReady()
	{
		//	Always ready
		
		return true;
	}
	 
	/**
	 * Set the exchange instrument details
	 * 
	 * @param instrDetails Security
	 */
	@Override
	public void setInstrument( final Security instrDetails)
	{
		//	Check if the instrument has details
		
		if ( instrDetails.getDetail() != null)
		{
			//	Save the instrument details
			
			manager.add( instrDetails);
		}
	}
	
	/**
	 * Return the list of recorded instrument details
	 * 
	 * @return ObjectList
	 */
	public ObjectList getManager()
	{
		// Returns the list object itself, so callers see later additions, and it is released with
		// this recorder. It only ever holds contracts whose getDetail() was non-null.
		return manager;
	}
}
