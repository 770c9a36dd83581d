package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Flags on the book event thread that the inside market entered the viewport;
 * the next update recenters.
 */
class InsideMarketEnteredTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;

    InsideMarketEnteredTask(PriceLadderRecenterer recenterer) {
        this.recenterer = Objects.requireNonNull(recenterer);
    }

    @Override
    protected void execute() {
        recenterer.enteredViewport = true;
    }
}
