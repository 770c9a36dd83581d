/*
 * Reference-counted cache of quotes for order entry, keyed by contract. subscribe fetches and
 * registers quotes for contracts not yet held and raises the count of those already held.
 * unsubscribe releases counts and unregisters contracts whose count falls below one. Contracts for
 * which isSkipped holds are kept instead as one-off snapshots in bookEntries, which refreshBooks
 * renews. Quote changes enter through onQuoteUpdated and go to the execution listeners, and to the
 * error listeners as well when the trading flag recorded in lastTrading flips.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.quotes.QuoteType;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.QuoteFactory;
import CVS.contingency.QuoteSnapshot;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.order.event.ExecutionListener;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SnapshotMode;
import CVS.quotes.SpecializedSnapshotApi;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

class OrderEntryQuoteCache extends LifecycleObject {
    /**
     * Snapshot-backed entries keyed by contract; getQuote reads them only when entries has no
     * match.
     */
    Hashtable bookEntries;
    /**
     * Server-registered quote subscriptions keyed by contract, each carrying the count of
     * subscribe calls that still hold it.
     */
    private Hashtable entries;
    private ObjectList errorListeners = new ObjectList(1);
    private ObjectList executionListeners = new ObjectList(1);
    /**
     * Last trading flag seen for each contract, so that a session change fires only when the flag
     * flips.
     */
    private Hashtable lastTrading;
    QuoteListener quoteListener = new QuoteListener(this);
    private RefreshTask2 refreshTask;

    public OrderEntryQuoteCache() {
        this.entries = new Hashtable();
        this.bookEntries = new Hashtable();
        this.lastTrading = new Hashtable();
        this.refreshTask = new RefreshTask2(this);
        // The repeating snapshot refresh, with a 10000 ms first delay and a 10000 ms period, is
        // attached only when isEnabled holds.
        if (isEnabled()) {
            TimerRegistry.getInstance().getGroup("Order Entry").attachRepeating(this.refreshTask, 10000, 10000);
        }
    }

    @Override
    public void release() {
        // Runs its body once; later calls do nothing.
        if (!isReleased2()) {
            this.executionListeners.release();
            this.errorListeners.release();
            this.lastTrading.clear();
            this.bookEntries.clear();
            // Every live contract is unregistered from the quote handler in a single call before
            // the map is emptied, whatever its count.
            if (this.entries.size() > 0) {
                ObjectList removed = new ObjectList();
                for (Contract sec : (Set<Contract>) this.entries.keySet()) {
                    removed.add(sec);
                }
                pushQuotes(removed.getView());
                this.entries.clear();
            }
            super.release();
        }
    }

    public void subscribe(ObjectListView securities) {
        ObjectList ordinarySubs = new ObjectList();
        ObjectList bookSubs = new ObjectList();
        Iterator<Contract> it = securities.iterator();
        while (it.hasNext()) {
            Contract sec = it.next();
            // Contracts for which isSkipped is false get live subscriptions; the rest are kept as
            // snapshots.
            if (!isSkipped(sec)) {
                ordinarySubs.add(sec);
            } else {
                bookSubs.add(sec);
            }
        }
        if (ordinarySubs.size() > 0) {
            // Contracts already held only gain a count; the missing ones are collected and fetched
            // together in one request.
            ObjectList missingQuotes = new ObjectList();
            Iterator<Contract> it2 = ordinarySubs.iterator();
            while (it2.hasNext()) {
                Contract sec2 = it2.next();
                QuoteSubscription2 entry = (QuoteSubscription2) this.entries.get(sec2);
                if (entry == null) {
                    missingQuotes.add(sec2);
                } else {
                    entry.acquire();
                }
            }
            if (missingQuotes.size() > 0) {
                Iterator<QuoteModel> it3 = fetchQuotes(missingQuotes.getView()).iterator();
                while (it3.hasNext()) {
                    QuoteModel quote = it3.next();
                    // New entries are keyed by the contract each returned quote reports, so a
                    // requested contract that comes back with no quote gets no entry and no count.
                    QuoteSubscription2 entry2 = (QuoteSubscription2) this.entries.get(quote.getUnderlying());
                    if (entry2 == null) {
                        entry2 = new QuoteSubscription2(this, quote);
                        this.entries.put(quote.getUnderlying(), entry2);
                        // The trading flag is recorded at creation, so the first update fires a
                        // session change only if the flag has moved since then.
                        this.lastTrading.put(quote.getUnderlying(), quote.isTrading());
                    }
                    entry2.acquire();
                }
            }
        }
        if (bookSubs.size() > 0) {
            ObjectList missingQuotes2 = new ObjectList();
            Iterator<Contract> it4 = bookSubs.iterator();
            while (it4.hasNext()) {
                Contract sec3 = it4.next();
                QuoteSubscription2 entry3 = (QuoteSubscription2) this.bookEntries.get(sec3);
                if (entry3 == null) {
                    missingQuotes2.add(sec3);
                } else {
                    entry3.acquire();
                }
            }
            if (missingQuotes2.size() > 0) {
                SpecializedSnapshotApi ac = ServerAPI.getInstance().getAccountHandler();
                Iterator<Contract> it5 = missingQuotes2.iterator();
                while (it5.hasNext()) {
                    Contract sec4 = it5.next();
                    QuoteModel aMem = null;
                    try {
                        // A failed snapshot is swallowed; aMem stays null, and the contract gets
                        // no entry and no count.
                        aMem = ac.snapshot(sec4, SnapshotMode.OE_GENERIC, BidAskMode.NO_BID_ASK, new QuoteType[0]);
                    } catch (Throwable th) {
                    }
                    if (aMem != null) {
                        QuoteSubscription2 entry4 = (QuoteSubscription2) this.bookEntries.get(sec4);
                        if (entry4 == null) {
                            entry4 = new QuoteSubscription2(this, aMem);
                            this.bookEntries.put(sec4, entry4);
                            // lastTrading is keyed by the quote's underlying contract here as
                            // well, matching the lookup in notifySessionIfChanged.
                            this.lastTrading.put(aMem.getUnderlying(), aMem.isTrading());
                        }
                        entry4.acquire();
                    }
                }
            }
        }
    }

    public void unsubscribe(ObjectListView securities) {
        // Only contracts for which isSkipped is false are handled here; bookEntries keep their
        // counts.
        ObjectList ordinarySecs = new ObjectList();
        Iterator<Contract> it = securities.iterator();
        while (it.hasNext()) {
            Contract sec = it.next();
            if (!isSkipped(sec)) {
                ordinarySecs.add(sec);
            }
        }
        if (ordinarySecs.size() > 0) {
            ObjectList removed = new ObjectList();
            Iterator<Contract> it2 = ordinarySecs.iterator();
            while (it2.hasNext()) {
                Contract sec2 = it2.next();
                QuoteSubscription2 entry = (QuoteSubscription2) this.entries.get(sec2);
                if (entry != null) {
                    // An entry is closed and removed only when its count is below 1 after this
                    // release. Contracts removed this way are then unregistered together in one
                    // call.
                    entry.release();
                    if (entry.getRefCount() < 1) {
                        entry.close();
                        this.entries.remove(sec2);
                        removed.add(sec2);
                    }
                }
            }
            if (removed.size() > 0) {
                pushQuotes(removed.getView());
            }
        }
    }

    public void addExecutionListener(ExecutionListener lstnr) {
        this.executionListeners.add(lstnr);
    }

    public void removeExecutionListener(ExecutionListener lstnr) {
        this.executionListeners.removeIdentity(lstnr);
    }

    public void addErrorListener(ErrorListener lstnr) {
        this.errorListeners.add(lstnr);
    }

    private void fireQuoteUpdated(QuoteModel quote) {
        // Listeners are called in turn; an exception from one is reported, and the rest still run.
        Iterator<ExecutionListener> it = this.executionListeners.iterator();
        while (it.hasNext()) {
            ExecutionListener lstnr = it.next();
            try {
                // Only the quote is passed; the order argument is null.
                lstnr.onOrderUpdate(null, quote);
            } catch (Exception ex) {
                ErrorReporter.report(ex, getClass(), "OrderEntry/Server/QuotesObserver - quoteUpdated: quote:" + quote);
            }
        }
    }

    private void fireSessionChanged(QuoteModel quote) {
        Iterator<ErrorListener> it = this.errorListeners.iterator();
        while (it.hasNext()) {
            ErrorListener lstnr = it.next();
            try {
                lstnr.onError(quote);
            } catch (Exception ex) {
                ErrorReporter.report(ex, getClass(), "OrderEntry/Server/QuotesObserver - sessionChanged: quote:" + quote);
            }
        }
    }

    private boolean isSubscribable(Contract security) {
        if (security == null) {
            return false;
        }
        return !security.isPerpetual();
    }

    private boolean isSkipped(Contract security) {
        // Holds only when isEnabled does, so while isEnabled returns false, every contract takes
        // the live-subscription path.
        return isEnabled() && !isSubscribable(security);
    }

    private boolean isEnabled() {
        return false;
    }

    private void notifySessionIfChanged(QuoteModel quote) {
        Boolean state = (Boolean) this.lastTrading.get(quote.getUnderlying());
        // A missing flag counts as a change, so a contract with no recorded flag fires too. The
        // new flag is stored before the listeners run.
        if (state == null || state.booleanValue() != quote.isTrading()) {
            this.lastTrading.put(quote.getUnderlying(), quote.isTrading() ? Boolean.TRUE : Boolean.FALSE);
            fireSessionChanged(quote);
        }
    }

    /**
     * A cached quote changed: the execution listeners are told, and the error listeners when its
     * trading session opened or closed.
     */
    void onQuoteUpdated(QuoteModel quote) {
        // Updates that arrive after release are dropped.
        if (isReleased2()) {
            return;
        }
        fireQuoteUpdated(quote);
        notifySessionIfChanged(quote);
    }

    /**
     * Takes a new snapshot of each contract held as a snapshot and tells the listeners.
     */
    void refreshBooks() {
        SpecializedSnapshotApi ac = ServerAPI.getInstance().getAccountHandler();
        // Loops over a copy of the keys, because entries are replaced in bookEntries while the
        // loop runs.
        Iterator it = new java.util.ArrayList(this.bookEntries.keySet()).iterator();
        while (it.hasNext()) {
            Contract sec = (Contract) it.next();
            QuoteSubscription2 old = (QuoteSubscription2) this.bookEntries.get(sec);
            QuoteModel fresh = null;
            try {
                fresh = ac.snapshot(sec, SnapshotMode.OE_GENERIC, BidAskMode.NO_BID_ASK, new QuoteType[0]);
            } catch (Throwable th) {
                ErrorReporter.report(th, getClass(), "OE - quotes - refresh snapshot: " + sec);
            }
            // A failed or null snapshot keeps the old entry. A contract whose entry is missing
            // (old is null) is skipped rather than added back.
            if (fresh == null || old == null) {
                continue;
            }
            QuoteSubscription2 entry = new QuoteSubscription2(this, fresh);
            // The fresh entry takes over the old count; for example, an old count of 3 gives three
            // acquire calls on the new entry.
            for (int i = 0; i < old.getRefCount(); i++) {
                entry.acquire();
            }
            // The old entry is closed before the new one replaces it in the map.
            old.close();
            this.bookEntries.put(sec, entry);
            onQuoteUpdated(fresh);
        }
    }

    /**
     * Live entries take precedence over snapshot entries for the same contract; the result is null
     * when neither map holds the contract.
     */
    public QuoteModel getQuote(Contract security) {
        if (security == null) {
            return null;
        }
        QuoteSubscription2 entry = (QuoteSubscription2) this.entries.get(security);
        if (entry == null) {
            entry = (QuoteSubscription2) this.bookEntries.get(security);
        }
        if (entry != null) {
            return entry.quote;
        }
        return null;
    }

    public QuoteSnapshot getQuoteState(Contract security) {
        // For a formula instrument, the cached quote of each ordered leg becomes one child
        // snapshot at the same index, and the instrument's own cached quote is the parent; for
        // example, two legs give a two-element child array.
        if (security instanceof FormulaInstrument) {
            ObjectListView legs = ((FormulaInstrument) security).getOrderedLegs();
            QuoteSnapshot[] children = new QuoteSnapshot[legs.size()];
            for (int i = 0; i < legs.size(); i++) {
                children[i] = QuoteFactory.fromQuote(getQuote((Contract) legs.get(i)));
            }
            return QuoteFactory.fromQuoteWithChildren(getQuote(security), children);
        }
        return QuoteFactory.fromQuote(getQuote(security));
    }

    public QuoteSnapshot getQuoteStateFor(QuoteModel quote) {
        // Works like getQuoteState, but the given quote is the parent; the leg quotes still come
        // from the cache.
        if (quote.getUnderlying() instanceof FormulaInstrument) {
            ObjectListView legs = ((FormulaInstrument) quote.getUnderlying()).getOrderedLegs();
            QuoteSnapshot[] children = new QuoteSnapshot[legs.size()];
            for (int i = 0; i < legs.size(); i++) {
                children[i] = QuoteFactory.fromQuote(getQuote((Contract) legs.get(i)));
            }
            return QuoteFactory.fromQuoteWithChildren(quote, children);
        }
        return QuoteFactory.fromQuote(quote);
    }

    private ObjectListView fetchQuotes(ObjectListView securities) {
        // Fetches with TOP_BID_ASK, the same mode that pushQuotes passes when unregistering.
        return ServerAPI.getInstance().getQuoteHandler().fetchQuotes(securities, BidAskMode.TOP_BID_ASK);
    }

    /**
     * Unregisters the given contracts from the quote handler; it is called when counts fall below
     * one and on release.
     */
    private void pushQuotes(ObjectListView securities) {
        ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(securities, BidAskMode.TOP_BID_ASK);
    }
}
