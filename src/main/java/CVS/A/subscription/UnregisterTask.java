/*
 * Collects contracts awaiting unregistration in one list per bid/ask mode and, every 10 seconds on
 * the "SRV" timer group, hands each non-empty list to the callback. Each run places its deliveries
 * between the gate's unregister and endUnregister calls. addContracts and removeContract change a
 * mode's list while holding that list's lock, which execute also takes to copy and empty it, so
 * contracts added during a run wait for the next one. cancelSafely stops the timer, releases the
 * lists and drops the gate and callback.
 */
package CVS.A.subscription;

import CVS.collections.LazySortedList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CfdContract;
import CVS.quotes.BidAskMode;
import CVS.quotes.RegistrationGate;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.util.Hashtable;

public class UnregisterTask extends ScheduledTask {

    //
    // #region Data Members
    //

    private Hashtable pendingByCategory;
    private RegistrationGate service;
    private SubscriptionCallback callback;

    //
    // Data Members
    // #endregion
    //


    //
    // #region Public API
    //

    public UnregisterTask(RegistrationGate service, SubscriptionCallback callback) {
        this.service = service;
        this.callback = callback;
        
        // Building the lists and attaching the timer share one try, so a failure in either is
        // reported and the constructor still returns.
        try {
            BidAskMode[] modes  = BidAskMode.values();
            this.pendingByCategory = new  Hashtable(modes.length);
            for(int i = 0; i < modes.length; i++) {
                pendingByCategory.put(modes[i], new LazySortedList());
            }

            // The first run and the period between runs are both 10000 ms.
            long interval = 10000L;
            TimerRegistry.getInstance().getGroup("SRV").attachRepeating(this, interval, interval);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CFD API - create unregister task");
        }
    }

    /**
     * Stops the timer and releases the per-mode lists. The callback is nulled even if that part
     * throws, so a late execute returns early.
     */
    @Override
    public void cancelSafely() {
        if(isCancelled()) {
            return;
        }
        try {
            if (!isFinished()) {
                cancel();
            }
            synchronized(pendingByCategory) {
                BidAskMode[] modes  = BidAskMode.values();
                for(int i = 0; i < modes.length; i++) {
                    ((ObjectList)pendingByCategory.get(modes[i])).release();
                }
                pendingByCategory.clear();
            }
            this.service = null;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CFD API - release unregister task");
        }

        this.callback = null;
        super.cancelSafely();
    }

    /**
     * Appends under the list's own lock, so it can run alongside execute, which snapshots under
     * that same lock.
     */
    public void addContracts(ObjectListView contracts, BidAskMode level) {
        try {
            // After cancelSafely clears the table, get returns null and synchronizing on it
            // throws, which is reported instead of propagated.
            ObjectList list = (ObjectList) pendingByCategory.get(level);
            synchronized(list) {
                list.addAll(contracts);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CFD API - add contracts to unregister task");
        }
    }

    public boolean removeContract(CfdContract contract, BidAskMode level) {
        try {
            ObjectList list = (ObjectList) pendingByCategory.get(level);
            synchronized(list) {
                // Only the first equal entry is removed; the result tells the caller whether the
                // contract was still pending.
                int index = list.indexOfEqual(contract);
                if (index >= 0) {
                    list.removeRange(index, 1);
                    return true;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CFD API - remove contract from unregister task");
        }
        return false;
    }

    public void clearAll() {
        try {
            synchronized (pendingByCategory) {

                // Empties each mode's list but keeps the lists in the table, so the task can go on
                // collecting, unlike after cancelSafely.
                BidAskMode[] modes  = BidAskMode.values();
                for(int i = 0; i < modes.length; i++) {
                    ((ObjectList)pendingByCategory.get(modes[i])).clear();
                }

            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CFD API - clear unregister task");
        }
    }

    @Override
    public void execute() {
        if(isCancelled()) {
            return;
        }

        // The callback and gate are read into locals so cancelSafely nulling the fields mid-run
        // does not affect this pass.
        SubscriptionCallback callback = this.callback;
        if(callback == null) {
            return;
        }

        RegistrationGate service = this.service;
        if(service == null) {
            return;
        }

        // The gate's unregister is called before any delivery; endUnregister follows after all
        // modes are handled.
        service.unregister();

        try {
            ObjectList list;
            BidAskMode[] modes  = BidAskMode.values();
            for(int i = 0; i < modes.length; i++) {
                list = (ObjectList) pendingByCategory.get(modes[i]);
                if(list == null || list.size() == 0) {
                    continue;
                }

                // The copy lets the callback run without holding the list's lock; contracts added
                // meanwhile land in the emptied list for the next run.
                ObjectList copy = new ObjectList(list.size());
                synchronized (list) {
                    copy.addAll(list.getView());
                    list.clear();
                }
                callback.deliver(copy.getView(), modes[i]);
                copy.release();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CFD: execute unregister task");
        }

        // A cancel that arrives during the deliveries skips endUnregister for this run.
        if(isCancelled()) {
            return;
        }

        service.endUnregister();
    }

    //
    // Public API
    // #endregion
    //
}
