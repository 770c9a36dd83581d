/*
 * Starts the alternative data sources on a worker thread. It calls the market catalog's
 * removeEntry and addEntry with null, then polls the server API every 100 ms until its state is no
 * longer LOADING, and then starts the contracts handler followed by the quote handler. Any
 * throwable is reported instead of being propagated.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

class AltDataStartTask
        extends WorkerThread {
    final ServerAPI serverApi;

    public AltDataStartTask(ServerAPI paramServerAPI) {
        super("Start Alt Data Sources Manager");
        this.serverApi = paramServerAPI;
    }

    @Override
    public void markFinished() {
        // When isFinished already reports true, this returns early and skips the superclass finish
        // logic.
        if (isFinished()) {
            return;
        }
        super.markFinished();
    }

    @Override
    public void doWork() {
        try {
            ProviderCatalog localAPICatalog1 = this.serverApi.getMarketAPI();
            localAPICatalog1.removeEntry(null);
            localAPICatalog1.addEntry((StringListener) null);

            while (this.serverApi.getState() == ConnectionState.LOADING) {
                try {
                    Thread.sleep(100L);
                } catch (Throwable localThrowable) {
                    break;
                }
            }
            this.serverApi.getContractsHandler().start();
            this.serverApi.getQuoteHandler().start();
        } catch (Throwable localThrowable) {
            ErrorReporter.report(localThrowable, getClass(), "starting up the alt data sources");
        }
    }
}
