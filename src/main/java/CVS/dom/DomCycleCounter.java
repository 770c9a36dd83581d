/*
 * Produces a repeating sequence of offsets from -size to size, one per call, which the updates
 * simulator uses as timestamp deltas.
 */
package CVS.dom;

import CVS.LifecycleObject;

class DomCycleCounter extends LifecycleObject
{
    private int size, current;

    public DomCycleCounter(DomUpdatesSimulator owner, int size) {
        super();
        if (owner == null) { throw new NullPointerException(); }
        this.size = size;
        this.current = -size;
    }

    @Override
    public void release() {
        if (isReleased2()) { return; }
        super.release();
    }

    /**
     * Returns the value held before stepping, so size 2 yields -2, -1, 0, 1, 2, then -2 again.
     */
    public int nextCycle() {
        int rc = this.current;
        this.current ++;
        if (this.current > this.size) { this.current = -this.size; }
        return rc;
    }
}
