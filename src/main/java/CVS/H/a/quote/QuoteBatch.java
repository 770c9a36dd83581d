/*
 * Holds one numbered chunk of replay ticks, together with the time window it covers. The
 * constructor fills a new list that it owns from the given view, so the caller can release its own
 * list straight after. release frees that list, and getTicks exposes it only as a view.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Objects;

class QuoteBatch extends LifecycleObject {
    private int index;
    private ObjectList ticks;
    private long fromTime;
    private long toTime;

    public QuoteBatch(QuoteProvider p, int index, long fromTime, long toTime, ObjectListView batch) {
        super();
        Objects.requireNonNull(p);
        this.index = index;
        this.fromTime = fromTime;
        this.toTime = toTime;
        // The list is sized to the batch, and afterwards it does not depend on the caller's list.
        this.ticks = new ObjectList(batch.size());
        this.ticks.addAll(batch);
    }

    @Override
    public void release() {
        if (this.isReleased2())
            return;
        this.ticks.release();
        super.release();
    }

    public int getIndex() {
        return index;
    }

    public long getFromTime() {
        return this.fromTime;
    }

    public long getToTime() {
        return this.toTime;
    }

    public ObjectListView getTicks() {
        return this.ticks.getView();
    }
}
