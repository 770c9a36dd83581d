package CVS.trades.recap2;

import CVS.util.RunnableTask;

import java.awt.Graphics;
import java.util.Objects;

/**
 * Paints one page of a recap's print rows on the event thread.
 */
class PaintPageTask extends RunnableTask {

    final TradesRecap recap;
    private final Graphics g;
    private final int printAreaHeight;
    private final int pageIdx;

    PaintPageTask ( TradesRecap recap, Graphics g, int printAreaHeight, int pageIdx ) {
        this.recap = Objects.requireNonNull(recap);
        this.g = g;
        this.printAreaHeight = printAreaHeight;
        this.pageIdx = pageIdx;
    }

    @Override
    protected void execute () {
        recap.paintRows(g, printAreaHeight, pageIdx);
    }
}
