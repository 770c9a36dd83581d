/*
 * Collects incoming quote rows in a LogBuffer and passes them to a listener at most once per
 * two-second timer tick. addQuote appends and marks the buffer dirty. The timer calls flush, which
 * under the lock hands the whole buffer to onQuotesBuffered and then calls onFlushed, but only if
 * the buffer is non-empty and something was added since the last hand-off. release cancels the
 * timer, empties the buffer and drops the listener, so later ticks return early.
 */
package CVS.quotes.table;

import CVS.LifecycleObject;
import CVS.appearance.rows.LogBuffer;
import CVS.appearance.rows.ReportRow;
import CVS.util.TimerRegistry;

public class QuoteBuffer extends LifecycleObject {
    private BufferListener listener;
    private LogBuffer buffer;

    private Object lock;
    private BufferTimerTask timer;
    /**
     * Set by addQuote and cleared after a hand-off, so a tick with no new quotes sends nothing
     * even if the buffer still holds rows.
     */
    private boolean dirty = false;

    public QuoteBuffer(BufferListener listener) {
        this.listener = listener;
        this.buffer = new LogBuffer(500);
        this.timer = new BufferTimerTask(this);
        lock = new Object();
        // First flush after two seconds, then every two seconds.
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(timer, 2 * 1000, 2 * 1000);
    }

    @Override
    public void release() {
        // Repeated release calls return here, so the cleanup runs once.
        if (isReleased2()) {
            return;
        }

        this.timer.cancelSafely();
        this.buffer.clear();
        this.listener = null;
        super.release();
    }

    public void addQuote(ReportRow quote) {
        this.buffer.add(quote);
        this.dirty = true;
    }

    public void flushBuffer() {
        this.buffer.clearAll();
    }

    public Object getLock() {
        return lock;
    }

    public LogBuffer getBuffer() {
        return buffer;
    }

    // Notifies the listener only when quotes were added since the last notification
    final void flush() {
        // A listener dropped by release ends the flush here, before the lock is taken.
        BufferListener theOwner = this.listener;
        if (theOwner == null) {
            return;
        }

        synchronized (lock) {
            if (buffer.size() > 0) {
                if (this.dirty) {
                    // The listener receives the live buffer itself, not a snapshot, and onFlushed
                    // always follows it on the same tick.
                    theOwner.onQuotesBuffered(this.buffer);
                    theOwner.onFlushed();
                    this.dirty = false;
                }
            }
        }
    }
}
