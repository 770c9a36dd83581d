package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs a viewport change of the recenterer on the event thread.
 */
class ViewportChangedTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;
    private ViewportChange change;

    ViewportChangedTask(PriceLadderRecenterer recenterer, ViewportChange change) {
        this.recenterer = Objects.requireNonNull(recenterer);
        this.change = change;
    }

    @Override
    protected void execute() {
        recenterer.performViewportChanged(change);
    }
}
