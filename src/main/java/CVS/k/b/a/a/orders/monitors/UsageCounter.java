/*
 * Unsynchronized integer use count; PositionFeed.reset calls super.reset to zero it.
 */
package CVS.k.b.a.a.orders.monitors;

class UsageCounter
{
	private int count;
	
	UsageCounter()
	{
		this.count = 0;
	}
	
	void reset()
	{
		this.count = 0;
	}
	
	void increment()
	{
		this.count++;
	}
	
	void decrement()
	{
		this.count--;
	}
	
	int getCount()
	{
		return this.count;
	}
}
