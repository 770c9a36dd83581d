/*
 * Signals on every period-th call, letting the updates simulator advance its phase only
 * occasionally.
 */
package CVS.dom;

import CVS.LifecycleObject;

class DomPeriodCounter extends LifecycleObject
{
    private int period;
    private int count;

    public DomPeriodCounter(DomUpdatesSimulator owner, int period) {
        super();
        if (owner == null) { throw new NullPointerException(); }
        this.period = period;
        this.count = 0;
    }

    @Override
    public void release() {
        if (isReleased2()) { return; }
        super.release();
    }

    /**
     * With period 3, calls return false, false, true, then repeat; a period of 1 or less returns
     * true on every call.
     */
    public boolean isPeriodElapsed() {
        boolean rc = false;
        this.count ++;
        if (this.count >= period) {
            this.count = 0;
            rc = true;
        }
        return rc;
    }
}
