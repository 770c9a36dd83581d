package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that reports an order drag stop. The position is not null-checked, unlike the recenterer.
 */
class ViewOffsetTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;
    private ScrollState2 position;

    public ViewOffsetTask(PriceLadderRecenterer recenterer, ScrollState2 position) {
        this.recenterer = Objects.requireNonNull(recenterer);
        this.position = position;
    }

    @Override
    public void execute() {
        recenterer.onOrderDragStopped(position);
    }
}
