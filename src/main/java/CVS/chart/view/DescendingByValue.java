package CVS.chart.view;

import CVS.ComponentsV2.chart.ChartSlice;
import CVS.util.ObjectComparator;

class DescendingByValue implements ObjectComparator {

	/**
	 * Negating Double.compare puts the largest value first. NaN ranks as largest, so it sorts
	 * first.
	 */
	public int compareValues(ChartSlice left, ChartSlice right) {
		//default sort is by descending order of value
		return Double.compare(left.getValue(),right.getValue())*-1;
	}

	@Override
	public int compare(Object left, Object right) {
		return compareValues((ChartSlice)left,(ChartSlice)right);
	}

}
