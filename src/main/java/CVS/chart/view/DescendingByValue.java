/*
 * Orders SliceBarView entries by their slice value, largest first, for SliceGroup's descending
 * sort.
 */
package CVS.chart.view;

import CVS.ComponentsV2.chart.SliceBarView;
import CVS.util.ObjectComparator;

class DescendingByValue implements ObjectComparator {

	/**
	 * Negating the result reverses it: values 5 and 3 give -1, so 5 comes first.
	 */
	public int compareValues(SliceBarView left, SliceBarView right) {
		//default sort is by descending order of value
		return Double.compare(left.getSlice().getValue(),right.getSlice().getValue())*-1;
	}

	@Override
	public int compare(Object left, Object right) {
		return compareValues((SliceBarView)left,(SliceBarView)right);
	}

}
