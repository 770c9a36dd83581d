/*
 * Worker thread whose doWork runs the given RiskDataLoader's load; a null loader is rejected at
 * construction.
 */
package CVS.orderentry2;

import CVS.util.WorkerThread;

import java.util.Objects;

class RiskDataLoaderThread extends WorkerThread {
    final RiskDataLoader loader;

    RiskDataLoaderThread(RiskDataLoader loader, String name) {
        super(name);
        this.loader = Objects.requireNonNull(loader);
    }
    
    @Override
    public void doWork() {
        loader.load();
    }
}
