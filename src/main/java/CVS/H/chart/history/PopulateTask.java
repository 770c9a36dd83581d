package CVS.H.chart.history;

import CVS.util.WorkerThread;

/**
 * Runs HistoryChartView.populate on its own worker thread.
 */
class PopulateTask extends WorkerThread {
    final HistoryChartView owner;

    /**
     * Constructor.
     *
     * @param view, the owner.
     * @param str,  the name of the worker.
     */
    PopulateTask(HistoryChartView view, String str) {
        super(str);
        owner = view;
    }

    /**
     * Do the work.
     */
    @Override
    public void doWork() {
        owner.populate();
    }
}
