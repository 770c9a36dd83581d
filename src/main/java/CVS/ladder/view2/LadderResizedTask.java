package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs a ladder resize of the recenterer on the book event thread.
 */
class LadderResizedTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;
    private ScrollRangeChange resize;

    LadderResizedTask(PriceLadderRecenterer recenterer, ScrollRangeChange resize) {
        this.recenterer = Objects.requireNonNull(recenterer);
        this.resize = resize;
    }

    @Override
    protected void execute() {
        recenterer.performLadderResized(resize);
    }
}
