/*
 * Orders PriceBar objects ascending by their openInterest field, for sorting spread points with
 * the project's Sorter.
 */
package CVS.chart;

import CVS.util.ObjectComparator;

class SpreadDataTimeComparator implements ObjectComparator {
	
	public int compareByTime(PriceBar sd, PriceBar sdt) {
		return Long.compare(sd.openInterest, sdt.openInterest);
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		
		return compareByTime((PriceBar) o1,(PriceBar) o2);
	}
}
