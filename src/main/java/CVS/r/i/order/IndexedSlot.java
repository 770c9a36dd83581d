/*
 * Slot panel that stores an integer index, which starts at 0.
 */
package CVS.r.i.order;

class IndexedSlot extends SizedSlot
{
	private int index=0;
	public IndexedSlot(OrderPanel owner)
	{
		super(owner);
	}
	public int getIndex()
	{
		return index;
	}
	public void setIndex(int index)
	{
		this.index=index;
	}
}
