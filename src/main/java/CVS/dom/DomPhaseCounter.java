/*
 * Steps a tick offset through -period to period and wraps, giving the simulator's price shift in
 * ticks.
 */
package CVS.dom;

import CVS.LifecycleObject;

class DomPhaseCounter extends LifecycleObject
{
    // in ticks
    private int period;
    private int value;

    public DomPhaseCounter(DomUpdatesSimulator owner, int period) {
        super();
        if (owner == null) { throw new NullPointerException(); }
        this.period = period;
        this.value = -period;
    }

    @Override
    public void release() {
        if (isReleased2()) { return; }
        super.release();
    }

    /**
     * Period 1 yields -1, 0, 1, -1, and so on; the value returned is the one held before the
     * increment.
     */
    public int nextPhase() {
        int rc = this.value;
        this.value ++;
        if (this.value > this.period) { this.value = -this.period; }
        return rc;
    }
}
