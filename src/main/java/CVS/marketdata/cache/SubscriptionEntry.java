package CVS.marketdata.cache;

/**
 * Utility class to store security status associated with a reference count.
 */
class SubscriptionEntry
{
	public int refCount;
	public int  status;

	SubscriptionEntry()
	{   
		refCount = 0;
		// Starts at status 20, which hasValidStatus treats as not valid.
		status   = 20;
	}
}
