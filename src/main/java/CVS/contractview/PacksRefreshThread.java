/*
 * Named worker thread whose doWork calls the owning PacksAndBundlesPanel's refreshStrategies; the
 * panel starts it once, from its constructor.
 */
package CVS.contractview;

import CVS.util.WorkerThread;

import java.util.Objects;

class PacksRefreshThread
extends WorkerThread {
    final PacksAndBundlesPanel owner;

    PacksRefreshThread(PacksAndBundlesPanel panel, String name) {
        super(name);
        Objects.requireNonNull(panel);
        this.owner = panel;
    }

    @Override
    protected void doWork() {
        this.owner.refreshStrategies();
    }
}
