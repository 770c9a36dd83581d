/*
 * Holds built bars in an ObjectList and serves them by index through ReportBarReader. finish
 * reverses the stored order once all bars are added, and release frees the list.
 */
package app.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.DelayField;
import CVS.quotes.ReportBarReader;

class ResultList extends LifecycleObject implements ReportBarReader {

    private ObjectList results;

    public ResultList () {
        results = new ObjectList();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        } else {
            results.release();
        }
        super.release();
    }

    @Override
    public int getDelayedCount(DelayField f) {
        // No delayed bars are tracked, so every field reports 0.
        return 0;
    }

    @Override
    public int getBarCount() {
        return results.size();
    }

    @Override
    public DailyBarRecord getBarRecord(int p) {
        return (DailyBarRecord) results.get(p);
    }

    public void add(DailyBarRecord b) {
        results.add(b);
    }

    public void finish() {
        results.reverse();
    }
}
