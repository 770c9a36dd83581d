/*
 * Orders PriceBar objects ascending by their openInterest field, for use with the project's
 * Sorter.
 */
package CVS.chart;

import CVS.util.ObjectComparator;

class ChartDataTimeComparator implements ObjectComparator {
		
		public int compareByTime(PriceBar cd1, PriceBar cd2) {
			return Long.compare(cd1.openInterest, cd2.openInterest);
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareByTime((PriceBar) o1,(PriceBar) o2);
		}
	}
