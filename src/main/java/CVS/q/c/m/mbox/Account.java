package CVS.q.c.m.mbox;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesCollection;
import CVS.collections.ObjectList;

import java.util.Objects;

/**
 * The owner's run entries, built on demand: invalidate marks them stale, refresh rebuilds stale
 * entries through the owner, and find returns the entry whose run covers a bar.
 */
class Account {
    final MboxIndicator owner;
    private ObjectList entries = new ObjectList();
    private boolean valid;
    private int builtBarCount = -1;

    Account(MboxIndicator owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    synchronized void invalidate() {
        valid = false;
    }

    /**
     * Rebuilds the entries from the owner's bars when they were marked stale.
     */
    synchronized void refresh() {
        if (valid || entries == null)
            return;
        entries.clear();
        owner.buildEntries(entries);
        builtBarCount = barCount();
        valid = true;
    }

    /**
     * The entry whose run covers the bar, or null. With rebuild set, a bar that no entry covers
     * while bars were added since the last build rebuilds the entries and is looked up again.
     */
    synchronized MboxEntry find(Object t, boolean rebuild) {
        MboxEntry e = lookup(t);
        if (e == null && rebuild && entries != null && barCount() != builtBarCount) {
            valid = false;
            refresh();
            e = lookup(t);
        }
        return e;
    }

    private int barCount() {
        AbstractChart chart = owner.getChart();
        SeriesCollection bars = chart == null ? null : chart.getBars();
        return bars == null ? 0 : bars.size();
    }

    private MboxEntry lookup(Object t) {
        if (entries == null)
            return null;
        for (int i = entries.size() - 1; i >= 0; i--) {
            MboxEntry e = (MboxEntry) entries.get(i);
            if (e != null && e.covers(t))
                return e;
        }
        return null;
    }

    synchronized void release() {
        if (entries != null)
            entries.release();
        entries = null;
        valid = false;
    }
}
