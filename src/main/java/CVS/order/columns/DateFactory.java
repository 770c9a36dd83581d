/*
 * Supplies "MM/dd/yy" formatters from PatternDateFormat.forPattern to DateFormatPool's date pool.
 * recycle only casts and calls an empty release, and the constructor null-checks the pool without
 * keeping it.
 */
package CVS.order.columns;

import CVS.util.PatternDateFormat;
import CVS.collections.ObjectSource;

import java.util.Objects;

class DateFactory implements ObjectSource
{
	DateFactory(DateFormatPool p)
	{
		Objects.requireNonNull(p);
	}
	@Override
	public  PatternDateFormat acquire() 
	{
        return PatternDateFormat.forPattern("MM/dd/yy",false);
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
