/*
 * Holds the highlight state of one table cell: its position, its level from 0 to 3, and the second
 * it was first stamped, where 0 means not stamped yet.
 */
package CVS.quotes.table;

import java.util.Objects;

class HighlightCell {
    public byte level;
    public int row;
    public int column;
    public long lastTimeSec;

    /**
     * The tracker must be non-null but is not kept; construction starts the cell at level 0 with
     * no timestamp.
     */
    public HighlightCell(HighlightTracker tracker, int row, int column) {
        Objects.requireNonNull(tracker);
        this.row = row;
        this.column = column;
        this.reset();
    }

    public void reset() {
        this.level = 0;
        this.lastTimeSec = 0;
    }

    /**
     * Stops at 3, so extra calls on an expired cell leave it at 3 and never wrap the byte.
     */
    public void escalate() {
        this.level++;
        this.level = (byte) Math.min(level, 3);
    }

}
