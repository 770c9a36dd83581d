/*
 * Orders position wrappers by the description of their order's account, compared
 * case-insensitively, then by timestamp, then by the sort mode read from the shared PagesManager.
 * Null wrappers or null orders sort first. Under accountDescending every non-zero first-stage
 * result is negated, including the null cases. Equal timestamps never compare equal under the two
 * account modes.
 */
package CVS.M.pages;

import CVS.r.order.MessageView;
import CVS.orderentry2.PositionWrapper;

import java.util.Comparator;

class AccountFillComparator implements Comparator
	{
	final PagesManager sortSettings;
	
	AccountFillComparator(final PagesManager sortSettings)
		{
		this.sortSettings=java.util.Objects.requireNonNull(sortSettings);
		}

	public int compareFills(final PositionWrapper w1,final PositionWrapper w2)
		{
		int res=0;
		if (w1==null && w2==null)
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
			final MessageView p1=w1.getOrder();
			final MessageView p2=w2.getOrder();
			if (p1==p2){res=0;}
			// no big idea to put account==null on top / bottom
			if (p1==null && p2==null)
				{
				res=0;
				}
			else if (p1==null && p2!=null)
				{
				res=-1;
				}
			else if (p1!=null && p2==null)
				{
				res=1;
				}
			else
				{
				// Because the comparison ignores case, "abc" and "ABC" tie here and fall through
				// to the timestamp step.
				res=p1.getDescription().compareToIgnoreCase(p2.getDescription());
				}
			}
		if (res==0)
			{
			final long t1=w1.getTimestamp();
			final long t2=w2.getTimestamp();
			if (t1!=t2)
				{
				// Timestamps always compare ascending here, because the negation below applies
				// only when the account step decided.
				res=compareTimes(t1,t2);
				}
			else
				{
				// ties are never reported as equal; the sort direction decides
				if (SortOrder2.accountAscending==sortSettings.mode) res=-1;
				else if (SortOrder2.accountDescending==sortSettings.mode) res=1;
				}
			}
		else
			{
			// Under accountDescending, descriptions "A" vs "B" give a negative result, which is
			// negated to positive, so "B" sorts first.
			if (SortOrder2.accountDescending==sortSettings.mode) res=(-1*res);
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
