/*
 * Task that, when run, asks the board to scroll the stored rectangle into view; only the board is
 * null-checked, and the rectangle is kept as passed.
 */
package CVS.quoteboard;

import CVS.util.RunnableTask;

import java.awt.Rectangle;
import java.util.Objects;

class ScrollToRectTask extends RunnableTask
{
    final Rectangle bounds;
    final QuoteBoard table;
    
    ScrollToRectTask(final QuoteBoard t, final Rectangle rect) {
        this.bounds = rect;
        Objects.requireNonNull(t);
        this.table = t;
    }
    
    @Override
    public void execute() {
        this.table.scrollRectToVisible(this.bounds);
    }
}
