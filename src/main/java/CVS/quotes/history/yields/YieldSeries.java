/*
 * Holds yield bars in the order YieldBuilder adds them and serves them through ReportBarReader;
 * releasing the series releases the underlying list.
 */
package CVS.quotes.history.yields;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.DelayField;
import CVS.quotes.ReportBarReader;

class YieldSeries extends LifecycleObject implements ReportBarReader {

	private ObjectList bars;

	public YieldSeries() {
		super();

		this.bars = new ObjectList();
		return;
	}

	// *** release ***

	@Override
	public void release() {
		if (this.isReleased2()) {
			return;
		}

		this.bars.release();

		super.release();
		return;
	}

	// *** implementation ***

	@Override
	public int getDelayedCount(DelayField delay) {
		// No delay counts are kept, so zero is returned for every field.
		int count = 0;

		return count;
	}

	@Override
	public int getBarCount() {
		int size = this.bars.size();

		return size;
	}

	@Override
	public DailyBarRecord getBarRecord(int index) {
		// addBar stores only DailyBarRecord values, so the cast holds for every bar added here.
		DailyBarRecord bar = (DailyBarRecord) this.bars.get(index);

		return bar;
	}

	// *** updating ***

	public void addBar(DailyBarRecord bar) {
		this.bars.add(bar);
		return;
	}

}
