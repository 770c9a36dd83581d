/*
 * Shares one DOM book and an optional trade-data source per contract among all DomListener
 * subscribers. subscribe and unsubscribe only edit the subscriptions map and queue contracts.
 * flushPendingSubscriptions registers the queued contracts with the DOM handler in one batch,
 * attaches this manager to each returned book and notifies listeners, and
 * flushPendingUnsubscriptions unregisters its queue. A DomUpdateThread starts after the first
 * non-empty subscription flush and stops once the map empties. The map and both queues are guarded
 * by subscriptionLock, while notifyLock carries state-change wakeups together with latestBook.
 */
package CVS.k.b.a.functions.dom;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.excel.ExcelRegistry;
import CVS.k.server.EventLog;
import CVS.quotes.BookMode;
import CVS.quotes.DomBook;
import CVS.quotes.ServiceLocator;
import CVS.quotes.StateListener;

import java.util.HashMap;
import java.util.Set;

public class DomSubscriptionManager implements StateListener, GreekValueListener {

    /**
     * Created by the first getInstance call.
     */
    private static volatile DomSubscriptionManager instance = null;

    /**
     * Monitor on which onStateChanged and flushPendingUnsubscriptions call notifyAll.
     */
    Object notifyLock = new Object();

    /**
     * Contract to DomEntry; an entry's book stays null until a flush registers it.
     */
    private HashMap subscriptions;

    /**
     * Contracts awaiting a batched register with the DOM handler; each flush clears the queue.
     */
    private ObjectList pendingSubscriptions;
    private ObjectList pendingUnsubscriptions;

    private DomUpdateThread updateThread = null;

    /**
     * Default 500; setUpdateFrequency keeps it within 0..2000.
     */
    int updateFrequency = 500;

    /**
     * Written under notifyLock by onStateChanged.
     */
    DomBook latestBook = null;

    private Object subscriptionLock = new Object();

    private DomSubscriptionManager() {
        subscriptions = new HashMap();
        pendingSubscriptions = new ObjectList();
        pendingUnsubscriptions = new ObjectList();

        // The throttle is accepted up to 5000, but setUpdateFrequency then replaces anything above
        // 2000 with 500: 1500 stays 1500, while 3000 becomes 500. A value outside 0..5000 leaves
        // the default.
        try {
            long freq = ExcelRegistry.getThrottleInterval();

            if (freq >= 0 && freq <= 5000)
                setUpdateFrequency((int) freq);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "error setting dom update freq from excel throttle interval");
            setUpdateFrequency(500);
        }
    }

    public static DomSubscriptionManager getInstance() {
        if (instance == null)
            instance = new DomSubscriptionManager();

        return instance;
    }

    public void setUpdateFrequency(int updateFrequency) {
        if (updateFrequency >= 0 && updateFrequency <= 2000)
            this.updateFrequency = updateFrequency;
        else
            this.updateFrequency = 500;
    }

    private void notifyBookRegistered(DomBook book, Contract contract) {
        Object[] listeners = ((DomEntry) subscriptions.get(contract)).getListenerArray();

        // The listener array alternates class and listener, so the loop steps back two at a time
        // from the end, calling listeners in reverse order of addition.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DomListener.class)
                ((DomListener) listeners[i + 1]).onBookRegistered(book, contract);
        }
    }

    private void notifyBookAbsent(Contract contract) {
        DomEntry entry = (DomEntry) subscriptions.get(contract);

        // The contract may have been unsubscribed before the pending subscriptions were flushed.
        if (entry == null)
            return;

        Object[] listeners = entry.getListenerArray();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DomListener.class)
                ((DomListener) listeners[i + 1]).onBookAbsent(contract);
        }
    }

    void notifyBookUpdate(DomBook book) {
        // Updates for contracts no longer in the map are dropped.
        DomEntry entry = (DomEntry) subscriptions.get(book.getContract());

        if (entry == null)
            return;

        Object[] listeners = entry.getListenerArray();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DomListener.class)
                ((DomListener) listeners[i + 1]).onBookUpdate(book);
        }
    }

    /**
     * The first subscriber for a contract creates an entry with a null book and queues the
     * contract, so its book arrives only on the next flushPendingSubscriptions. Later subscribers
     * learn the current state at once. The trade-data source is created or reused when a secondary
     * field is present, and all callbacks run while subscriptionLock is held.
     */
    public void subscribe(Contract contract, DomListener listener, boolean isSecondaryFieldPresent) {
        boolean signalContractExpired = false;
        boolean signalBookPresent = false;

        Contract tempContract = contract;
        DomBook tempDom = null;
        boolean signalTradePresent = false;
        GreekValueSource tempTrades = null;

        synchronized (subscriptionLock) {
            DomEntry contractEntry = (DomEntry) subscriptions.get(contract);

            if (contractEntry == null) {
                pendingSubscriptions.add(contract);

                contractEntry = new DomEntry(null);
                contractEntry.addListener(listener);

                subscriptions.put(contract, contractEntry);

                if (isSecondaryFieldPresent) {
                    tempTrades = new GreekValueSource(contract, this);
                    tempTrades.subscribe(contract);
                    contractEntry.tradeData = tempTrades;
                    signalTradePresent = true;
                }
            } else {
                contractEntry.addListener(listener);

                // A null book here also covers an entry still waiting for its first flush; that
                // state is reported through onContractExpired as well.
                if (contractEntry.book == null) {
                    signalContractExpired = true;
                    tempContract = contract;
                } else {
                    signalBookPresent = true;
                    tempContract = contract;
                    tempDom = contractEntry.book;
                }

                if (isSecondaryFieldPresent) {
                    if (contractEntry.tradeData != null) {
                        tempContract = contract;

                        // An existing source is reused and resubscribed if it is not ready.
                        if (contractEntry.tradeData.isReady() == false)
                            contractEntry.tradeData.subscribe(contract);

                        tempTrades = contractEntry.tradeData;
                    } else {
                        tempTrades = new GreekValueSource(contract, this);
                        tempTrades.subscribe(contract);
                        contractEntry.tradeData = tempTrades;
                    }

                    signalTradePresent = true;
                }
            }

            if (signalContractExpired)
                listener.onContractExpired(tempContract);

            if (signalBookPresent)
                listener.onBookRegistered(tempDom, tempContract);

            // Fires for the first subscriber too, before any book exists.
            if (isSecondaryFieldPresent && signalTradePresent)
                listener.onTradeDataRegistered(tempTrades, tempContract);

        }
    }

    public void unsubscribe(Contract contract, DomListener listener) {
        synchronized (subscriptionLock) {
            DomEntry contractEntry = (DomEntry) subscriptions.get(contract);

            if (contractEntry == null)
                return;

            contractEntry.removeListener(listener);

            // When the last listener leaves, the entry is removed at once and the contract queued.
            // The book listener and trade data are released now, but the handler unregisters only
            // at flushPendingUnsubscriptions.
            if (contractEntry.hasNoListeners()) {
                pendingUnsubscriptions.add(contract);

                subscriptions.remove(contract);

                if (contractEntry != null) {
                    if (contractEntry.book != null) {
                        contractEntry.book.removeListener(this);
                        contractEntry.book = null;
                    }

                    if (contractEntry.tradeData != null) {
                        contractEntry.tradeData.unsubscribe(contract);
                        contractEntry.tradeData.release();
                        contractEntry.tradeData = null;
                    }
                }
            }
        }
    }

    /**
     * Returns early when nothing is pending, which also keeps the update thread from starting.
     */
    public synchronized void flushPendingSubscriptions() {
        boolean signalUpdater = false;

        synchronized (subscriptionLock) {
            if (pendingSubscriptions.size() == 0)
                return;

            signalUpdater = true;

            StringBuffer consoleText = new StringBuffer();

            consoleText.append("Registred by QEL: {");

            int contractCount = 0;

            // One call registers every pending contract; the result maps each contract to its
            // book, and a null book is skipped as unavailable.
            HashMap result = ServiceLocator.getInstance().getDomHandler().registerContracts(
                    pendingSubscriptions.getView(), 10, BookMode.COMBINED);

            for (Contract currContract : (Set<Contract>) result.keySet()) {
                DomBook currBook = (DomBook) result.get(currContract);

                if (currBook != null) {
                    consoleText.append(currContract).append(" ");

                    DomEntry contractEntry = (DomEntry) subscriptions.get(currContract);

                    // An entry may be gone if its contract was unsubscribed before this flush; a
                    // new entry without listeners is then stored.
                    if (contractEntry == null) {
                        contractEntry = new DomEntry(currBook);
                        subscriptions.put(currContract, contractEntry);
                    } else {
                        contractEntry.book = currBook;
                    }

                    currBook.addListener(this);
                    notifyBookRegistered(currBook, currContract);
                    ++contractCount;
                }
            }

            // Every pending contract still without a book gets onBookAbsent, which skips contracts
            // removed from the map.
            for (int i = 0; i < pendingSubscriptions.size(); ++i) {
                DomEntry currDomEntry = (DomEntry) subscriptions.get(pendingSubscriptions.get(i));

                if (currDomEntry == null || currDomEntry.book == null)
                    notifyBookAbsent((Contract) pendingSubscriptions.get(i));
            }

            consoleText.append("}").append(contractCount).append(" contracts");

            EventLog.logMessage(consoleText.toString());

            pendingSubscriptions.clear();
        }

        // Started outside subscriptionLock, after the first flush that had pending contracts.
        if (signalUpdater && updateThread == null) {
            updateThread = new DomUpdateThread(this);
            updateThread.start();
        }
    }

    public void flushPendingUnsubscriptions() {
        synchronized (subscriptionLock) {
            if (pendingUnsubscriptions.size() == 0)
                return;

            StringBuffer consoleText = new StringBuffer();

            consoleText.append("Unregistred By QEL {");

            for (int i = 0; i < pendingUnsubscriptions.size(); ++i) {
                Contract currContract = (Contract) pendingUnsubscriptions.get(i);
                // Usually null, since unsubscribe already removed the entry; the log line and
                // handler unregister still cover the contract.
                DomEntry contractEntry = (DomEntry) subscriptions.remove(currContract);

                if (contractEntry != null && contractEntry.book != null) {
                    contractEntry.book.removeListener(this);
                }

                consoleText.append(currContract.getName()).append(" ");
            }

            consoleText.append("}").append(pendingUnsubscriptions.size()).append(" contracts");

            EventLog.logMessage(consoleText.toString());

            ServiceLocator.getInstance().getDomHandler().unregisterContracts(
                    pendingUnsubscriptions.getView(), 10, BookMode.COMBINED);

            pendingUnsubscriptions.clear();
        }

        // Once no subscriptions remain, stops the thread and wakes every waiter on notifyLock so
        // none stays blocked.
        if (subscriptions.size() == 0 && updateThread != null) {
            updateThread.stop();

            synchronized (notifyLock) {
                notifyLock.notifyAll();
            }

            updateThread = null;
        }
    }

    @Override
    public void onStateChanged(DomBook book) {
        // Records the changed book and wakes any waiter on notifyLock.
        synchronized (notifyLock) {
            // Record the latest book and wake any thread waiting on notifyLock.
            latestBook = book;
            notifyLock.notifyAll();
        }
    }

    @Override
    public void onContractChanged(Contract contract) {
        // Fans a trade-data change out to every listener of the contract. Contracts without an
        // entry or without trade data are ignored, and exceptions are reported, not rethrown.
        try {
            DomEntry contractEntry = (DomEntry) subscriptions.get(contract);
            if (contractEntry == null)
                return;

            GreekValueSource tradeData = contractEntry.tradeData;
            if (tradeData == null)
                return;

            Object[] listeners = contractEntry.getListenerArray();

            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == DomListener.class)
                    ((DomListener) listeners[i + 1]).onTradeDataUpdate(tradeData);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "notify the dom function that a volume/trades update has occured");
        }
    }
}
