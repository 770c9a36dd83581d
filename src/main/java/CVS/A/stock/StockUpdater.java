/*
 * Background thread that keeps the sources of its StockInfoManager refreshed: it sleeps for the
 * shortest delay any source reports, then refreshes and stamps all sources, and repeats until
 * markFinished is called.
 */
package CVS.A.stock;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Iterator;
import java.util.Objects;

class StockUpdater extends WorkerThread {

	final StockInfoManager manager;

	StockUpdater(StockInfoManager manager) {
		super();
		Objects.requireNonNull(manager);
		this.manager = manager;
	}
	
	@Override
	public void markFinished() {
		super.markFinished();
	}

    @Override
    public void doWork() {
        while(!isFinished()) {
            try {
                long delay = nextDelay();
                // A negative delay, such as -1 for a never-fetched empty source or the value for
                // an overdue list, means no sleep, so the refresh runs at once.
                if (delay >= 0) Thread.sleep(delay);
                StockListSource source;
                for (Iterator i = manager.sources.iterator(); i.hasNext();) {
                    source = (StockListSource) i.next();
                    // All sources are refreshed on each pass, not only the one that was due.
                    source.refresh();
                    source.markFetched();
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass());
            }
        }
    }

    private long nextDelay() {
        // Starts at Long.MAX_VALUE, so with no sources the thread sleeps that long.
        long nextDelay = Long.MAX_VALUE;
        StockListSource source;
        for (Iterator i = manager.sources.iterator(); i.hasNext();) {
            source = (StockListSource) i.next();
            nextDelay = Math.min(nextDelay, source.nextUpdateDelay());
        }
        return nextDelay;
    }
	
}
