package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task whose only action is showing the depth on the recenterer.
 */
class ShowDepthTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;

    ShowDepthTask(PriceLadderRecenterer recenterer) {
        this.recenterer = Objects.requireNonNull(recenterer);
    }

    @Override
    protected void execute() {
        recenterer.showDepth();
    }
}
