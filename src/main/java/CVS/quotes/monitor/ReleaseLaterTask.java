/*
 * Runs the quote monitor's final pass and release on its own named worker instead of the caller.
 */
package CVS.quotes.monitor;

import CVS.util.WorkerThread;

class ReleaseLaterTask extends WorkerThread {

    final QuotesMonitor monitor;

    ReleaseLaterTask(QuotesMonitor scopeParam_monitor, String name) {
        super(name);

        monitor = scopeParam_monitor;
    }

    @Override
    public void doWork() {
        monitor.releaseNow();
    }
}
