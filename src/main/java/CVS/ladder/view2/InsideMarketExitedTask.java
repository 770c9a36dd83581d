package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Flags on the book event thread that the inside market left the ladder's range;
 * the next update recenters.
 */
class InsideMarketExitedTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;

    InsideMarketExitedTask(PriceLadderRecenterer recenterer) {
        this.recenterer = Objects.requireNonNull(recenterer);
    }

    @Override
    protected void execute() {
        recenterer.exitedRange = true;
    }
}
