/*
 * Orders RowData by one column id for a sort order. Numeric values come first in numeric order,
 * and rows without a number follow them, compared by value text with nulls last. DESCENDING
 * reverses the whole result.
 */
package CVS.opm.tradesummary;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

class ColumnComparator implements ObjectComparator {
	
	private String columnId;
	private SortOrder3 order;

	/**
	 * Creates new comparator.
	 */
	public ColumnComparator( String columnId, SortOrder3 order) {
		this.columnId = columnId;
		this.order = order;
	}
	
	/**
	 * Returns <0 if row1 is less than row2;
	 *         =0 if row1 equals row2;
	 *        >0 if row1 is greater than row2;.
	 */
	public int compareRows(RowData row1, RowData row2) {
		
		int ret = 0;
		try {

			// With a missing or UNSORTED order, every pair compares equal.
			if( order == null || order == SortOrder3.UNSORTED ) {
				return 0;
			}
			
			ret = compareColumnValues(row1, row2);
			if( order == SortOrder3.DESCENDING ) {
				// Negation also moves non-numeric rows to the front: d1 = 5 and d2 = NaN give -1
				// ascending but 1 descending.
				ret = -ret;
			}
		} catch (Throwable e) {
			// Any failure during the comparison is reported, and the pair counts as equal.
			ErrorReporter.report(e, this.getClass(), "Trading Summary - sort");
		}
		return ret;
	}
	
	private int compareColumnValues(RowData row1, RowData row2) {

		double d1 = row1.getDoubleValue(columnId);
		double d2 = row2.getDoubleValue(columnId);
		
		// NaN marks a value with no numeric form; when both values lack one, they are compared as
		// text.
		if(Double.isNaN(d1) && Double.isNaN(d2)) {
			Object o1 = row1.getValue(columnId);
			Object o2 = row2.getValue(columnId);
			
			if( o1 == null && o2 == null) {
				return 0;
			}
			if( o1 == null) {
				return 1;
			}
			if( o2 == null) {
				return -1;
			}
			return o1.toString().compareTo( o2.toString() );
		}
		
		if(Double.isNaN(d1)) {
			return 1;
		}
		if(Double.isNaN(d2)) {
			return -1;
		}
		
		return Double.compare(d1, d2);
	}

	/* (non-Javadoc)
	 * @see CVS.util.ObjectComparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2) {
		return this.compareRows( (RowData)o1, (RowData)o2);
	}
}
