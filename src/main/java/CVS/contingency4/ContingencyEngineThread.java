package CVS.contingency4;

import CVS.util.WorkerThread;

import java.util.Objects;

/** Background worker that drives the order router while it is started. */
class ContingencyEngineThread extends WorkerThread {

    /** Router driven by this worker. */
    final OrderRouter router;

    /** Creates the worker for the supplied router instance. */
    public ContingencyEngineThread(OrderRouter router) {
        super("ContingenciesEngine");

        // A null router is rejected at construction instead of failing later inside the worker.
        Objects.requireNonNull(router);

        this.router = router;
    }

    /** Rebuilds the index once, then runs the processing loop while the router is started. */
    @Override
    public void doWork() {
        // A failed index rebuild is only printed; the processing loop still runs.
        try {
            router.rebuildIndex();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // started is read on every pass; only its becoming false ends the loop, and an interrupt
        // caught below does not.
        while (router.started) {
            try {
                router.processOvernight();
                // The 10 ms pause between passes keeps the loop from spinning.
                Thread.sleep(10L);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

}
