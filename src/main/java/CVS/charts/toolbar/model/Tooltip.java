package CVS.charts.toolbar.model;

import CVS.util.ScheduledTask;

import java.awt.Point;
import java.util.Objects;

/**
 * The delayed tooltip of a toolbar button: when the delay ends it asks the button to show its
 * tooltip at the pointer location, unless it was aborted first.
 */
class Tooltip extends ScheduledTask {

    final FloatingToolbarButtonPlugin owner;
    private final Point location;

    Tooltip(FloatingToolbarButtonPlugin owner, Point location) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.location = location;
    }

    /**
     * Stops a tooltip that is still waiting for its delay.
     */
    void abort() {
        cancelSafely();
    }

    @Override
    public void execute() {
        owner.showTooltipAt(location);
    }
}
