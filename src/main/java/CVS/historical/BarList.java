/*
 * Collects PriceBar objects in the order addBar receives them and serves them by index through
 * ReportBarReader; it reports no delayed entries, and release passes on to the underlying list.
 */
package CVS.historical;

import CVS.collections.ObjectList;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.DelayField;
import CVS.quotes.ReportBarReader;

class BarList implements ReportBarReader {
    private ObjectList bars = new ObjectList();

    void addBar(PriceBar bar) {
        bars.add(bar);
    }

    @Override
    public int getDelayedCount(DelayField field) {
        return 0;
    }

    @Override
    public int getBarCount() {
        return bars.size();
    }

    @Override
    public DailyBarRecord getBarRecord(int index) {
        return (DailyBarRecord)bars.get(index);
    }

    @Override
    public void release() {
        bars.release();
    }
}
