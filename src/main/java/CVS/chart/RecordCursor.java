/*
 * Gives chart series positional access to the bars of a PointStore's BarStore and tracks a
 * selected index range. Bars are located with indexOfRecord. When the store supplies an index
 * list, offsets and windows step through that list, using RecordRange for windows. setRange
 * forwards to the listener only the part of the selection past the last record. After release the
 * lookups return null or EMPTY_RANGE.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.IntList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.SearchMode;
import CVS.util.SortedSearch;

class RecordCursor
extends LifecycleObject
implements SeriesAccessor,
RangeSelector {
    private BarStore recordSet;
    private PointStore dataSource;
    private ChartView listener;
    private ChartView defaultListener;
    private int selectionStart;
    private int selectionEnd;
    private ValueCache cache;
    private static BarStore emptyRecordSet;
    private static final ObjectListView EMPTY_RANGE;

    static {
        // A zero-length view shared by all instances and returned whenever there is no bar or no
        // store.
        EMPTY_RANGE = new ObjectList(0).getView();
    }

    public RecordCursor(PointStore ds) {
        this.recordSet = (BarStore)ds.getRecordSet();
        this.dataSource = ds;
        this.selectionStart = 0;
        this.selectionEnd = 0;
        this.cache = new ValueCache();
        this.defaultListener = new EmptyPointSource();
        emptyRecordSet = new BarStore(0);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.selectionStart = 0;
        this.selectionEnd = 0;
        this.recordSet = null;
        this.dataSource = null;
        this.cache.reset();
        emptyRecordSet.dispose();
        super.release();
    }

    @Override
    public ObjectListView getPlotModel() {
        if (this.recordSet == null) {
            return EMPTY_RANGE;
        }
        // selectionEnd is inclusive and clamped to the store: start 10, end 19 and 15 bars give
        // slice(10, 15).
        return this.recordSet.slice(this.selectionStart, Math.min(this.selectionEnd + 1, this.recordSet.size()));
    }

    @Override
    public Object getValue(Object source, int offset) {
        Object cachedBar = null;
        // Any failure ends as null, including a null store after release or a source that is not a
        // PriceBar. Example: a source at 5 with offset -2 gives bar 3.
        try {
            int index = this.recordSet.indexOfRecord((PriceBar)source);
            if (index >= 0 && index + offset >= 0 && index + offset < this.recordSet.size()) {
                cachedBar = this.recordSet.get(index + offset);
            }
        }
        catch (Throwable ex) {
            cachedBar = null;
        }
        return cachedBar;
    }

    @Override
    public Object getRawValue(Object bar, int index) {
        if (bar == null || this.recordSet == null) {
            return null;
        }
        // With offset 0 and a bar whose last price is not NaN, the bar itself is returned without
        // any lookup.
        if (index == 0 && !this.isValid(bar)) {
            return bar;
        }
        int pos = this.recordSet.indexOfRecord((PriceBar)bar);
        if (pos < 0) {
            return null;
        }
        if (pos >= this.recordSet.size()) {
            // Only negative offsets may reach back from beyond the end: size 100, position 102 and
            // offset -5 become position 99 and offset -2.
            if (index >= 0) {
                return null;
            }
            // move back onto the last record and shift the offset by the same amount
            int offset = pos - this.recordSet.size() + 1;
            index += offset;
            pos -= offset;
            if (pos >= this.recordSet.size()) {
                return null;
            }
        }
        IntList anotherTrack = this.dataSource.getIndexList();
        if (anotherTrack != null) {
            if (index < 0) {
                // Backward steps start from the closest lower list match and forward ones from the
                // closest higher. The step then moves index entries along the list, and a negative
                // list value gives null.
                int tmp = SortedSearch.findIndex(anotherTrack, SearchMode.CLOSEST_LOWER_IF_NOT_FOUND, pos);
                if (tmp < 0) {
                    return null;
                }
                pos = anotherTrack.get(tmp + index);
                if (pos < 0) {
                    return null;
                }
            } else {
                int tmp = SortedSearch.findIndex(anotherTrack, SearchMode.CLOSEST_HIGHER_IF_NOT_FOUND, pos);
                if (tmp < 0) {
                    return null;
                }
                pos = anotherTrack.get(tmp + index);
                if (pos < 0) {
                    return null;
                }
            }
        } else {
            pos += index;
        }
        return this.recordSet.get(pos);
    }

    @Override
    public ObjectListView toPoint(Object bar, int period) {
        IntList anotherTrack;
        int index;
        if (bar == null || this.recordSet == null) {
            return EMPTY_RANGE;
        }
        int pos = this.recordSet.indexOfRecord((PriceBar)bar);
        if (pos < 0) {
            return EMPTY_RANGE;
        }
        if (pos >= this.recordSet.size()) {
            return EMPTY_RANGE;
        }
        IntList intList = anotherTrack = this.dataSource.getIndexList();
        if (intList == null) {
            // Forward window of up to period bars, starting at the bar: position 95, period 10 and
            // 100 bars give slice(95, 100).
            index = Math.min(this.recordSet.size(), pos + period);
            return this.recordSet.slice(pos, index);
        }
        return new RecordRange(this, this.recordSet, anotherTrack, pos, period, false);
    }

    @Override
    public ObjectListView toScreenPoint(Object bar, int period) {
        IntList anotherTrack;
        int start;
        if (bar == null || this.recordSet == null) {
            return EMPTY_RANGE;
        }
        int pos = this.recordSet.indexOfRecord((PriceBar)bar);
        if (pos < 0) {
            return EMPTY_RANGE;
        }
        if (pos >= this.recordSet.size()) {
            // A bar beyond the end is moved to the last record and the window is shortened by the
            // same amount: 100 bars, position 104 and period 10 give slice(95, 100).
            int diff = pos - this.recordSet.size() + 1;
            pos -= diff;
            period -= diff;
        }
        if (period <= 0) {
            return EMPTY_RANGE;
        }
        IntList intList = anotherTrack = this.dataSource.getIndexList();
        if (anotherTrack == null) {
            start = Math.max(0, pos - period + 1);
            return this.recordSet.slice(start, pos + 1);
        }
        return new RecordRange(this, this.recordSet, anotherTrack, pos, period, true);
    }

    @Override
    public ObjectListView getPointFor(Object bar) {
        // Integer.MAX_VALUE makes the backward window start at 0, giving every bar up to and
        // including this one.
        return this.toScreenPoint(bar, Integer.MAX_VALUE);
    }

    @Override
    public boolean isValid(Object bar) {
        // True only when the bar's last price is NaN; getRawValue depends on this.
        return Double.isNaN(((PriceBar)bar).last);
    }

    @Override
    public Object getFirst() {
        if (this.recordSet == null) {
            return null;
        }
        try {
            // getFirst returns the store's last() and getLast below returns its first(). Failures
            // are reported here, while getLast swallows them.
            return this.recordSet.last();
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass());
            return null;
        }
    }

    @Override
    public Object getLast() {
        Object result = null;
        try {
            result = this.recordSet.first();
        }
        catch (Throwable ex) {
            result = null;
        }
        return result;
    }

    @Override
    public int size() {
        if (this.recordSet == null) {
            return 0;
        }
        return this.recordSet.count();
    }

    @Override
    public Object itemAt(int index) {
        if (this.recordSet == null) {
            return null;
        }
        return this.recordSet.elementAt(index);
    }

    @Override
    public void setRange(int start, int stop) {
        this.selectionStart = start;
        this.selectionEnd = stop;
        if (this.listener != null) {
            // the listener gets the part of the selection that lies past the last record
            int size = this.recordSet == null ? 0 : this.recordSet.size();
            // Example: 100 bars, start 95 and stop 104 give start2 -1 and stop2 5, and start2 is
            // raised to 0, so the listener gets (0, 5). A range wholly within the bars gives (-1,
            // -1).
            int start2 = start < 0 ? -1 : Math.max(start - size, -1);
            int stop2 = stop + 1 < 0 ? -1 : Math.max(stop + 1 - size, -1);
            if (stop2 >= 0 && start2 < 0) {
                start2 = 0;
            }
            this.listener.setRange(start2, stop2);
        }
    }

    @Override
    public int getMin() {
        return this.selectionStart;
    }

    @Override
    public int getMax() {
        return this.selectionEnd;
    }

    @Override
    public int getStep() {
        // The last valid index, or -1 with no bars or after release.
        return (this.recordSet != null ? this.recordSet.size() : 0) - 1;
    }

    public void refreshSelection() {
        // Resends the stored range so the listener's share is recomputed against the current bar
        // count.
        this.setRange(this.selectionStart, this.selectionEnd);
    }

    public void setListener(ChartView src) {
        this.listener = src;
    }

    @Override
    public ChartView getStyle() {
        // Falls back to an EmptyPointSource, so callers never get null.
        if (this.listener == null) {
            return this.defaultListener;
        }
        return this.listener;
    }
}
