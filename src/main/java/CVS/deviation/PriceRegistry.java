package CVS.deviation;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.contract.SecurityQuote;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServerAPI;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registry of the contracts whose deviations are priced. Each registered contract keeps one quote
 * subscription, counted by its registrations, and its margin in ticks: the maintenance margin
 * divided by the money value of one tick, as fetched when the contract is first registered (0
 * while unknown). Registrations run in order on the registry's own context; logout drops them.
 */
public class PriceRegistry {

    private static PriceRegistry instance;

    /** Contract to its RefCountedSubscription. */
    private final Hashtable subscriptions = new Hashtable();

    /** Contract to its margin in ticks (Integer). */
    private final Hashtable margins = new Hashtable();

    public static synchronized PriceRegistry getInstance() {
        if (instance == null) {
            instance = new PriceRegistry();
            CVSApplication.getInstance().addListener(new EventForwarder(instance));
        }
        return instance;
    }

    /** The margin of the contract in ticks, 0 while it is not known. */
    public int getMargin(Contract contract) {
        if (contract == null) return 0;
        Integer ticks = (Integer) margins.get(contract);
        return ticks != null ? ticks.intValue() : 0;
    }

    /** The quote the registry holds for the contract, or null when it is not registered. */
    public QuoteModel getQuote(Contract contract) {
        if (contract == null) return null;
        RefCountedSubscription entry = (RefCountedSubscription) subscriptions.get(contract);
        return entry != null ? entry.getSubscription() : null;
    }

    /** Registers the contracts; the subscriptions and margins follow on the registry's context. */
    public void registerList(ObjectListView contracts) {
        if (contracts == null) return;
        run(new AddQuoteTask(this, contracts));
    }

    public void registerQuotes(ObjectListView contracts) {
        registerList(contracts);
    }

    /** Drops one registration of each contract; the last one ends its subscription. */
    public void unregister(ObjectListView contracts) {
        if (contracts == null) return;
        run(new RemoveQuoteTask(this, contracts));
    }

    private static void run(Runnable task) {
        ContextRegistry.getOrCreateInstance().getContext("Price Registry").execute(task);
    }

    void registerContracts(ObjectListView contracts) {
        QuotesApi quotes = ServerAPI.getInstance().getQuoteHandler();
        ObjectList added = new ObjectList();
        for (int i = 0; i < contracts.size(); i++) {
            Contract contract = (Contract) contracts.get(i);
            if (contract == null) continue;
            RefCountedSubscription entry = (RefCountedSubscription) subscriptions.get(contract);
            if (entry == null) {
                QuoteModel quote = quotes.subscribe(contract, BidAskMode.NO_BID_ASK);
                entry = new RefCountedSubscription(this, quote);
                subscriptions.put(contract, entry);
                added.add(contract);
            }
            entry.acquire();
        }
        if (added.size() > 0) {
            loadMargins(added.getView());
        }
        added.release();
    }

    /** Fetches the margins of the contracts and stores them in ticks. */
    private void loadMargins(ObjectListView contracts) {
        ObjectList quotes = ServerAPI.getInstance().getContractsHandler().getMargins(contracts);
        for (int i = 0; i < quotes.size(); i++) {
            SecurityQuote quote = (SecurityQuote) quotes.get(i);
            try {
                Contract contract = quote.getSecurity();
                Money currency = contract.getCurrency();
                double tickValue = contract.getTickSize() * currency.getAmount();
                Money cap = quote.getCap();
                if (cap != null && !Double.isNaN(cap.getAmount()) && tickValue > 0) {
                    margins.put(contract, Integer.valueOf((int) (cap.getAmount() / tickValue)));
                }
            } catch (Throwable error) {
                ErrorReporter.report(error, getClass(), "margin in ticks");
            }
        }
        quotes.release();
    }

    void unregisterContracts(ObjectListView contracts) {
        QuotesApi quotes = ServerAPI.getInstance().getQuoteHandler();
        for (int i = 0; i < contracts.size(); i++) {
            Contract contract = (Contract) contracts.get(i);
            if (contract == null) continue;
            RefCountedSubscription entry = (RefCountedSubscription) subscriptions.get(contract);
            if (entry == null) continue;
            entry.release();
            if (entry.getRefCount() <= 0) {
                subscriptions.remove(contract);
                margins.remove(contract);
                quotes.unsubscribe(contract, BidAskMode.NO_BID_ASK);
            }
        }
    }

    /** Ends every subscription and forgets every margin. */
    void clear() {
        ServerAPI api = ServerAPI.getInstance();
        QuotesApi quotes = api != null ? api.getQuoteHandler() : null;
        for (Enumeration keys = subscriptions.keys(); keys.hasMoreElements();) {
            Contract contract = (Contract) keys.nextElement();
            if (quotes != null) quotes.unsubscribe(contract, BidAskMode.NO_BID_ASK);
        }
        subscriptions.clear();
        margins.clear();
    }
}
