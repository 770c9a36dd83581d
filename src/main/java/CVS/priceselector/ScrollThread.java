/*
 * Worker that keeps queuing a ScrollTask for its arrow button on the event thread until it is
 * marked finished.
 */
package CVS.priceselector;

import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.util.Objects;

class ScrollThread extends WorkerThread {
    private ScrollTask scrollTask;
    final ArrowPad button;

    public ScrollThread(ArrowPad button) {
        this.scrollTask = new ScrollTask(this);
        Objects.requireNonNull(button);
        this.button = button;
    }

    /**
     * Only the first call marks the thread finished; repeated calls do nothing.
     */
    @Override
    public void markFinished() {
        if(this.isFinished()) {
            return;
        } else {
            super.markFinished();
        }
    }

    // Repeats the button action on the event thread every 500 ms until finished.
    @Override
    public void doWork() {
        try {
            ScrollTask task = this.scrollTask;

            while(!this.isFinished()) {
                SwingUtils.invokeLater(task);
                // An interrupt during the sleep is caught along with everything else and reported,
                // which ends the loop.
                Thread.sleep(500L);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Price Selector - scroll thread");
        }

    }
}
