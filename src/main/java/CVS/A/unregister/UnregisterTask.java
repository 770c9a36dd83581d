package CVS.A.unregister;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.LazySortedList;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.RegistrationGate;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.util.Hashtable;

/**
 * Collects contracts per bid/ask mode. On each run of the SRV timer group it sends every non-empty
 * batch between the gate's unregister and endUnregister calls.
 */
public class UnregisterTask extends ScheduledTask {
    private Hashtable queues;
    private RegistrationGate session;
    private ContractSender sender;

    public UnregisterTask(RegistrationGate access, ContractSender contractSender) {
        session = access;
        sender = contractSender;
        try {
            // One list per mode is created up front, so lookups by mode find a list until
            // cancellation clears the table.
            BidAskMode[] modes = BidAskMode.values();
            queues = new Hashtable(modes.length);
            for (int i = 0; i < modes.length; i++) {
                queues.put(modes[i], new LazySortedList());
            }
            long defaultInterval = 10000L;
            TimerRegistry.getInstance().getGroup("SRV").attachRepeating(this, defaultInterval, defaultInterval);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "INS API - create unregister task");
        }
    }

    @Override
    public void cancelSafely() {
        if (isCancelled()) {
            return;
        }
        try {
            if (!isFinished()) {
                cancel();
            }
            synchronized (queues) {
                BidAskMode[] modes = BidAskMode.values();
                for (int i = 0; i < modes.length; i++) {
                    ObjectList queue = (ObjectList) queues.get(modes[i]);
                    queue.release();
                }
                queues.clear();
            }
            session = null;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "INS API - release unregister task");
        }
        // The sender is cleared even when releasing the queues failed, so execute stops sending
        // after cancellation.
        sender = null;
        super.cancelSafely();
    }

    public void addContracts(ObjectListView keys, BidAskMode side) {
        try {
            // An unknown side, or a table already cleared by cancelSafely, ends in the catch; the
            // contracts are then dropped and the error is reported.
            ObjectList queue = (ObjectList) queues.get(side);
            synchronized (queue) {
                queue.addAll(keys);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "INS API - add contracts to unregister task");
        }
    }

    public boolean removeContract(Contract key, BidAskMode side) {
        try {
            ObjectList queue = (ObjectList) queues.get(side);
            synchronized (queue) {
                // Only the first equal entry is removed; the result is false when the contract is
                // not queued.
                int index = queue.indexOfEqual(key);
                if (index < 0) {
                    return false;
                }
                queue.removeRange(index, 1);
                return true;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "INS API - remove contract from unregister task");
            return false;
        }
    }

    public void clearAll() {
        try {
            // Empties the lists but keeps them, so contracts can still be added afterwards, unlike
            // after cancelSafely.
            synchronized (queues) {
                BidAskMode[] modes = BidAskMode.values();
                for (int i = 0; i < modes.length; i++) {
                    ObjectList queue = (ObjectList) queues.get(modes[i]);
                    queue.clear();
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "INS API - clear unregister task");
        }
    }

    @Override
    public void execute() {
        if (isCancelled()) {
            return;
        }
        // Local copies are used because cancelSafely can set the fields to null while this runs.
        ContractSender localSender = sender;
        RegistrationGate localSession = session;
        if (localSender == null || localSession == null) {
            return;
        }
        localSession.unregister();
        try {
            BidAskMode[] modes = BidAskMode.values();
            for (int i = 0; i < modes.length; i++) {
                ObjectList queue = (ObjectList) queues.get(modes[i]);
                if (queue == null || queue.size() == 0) {
                    continue;
                }
                // Copy under lock so sending happens without holding the queue
                ObjectList copy = new ObjectList(queue.size());
                synchronized (queue) {
                    ObjectListView view = queue.getView();
                    copy.addAll(view);
                    queue.clear();
                }
                // Sending happens outside the lock, so contracts added meanwhile wait for the next
                // run.
                localSender.send(copy.getView(), modes[i]);
                copy.release();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "INS: execute unregister task");
        }
        // If cancelled during the send, endUnregister is skipped, since cancelSafely may already
        // have cleared the session.
        if (isCancelled()) {
            return;
        }
        localSession.endUnregister();
    }
}
