package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Finishes a completed scroll of the recenterer on the event thread.
 */
class ScrollCompletedEventTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;
    private ViewportMode mode;

    ScrollCompletedEventTask(PriceLadderRecenterer recenterer, ViewportMode mode) {
        this.recenterer = Objects.requireNonNull(recenterer);
        this.mode = mode;
    }

    @Override
    protected void execute() {
        recenterer.performScrollCompleted(mode);
    }
}
