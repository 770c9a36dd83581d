package CVS.dom;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.Sorter;

import java.util.Objects;

class UpdateBatch extends LifecycleObject
{
	private ObjectList events;
	private EventComparator comparator;
	final DomV3Book owner;

	public UpdateBatch(DomV3Book owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;

		events = new ObjectList();
		comparator = new EventComparator(this);
	}

	@Override
	public void release()
	{
		if (isReleased2())
			return;
		events.release();
		super.release();
	}
	
	public void add(int pos, boolean isBid, int index,
		char action, double nd, long vsize)
	{
		EventRecord k = new EventRecord(this);
		k.level = pos;
		k.isBid = isBid;
		k.index = index;
		k.action = action;
		k.price = nd;
		k.timestamp = vsize;
		
		events.add(k);
	}
	
	//sort the collection of events in ascending
	//order of update position and apply them back
	//to the book
	public void getState()
	{
		//use a generic sorter here since we
		//need to group the positions not the values
		Sorter.sort(events, comparator);
		
		//reissue the updates in the new sorting order
		for (int i = 0; i < events.size(); ++i)
		{
			EventRecord k = (EventRecord)events.get(i);
			owner.applyEntry(k.isBid, k.index, k.action, k.price, k.timestamp);
		}
		
		//clear all previous data
		events.clear();
	}
}
