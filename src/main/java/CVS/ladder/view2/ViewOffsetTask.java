package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that reports an order drag stop. The contract is not null-checked, unlike the recenterer.
 */
class ViewOffsetTask extends RunnableTask {
    final PriceLadderRecenterer recenterer;
    private BaseContract contract;

    public ViewOffsetTask(PriceLadderRecenterer recenterer, BaseContract contract) {
        this.recenterer = Objects.requireNonNull(recenterer);
        this.contract = contract;
    }

    @Override
    public void execute() {
        recenterer.onOrderDragStopped(contract);
    }
}
