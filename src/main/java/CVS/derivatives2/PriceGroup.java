package CVS.derivatives2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/******************************************************************************
Manages the levels of a price group
******************************************************************************/

class PriceGroup
extends LifecycleObject
{
	private String id;									//group id
	/**
	 * Levels keep insertion order; VariationTable sorts them by swapping contents in place.
	 */
	private ObjectList levels;							//price levels
	
	public PriceGroup(VariationTable parent, String id)
	{
		this.id = id;
		
		//build list of levels
		levels = new ObjectList(4);
	}
	
	@Override
	public void release()
	{
		if (isReleased2() == true)
			return;
	
		// Releases the list; the levels are plain objects without their own release.
		levels.release();
		super.release();
	}
	
	//adds a level
	public void addLevel(PriceLevel level)
	{ levels.add(level); }
	
	//removes a level
	public void removeLevel(PriceLevel level)
	{ levels.removeIdentity(level); }
	
	//returns the price levels of the group
	public ObjectListView getLevels()
	{ return levels.getView(); }
}
