/*
 * Worker thread that, when its work runs, calls the report panel's background refresh; that
 * refresh waits for the algorithm to finish initializing, then registers the panel for order
 * events and loads positions.
 */
package CVS.H.algo.dialogs;

import CVS.util.WorkerThread;

class PositionsRefreshTask extends WorkerThread
{
	final PositionsReportPanel panel;
	
	PositionsRefreshTask(PositionsReportPanel panel, String threadName)
	{
    	super(threadName);

		this.panel = panel;
	}

    @Override
    public void doWork()
    {
    	// invoked by worker thread
    	panel.refreshInBackground();
    }
}
