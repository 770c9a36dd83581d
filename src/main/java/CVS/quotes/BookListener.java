package CVS.quotes;

import CVS.collections.IntListView;

public interface BookListener
{
	// called with the changed bid and offer levels, or null where none changed
	void onUpdate(IntListView bids, IntListView offers);
}
