/*
 * Keeps one RegisteredContract per Contract in a Hashtable, counts how many callers registered it,
 * and runs one ChartEventsThread while at least one contract is registered. register creates the
 * entry and its quote pump on the first call and hands the entry to the thread. unregister
 * decrements the count; at zero it removes the entry, drops it from the thread, stops the thread
 * once its list is empty and releases the entry. pauseUpdates and resumeUpdates forward to the
 * entry's nested pause count, and an application event routed through RegistryListener calls
 * releaseAllContracts to tear everything down at once.
 */
package CVS.chart.provider;

import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.CVSApplication;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.contract.Contract;

import java.util.Collection;
import java.util.Hashtable;

/**
 * Reference-counted registry of the contracts subscribed for chart updates.
 */
public class ChartContractRegistry implements ContractSubscriptions {


    /**
     * Created lazily by register and set back to null whenever it is marked finished, so a later
     * registration starts a fresh thread.
     */
    private ChartEventsThread eventsThread;

    private Hashtable contractsByContract;

    /**
     * Read once at construction; when false, none of the CHART console lines are built.
     */
    private boolean debugLogging = CVSApplication.isGuiMode();


    /**
     * volatile so the double-checked locking in getInstance publishes the fully constructed
     * registry to other threads.
     */
    private static volatile ChartContractRegistry instance = null;

    private ChartContractRegistry() {
        contractsByContract = new Hashtable();

        // Hooks the registry into application events; the listener calls releaseAllContracts on
        // event 2.
        CVSApplication.getInstance().addListener(new RegistryListener(this));
    }

    public static ChartContractRegistry getInstance() {
        if (instance == null) {
            synchronized (ChartContractRegistry.class) {
                if (instance == null) {
                    instance = new ChartContractRegistry();
                }
            }
        }
        return instance;
    }


    /**
     * Releases each entry first, then stops and drops the events thread, then empties the map, all
     * under the same lock that register and unregister take. Counts are not unwound, so a caller's
     * later unregister finds no entry and simply returns.
     */
    final synchronized void releaseAllContracts() {
        if (contractsByContract == null) {
            if (eventsThread != null) {
                eventsThread.markFinished();
                eventsThread = null;
            }
            return;
        }

        try {
            for (RegisteredContract contract : (Collection<RegisteredContract>) contractsByContract.values()) {
                if (contract != null) {
                    contract.release();
                }
            }
            if (eventsThread != null) {
                eventsThread.markFinished();
                eventsThread = null;
            }
            contractsByContract.clear();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }

    /**
     * Snapshot a <code>Contract</code>
     *
     * @param contract not null
     * @return QuoteModel
     */
    @Override
    public QuoteModel snapshot(Contract contract) {
        // Not synchronized and never touches the map: it asks the quote handler for a one-off
        // quote without creating a subscription, and any Throwable is reported and turns into
        // null.
        try {
            if (debugLogging) {
                StringBuilder log = StringBuilderPool.borrow();
                log.append("[.]").append("CHART: snapshoting contract: ").append(contract);
                ConsoleLogger.println(log.toString());
                StringBuilderPool.recycle(log);
            }
            return ServiceLocator.getInstance().getQuoteHandler().snapshotQuote(contract, BidAskMode.NO_BID_ASK);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
        return null;
    }

    /**
     * Register a <code>Contract</code>
     *
     * @param contract not null
     * @return QuoteModel
     */
    @Override
    public synchronized QuoteModel register(Contract contract) {

        // The first registration creates the subscription; later ones only raise the count and
        // return the same QuoteModel. Each successful call needs exactly one matching unregister.
        try {

            if (debugLogging) {
                StringBuilder log = StringBuilderPool.borrow();
                log.append("[.]").append("CHART: registering contract: ").append(contract);
                ConsoleLogger.println(log.toString());
                StringBuilderPool.recycle(log);
            }

            // The lookup relies on Contract's equals and hashCode; a null contract makes Hashtable
            // throw, which the catch reports and turns into null.
            RegisteredContract registeredContract = (RegisteredContract) contractsByContract.get(contract);

            if (registeredContract == null) {

                registeredContract = new RegisteredContract(this, contract);

                // A null snapshot means the pump found no quote for the contract; the new entry is
                // released and never stored, so no count changes and the caller gets null.
                QuoteModel snapshot = registeredContract.getSnapshot();
                if (snapshot == null) {
                    registeredContract.release();
                    return null;
                }

                contractsByContract.put(contract, registeredContract);

                // The thread starts itself in its constructor, so it only runs once a registration
                // has succeeded.
                if (eventsThread == null) {
                    eventsThread = new ChartEventsThread(this);
                }

                eventsThread.addContract(registeredContract);
            }

            if (debugLogging) {
                StringBuilder log = StringBuilderPool.borrow();
                // Logs the count before and after, e.g. a second registration prints (1 -> 2).
                log.append("[..]").append("CHART: ").append(contract).append(" (").append(registeredContract.getRefCount()).append(" -> ").append(registeredContract.getRefCount() + 1).append(")");
                ConsoleLogger.println(log.toString());
                StringBuilderPool.recycle(log);
            }

            // A new entry starts at 0, so the first registration leaves it at 1.
            registeredContract.incrementRefCount();

            return registeredContract.getSnapshot();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Register contract");
        }
        return null;
    }

    /**
     * Unregister a <code>Contract</code>
     *
     * @param contract not null
     */
    @Override
    public synchronized void unregister(Contract contract) {
        // Checked before the lookup because Hashtable rejects null keys.
        if (contract == null) {
            return;
        }

        try {
            RegisteredContract registeredContract = (RegisteredContract) contractsByContract.get(contract);
            // Unknown or already removed contracts are ignored, so an extra unregister cannot push
            // a count below zero.
            if (registeredContract == null) {
                return;
            }

            if (debugLogging) {
                StringBuilder log = StringBuilderPool.borrow();
                log.append("[.]").append("CHART: unregistering contract: ").append(contract).append(" (").append(registeredContract.getRefCount()).append(" -> ").append(registeredContract.getRefCount() - 1).append(")");
                ConsoleLogger.println(log.toString());
                StringBuilderPool.recycle(log);
            }

            registeredContract.decrementRefCount();

            // Example: after two registers, the first unregister goes from 2 to 1 and only logs;
            // the second goes from 1 to 0 and takes this branch.
            if (registeredContract.getRefCount() == 0) {

                contractsByContract.remove(contract);
                // Removed from the thread before release so the worker stops calling getState, and
                // thus pumping, on this entry.
                eventsThread.removeContract(registeredContract);
                // The thread is stopped as soon as its list is empty; the next successful register
                // creates a new one.
                if (!eventsThread.hasContracts()) {
                    eventsThread.markFinished();
                    eventsThread = null;
                }

                registeredContract.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Unregister contract");
        }
    }

    /**
     * pause the update of a <code>Contract</code>
     *
     * @param contract not null
     */
    @Override
    public void pauseUpdates(Contract contract) {
        try {
            // Not synchronized; reads the shared map directly. Missing contracts are ignored, and
            // pauses nest in the entry, so each pause needs its own resume.
            RegisteredContract registeredContract = (RegisteredContract) contractsByContract.get(contract);
            if (registeredContract == null) {
                return;
            }

            registeredContract.pause();
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Pause updates for contract");
        }
    }

    /**
     * resume the update of a <code>Contract</code>
     *
     * @param contract not null
     */
    @Override
    public void resumeUpdates(Contract contract) {
        try {
            // Undoes one pause; updates restart only when the entry's pause count reaches zero.
            RegisteredContract registeredContract = (RegisteredContract) contractsByContract.get(contract);
            if (registeredContract == null) {
                return;
            }

            registeredContract.resume();
        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Resume updates for contract");
        }
    }

}
