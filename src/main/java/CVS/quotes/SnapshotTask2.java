/*
 * Runnable task that asks the quote handler for a snapshot quote of its contract with the given
 * BidAskMode, and does nothing for a null contract; the SpecializedSnapshotApi argument is unused.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

class SnapshotTask2 extends RunnableTask {
    private Contract instrument;
    private BidAskMode request;

    public SnapshotTask2(SpecializedSnapshotApi paramSpecializedSnapshotApi, Contract paramContract, BidAskMode paramBidAskMode) {
        super();
        this.instrument = paramContract;
        this.request = paramBidAskMode;
    }

    @Override
    public void execute() {
        if (this.instrument != null)
            ServerAPI.getInstance().getQuoteHandler().snapshotQuote(this.instrument, this.request);
    }
}
