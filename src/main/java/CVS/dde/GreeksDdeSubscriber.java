/*
 * Subscribes DDE greeks topics. register keeps only names that resolve to option contracts and
 * finds each option's mapped contract. It fetches TOP_BID_ASK quotes for both lists, attaches each
 * DdeLinkItem to its pair of quotes, and stores the items by topic name before forcing them
 * changed. unregister removes the items, detaches and releases them, and unregisters both quote
 * lists. drainChanged reports the details string of every flagged item. Only links is locked.
 */
package CVS.dde;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractDetails;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServiceLocator;
import CVS.util.ConsoleLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

@SuppressWarnings({"unchecked","rawtypes"})
class GreeksDdeSubscriber extends DdeSubscriberBase
{
    private HashMap links = new HashMap();
    private HashMap secondaryLinks = new HashMap();

    public GreeksDdeSubscriber()
    {
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        this.secondaryLinks.clear();
        this.links.clear();
        super.release();
    }

    @Override
    protected void register(ObjectListView names)
    {
        final BidAskMode bookMode = BidAskMode.TOP_BID_ASK;
        ConsoleLogger.print("[.]DDE:@" + bookMode + " registering greeks:");
        for (int i = 0; i < names.size(); i++)
        {
            if (i > 0)
                ConsoleLogger.print(", ");
            ConsoleLogger.print(names.get(i));
        }
        ConsoleLogger.flushLog();

        ObjectList underlying = new ObjectList(1);
        ObjectList options = new ObjectList(names.size());
        HashMap accessors = new HashMap(names.size());

        ContractFactory cf = ContractFactory.getInstance();
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String)names.get(i);
            Contract symbol = cf.findContract(name);
            // Names with no contract, or whose contract is not an option, are skipped before
            // anything is added, so the options, underlying and accessors entries stay in step.
            if ((symbol == null) || !cf.isOption(symbol))
                continue;
            options.add(symbol);

            ContractDetails quote = cf.asOption(symbol);
            Contract mappedSymbol = ServiceLocator.getInstance().getContractsHandler().getMappedContract(quote);
            // When no mapped contract is known, a snapshot is requested and the lookup retried
            // once, but only if the snapshot returned a quote. mappedSymbol may still be null and
            // is added as is.
            if (mappedSymbol == null)
            {
                QuoteModel secondary = ServiceLocator.getInstance().getQuoteHandler().snapshotQuote(symbol, bookMode);
                if (secondary != null)
                    mappedSymbol = ServiceLocator.getInstance().getContractsHandler().getMappedContract(quote);
            }
            underlying.add(mappedSymbol);

            // Keyed by topic name, so a name repeated in one batch yields one item but adds its
            // contracts twice to the fetch lists.
            accessors.put(name, new DdeLinkItem(mappedSymbol, quote));
        }

        QuotesApi api = ServiceLocator.getInstance().getQuoteHandler();
        ObjectListView baseQuotes = api.fetchQuotes(underlying.getView(), bookMode);
        ObjectListView secondaryQuotes = api.fetchQuotes(options.getView(), bookMode);
        options.release();
        underlying.release();

        // Fetched quotes are indexed by getUnderlying so they can be matched back: base quotes
        // against each item's symbol, option quotes against its details.
        final HashMap quotes = new HashMap(baseQuotes.size());
        for (Iterator it = baseQuotes.iterator(); it.hasNext();)
        {
            QuoteModel quote = (QuoteModel)it.next();
            quotes.put(quote.getUnderlying(), quote);
        }
        final HashMap secondary = new HashMap(secondaryQuotes.size());
        for (Iterator it = secondaryQuotes.iterator(); it.hasNext();)
        {
            QuoteModel quote = (QuoteModel)it.next();
            secondary.put(quote.getUnderlying(), quote);
        }

        for (Iterator it = accessors.values().iterator(); it.hasNext();)
        {
            DdeLinkItem accessor = (DdeLinkItem)it.next();

            QuoteModel base = (QuoteModel)quotes.get(accessor.getSymbol());
            // An item missing either quote stays unattached but is still stored and forced changed
            // below.
            if (base == null)
                continue;

            QuoteModel derivedBase = (QuoteModel)secondary.get(accessor.getQuote());
            if (derivedBase == null)
                continue;

            accessor.attach(base, derivedBase);
        }
        quotes.clear();
        secondary.clear();

        // Items reach links only after the attach loop, so drainChanged sees only items whose
        // attach step has run.
        synchronized (this.links)
        {
            this.links.putAll(accessors);
        }

        // Forcing runs after publication, so each new topic is reported by a later drainChanged
        // before any quote update arrives.
        for (Iterator it = accessors.values().iterator(); it.hasNext();)
        {
            DdeLinkItem accessor = (DdeLinkItem)it.next();
            accessor.forceChanged();
        }
    }

    @Override
    protected void unregister(ObjectListView names)
    {
        final BidAskMode bookMode = BidAskMode.TOP_BID_ASK;
        ConsoleLogger.print("[.]DDE:@" + bookMode + " unregistering greeks:");
        for (int i = 0; i < names.size(); i++)
        {
            if (i > 0)
                ConsoleLogger.print(", ");
            ConsoleLogger.print(names.get(i));
        }
        ConsoleLogger.flushLog();

        ObjectList underlying = new ObjectList(names.size());
        ObjectList options = new ObjectList(names.size());

        synchronized (this.links)
        {
            for (int i = 0; i < names.size(); i++)
            {
                String name = (String)names.get(i);
                // Unknown names are skipped. Each found item is detached from its quote models and
                // released while the lock is held.
                DdeLinkItem item = (DdeLinkItem)this.links.remove(name);
                if (item == null)
                    continue;
                underlying.add(item.getSymbol());
                options.add(item.getQuote());

                item.detach();
                item.release();
            }
        }
        // Options are unregistered before underlyings, each with the TOP_BID_ASK mode used to
        // fetch them.
        QuotesApi api = ServiceLocator.getInstance().getQuoteHandler();
        api.unregisterQuotes(options.getView(), bookMode);
        api.unregisterQuotes(underlying.getView(), bookMode);
        options.release();
        underlying.release();
    }

    // Reads each item's flag without resetting it and adds the details' toString for flagged
    // items, not the topic key.
    public void drainChanged(HashSet names)
    {
        synchronized (this.links)
        {
            for (Iterator it = this.links.values().iterator(); it.hasNext();)
            {
                DdeLinkItem accessor = (DdeLinkItem)it.next();
                if (!accessor.isChanged())
                    continue;
                names.add(accessor.getQuote().toString());
            }
        }
    }
}
