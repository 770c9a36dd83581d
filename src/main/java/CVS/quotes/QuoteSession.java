package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Requests and caches individual quotes; quotes not used for an hour can be flushed.
 */
public class QuoteSession extends LifecycleObject {

    /*
     * The name of the provider.
     */
    private String name;
    /*
     * The bid/ask mode of the quotes.
     */
    private BidAskMode market;
    /*
     * The refresher.
     */
    private QuoteRefresher refresher;
    /*
     * Active quotes.
     */
    private Hashtable contracts;
    /*
     * Quotes being registered, keyed by name, with the key of the registering thread.
     */
    private Hashtable pending;
    /*
     * Counter used to identify each provider.
     */
    private static int counter = 0;


    /**
     * Creates a new <code>QuoteSession</code> instance.
     *  @param market              the bid/ask mode
     */
    public QuoteSession(BidAskMode market) {
        // Default names count up per instance created: "QP[0]", "QP[1]", and so on.
        this("QP[" + (counter++) + "]", market);
    }

    /**
     * Creates a new <code>QuoteSession</code> instance.
     *
     * @param name         the cache name
     * @param market    the bid/ask mode
     */
    public QuoteSession(String name, BidAskMode market) {
        super();
        this.name = name;
        this.market = market;
        contracts = new Hashtable();
        pending = new Hashtable(1);

        // 1 * 60 * 1000 = 60,000 ms. The refresher first runs after one minute, then every minute.
        long delay = 1 * 60 * 1000;
        this.refresher = new QuoteRefresher(this);
        TimerRegistry.getInstance().getDefaultGroup().schedule(refresher, delay, delay);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        // The timer is stopped first. Then every cached quote is unregistered, and only then are
        // the maps cleared.
        refresher.cancel();
        purge(false);
        pending.clear();
        contracts.clear();
        super.release();
    }

    /**
     * Returns the provider name.
     *
     * @return     the provider name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the bid/ask mode.
     *
     * @return     the bid/ask mode
     */
    public BidAskMode getMarket() {
        return market;
    }

    /**
     * Requests quotes and registers them if they were not already done.
     *
     * @param contracts     the quotes to be requested
     *
     * @return               the obtained quotes
     */
    public ObjectList requestQuotes(ObjectListView contracts) {

        // The key identifies this thread in pending, so a thread never waits on its own
        // registration.
        String key = currentThreadKey();
        ObjectList copy = new ObjectList(contracts.size());

        ObjectList waitlist = null;
        ObjectList reglist = null;

        int i = 0, count = contracts.size();

        // Lock-free fast path. It stops at the first contract that is not cached. Each hit
        // refreshes the entry's last-use time.
        while (i < count) {
            String name = ((Contract) contracts.get(i)).getName();
            QuoteEntry quote = (QuoteEntry) this.contracts.get(name);
            if (quote == null) {
                break;
            }
            QuoteModel snapshot = quote.getQuote();
            if (snapshot == null) {
                break;
            }
            copy.add(snapshot);
            i++;
        }

        if (copy.size() == count) {
            return copy;
        }

        // Some were missing, so the result is rebuilt under the lock. The result order is not the
        // input order: cached quotes first, then ones waited for, then newly fetched ones.
        copy.clear();

        synchronized (this) {

            i = 0;

            while (i < count) {
                Contract underlying = (Contract) contracts.get(i);
                String name = underlying.getName();

                // Try to load the quote first.

                QuoteEntry quote = (QuoteEntry) this.contracts.get(name);
                if (quote != null) {
                    copy.add(quote.getQuote());
                } else {
                    // Check which thread, if any, is registering the quote.

                    String owner = (String) pending.get(name);

                    // Three cases. Unclaimed names are registered below. Names this thread is
                    // already registering get a direct snapshot. Names claimed by another thread
                    // are waited for.
                    if (owner == null) {
                        // The quote is not being registered, register it below.

                        if (reglist == null) {
                            reglist = new ObjectList(count - i);
                        }
                        reglist.add(underlying);
                    } else if (owner.equals(key)) {
                        // The quote is being registered by this thread.

                        copy.add(ServiceLocator.getInstance().getQuoteHandler().snapshotQuoteNow(underlying, market));
                    } else {
                        // The quote is being registered by another thread.

                        if (waitlist == null) {
                            waitlist = new ObjectList(2);
                        }
                        waitlist.add(underlying);
                    }
                }
                i++;
            }
        }

        // Polls every 10 ms. It gives up with null once the session is released.
        if (waitlist != null) {
            try {
                do {
                    // Wait until the contract is registered.
                    Thread.sleep(10);
                    if (isReleased2()) {
                        // Cancelled.
                        return null;
                    }
                    synchronized (this) {
                        // Walks backwards so removeRange does not shift entries not yet visited.
                        for (i = waitlist.size() - 1; i >= 0; i--) {
                            String name = ((Contract) waitlist.get(i)).getName();
                            // Once the mark is gone, a missing entry means the other thread's
                            // fetch failed. That contract is dropped, so the result can be shorter
                            // than the input.
                            if (!pending.containsKey(name)) {
                                QuoteEntry quote = (QuoteEntry) this.contracts.get(name);
                                if (quote != null) {
                                    copy.add(quote.getQuote());
                                }
                                waitlist.removeRange(i, 1);
                            }
                        }
                    }
                } while (waitlist.size() > 0);
            } catch (Throwable e) {
                // An interrupt or other failure ends the wait. The quotes gathered so far are
                // still returned.
                ErrorReporter.report(e, getClass(), name + " - wait for quotes to register: " + waitlist);
            }
        }

        if (reglist != null) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.]");
            sb.append(name);
            sb.append('@');
            sb.append(market);
            sb.append(": registering contracts: ");

            i = 0;
            count = reglist.size();

            while (i < count) {
                Contract c = ((Contract) reglist.get(i));
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(c);
                i++;
            }

            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);

            // The names are marked under the lock before the slow fetch, so other threads wait
            // instead of fetching the same names.
            synchronized (this) {
                i = 0;
                count = reglist.size();

                while (i < count) {
                    String name = ((Contract) reglist.get(i)).getName();
                    pending.put(name, key);
                    i++;
                }
            }

            // Fetch quotes.

            ObjectListView snapshots = ServiceLocator.getInstance().getQuoteHandler().fetchQuotesNow(reglist.getView(), market);

            // The fetch ran without the lock, so cache reads by other threads were not blocked
            // meanwhile.
            synchronized (this) {
                // A null result caches nothing, but the marks below are still cleared so waiters
                // stop.
                if (snapshots != null) {
                    i = 0;
                    count = snapshots.size();

                    while (i < count) {
                        QuoteModel snapshot = (QuoteModel) snapshots.get(i);
                        String name = snapshot.getUnderlying().getName();
                        QuoteEntry quote = new QuoteEntry(this, snapshot);
                        this.contracts.put(name, quote);
                        copy.add(snapshot);
                        i++;
                    }
                }

                // Clear the pending marks of this thread.

                i = 0;
                // Marks are cleared only after the entries are stored, so a waiter that sees the
                // mark gone also finds the entry.
                count = reglist.size();

                while (i < count) {
                    String name = ((Contract) reglist.get(i)).getName();
                    pending.remove(name);
                    i++;
                }
            }
        }
        return copy;
    }

    /**
     * Returns a quote. The method takes care to register the quotes if not already done.
     *
     * @param contract      the quote to be obtained
     *
     * @return               the requested quote
     */
    public QuoteModel getQuote(Contract contract) {

        // Null when the session is released or the contract is null.
        if (isReleased2()) {
            return null;
        }

        if (contract == null) {
            return null;
        }

        String key = currentThreadKey();
        String name = contract.getName();

        // Try to load the quote first.

        QuoteEntry entry = (QuoteEntry) this.contracts.get(name);
        // Lock-free fast path. A hit refreshes the entry's last-use time.
        if (entry != null) {
            QuoteModel snapshot = entry.getQuote();
            if (snapshot != null) {
                return snapshot;
            }
        }

        boolean registering = false;

        // Rechecks under the lock, since another thread may have just stored the entry.
        synchronized (this) {
            entry = (QuoteEntry) this.contracts.get(name);
            if (entry != null) {
                return entry.getQuote();
            }

            registering = pending.containsKey(name);
        }

        if (registering) {
            try {
                // The quote is being registered.

                String owner = (String) pending.get(name);
                // The mark is read without the lock and may already be gone. A null owner falls
                // through to the wait, which then ends at once.
                if (owner != null && owner.equals(key)) {
                    // The quote is being loaded by the calling thread, return a copy.

                    return ServiceLocator.getInstance().getQuoteHandler().snapshotQuoteNow(contract, market);
                }

                // Wait for the quote to finish being registered.

                while (pending.containsKey(name)) {
                    // No timeout: this waits as long as the owning thread keeps its mark.
                    Thread.sleep(10);
                }

                // Return the quote.

                synchronized (this) {
                    entry = (QuoteEntry) contracts.get(name);
                    if (entry != null) {
                        return entry.getQuote();
                    }
                    // Null when the other thread's resolve produced nothing.
                    return null;
                }
            }
            catch (Throwable e) {
                // If the wait fails, control falls through and this thread registers the quote
                // itself.
                ErrorReporter.report(e, getClass(), this.name + " - wait for quote to register: " + contract);
            }
        }

        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("[.]");
        sb.append(this.name);
        sb.append('@');
        sb.append(market);
        sb.append(": registering contract: ");
        sb.append(contract);

        ConsoleLogger.println(sb.toString());
        StringBuilderPool.recycle(sb);

        // Mark the quote as being registered by this thread.

        synchronized (this) {
            // Marked before the slow resolve, so concurrent callers wait instead of resolving
            // again.
            pending.put(name, key);
        }

        QuoteModel snapshot = ServiceLocator.getInstance().getQuoteHandler().resolveQuote(contract, market);

        synchronized (this) {
            if (snapshot != null) {
                entry = new QuoteEntry(this, snapshot);
                contracts.put(name, entry);
            }
            // The mark is removed even when nothing was resolved, so waiters end and receive null.
            pending.remove(name);
        }
        return snapshot;
    }

    /**
     * Returns a quotation without caching it.
     *
     * @param contract     the quotation to be obtained
     *
     * @return              the requested quotation
     */
    public QuoteModel fetchQuote(Contract contract) {
        // Neither caches the quote nor marks it pending.
        return ServiceLocator.getInstance().getQuoteHandler().snapshotQuoteNow(contract, market);
    }

    /*
     * Unregisters the quotes not used for an hour, or all of them.
     */
    void purge(boolean expiredOnly) {
        ObjectList list = null;

        synchronized (this) {
            if (expiredOnly) {
                // One hour is 3,600,000 ms. Example: at 10,000,000 ms the limit is 6,400,000, so
                // an entry last used at 6,000,000 is dropped.
                long limit = System.currentTimeMillis() - (60 * 60 * 1000);

                Set set = contracts.entrySet();
                Iterator iterator = set.iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    QuoteEntry quote = (QuoteEntry) entry.getValue();
                    if (quote.getTimestamp() < limit) {
                        if (list == null) {
                            list = new ObjectList();
                        }
                        // Reads the field directly; getQuote() would reset the last-use time being
                        // tested.
                        list.add(quote.quote.getUnderlying());
                    }
                }

                if (list != null) {

                    // Remove/unregister the contracts.

                    int i = 0, count = list.size();
                    while (i < count) {
                        String name = ((Contract) list.get(i)).getName();
                        // The entry leaves the cache under the lock, so later requests register
                        // the quote again.
                        contracts.remove(name);
                        i++;
                    }
                }
            } else {
                // Unregister all the quotes.

                list = new ObjectList(contracts.size());

                Set set = contracts.entrySet();
                Iterator iterator = set.iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    QuoteEntry quote = (QuoteEntry) entry.getValue();
                    // Entries holding a null quote are cleared without being unregistered.
                    QuoteModel snapshot = quote.getQuote();
                    if (snapshot != null) {
                        list.add(snapshot.getUnderlying());
                    }
                }
                contracts.clear();
            }
        }

        // Logging and unregistering run after the lock is released.
        if (list != null) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.]");
            sb.append(name);
            sb.append('@');
            sb.append(market);
            sb.append(": unregistering contracts: ");

            int i = 0;
            int count = list.size();

            while (i < count) {
                Contract c = ((Contract) list.get(i));
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(c);
                i++;
            }

            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);

            ServiceLocator.getInstance().getQuoteHandler().unregisterQuotesNow(list.getView(), market);
        }
    }

    /*
     * Gets the key associated to the current thread.
     */
    private String currentThreadKey() {
        // Thread ids can be reused once a thread ends, so the key is only meaningful while that
        // thread is alive.
        return String.valueOf(Thread.currentThread().getId());
    }
}
