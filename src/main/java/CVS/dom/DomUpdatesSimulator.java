/*
 * Simulates depth-of-market traffic by shifting the prices and timestamps of books held in two
 * tables keyed by contract, one for implied and one for outright books. A background thread calls
 * simulate repeatedly; each call asks the period and phase counters for a tick shift, the cycle
 * counter for a time shift, and the operation selector for which tables to touch. The counters and
 * selector keep state between calls, so their sequences advance only through simulate. release
 * stops the thread and drops the tables, after which simulate returns at once.
 */
package CVS.dom;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.BookMode;

import java.util.Hashtable;
import java.util.Iterator;

class DomUpdatesSimulator extends LifecycleObject
{
    private DomSettings settings;
    private Hashtable impliedTable, outrightTable;
    private DomSimulatorThread thread;
    private DomOperationSelector selector;
    private DomPeriodCounter periodCounter;
    private DomPhaseCounter phaseCounter;
    private DomCycleCounter cycleCounter;

    public DomUpdatesSimulator(DomRegistry owner, DomSettings config,
                               Hashtable impliedTable, Hashtable outrightTable)
    {
        super();
        if (owner == null) { throw new NullPointerException(); }
        this.settings = config;
        this.impliedTable = impliedTable;
        this.outrightTable = outrightTable;
        int impliedLimit = config.getImpliedLimit();
        int outrightLimit = config.getOutrightLimit();
        selector = new DomOperationSelector(this, impliedLimit, outrightLimit);
        periodCounter = new DomPeriodCounter(this, config.getPeriod());
        phaseCounter = new DomPhaseCounter(this, config.getPhaseSize());
        cycleCounter = new DomCycleCounter(this, config.getCycleSize());
        // The thread is created and started last, after every field that simulate reads has been
        // assigned.
        thread = new DomSimulatorThread(this, config.getIntervalMillis());
        thread.start();
    }

    @Override
    public void release() {
        if (isReleased2()) { return; }
        thread.markFinished();
        selector.release();
        phaseCounter.release();
        cycleCounter.release();
        periodCounter.release();
        // With the tables and settings cleared, any simulate call that reads them afterwards
        // returns early at the null check.
        impliedTable = null;
        outrightTable = null;
        settings = null;
        super.release();
    }

    final void simulate() {
        // Any failure in a step is swallowed, so the thread simply calls simulate again on its
        // next iteration.
        try {
            // Each field is read once into a local, so a release during the step leaves this call
            // working with the references it already took.
            Hashtable impliedTable = this.impliedTable;
            Hashtable outrightTable = this.outrightTable;
            DomSettings settings = this.settings;
            if (outrightTable == null || impliedTable == null ||
                settings == null)
            {
                return;
            }
            // tickCount stays 0 except on calls where the period elapses: with period 2 and phase
            // size 1, calls give 0, -1, 0, 0, 0, 1, while timeDelta follows the cycle counter on
            // every call.
            int tickCount = 0;
            if (periodCounter.isPeriodElapsed()) {
                tickCount = phaseCounter.nextPhase();
            }
            int timeDelta = cycleCounter.nextCycle();
            BookMode[] values = selector.nextOperations();
            boolean isImplied = false, isOutright = false;
            for (int i = 0; i < values.length; i ++) {
                if (values[i] == BookMode.IMPLIED) { isImplied = true; }
                else { if (values[i] == BookMode.OUTRIGHT) {
                        isOutright = true;
                    }
                }
            }
            // A non-null key limits the step to that contract's entry in each chosen table,
            // skipping a missing entry; a null key updates every entry.
            Contract key = settings.getKey();
            // single key
            if (key != null) {
                if (isImplied) {
                    DomDataSource2 facade =
                        (DomDataSource2) impliedTable.get(key);
                    if (facade != null) {
                        facade.simulateUpdate(tickCount, timeDelta);
                    }
                }
                if (isOutright) {
                    DomDataSource2 facade =
                        (DomDataSource2) outrightTable.get(key);
                    if (facade != null) {
                        facade.simulateUpdate(tickCount, timeDelta);
                    }
                }
            }
            // all
            else {
                if (isImplied) {
                    Iterator s = impliedTable.values().iterator();
                    while (s.hasNext()) {
                        DomDataSource2 facade = (DomDataSource2) s.next();
                        facade.simulateUpdate(tickCount, timeDelta);
                    }
                }
                if (isOutright) {
                    Iterator s = outrightTable.values().iterator();
                    while (s.hasNext()) {
                        DomDataSource2 facade = (DomDataSource2) s.next();
                        facade.simulateUpdate(tickCount, timeDelta);
                    }
                }
            }
        }
        catch (Throwable ex) {}
    }
}
