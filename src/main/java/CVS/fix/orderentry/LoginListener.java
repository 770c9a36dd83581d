package CVS.fix.orderentry;

import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;
import CVS.quotes.EntryListener;

/**
 * Registered while the RTH session is logged in: instruments added to the futures service get
 * their preload request too.
 */
class LoginListener implements EntryListener
{
	final RthOrderEntryApi owner;

	LoginListener(RthOrderEntryApi owner)
	{
		this.owner = owner;
	}

	@Override
	public void onEntryAdded(ObjectListView entry, BidAskMode mode)
	{
		// The sweep skips the underlyings already preloaded in this session.
		owner.isEmpty();
	}

	@Override
	public void onEntryRemoved(ObjectListView entry, BidAskMode mode)
	{
	}

	@Override
	public void onCleared()
	{
	}
}
