/*
 * Supplies "MM/dd/yy hh:mm:ss" formatters from PatternDateFormat.forPattern to DateFormatPool's
 * date-time pool. recycle only casts and calls an empty release, and the pool argument is
 * null-checked but never stored.
 */
package CVS.order.columns;

import CVS.util.PatternDateFormat;
import CVS.collections.ObjectSource;

import java.util.Objects;

class DateTimeFactory implements ObjectSource
{
	DateTimeFactory(DateFormatPool p)
	{
		Objects.requireNonNull(p);
	}
	@Override
	public  PatternDateFormat acquire() 
	{
				 return PatternDateFormat.forPattern("MM/dd/yy hh:mm:ss",false);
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
