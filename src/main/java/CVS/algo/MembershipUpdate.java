/*
 * Queued action recording that a parameter indicator was added to or removed from a chart; running
 * it passes itself to the chart's indicator event dispatch.
 */
package CVS.algo;

import CVS.LifecycleObject;

// this class encapsulates information about para indicators

class MembershipUpdate extends LifecycleObject implements Action2 {
    private Chart p_Owner;

    private ChangeKind p_Change;
    private ParamsIndicator p_Para;

    public MembershipUpdate(Chart owner, ChangeKind change, ParamsIndicator indicator) {
        p_Owner = owner;
        p_Change = change;
        p_Para = indicator;
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        p_Para = null;
        p_Owner = null;

        super.release();
    }

    @Override
    public void run() {
        Chart owner = p_Owner;
        // Release clears the owner, so a task run after release is skipped.
        if (owner == null)
            return;

        owner.dispatchIndicatorEvent(this);
    }

    // accessors
    public ChangeKind getChange() {
        return p_Change;
    }
}
