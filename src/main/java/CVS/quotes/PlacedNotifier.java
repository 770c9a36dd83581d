package CVS.quotes;

import java.util.Objects;

import CVS.util.RunnableTask;

/**
 * Runs on the default context after an RFQ placement: a rejected placement is reported to the RFQ
 * listeners as an error of its source, with the rejection reason.
 */
class PlacedNotifier extends RunnableTask {

    final RfqApi owner;
    private final RfqResult result;
    private final FeedType source;

    PlacedNotifier(RfqApi owner, RfqResult result, FeedType source) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.result = result;
        this.source = source;
    }

    @Override
    public void execute() {
        if (result != null && !result.accepted) {
            owner.notifyError(source, "RFQ", result.reason);
        }
    }
}
