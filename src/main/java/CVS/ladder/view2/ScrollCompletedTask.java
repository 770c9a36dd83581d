package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Tells the recenterer on the book event thread that a scroll completed.
 */
class ScrollCompletedTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;
    private ViewportMode mode;

    ScrollCompletedTask(PriceLadderRecenterer recenterer, ViewportMode mode) {
        this.recenterer = Objects.requireNonNull(recenterer);
        this.mode = mode;
    }

    @Override
    protected void execute() {
        recenterer.performScrollCompleted(mode);
    }
}
