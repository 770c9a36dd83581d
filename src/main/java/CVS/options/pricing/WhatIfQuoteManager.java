/*
 * Keeps a set of quotes in step with the net positions. Each refresh collects the contracts held,
 * plus the underlying of each option when the volume model is enabled, compares them with
 * registeredQuotes, detaches quotes that dropped out and attaches new ones. A new quote comes from
 * the positions monitor when it supplies one and otherwise from quoteFactory, and each new series
 * also gets a PriceTableModel wrapper, which fetchQuote returns. Position and mode callbacks both
 * lead to refresh, which only posts a RefreshTask when called on the Swing event thread and does
 * the work when called off it. That work runs under this object's lock and takes the quotesByKey
 * and registeredQuotes locks in turn; release takes the same object lock, so no refresh proceeds
 * once release has marked the object released.
 */
package CVS.options.pricing;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.BidAskMode;
import CVS.quotes.ContractConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.quotes.SyncSession;
import CVS.orderentry.watermark.ModeListener;
import CVS.orderentry.watermark.PriceBasis;
import CVS.orderentry.watermark.VolumeModel;
import CVS.orderentry2.NetPosition;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * The constructor registers this object as a listener on both the positions monitor and the volume
 * model, and release removes it from both.
 */
class WhatIfQuoteManager extends LifecycleObject implements ModeListener, PositionsListener {
    private VolumeModel volumeModel;
    private RefreshListener listener;
    /**
     * Source of the net positions and, where it has one, of the quote for each position; release
     * sets it to null.
     */
    private NetPositionsMonitor2 positionsMonitor;
    //Contains ordered list of registeredQuotes: quotes that must be tracked
    private ObjectList<Contract> registeredQuotes;
    //Maps registered contracts to their quotes
    private Hashtable quotesByKey;
    //Maps contracts to their price table wrappers
    private Hashtable wrappersByKey;
    //Quotes not supplied by the positions monitor are fetched via this session
    private QuoteSession quoteFactory;
    /**
     * Price basis read by applyGreeks; until setMode is called it is null, and applyGreeks then
     * does nothing.
     */
    private PriceBasis mode;

    /**
     * Set while a posted RefreshTask has not yet started; volatile so that the task's reset is
     * seen by the event-thread check in refresh.
     */
    volatile boolean refreshPending;

    public WhatIfQuoteManager(VolumeModel theVolumeModel, NetPositionsMonitor2 thePositionsMonitor,
            RefreshListener listener) {
        this.listener = listener;
        this.positionsMonitor = thePositionsMonitor;
        this.positionsMonitor.addListener(this);

        this.volumeModel = theVolumeModel;
        this.volumeModel.addListener(this);

        refreshPending = false;

        this.registeredQuotes = new ObjectList<>();
        this.quotesByKey = new Hashtable();
        this.wrappersByKey = new Hashtable();

        quoteFactory = new QuoteSession("WI", BidAskMode.TOP_BID_ASK);
    }

    /**
     * refresh calls applyGreeks only for newly attached series, so quotes that are already
     * registered are not processed again under the new basis.
     */
    public void setMode(PriceBasis theMode) {
        mode = theMode;
        refresh();
    }

    @Override
    public void release() {
        // Because the released mark is set under the object lock, a refresh that is already
        // running finishes first, and any later refresh sees isReleased2 and returns.
        synchronized (this) {
            if (isReleased2()) {
                return;
            }
            super.release();
        }

        // Detaches the watcher of every registered quote before the maps are cleared, skipping
        // series that have no quote or no watcher.
        synchronized (this.quotesByKey) {
            for (Contract q : registeredQuotes) {
                QuoteModel theQuote = (QuoteModel) this.quotesByKey.get(q);
                if (theQuote == null) {
                    continue;
                }

                SyncSession theData = theQuote.getWatcher();
                if (theData == null) {
                    continue;
                }

                theQuote.removeWatcher(theData);
            }
            this.quotesByKey.clear();
            this.wrappersByKey.clear();
        }

        quoteFactory.release();
        registeredQuotes.release();

        // Listeners are removed only after the maps are cleared; a callback that arrives in
        // between reaches refresh, which returns because the object is already released.
        this.volumeModel.removeListener(this);
        this.volumeModel = null;

        this.positionsMonitor.removeListener(this);
        this.positionsMonitor = null;

        this.listener = null;
    }

    /**
     * The view follows registeredQuotes, so its contents change as refresh adds and removes
     * series.
     */
    public ObjectListView getSeries() {
        //Returns list of registered quotes that must be tracked
        return registeredQuotes.getView();
    }

    /**
     * Reads quotesByKey directly and returns null for a series that is not registered or whose
     * quote is not attached.
     */
    public QuoteModel getQuote(Contract series) {
        //Call getWatcher() to get the data
        return (QuoteModel) this.quotesByKey.get(series);
    }

    /**
     * Returns the wrapper for a series and creates one from a newly fetched quote when none
     * exists; it returns null only if the session yields no quote.
     */
    public QuoteModel fetchQuote(Contract series) {
        QuoteModel theQuote;
        synchronized (this.quotesByKey) {
            theQuote = (QuoteModel) this.wrappersByKey.get(series);
        }

        if (theQuote == null) {
            theQuote = quoteFactory.fetchQuote(series);
            if (theQuote != null) {
                // This watcher exists only so that applyGreeks can write into it, and it is
                // removed once the wrapper is in place.
                SyncSession theData = theQuote.createWatcher();
                applyGreeks(theQuote, theData);
                QuoteModel theCached;
                synchronized (this.quotesByKey) {
                    // The put-if-absent under the quotesByKey lock makes two racing callers return
                    // the same wrapper; the quote the losing caller fetched is not cached.
                    if (!this.wrappersByKey.containsKey(series)) {
                        PriceTableModel theWrapper = new PriceTableModel(this, theQuote);
                        this.wrappersByKey.put(series, theWrapper);
                    }
                    theCached = (QuoteModel) this.wrappersByKey.get(series);
                }
                theQuote.removeWatcher(theData);
                theQuote = theCached;
            }
        }
        return theQuote;
    }

    /**
     * Unlike fetchQuote, this never fetches, so an unregistered series gives null.
     */
    public SyncSession getQuoteData(Contract series) {
        //Returns the current data of a registered quote, or null
        QuoteModel theQuote = (QuoteModel) quotesByKey.get(series);
        return theQuote != null ? theQuote.getWatcher() : null;
    }

    @Override
    public void onPositionsChanged() {
        refresh();
    }

    final void refresh() {
        // On the event thread the work is deferred: at most one RefreshTask is queued at a time,
        // and repeated calls made before it runs all merge into that one task.
        if (SwingUtils.isOnEventThread()) {
            if (!refreshPending) {
                refreshPending = true;
                ContextRegistry.getOrCreateInstance().getContext("WI").post(new RefreshTask(this));
            }
            return;
        }

        // Off the event thread the comparison runs under this object's lock, which makes it run
        // one at a time with release and with other refreshes.
        synchronized (this) {
            if (isReleased2()) {
                return;
            }
            VolumeModel volumeModel = this.volumeModel;
            if (volumeModel == null) {
                return;
            }

            try {
                // latestQuotes holds the series that should be tracked now; with the volume model
                // enabled, two options on the same underlying add that underlying twice, and the
                // set keeps one entry if the two contracts are equal.
                HashSet latestQuotes = new HashSet();
                NetPositionsMonitor2 positionsMonitor = this.positionsMonitor;
                if (positionsMonitor != null) {
                    ContractFactory factory = ContractFactory.getInstance();
                    for (NetPosition pos : (Iterable<NetPosition>) positionsMonitor.getPositions()) {
                        // Each position's price contract is converted with ContractConverter.toGui
                        // before it is used as a key, so the maps and the list here hold converted
                        // contracts.
                        Contract series = ContractConverter.toGui(pos.getPrice());
                        latestQuotes.add(series);
                        if (volumeModel.isEnabled() && factory.isOption(series)) {
                            latestQuotes.add(factory.asOption(series).getUnderlying());//Add underlying if this is an option
                        }
                    }
                }

                OptionFilter filter = OptionFilter.getInstance();
                HashSet currentQuotes = filter.toHashSet(this.registeredQuotes.getView());
                // The removals come from subtractSets with current before latest, and the
                // additions from latest before current; for example, registered {A, B} and latest
                // {B, C} give choppingBlock {A} and freshQuotes {C}.
                ObjectList<Contract> choppingBlock = filter.subtractSets(currentQuotes, latestQuotes);
                ObjectList<Contract> freshQuotes = filter.subtractSets(latestQuotes, currentQuotes);
                boolean unchanged = (choppingBlock.size() == 0) && (freshQuotes.size() == 0);
                if (!unchanged) {
                    synchronized (this.quotesByKey) {
                        //Removed obsolete quotes
                        for (Contract series : choppingBlock) {
                            QuoteModel theQuote = (QuoteModel) this.quotesByKey.get(series);
                            if (theQuote == null) {
                                continue;
                            }

                            // A dropped series whose quote has no watcher is skipped and so stays
                            // in quotesByKey; only quotesByKey is pruned here, and wrappersByKey
                            // keeps its entries.
                            SyncSession theData = theQuote.getWatcher();
                            if (theData == null) {
                                continue;
                            }

                            theQuote.removeWatcher(theData);
                            this.quotesByKey.remove(series);
                        }
                    }

                    // The membership change is made under the list's own lock, so a holder of that
                    // lock sees either the old set or the new one as a whole.
                    synchronized (registeredQuotes) {
                        for (Contract series : choppingBlock) {
                            //Remove option if it's no longer in the position set
                            registeredQuotes.removeIdentity(series);
                        }

                        for (Contract series : freshQuotes) {
                            //Add this option to the list if it is now on the position set
                            registeredQuotes.add(series);
                        }
                    }

                    // New quotes are attached only when a positions monitor exists; without one,
                    // latestQuotes is empty, and so is freshQuotes.
                    if (positionsMonitor != null) {
                        synchronized (this.quotesByKey) {
                            //Attach the quote objects
                            for (Contract series : freshQuotes) {
                                NetPosition pos = positionsMonitor.getPosition(series);
                                if (pos == null) {
                                    continue;
                                }

                                QuoteModel theQuote = positionsMonitor.getQuote(pos);
                                if (theQuote == null) {
                                    continue;
                                }

                                this.quotesByKey.put(series, theQuote);
                                SyncSession theData = theQuote.createWatcher();

                                applyGreeks(theQuote, theData);
                            }

                            // Second pass: series that the first pass skipped, because no position
                            // or no quote was found, get their quote from quoteFactory.
                            for (Contract series : freshQuotes) {
                                if (this.quotesByKey.containsKey(series)) {
                                    continue;
                                }

                                QuoteModel theQuote = quoteFactory.getQuote(series);
                                this.quotesByKey.put(series, theQuote);
                                SyncSession theData = theQuote.createWatcher();

                                applyGreeks(theQuote, theData);
                            }

                            // Third pass: wrap the quote now held in quotesByKey, unless
                            // fetchQuote has already made a wrapper for the series, in which case
                            // that one is kept.
                            for (Contract series : freshQuotes) {
                                if (!this.wrappersByKey.containsKey(series)) {
                                    QuoteModel theQuote = (QuoteModel) this.quotesByKey.get(series);
                                    PriceTableModel theWrapper = new PriceTableModel(this, theQuote);
                                    this.wrappersByKey.put(series, theWrapper);
                                }
                            }
                        }
                    }
                }

                // The temporary lists and sets are released or cleared whether or not anything
                // changed.
                choppingBlock.release();
                freshQuotes.release();
                currentQuotes.clear();
                latestQuotes.clear();

                // The listener runs also when the set is unchanged (a fill changed a position's
                // quantity), still inside this object's lock.
                RefreshListener listener = this.listener;
                if (listener != null) {
                    listener.onRefresh();
                }
            } catch (Throwable ex) {
                // A failure is reported and then swallowed, and the lock is still released; if it
                // happens before the listener call, the listener is not notified for that pass.
                ErrorReporter.report(ex, getClass(), "WI - update the registered quotes");
            }
        }
    }

    /**
     * Acts only under the PREVIOUS_SETTLEMENT basis: it writes the quote's "ps" value into the
     * watcher data under "ls" for a trading contract or under "st" otherwise, then flushes; any
     * other basis, including null, leaves the data as it was.
     */
    private void applyGreeks(QuoteModel theQuote, SyncSession theData) {
        if (mode == PriceBasis.PREVIOUS_SETTLEMENT) {
            //Copy the previous settlement into the quote data
            double prevSettle = theQuote.getValueFor("ps");
            if (theQuote.isTrading()) {
                theData.addNumeric("ls", prevSettle);
            } else {
                theData.addNumeric("st", prevSettle);
            }
            theData.flush();
        }
    }

    /**
     * Rerunning the comparison reads volumeModel.isEnabled again, so underlyings are added or
     * dropped to match the new mode.
     */
    @Override
    public void onModeChanged() {
        refresh();
    }
}
