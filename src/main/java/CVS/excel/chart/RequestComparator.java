/*
 * Orders chart requests by ascending bar index; requests with the same index compare as equal
 * whatever their chart names.
 */
package CVS.excel.chart;

import CVS.util.ObjectComparator;

class RequestComparator implements ObjectComparator
{	
	public int compareRequests(ChartRequest request1, ChartRequest request2)
	{
		int index1 = request1.getBarIndex();
		int index2 = request2.getBarIndex();
		if(index1 > index2) return 1;
		if(index1 < index2) return -1;
		
		return 0;		
	}
	
	public int compare(Object obj1, Object obj2)
	{
		return compareRequests((ChartRequest)obj1, (ChartRequest)obj2);
	}
		
}
