/*
 * Worker thread that repeatedly drives the owning simulator's simulate step, pausing
 * intervalMillis between steps.
 */
package CVS.dom;

import CVS.util.WorkerThread;

class DomSimulatorThread extends WorkerThread
{
    private long intervalMillis;
    final DomUpdatesSimulator owner;

    public DomSimulatorThread(DomUpdatesSimulator owner, long intervalMillis) {
        super("DoM Updates Simulator Thread");
        if (owner == null) { throw new NullPointerException(); }
        this.owner = owner;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void markFinished() {
        if (isFinished()) { return; }
        super.markFinished();
    }

    @Override
    public void doWork() {
        while (!isFinished()) {
            owner.simulate();
            // A zero or negative interval runs steps back to back; a throwable from sleep, such as
            // an interrupt, ends the loop.
            if (intervalMillis <= 0) { continue; }
            try { sleep(intervalMillis); }
            catch (Throwable ex) { break; }
        }
    }
}
