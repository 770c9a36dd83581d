/*
 * Orders RoiPoint objects by ascending day; a null point sorts after any non-null one, and equal
 * days compare as 0.
 */
package CVS.quotes;

import CVS.util.ObjectComparator;

class RoiPointComparator implements ObjectComparator
{
	RoiPointComparator(RoiComputer owner)
	{
		
	}
	
	public int compareByDay(RoiPoint v1, RoiPoint v2)
	{
		if (v1 == v2)
		    return 0;
		
		if (v1 == null)
		    return 1;
		
		if (v2 == null)
		    return -1;

		if (v1.day == v2.day)
	        return 0;
		
		if (v1.day < v2.day)
	        return -1;
		
		return 1;
	}
	
	@Override
	public int compare(Object o1, Object o2)
	{
		return compareByDay((RoiPoint)o1, (RoiPoint)o2);
	}
}
