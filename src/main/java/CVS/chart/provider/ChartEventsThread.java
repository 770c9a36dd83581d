/*
 * Runs a worker loop that, until finished, calls getState on every registered contract, which
 * pumps that contract's queued quote updates. Between passes it sleeps 10 ms unless some contract
 * still has a backlog. ChartContractRegistry adds and removes entries and marks the thread
 * finished when the list empties; the loop then ends and releases the list.
 */
package CVS.chart.provider;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;
import CVS.collections.ObjectList;

import java.util.Objects;

class ChartEventsThread extends WorkerThread {
    private ObjectList events;

    public ChartEventsThread(ChartContractRegistry contractRegistry) {
        super("Charts Events Thread");
        // The list is created before start so the worker never sees it null.
        this.events = new ObjectList();
        Objects.requireNonNull(contractRegistry);
        start();
    }

    @Override
    public void markFinished() {
        // Repeated calls return early. Afterwards the worker loop releases the list and nulls it, so
        // addContract, removeContract and hasContracts must not be called again.
        if (isFinished()) {
            return;
        }
        super.markFinished();
    }

    @Override
    public void doWork() {
        try {

                while (!isFinished()) {
                    // sleep only when no contract still has updates left over
                    boolean flag = true;
                    for (int i = 0; i < events.size(); ++i) {
                        RegisteredContract cd = (RegisteredContract) events.get(i);
                        if (cd != null) {
                            // getState runs before the flag is combined, so every contract is
                            // pumped on each pass even after one has reported LIMITED. Example: a
                            // contract with 25 queued updates reports LIMITED on two passes with
                            // no sleep between them, then COMPLETED on the third.
                            ContractState state = cd.getState();
                            flag = flag && state != ContractState.LIMITED;
                        }
                    }

                    if (flag) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException ire) {
                            ErrorReporter.report(ire, getClass(), "Quotes Provider - Sleep");
                            // An interrupt ends the loop; the finally block still releases the
                            // list.
                            break;
                        }
                    }
                }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Default Quotes Provider Events Thread");
        } finally {
            if (events != null) {
                events.release();
                events = null;
            }
        }
    }

    public void addContract(RegisteredContract contract) {
        events.add(contract);
    }

    public void removeContract(RegisteredContract contract) {
        events.removeIdentity(contract);
    }


    public boolean hasContracts() {
        return events.size() > 0;
    }
}
