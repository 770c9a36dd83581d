/*
 * Orders table rows for display by up to three column keys, each with its own ascending or
 * descending direction, and puts the newest timestamp first when the keys tie or no key is set.
 * compare casts both objects to UdsEntry and hands them to compareRows. compareRows asks
 * compareByColumn for each key and flips the sign for DESCENDING. Later keys are consulted only
 * while the earlier ones tie, and only when every earlier key is non-null. Any exception during a
 * comparison is reported and the pair is treated as equal.
 */
package CVS.rfq.table;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

public class RowComparator implements ObjectComparator {
		
	private String sortKey1 = null;
	private String sortKey2 = null;
	private String sortKey3 = null;
	
	private SortOrder3 order1 = SortOrder3.UNSORTED;
	private SortOrder3 order2 = SortOrder3.UNSORTED;
	private SortOrder3 order3 = SortOrder3.UNSORTED;

	public RowComparator(
				String key1, 
				String key2, 
				String key3,
				SortOrder3 order1,
				SortOrder3 order2, 
				SortOrder3 order3) {
		
		this.order1 = order1;
		this.order2 = order2;
		this.order3 = order3;
		
		this.sortKey1 = key1;
		this.sortKey2 = key2;
		this.sortKey3 = key3;
	}
	
	
	public int compareRows(
				UdsEntry entry1, 
				UdsEntry entry2) {
		
		int rc = 0;
	
		try {	
			if (sortKey1 != null) {	
				rc = compareByColumn(entry1, entry2, sortKey1);
				
				if (order1 == SortOrder3.DESCENDING) {				
					// Negating reverses the result for this key only, so 1 becomes -1 and an equal
					// pair stays 0.
					rc *= -1;
				}

				if (rc == 0 && sortKey2 != null) {
					rc = compareByColumn(entry1, entry2, sortKey2);	
					
					if (order2 == SortOrder3.DESCENDING) {
						rc *= -1;
					}

					if (rc == 0 && sortKey3 != null) {
						rc = compareByColumn(entry1, entry2, sortKey3);	
					
						if (order3 == SortOrder3.DESCENDING) {
							rc *= -1;
						}							
					}					
				}
				
				// ties fall back to newest first
				if (rc == 0) {
					// The timestamp fallback is negated so the larger timestamp sorts first: 200
					// against 100 gives 1, negated to -1, so the entry at 200 comes first. The key
					// directions do not affect it.
					rc = -compareLongs(entry1.getTimestamp(), entry2.getTimestamp());					
				}
			}
			else {
				rc = -compareLongs(entry1.getTimestamp(), entry2.getTimestamp());
			}
		} 

		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Exception in UDS's sorting strategy");		
			// A failed comparison counts as a tie, so the sort can carry on instead of aborting.
			rc = 0;
		}		
	
		return rc;
	}
	
	/**
	 * An explicit three-way test is used because subtracting the longs and casting to int could
	 * overflow and give the wrong sign.
	 */
	private int compareLongs(long l1, long l2) {
		return l1 == l2 ? 0 : l1 < l2 ? -1 : 1;
	}
	
	
	/**
	 * A null or unknown column name returns 0, so that key ties and the caller moves on to the
	 * next key or the timestamp. The text columns use the values' natural compareTo.
	 */
	public int compareByColumn(UdsEntry entry1, UdsEntry entry2, String columnName) {

		if (columnName == null) {
			return 0;
		}

		if (columnName.equals("Strategy")) {
			
			return entry1.getStrategyName().compareTo(entry2.getStrategyName());			
		}

		else if (columnName.equals("Description")) {
			
			return entry1.getDescription().compareTo(entry2.getDescription());
		}

		else if (columnName.equals("Status")) {
			
			return entry1.getStatus().compareTo(entry2.getStatus());		
		}

		else if (columnName.equals("Reason")) {
			
			return entry1.getReason().compareTo(entry2.getReason());			
		}

		else if (columnName.equals("Date")) {
			
			// The Date column compares the day field, then the month, then the year, and returns
			// at the first field that differs.
			DateTime d1 = new DateTime(entry1.getTimestamp());	
			DateTime d2 = new DateTime(entry2.getTimestamp());
			
			if (d1.getDay() > d2.getDay()) {
				return 1;
			}
			
			else if (d1.getDay() < d2.getDay()) {
				return -1;	
			}

			else if (d1.getMonth() > d2.getMonth()) {
				return 1;
			}

			else if (d1.getMonth() < d2.getMonth()) {
				return -1;	
			}
			
			else if (d1.getYear() > d2.getYear()) {
				return 1;
			}
			
			else if (d1.getYear() < d2.getYear()) {
				return -1;				
			}
			
			else {
				return 0;
			}
		}

		else if (columnName.equals("Time")) {
			
			// The Time column compares only the clock fields: AM/PM, then hour, minute and second.
			// Two entries made at the same time on different days tie here.
			DateTime d1 = new DateTime(entry1.getTimestamp());	
			DateTime d2 = new DateTime(entry2.getTimestamp());
			
			if (d1.getAmPm() > d2.getAmPm()) {
				return 1;
			}
			
			else if (d1.getAmPm() < d2.getAmPm()) {
				return -1;				
			}
			
			if (d1.getHour() > d2.getHour()) {
				return 1;
			}
			
			else if (d1.getHour() < d2.getHour()) {
				return -1;				
			}
			
			if (d1.getMinute() > d2.getMinute()) {
				return 1;
			}
			
			else if (d1.getMinute() < d2.getMinute()) {
				return -1;				
			}
			
			if (d1.getSecond() > d2.getSecond()) {
				return 1;
			}
			
			else if (d1.getSecond() < d2.getSecond()) {
				return -1;				
			}
						
			else {
				return 0;
			}
		}
		
		else {
			return 0;			
		}
	}
			
	@Override
	public int compare(Object o1, Object o2) {		
		// A non-UdsEntry argument throws ClassCastException at this cast, which is outside
		// compareRows' catch and so reaches the caller.
		return compareRows((UdsEntry)o1, (UdsEntry)o2);
	}
}
