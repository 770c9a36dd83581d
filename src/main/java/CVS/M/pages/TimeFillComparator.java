/*
 * Orders position wrappers by timestamp under the time sort modes read from PagesManager.mode.
 * Null wrappers come first in ascending order and last in descending, because the negation also
 * covers them. The same instance, two nulls and equal timestamps never compare equal under the two
 * time modes. Under any other mode such ties return 0.
 */
package CVS.M.pages;

import CVS.orderentry2.PositionWrapper;

import java.util.Comparator;

class TimeFillComparator implements Comparator
	{
	final PagesManager sortSettings;
	
	TimeFillComparator(final PagesManager sortSettings)
		{
		this.sortSettings=java.util.Objects.requireNonNull(sortSettings);
		}

	public int compareFills(final PositionWrapper w1,final PositionWrapper w2)
		{
		int res=0;
		if (w1==w2)
			{
			res=0;
			}
		else if (w1==null && w2==null)
			{
			res=0;
			}
		else if (w1==null && w2!=null)
			{
			res=-1;
			}
		else if (w1!=null && w2==null)
			{
			res=1;
			}
		else
			{					
			final long t1=w1.getTimestamp();
			final long t2=w2.getTimestamp();
			if (t1!=t2)
				{
				res=compareTimes(t1,t2);
				}
			}
		if (res==0)
			{
			// ties are never reported as equal; the sort direction decides
			if (SortOrder2.timeAscending==sortSettings.mode) res=-1;
			else if (SortOrder2.timeDescending==sortSettings.mode) res=1;
			}
		else
			{
			// In timeDescending, timestamps 100 and 200 give -1, which is negated to 1, so the
			// later entry sorts first.
			if (SortOrder2.timeDescending==sortSettings.mode) res=(-1*res);
			}
		return res;
		}
	
	private int compareTimes(final long t1, final long t2)
		{
		if (t1<t2)
			{
			return -1;
			}
		else if (t1==t2)
			{
			return 0;
			}
		else
			{
			return 1;
			}
		}

	@Override
	public int compare(final Object obj1,final Object obj2)
		{			
		return compareFills((PositionWrapper)obj1,(PositionWrapper)obj2);
		}
	}
