/*
 * Timer task that reads a HoverListener on each run and calls the owning tracker's onHoverChanged
 * only when the state differs from the last one reported, so each transition is reported once.
 * Because hovering starts false, the first report is always a start. cancelSafely drops the
 * listener, so any run after that returns without calling back.
 */
package CVS.contractview;

import CVS.util.ScheduledTask;

import java.util.Objects;

class HoverPollTask extends ScheduledTask {

    private HoverListener hoverState;
    private boolean hovering;

    final HoverTracker owner;

    public HoverPollTask(HoverTracker owner, HoverListener hoverState) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.hoverState = hoverState;
    }

    @Override
    public void cancelSafely() {
        if (isCancelled()) return;
        // With hoverState null, execute returns at once.
        hoverState = null;
        super.cancelSafely();
    }

    @Override
    public void execute() {
        if (hoverState == null) return;
        boolean isActive = hoverState.isHoverActive();
        if (isActive != hovering) {
            hovering = isActive;
            owner.onHoverChanged(isActive);
        }
    }
}
