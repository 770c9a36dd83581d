/*
 * Decides for each simulation step which book modes, implied and outright, get updated, letting
 * each mode run up to its own limit before both restart together.
 */
package CVS.dom;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.quotes.BookMode;

class DomOperationSelector extends LifecycleObject
{
    private int[] limits;
    private int[] counts;
    private BookMode[] types;
    private ObjectList pending;

    public DomOperationSelector(DomUpdatesSimulator owner, int impliedLimit,
                                int outrightLimit)
    {
        super();
        if (owner == null) { throw new NullPointerException(); }
        this.limits = new int[2];
        this.limits[0] = impliedLimit;
        this.limits[1] = outrightLimit;
        this.counts = new int[2];
        this.counts[0] = 0;
        this.counts[1] = 0;
        this.types = new BookMode[2];
        this.types[0] = BookMode.IMPLIED; this.types[1] = BookMode.OUTRIGHT;
        this.pending = new ObjectList(2);
    }

    @Override
    public void release() {
        if (isReleased2()) { return; }
        pending.release();
        super.release();
    }

    /**
     * Each mode whose count is below its limit is chosen and counted; when none is left, every
     * mode with a positive limit is chosen and its count reset to 0. Implied 2 and outright 1 give
     * [IMPLIED, OUTRIGHT], [IMPLIED], [IMPLIED, OUTRIGHT], then repeat; two zero limits give an
     * empty array.
     */
    public BookMode[] nextOperations() {
        for (int i = 0; i < counts.length; i ++) {
            if (counts[i] < limits[i]) {
                pending.add(types[i]);
                counts[i] ++;
            }
        }
        if (pending.size() == 0) {
            for (int i = 0; i < limits.length; i ++) {
                if (limits[i] > 0) { pending.add(types[i]); counts[i] = 0; }
            }
        }
        BookMode[] values = new BookMode[pending.size()];
        for (int i = 0; i < pending.size(); i ++) {
            values[i] = (BookMode) pending.get(i);
        }
        // The scratch list is shared across calls and emptied before returning.
        pending.clear();
        return values;
    }
}
