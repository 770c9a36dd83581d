package CVS.forwardcurve;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
 *	Provides access to data points for a particular curve.
 */
abstract class CurveSource extends LifecycleObject
{
	/**
	 *	The list of listeners for this object.
	 */
	private ObjectList listeners;
	
	/**
	 *	Creates a new source.
	 */
	public CurveSource()
	{
		// Listeners are called in the order they were added.
		listeners = new ObjectList(1);
	}
	
	/* (non-Javadoc)
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() 
	{
		if (this.isReleased())
		{
			return;
		}

		listeners.release();
		super.release();
	}
	
	/**
	 *	Adds a listener to this source.
	 *
	 *	@param	listener	Source content observer.
	 */
	public void addListener(CurveSourceListener listener)
	{
		listeners.add(listener);		
	}
	
	/**
	 *	Removes a listener from this source. If the listener
	 *	is not currently attached to this object, no action will
	 *	be performed.
	 *
	 *	@param listener		Source content observer.
	 */
	public void removeListener(CurveSourceListener listener)
	{
		listeners.removeIdentity(listener);
	}
	
 	/**
	 *	Notifies observers that this source has been refreshed.
	 */ 
	protected void notifyListeners()
	{
		// Each listener receives this source and can use it to tell which source fired.
		for (int i=0;i<listeners.size();i++)
		{
			((CurveSourceListener)listeners.get(i)).onSourceUpdated(this);
		}
	}
	
	/**
	 *	Adds curve points to be displayed for the requested criterias,
	 *	if any. 
	 *
	 *	@param sink			Destination of the points.
	 */ 
	public abstract void populate(PointSink sink);
}
