/*
 * Named worker thread started by CommissionObserver; its doWork calls the observer's onEvent
 * again, which updates accounts whenever it is not on the event thread.
 */
package CVS.orderentry2;

import CVS.util.WorkerThread;

import java.util.Objects;

class CommissionUpdateThread extends WorkerThread {
    final CommissionObserver observer;

    CommissionUpdateThread(CommissionObserver commissionObserver, String name) {
        super(name);
        Objects.requireNonNull(commissionObserver);
        this.observer = commissionObserver;
    }

    @Override
    public void doWork() {
        this.observer.onEvent();
    }
}
