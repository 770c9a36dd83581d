package CVS.A.subscription;

import CVS.util.WorkerThread;

/**
 * Worker loop that calls dispatch on the parent dispatcher until it is marked finished.
 */
class DispatchThread extends WorkerThread {

    //
    // #region Data Members
    //

    private long intervalMs;
    SubscriptionDispatcher dispatcher;

    //
    // Data Members
    // #endregion
    //


    //
    // #region Thread Methods
    //

    @Override
    public void markFinished() {
        if(isFinished()) {
            return;
        }
        super.markFinished();
    }

    @Override
    public void doWork() {
        while(!isFinished()) {
            // call the dispatch method on the parent
            dispatcher.dispatch();

            // With a zero or negative interval, dispatch runs back to back with no pause.
            if(intervalMs <= 0) {
                continue;
            }

            // An interrupt or any other throw from sleep ends the loop.
            try {
                sleep(intervalMs);
            }
            catch (Throwable e) {
                break;
            }
        }
    }

    //
    // Thread Methods
    // #endregion
    //
}
