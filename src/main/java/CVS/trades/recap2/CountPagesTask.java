package CVS.trades.recap2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Lays the print rows of a recap out into pages on the event thread and leaves the page count in
 * the status.
 */
class CountPagesTask extends RunnableTask {

    final TradesRecap recap;
    private final int printAreaWidth;
    private final int printAreaHeight;
    private final RecapStatus status;

    CountPagesTask ( TradesRecap recap, int printAreaWidth, int printAreaHeight, RecapStatus status ) {
        this.recap = Objects.requireNonNull(recap);
        this.printAreaWidth = printAreaWidth;
        this.printAreaHeight = printAreaHeight;
        this.status = status;
    }

    @Override
    protected void execute () {
        status.status = recap.layoutPages(printAreaWidth, printAreaHeight);
    }
}
