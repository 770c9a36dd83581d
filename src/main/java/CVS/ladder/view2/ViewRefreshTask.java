/*
 * On execute, tells the recenterer, required non-null, to fire the inside-market-exited-range
 * notice first and then the recentering status.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

class ViewRefreshTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;

    ViewRefreshTask(PriceLadderRecenterer recenterer) {
        this.recenterer = Objects.requireNonNull(recenterer);
    }

    @Override
    protected void execute() {
        recenterer.fireInsideMarketExitedRange();
        recenterer.fireRecenteringStatus();
    }
}
