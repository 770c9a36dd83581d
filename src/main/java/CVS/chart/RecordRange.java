/*
 * A read-only window over a BarStore through an index list. start5 and end are positions in that
 * list, and each get maps a window index through the list to a bar. The forward form starts at the
 * closest-higher match and spans up to period entries. The inverted form ends, inclusively, at the
 * closest-lower match and reaches back period entries.
 */
package CVS.chart;

import CVS.collections.IntList;
import CVS.collections.ObjectListView;
import CVS.util.SearchMode;
import CVS.util.SortedSearch;

import java.util.Objects;

class RecordRange
extends ObjectListView {
    final RecordCursor owner;
    private BarStore recordSet;
    private int start5;
    private int end;
    private IntList indexMap;

    public RecordRange(RecordCursor owner, BarStore recordSet, IntList indexMap, int pos, int period, boolean invert) {
        super(recordSet);
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.recordSet = recordSet;
        this.indexMap = indexMap;
        if (invert) {
            this.end = SortedSearch.findIndex(indexMap, SearchMode.CLOSEST_LOWER_IF_NOT_FOUND, pos);
            // A negative search result sets both bounds to it, so size is 0. Example: a result of
            // 6 with period 3 gives start5 4 and end 7, covering list entries 4 to 6.
            this.start5 = this.end < 0 ? this.end : Math.max(0, this.end - period + 1);
            if (this.end >= 0) {
                ++this.end;
            }
        } else {
            this.start5 = SortedSearch.findIndex(indexMap, SearchMode.CLOSEST_HIGHER_IF_NOT_FOUND, pos);
            this.end = this.start5 < 0 ? this.start5 : Math.min(indexMap.size(), this.start5 + period);
        }
    }

    @Override
    public int size() {
        return this.end - this.start5;
    }

    @Override
    public PriceBar get(int index) {
        return this.recordSet.get(this.indexMap.get(this.start5 + index));
    }

    @Override
    public PriceBar first() {
        return this.get(0);
    }

    @Override
    public PriceBar last() {
        return this.get(this.size() - 1);
    }

    public int indexOfRecord(PriceBar bar) {
        // A linear scan by identity; indexOfEqualRecord below does the same with equals.
        for (int i = 0; i < this.size(); ++i) {
            if (this.get(i) != bar) continue;
            return i;
        }
        return -1;
    }

    public int indexOfEqualRecord(PriceBar chunk) {
        for (int i = 0; i < this.size(); ++i) {
            if (!this.get(i).equals(chunk)) continue;
            return i;
        }
        return -1;
    }

    @Override
    public int indexOfEqual(Object item) {
        return this.indexOfEqualRecord((PriceBar)item);
    }

    @Override
    public int indexOf(Object item) {
        return this.indexOfRecord((PriceBar)item);
    }
}
