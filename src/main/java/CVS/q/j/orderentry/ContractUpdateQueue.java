/*
 * Collects contracts that need a refresh and drains them on a repeating timer. For each one it
 * asks the provider to update the row, then fires a single table change. Because pending is a set,
 * repeated requests for the same contract within one tick collapse into a single update.
 */
package CVS.q.j.orderentry;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

class ContractUpdateQueue extends ScheduledTask
{
    private HashSet pending;
    private ObjectList contracts;
    final ContractDataProvider owner;

    public ContractUpdateQueue(ContractDataProvider widget)
    {
        super();
        pending = new HashSet();
        contracts = new ObjectList();
        Objects.requireNonNull(widget);
        owner = widget;
        // pending contracts are drained every 500 ms on the "OE" timer group
        TimerRegistry registry = TimerRegistry.getInstance();
        registry.getGroup("OE").attachRepeating(this, 500L, 500L);
    }

    @Override
    public void cancelSafely()
    {
        if (isCancelled())
            return;
        contracts.release();
        synchronized (pending) {
            pending.clear();
        }
        super.cancelSafely();
    }

    public void addContract(Contract c)
    {
        // Once the task is cancelled, new requests are ignored.
        if (isCancelled())
            return;
        synchronized (pending) {
            pending.add(c);
        }
    }

    @Override
    public void execute()
    {
        try {
            // This unsynchronized size check is only a cheap early exit. A contract added just
            // after it is picked up on the next tick.
            if (pending.size() == 0)
                return;

            boolean updated = false;
            synchronized (pending)
            {
                // Copies the contracts under the lock and then clears the set. updateContract
                // therefore runs outside the lock, and addContract callers never wait on slow
                // order queries.
                contracts.clear();
                for (Iterator i = pending.iterator(); i.hasNext(); )
                {
                    Contract c = (Contract)i.next();
                    contracts.add(c);
                }
                pending.clear();
            }
            for (int i = 0; i < contracts.size(); i ++) {
                Contract c = (Contract) contracts.get(i);
                // A null entry in the set is skipped and does not count as an update.
                if (c != null) {
                    owner.updateContract(c);
                    updated = true;
                }
            }
            // The repaint fires only if at least one contract was processed.
            if (updated)
                owner.fireChanged();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EQT - update the contract data");
        }
    }
}
