/*
 * Read-only window over another positions set that exposes indices from startIndex up to, but not
 * including, endIndex as 0-based.
 */
package CVS.H.chart.overlay;

import CVS.LifecycleObject;

import qst.trading.bridge.IPosition;
import qst.trading.bridge.IPositionsSet;

public class PositionSlice extends LifecycleObject implements IPositionsSet {
    private IPositionsSet source;
    private int startIndex;
    private int endIndex;

    public PositionSlice(IPositionsSet positionsSet, int startIndex, int endIndex) {
        this.source = positionsSet;
        // A negative start becomes 0 and an end before the start becomes the start, so the size is
        // never negative; the end is not checked against the source size.
        if (startIndex < 0) {
            startIndex = 0;
        }
        if (endIndex < startIndex) {
            endIndex = startIndex;
        }
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.startIndex = 0;
        this.endIndex = 0;
        this.source = null;
        super.release();
    }

    @Override
    public IPosition positionAt(int index) {
        IPositionsSet ps = this.source;
        if (ps != null) {
            // E.g. with start 2 and end 5, index 0 reads source 2 and index 3 maps to 5 and gives
            // null; a negative index also gives null.
            int find = index + startIndex;
            return (find < startIndex || find >= endIndex) ? null : ps.positionAt(find);
        }
        return null;
    }

    @Override
    public int positionsNr() {
        return endIndex - startIndex;
    }
}
