/*
 * Keeps ChartBar objects in the order they were added and serves them as a ReportBarReader. It
 * never reports delayed bars, and release hands the backing list's storage back.
 */
package CVS.yahoo;

import CVS.collections.ObjectList;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.DelayField;
import CVS.quotes.ReportBarReader;

/**
* Potok barov dannyh.
 */

class ChartBarList implements ReportBarReader {

	private ObjectList bars = new ObjectList();

	void addBar(ChartBar bar) {
		bars.add(bar);
	}

	// ReportBarReader
	@Override
	public int getDelayedCount(DelayField field) {
		return 0;
	}
	// ReportBarReader
	@Override
	public int getBarCount() {
		return bars.size();
	}
	// ReportBarReader
	@Override
	public DailyBarRecord getBarRecord(int index) {
		// Bars are only added through addBar, so each element is a ChartBar and the cast holds.
		return (DailyBarRecord)bars.get(index);
	}
	// ReportBarReader
	@Override
	public void release() {
		bars.release();
	}
}
