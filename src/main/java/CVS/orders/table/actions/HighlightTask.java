package CVS.orders.table.actions;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Task to periodically update (decay) the highlight values.
 *
 */
class HighlightTask extends ScheduledTask {

    /** Highlight map that owns the task. */
    final HighlightMap owner;

    HighlightTask(HighlightMap owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        // Runs on each timer tick; decay() returns at once after the map is released.
        owner.decay();
    }
}
