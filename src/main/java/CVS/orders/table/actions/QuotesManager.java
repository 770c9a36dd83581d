package CVS.orders.table.actions;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.marketmaking.schedule.Strategy;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Manager for the Market Maker quotes,
 * that listens for quote fields update and 
 * provides the requested information with the quotes.
 *
 */
class QuotesManager extends LifecycleObject {

    /** Listener of field changes of quotes. */
    private QuoteFieldListener listener;
    /** listener of the quote fields for UI update. */
    private QuoteUpdateListener quoteListener;
    /** Strategies subscribed for quotes, by contract. */
    private Hashtable subscriptions;
    /** Cache of the quotes, by contract. */
    private Hashtable quoteCache;

    /**
     * Create new quotes manager for the listener.
     *
     * @param listener {@link QuoteFieldListener} - listener for field changes.
     */
    public QuotesManager(QuoteFieldListener listener) {
        super();
        this.listener = listener;
        quoteListener = new QuoteUpdateListener(this);

        // Both tables are keyed by the underlying contract, so strategies that share an underlying
        // share one quote and one listener registration.
        quoteCache = new Hashtable();
        subscriptions = new Hashtable();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        // Strategies are gathered under the lock and the table is cleared before unregistering, so
        // later updates find no subscribers.
        ObjectList all = new ObjectList();
        try {
            synchronized (subscriptions) {
                Iterator iter = subscriptions.values().iterator();
                while (iter.hasNext()) {
                    ObjectList list = (ObjectList) iter.next();
                    all.addAll(list.getView());
                    list.release();
                }
                subscriptions.clear();
            }
            // This must run before super.release(), because unregisterAsync returns early once the
            // manager is released. The task copies the list, so all can be released right after.
            unregisterAsync(all.getView());

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "MM - quotes manager - release");
        }
        all.release();

        synchronized (quoteCache) {
            Iterator quotes = quoteCache.values().iterator();
            while (quotes.hasNext()) {
                ((QuoteModel) quotes.next()).removeListener(quoteListener);
            }
            quoteCache.clear();
        }

        // With listener null, notifyListeners returns at once for any update still arriving.
        listener = null;

        super.release();
    }

    /**
     * Register the strategies for the quotes
     * using the quote handler registry asynchronously.
     *
     * @param added - strategies to register for the quotes.
     */
    public void registerAsync(ObjectListView added) {
        // Registration runs on the "MM" context, not on the caller's thread. Empty input or a
        // released manager submits nothing.
        if (isReleased2() || added == null || added.size() == 0) {
            return;
        }
        RegisterTask task = new RegisterTask(this, added);
        ContextRegistry.getOrCreateInstance().getContext("MM").submit(task);
    }

    /**
     * Register the strategies for the quotes
     * using the quote handler registry.
     *
     * @param list - strategies to register for the quotes.
     */
    final void doRegister(ObjectListView list) {
        // Runs on the "MM" context through RegisterTask.
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            ObjectList contracts = new ObjectList(list.size());
            for (int i = 0; i < list.size(); ++i) {
                Strategy strategy = (Strategy) list.get(i);
                // One contract entry is added per strategy, so strategies on the same underlying
                // put duplicates in the list sent to the quote handler.
                Contract underlying = strategy.getDescriptor().getBidQuote();

                contracts.add(underlying);
                // add the contract-strategy subscription
                ObjectList strategies = (ObjectList) subscriptions.get(underlying);
                // A strategy list is created on the first subscription for an underlying.
                if (strategies == null) {
                    strategies = new ObjectList(1);
                    subscriptions.put(underlying, strategies);
                }
                strategies.add(strategy);
            }
            // register the quotes as top-level (L1)
            BidAskMode mode = BidAskMode.TOP_BID_ASK;
            // Logged only in GUI mode.
            if (CVSApplication.isGuiMode()) {
                logAction("[....]MM:", mode, "registering", contracts.getView());
            }
            ObjectListView registered;
            registered = ServerAPI.getInstance().getQuoteHandler().registerQuotes(contracts.getView(), mode);

            // get the last received quotes and register for the new ones
            if (registered != null) {
                for (int i = 0; i < registered.size(); ++i) {
                    QuoteModel quote = (QuoteModel) registered.get(i);
                    // make sure to add a listener only once
                    if (!quoteCache.containsKey(quote.getUnderlying())) {
                        quoteCache.put(quote.getUnderlying(), quote);
                        quote.addListener(quoteListener);
                    }
                }
            }
            //  release
            contracts.release();

        } catch (Throwable t) {
            // Errors are reported, not rethrown; the calling task still releases its copy.
            ErrorReporter.report(t, getClass(), "MM - quotes manager - register");
        }
    }

    /**
     * Unregister the quotes for the strategies asynchronously.
     *
     * @param list - strategies to unregister for the quotes.
     */
    public void unregisterAsync(ObjectListView list) {
        if (isReleased2() || list == null || list.size() == 0) {
            return;
        }
        // The task copies the list, so the caller may release it once this returns.
        UnregisterTask task = new UnregisterTask(this, list);
        ContextRegistry.getOrCreateInstance().getContext("MM").submit(task);
    }

    /**
     * Unregister the strategies for the quotes
     * using the quote handler registry.
     *
     * @param list - strategies to unregister for the quotes.
     */
    final void doUnregister(ObjectListView list) {
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            ObjectList contracts = new ObjectList(list.size());
            for (int i = 0; i < list.size(); ++i) {
                Strategy strategy = (Strategy) list.get(i);
                Contract underlying = strategy.getDescriptor().getBidQuote();

                contracts.add(underlying);
                // remove the contract-strategy subscription
                ObjectList strategies = (ObjectList) subscriptions.get(underlying);
                if (strategies != null) {
                    // Removal is by identity. An emptied list stays in the table and counts as no
                    // subscribers.
                    strategies.removeIdentity(strategy);
                }
            }
            // unregister the quotes as top-level (L1)
            BidAskMode mode = BidAskMode.TOP_BID_ASK;
            if (CVSApplication.isGuiMode()) {
                logAction("[....]MM:", mode, "unregistering", contracts.getView());
            }
            // Unregistration is sent for every contract listed, even if other strategies still use
            // it.
            ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(contracts.getView(), mode);

            // release the quotes that are no longer used
            for (int i = 0; i < contracts.size(); ++i) {
                Contract contract = (Contract) contracts.get(i);
                ObjectList strategies = (ObjectList) subscriptions.get(contract);
                // The cached quote and its listener are dropped only when no strategy remains for
                // the contract.
                if (strategies == null || strategies.size() == 0) {
                    QuoteModel quote = (QuoteModel) quoteCache.remove(contract);
                    if (quote != null) {
                        quote.removeListener(quoteListener);
                    }
                }
            }
            // release
            contracts.release();

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "MM - quotes manager - unregister");
        }
    }

    /**
     * Logging:
     * show which contracts we are subscribing for prices.
     *
     * @param prefix - prefix of the log.
     * @param mode - type of quotes to process.
     * @param action - action to perform.
     * @param list - list of contracts.
     */
    private void logAction(String prefix, BidAskMode mode, String action, ObjectListView list) {
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append(prefix);
        sb.append("@");
        sb.append(mode);
        sb.append(" ");
        sb.append(action);
        sb.append(" contracts:");
        // list must not be null; each entry is appended through its toString, separated by ", ".
        for (int i = 0; i < list.size(); ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(list.get(i));
        }
        ConsoleLogger.println(sb.toString());
        StringBuilderPool.recycle(sb);
    }

    /**
     * Obtain the quote object associated with the strategy.
     *
     * @param strategy {@link Strategy} - strategy.
     * @return {@link QuoteModel} or null.
     */
    public QuoteModel getQuote(Strategy strategy) {
        QuoteModel quote = null;
        try {
            // get underlying
            Contract underlying = strategy.getDescriptor().getBidQuote();
            // Null when the underlying was never registered or its last strategy was unregistered.
            // A null strategy is reported and also gives null.
            quote = (QuoteModel) quoteCache.get(underlying);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "MM - quotes manager - get quote");
        }
        return quote;
    }

    /**
     * Get the text of the quote field, which is associated with the given strategy.
     *
     * @param strategy {@link Strategy}
     * @param field {@link QuoteField} - type of field requested.
     * @return {@link String} or null (not available)
     */
    public String getQuoteField(Strategy strategy, QuoteField field) {
        String value = null;
        try {
            QuoteModel quote = getQuote(strategy);
            if (quote != null) {
                // Unknown fields give null.
                switch (field) {
                    case BID:
                        value = quote.getText("bd");
                        break;

                    case ASK:
                        value = quote.getText("ak");
                        break;

                    case LAST:
                        // LAST reads "ls" while the contract trades and "st" otherwise;
                        // onQuoteUpdated maps both keys to LAST.
                        if (quote.isTrading()) {
                            value = quote.getText("ls");
                        } else {
                            value = quote.getText("st");
                        }
                        break;

                    case BID_SIZE:
                        value = quote.getSizeText("bdsz");
                        break;

                    case ASK_SIZE:
                        value = quote.getSizeText("aksz");
                        break;

                    case LAST_SIZE:
                        value = quote.getSizeText("lssz");
                        break;

                    default:
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "MM - quotes manager - get quote field");
        }
        return value;
    }

    /**
     * Quote view listener that notifies all interested listeners about change.
     *
     * @param quote {@link QuoteModel}
     * @param fields {@link ObjectListView}
     */
    final void onQuoteUpdated(QuoteModel quote, ObjectListView fields) {
        try {
            ObjectList strategies = (ObjectList) subscriptions.get(quote.getUnderlying());
            // Updates for contracts with no remaining strategies are ignored.
            if (strategies == null || strategies.size() == 0) {
                return;
            }
            // Each matching key notifies every strategy once, so an update carrying several keys
            // notifies each strategy several times.
            for (int i = 0; i < fields.size(); ++i) {
                String key = (String) fields.get(i);
                if (key == "bd") {
                    notifyListeners(strategies.getView(), QuoteField.BID);

                } else if (key == "bdsz") {
                    notifyListeners(strategies.getView(), QuoteField.BID_SIZE);

                } else if (key == "ak") {
                    notifyListeners(strategies.getView(), QuoteField.ASK);

                } else if (key == "aksz") {
                    notifyListeners(strategies.getView(), QuoteField.ASK_SIZE);

                } else if (key == "ls" || key == "st") {
                    // the contract state is checked in the method to use for the price
                    notifyListeners(strategies.getView(), QuoteField.LAST);

                } else if (key == "lssz") {
                    notifyListeners(strategies.getView(), QuoteField.LAST_SIZE);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "MM - quotes manager - quote updated");
        }
    }

    /**
     * Notify all listeners about the field update of the given strategies.
     *
     * @param strategies {@link ObjectListView}
     * @param field {@link QuoteField}
     */
    private void notifyListeners(ObjectListView strategies, QuoteField field) {
        // Read once, since release() clears the field.
        QuoteFieldListener listener = this.listener;
        if (listener == null) {
            return;
        }
        for (int i = 0; i < strategies.size(); ++i) {
            Strategy strategy = (Strategy) strategies.get(i);
            // Null entries are skipped.
            if (strategy != null) {
                listener.onFieldChanged(strategy, field);
            }
        }
    }
}
