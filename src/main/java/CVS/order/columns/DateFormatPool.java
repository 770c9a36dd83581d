/*
 * Formats DateTime values as time, date or date-and-time text. Each format method borrows a
 * PatternDateFormat from its own ObjectPool, formats with it, and gives it back before returning
 * the string. Each pool's factory builds formatters for that pool's one pattern, and callers share
 * the one instance from getInstance.
 */
package CVS.order.columns;

import CVS.util.DateTime;
import CVS.util.PatternDateFormat;
import CVS.collections.ObjectPool;

public class DateFormatPool 
{
	private volatile static DateFormatPool instance=null;
	private ObjectPool timeFormatPool,dateFormatPool,dateTimeFormatPool;
	public static DateFormatPool getInstance()
	{
		// Double-checked creation: the volatile field lets the unlocked test see a fully built
		// instance, and the second test inside the lock stops two racing threads from each
		// creating one.
		if(instance==null)
		{
			synchronized(DateFormatPool.class)
			{
				if(instance==null)
				{
					instance=new DateFormatPool();
				}
			}	
		}
		return instance;
	}
	private DateFormatPool() 
	{
		 timeFormatPool=new ObjectPool(new TimeFactory(this));
		 dateFormatPool=new ObjectPool(new DateFactory(this));
		 dateTimeFormatPool=new ObjectPool(new DateTimeFactory(this));
         int max=10;
		 timeFormatPool.setMaxIdle(max);
		 dateFormatPool.setMaxIdle(max);
		 dateTimeFormatPool.setMaxIdle(max);
	}
	
	public String formatTime(DateTime time)
	{
		PatternDateFormat format=(PatternDateFormat)timeFormatPool.obtain();
	      String s= format.format(time);
		timeFormatPool.giveBack(format);
		return s;
	}
	public String formatDate(DateTime time)
	{
		PatternDateFormat format=(PatternDateFormat)dateFormatPool.obtain();
	      String s= format.format(time);
		dateFormatPool.giveBack(format);
		return s;
	}
	public String formatDateTime(DateTime dt)
	{
		PatternDateFormat format=(PatternDateFormat)dateTimeFormatPool.obtain();
	      String s= format.format(dt);
		dateTimeFormatPool.giveBack(format);
		return s;
	}

}
