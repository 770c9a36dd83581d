/*
 * Tracks which table cells were recently marked and ages their highlight over time. markCell adds
 * a cell at level 0 or restarts an existing one. A repeating one-second timer calls tick, which
 * stamps new cells, raises their level as seconds pass, tells the owning model to repaint each
 * changed cell, and finally drops expired ones. Renderers read the level through
 * getHighlightLevel. release cancels the timer and drops the owner, so any tick after that does
 * nothing.
 */
package CVS.quotes.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.TimerRegistry;

public class HighlightTracker extends LifecycleObject {

    private QuoteTableModel owner;
    /**
     * Holds HighlightCell entries with at most one per row and column, because markCell reuses a
     * matching entry.
     */
    private ObjectList highlights;

    /**
     * Guards the list against concurrent tick and clear; it is exposed through getLock so callers
     * can take the same lock.
     */
    private Object lock;
    private HighlightTimerTask timer;

    public HighlightTracker(QuoteTableModel owner) {
        this.owner = owner;
        this.highlights = new ObjectList();
        this.timer = new HighlightTimerTask(this);
        lock = new Object();
        // First tick after one second, then once a second; the level thresholds in tick assume
        // this cadence.
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(timer, 1 * 1000, 1 * 1000);
    }

    @Override
    public void release() {
        // A second release returns here, so the timer is cancelled and the list cleared only once.
        if (isReleased2()) {
            return;
        }

        this.timer.cancelSafely();
        synchronized (lock) {
            this.highlights.clear();
        }
        this.owner = null;
        super.release();
    }

    /**
     * Marking a cell that is already tracked resets its level and timestamp, so the fade restarts
     * from the first color.
     */
    public void markCell(int row, int column) {
        HighlightCell cell = this.findCell(row, column);
        if (cell == null) {
            cell = new HighlightCell(HighlightTracker.this, row, column);
            highlights.add(cell);
        } else {
            cell.reset();
        }
    }

    /**
     * Returns 3 for a cell that is not tracked, which renderers treat the same as an expired
     * highlight.
     */
    public byte getHighlightLevel(int row, int column) {
        HighlightCell cell = this.findCell(row, column);
        if (cell == null) {
            return 3;
        }

        return cell.level;
    }

    /**
     * Linear search by row and column. Any error during the scan yields null, so callers then
     * treat the cell as untracked.
     */
    private HighlightCell findCell(int row, int column) {
        try {
            for (int i = 0; i < highlights.size(); i++) {
                HighlightCell cell = (HighlightCell) highlights.get(i);
                if (cell != null) {
                    if (cell.row == row && cell.column == column) {
                        return cell;
                    }
                }
            }
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    public void clear() {
        synchronized (lock) {
            this.highlights.clear();
        }
    }

    public Object getLock() {
        return lock;
    }

    // Ages each highlighted cell one level per interval and drops it once it reaches level 3
    final void tick() {
        // Reading the field once into a local avoids a null owner if release runs partway through
        // the tick.
        QuoteTableModel theOwner = owner;
        if (theOwner == null) {
            return;
        }

        synchronized (lock) {

            // Whole seconds, compared with each cell's lastTimeSec.
            long time = System.currentTimeMillis() / 1000;
            for (int i = 0; i < highlights.size(); i++) {
                HighlightCell cell = (HighlightCell) highlights.get(i);
                if (cell != null) {

                    // For a cell never stamped, lastTimeSec is 0, so elapsedSeconds equals time
                    // exactly; the first branch below relies on that.
                    long elapsedSeconds = time - cell.lastTimeSec;
                    switch (cell.level) {
                        case 0:
                            // A fresh cell has no timestamp yet
                            if (elapsedSeconds == time) {
                                // The stamp is set one second ahead. Example with ticks every
                                // second and a first tick at T: lastTimeSec = T+1, level 1 comes
                                // at T+4 (elapsed 3 > 2), level 2 at T+6 (5 > 4), level 3 at T+8
                                // (7 > 6), and the cell is removed at T+9.
                                cell.lastTimeSec = (System.currentTimeMillis() / 1000) + 1;
                                theOwner.fireTableCellUpdated(cell.row, cell.column);
                            } else if (elapsedSeconds > 2) {
                                cell.escalate();
                            }

                            // Repaints the cell on every tick while it is at level 0, whether or
                            // not it changed level.
                            theOwner.fireTableCellUpdated(cell.row, cell.column);

                            break;
                        case 1:
                            // The thresholds count from the single stamp made at level 0, so 4 and
                            // 6 are totals since stamping rather than time spent at each level.
                            if (elapsedSeconds > 4) {
                                cell.escalate();
                                theOwner.fireTableCellUpdated(cell.row, cell.column);
                            }
                            break;
                        case 2:
                            if (elapsedSeconds > 6) {
                                cell.escalate();
                                theOwner.fireTableCellUpdated(cell.row, cell.column);
                            }
                            break;

                        case 3:
                            // Stepping i back makes the loop look at this index again after the
                            // removal.
                            highlights.removeIdentity(cell);
                            i--;
                            break;
                    }
                }
            }
        }
    }
}
