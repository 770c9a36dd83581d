/*
 * Supplies "hh:mm:ss" formatters from PatternDateFormat.forPattern to DateFormatPool's time pool.
 * recycle only casts and calls an empty release, and the pool argument is null-checked but never
 * stored.
 */
package CVS.order.columns;

import CVS.util.PatternDateFormat;
import CVS.collections.ObjectSource;

import java.util.Objects;

class TimeFactory implements ObjectSource
{
	TimeFactory(DateFormatPool p)
	{
		Objects.requireNonNull(p);
	}
	@Override
	public  PatternDateFormat acquire() {
				 return PatternDateFormat.forPattern("hh:mm:ss",false);
	}
	
	public  void  release(PatternDateFormat object)
	{
	}
	@Override
	public void recycle(Object object) 
	{
		release((PatternDateFormat)object);
	}
}
