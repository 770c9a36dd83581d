/*
 * Tracks how far a backtest replay has moved between its "Start Time" and "Stop Time" parameters,
 * as a percentage, and reports changes to registered ProgressListener objects. updateTime
 * recomputes the percentage from the latest replay timestamp and calls onProgress on each listener
 * only when the rounded value changed. finish pushes the time to the stop time and then calls
 * onFinished on each listener. The listener list is released together with the tracker.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.algo.BacktestParams;
import CVS.algo.ProgressListener;

import java.util.Objects;

import qst.trading.params.ValueDate;

class ProgressTracker extends LifecycleObject {
    private long startTime;
    private long stopTime;
    private long currentTime;
    private float percent;
    private boolean finished;
    private ObjectList listeners;

    /**
     * The provider argument is only checked for null and is not kept. Start and stop are read from
     * the "Start Time" and "Stop Time" date parameters, and the current time begins at the start
     * time.
     */
    public ProgressTracker(QuoteProvider c, BacktestParams params) {
        super();
        Objects.requireNonNull(c);
        this.listeners = new ObjectList(1);
        this.startTime = ((ValueDate) params.getValue(params.findParam("Start Time"))).value().getTime();
        this.stopTime = ((ValueDate) params.getValue(params.findParam("Stop Time"))).value().getTime();
        this.finished = false;
        this.currentTime = this.startTime;
    }

    @Override
    public void release() {
        if (this.isReleased2())
            return;
        this.listeners.release();
        super.release();
    }

    /**
     * Stores the time and recomputes percent. Listeners hear onProgress only when the rounded
     * percent differs from the previous one. A zero-length run counts as 100 at once.
     */
    public void updateTime(long time) {
        this.currentTime = time;
        float old_percent = this.percent;
        if (this.stopTime == this.startTime)
            this.percent = 100.0F;
        else {
            // Example: start 0, stop 200000 and time 50000 give 100 * 50000 / 200000 = 25.0. The
            // value is not clamped, so a time past the stop gives more than 100.
            this.percent = (float) (100.0 * (double) (time - this.startTime) / (double) (this.stopTime - this.startTime));
            // Rounds to two decimals, so 33.3333 becomes 33.33 and changes smaller than 0.01 cause
            // no notification.
            this.percent = Math.round(this.percent * 100.0F) / 100.0F;
        }
        // percent starts at 0, so an update exactly at the start time notifies nobody.
        if (Float.compare(old_percent, this.percent) == 0)
            return;
        for (int n = 0; n < listeners.size(); n++) {
            ProgressListener listener = (ProgressListener) listeners.get(n);
            listener.onProgress(this.percent);
        }
    }

    /**
     * Moving to the stop time first gives listeners a final onProgress before onFinished, unless
     * the percent already had that value.
     */
    public void finish() {
        this.updateTime(this.stopTime);
        this.finished = true;
        for (int n = 0; n < listeners.size(); n++) {
            ProgressListener listener = (ProgressListener) listeners.get(n);
            listener.onFinished();
        }
    }

    public float getPercent() {
        return percent;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    public void addListener(ProgressListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        this.listeners.removeIdentity(listener);
    }
}
