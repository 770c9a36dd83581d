package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs a scroll button click of the recenterer on the book event thread.
 */
class ScrollButtonClickedTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;
    private ViewportChange change;

    ScrollButtonClickedTask(PriceLadderRecenterer recenterer, ViewportChange change) {
        this.recenterer = Objects.requireNonNull(recenterer);
        this.change = change;
    }

    @Override
    protected void execute() {
        recenterer.onScrollButtonClicked(change);
    }
}
