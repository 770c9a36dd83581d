package load.descriptors;

import CVS.orderentry.PendingOperation;

/**
 * Hold the specific information to load order item types.
 */
public class ItemDescriptor
extends Descriptor
{
	/** Item descriptor. */
	private PendingOperation item;


	/**
	 * Constructor.
	 * 
	 * @param item  Item descriptor.
	 */
	public ItemDescriptor(PendingOperation item)
	{
		this.item = item;
	}
	
	
	/**
	 * Item descriptor.
	 * 
	 * @return Item descriptor.
	 */
	public PendingOperation getItem()
	{
		return this.item;
	}
	

	@Override
	public boolean equals(Object o)
	{
		if(o instanceof ItemDescriptor)
		{
			ItemDescriptor obj2 = (ItemDescriptor)o;
			// With a null item, equality falls back to identity.
			if(this.item != null)
			{
				return this.item.equals(obj2.item);
			}
		}
		
		return super.equals(o);
	}


	@Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        // The result is 31 plus the item's hash, so a null item gives 31.
        result = prime * result + ((item == null) ? 0 : item.hashCode());
        return result;
    }
}
