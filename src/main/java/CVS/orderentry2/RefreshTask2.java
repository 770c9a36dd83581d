package CVS.orderentry2;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Takes new snapshots of the contracts that the order entry quote cache holds as snapshots.
 */
class RefreshTask2 extends ScheduledTask {
    final OrderEntryQuoteCache owner;

    RefreshTask2(OrderEntryQuoteCache owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        owner.refreshBooks();
    }
}
