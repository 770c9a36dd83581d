package CVS.chart.table;

import CVS.chart.PriceBar;
import CVS.util.ObjectComparator;

import java.util.Objects;

/**
 * The <code>RowComparator</code> class is responsible to compare two table rows depending on supplied sort direction.
 */

class RowComparator implements ObjectComparator {
	/** The descending direction on true. */
	private boolean descending;

	/** The compared table. */
	final ChartTable table;

	/**
	 * Instantiates a new <code>RowComparator</code> instance.
	 *
	 * @param table the table
	 */

	RowComparator(ChartTable table) {
		Objects.requireNonNull(table);
		this.table = table;
	}

	/**
	 * Sets descending direction.
	 *
	 * @param desc the direction
	 */

	public void setDescending(boolean desc) {
		descending = desc;
	}

	private int compareRows(Object obj1, Object obj2) {
		PriceBar pb1 = (PriceBar) obj1;
		PriceBar pb2 = (PriceBar) obj2;
		long d1 = dayStart(pb1);
		long d2 = dayStart(pb2);
		long t1 = timeOfDay(pb1);
		long t2 = timeOfDay(pb2);

		// This normalisation writes back into table.sortField, so after a week or month sort the
		// table holds DATE.
		if(table.sortField == TableHeader.YEAR_WEEK) {
			table.sortField = TableHeader.DATE;
		}
		if(table.sortField == TableHeader.YEAR_MONTH) {
			table.sortField = TableHeader.DATE;
		}

		if(table.sortField == TableHeader.DATE) {
			return compareDayThenTime(d1, d2, t1, t2);
		} else if(table.sortField == TableHeader.TIME) {

			return compareTimeThenDay(t1, t2, d1, d2);
		}
		
		double first1 = 0d;
		double first2 = 0d;
		
		if (table.sortField == TableHeader.OPEN
				|| table.sortField == TableHeader.FIRST
				|| table.sortField == TableHeader.PREV_REV) {
			first1 = pb1.first;
			first2 = pb2.first;
		}
		
		if (table.sortField == TableHeader.CLOSE
				|| table.sortField == TableHeader.LAST
				|| table.sortField == TableHeader.NEXT_REV) {
			first1 = pb1.last;
			first2 = pb2.last;
		}
		
		if (table.sortField == TableHeader.HIGH) {
			first1 = pb1.high;
			first2 = pb2.high;
		}
		
		if (table.sortField == TableHeader.LOW) {
			first1 = pb1.low;
			first2 = pb2.low;
		}
		
		if (table.sortField == TableHeader.PREV_SETTLEMENT) {
			first1 = pb1.prevSettlement;
			first2 = pb2.prevSettlement;
		}
		
		// NaN is neither less nor greater, so it ties. Equal prices, and fields with no price
		// mapping (both 0), fall back to day, then time.
		if(first1 < first2) {
			return -1;
		} else if(first1 > first2) {
			return 1;
		} else {
			return compareDayThenTime(d1, d2, t1, t2);
		}
	}

	private int compareDayThenTime(long d1, long d2, long t1, long t2) {
		int result = Long.compare(d1, d2);
		if(result != 0) {
			return result;
		}
		return Long.compare(t1, t2);
	}
	
	private int compareTimeThenDay(long t1, long t2, long d1, long d2) {
		int result = Long.compare(t1, t2);
		if(result != 0) {
			return result;
		}
		return Long.compare(d1, d2);
	}

	// Milliseconds elapsed since the start of the day (86400000 ms per day).
	private long timeOfDay(PriceBar pb) {
		// Java's remainder keeps the sign of the dividend, so a negative timestamp gives a
		// negative time of day. For example, 90061000 gives a time of 3661000 and a day start of
		// 86400000.
		long interest = pb.openInterest;
		long remainder = interest % 86400000L;
		return remainder;
	}
	
	// Timestamp truncated to the start of its day.
	private long dayStart(PriceBar pb) {
		long interest = pb.openInterest;
		long remainder = interest % 86400000L;
		return interest - remainder;
	}


	@Override
	public int compare(Object obj1, Object obj2) {
		// Negating the result also reverses the day and time tie-breaks.
		return descending? -compareRows(obj1, obj2): compareRows(obj1, obj2);
	}
}
