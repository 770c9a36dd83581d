/*
 * Subscribes DDE topics to block trades. register resolves each name to a contract, stores the
 * handler's last trade for it, and replays each stored trade through onQuoteUpdate so the name is
 * marked changed at once. unregister drops the names and gives up the handler listener once none
 * remain. onQuoteUpdate accepts a trade only for a name already held, replaces the stored trade
 * and records the name for drainChanged. items and changedNames each have their own monitor.
 */
package CVS.dde;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.BlockTrade;
import CVS.quotes.BlockTradeApi;
import CVS.quotes.ServiceLocator;
import CVS.util.ConsoleLogger;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked","rawtypes"})
class BtDdeSubscriber extends DdeSubscriberBase
{
    // Maps topic name to the latest BlockTrade. Only names present here accept updates.
    private HashMap items = new HashMap();
    private HashSet changedNames = new HashSet();
    private ComponentsContingency listener = new ComponentsContingency(this);

    public BtDdeSubscriber()
    {
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        changedNames.clear();
        items.clear();
        listener = null;
        super.release();
    }

    @Override
    protected void register(ObjectListView names)
    {
        ConsoleLogger.print("[.]DDE: registering BT:");
        for (int i = 0; i < names.size(); i++)
        {
            if (i > 0)
                ConsoleLogger.print(", ");
            ConsoleLogger.print(names.get(i));
        }
        ConsoleLogger.flushLog();

        ensureListener();

        BlockTradeApi handler = ServiceLocator.getInstance().getTradeHandler();
        ContractFactory cf = ContractFactory.getInstance();
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String)names.get(i);
            Contract symbol = cf.findContract(name);
            if (symbol == null)
                continue;

            // A contract with no last trade is left out of items, so later trades for it are
            // ignored as stray.
            BlockTrade quote = handler.getLastTrade(symbol);
            if (quote != null)
            {
                synchronized (items)
                {
                    items.put(name, quote);
                }
            }
        }
        // Replaying the stored trades marks each newly registered name changed, so the next drain
        // reports it even before a live trade arrives.
        synchronized (changedNames)
        {
            for (int i = 0; i < names.size(); i++)
            {
                String name = (String)names.get(i);
                BlockTrade quote = (BlockTrade)items.get(name);
                if (quote != null)
                    onQuoteUpdate(quote);
            }
        }
    }

    @Override
    protected void unregister(ObjectListView names)
    {
        ConsoleLogger.print("[.]DDE: unregistering BT:");
        for (int i = 0; i < names.size(); i++)
        {
            if (i > 0)
                ConsoleLogger.print(", ");
            ConsoleLogger.print(names.get(i));
        }
        ConsoleLogger.flushLog();

        synchronized (items)
        {
            for (int i = 0; i < names.size(); i++)
            {
                String name = (String)names.get(i);
                items.remove(name);
            }
        }
        // The listener is kept while any name remains. See releaseListener.
        releaseListener();
    }

    // Creates and adds a listener only when none is held. After releaseListener has cleared it,
    // the next register adds a fresh one.
    private void ensureListener()
    {
        if (listener != null)
            return;
        listener = new ComponentsContingency(this);
        BlockTradeApi api = ServiceLocator.getInstance().getTradeHandler();
        api.addListener(listener);
    }

    // Acts only when items is empty and a listener exists. For example, unregistering 2 of 3 names
    // keeps the listener.
    private void releaseListener()
    {
        if (items.size() > 0)
            return;
        if (listener == null)
            return;
        BlockTradeApi api = ServiceLocator.getInstance().getTradeHandler();
        api.removeListener(listener);
        listener = null;
    }

    void onQuoteUpdate(BlockTrade quote)
    {
        // The key is the contract's toString. It must equal the topic name stored by register, or
        // the update is dropped.
        String name = quote.getContract().toString();
        synchronized (items)
        {
            BlockTrade target = (BlockTrade)items.get(name);

            // just ignore stray updates
            if (target == null)
                return;

            // Replaces the stored trade and marks the name while the items lock is still held.
            items.put(name, quote);
            this.markChanged(name);
        }
    }

    private void markChanged(String name)
    {
        synchronized (changedNames)
        {
            changedNames.add(name);
        }
    }

    // Moves the pending names into the caller's set and empties them in one locked step.
    public void drainChanged(HashSet names)
    {
        synchronized (changedNames)
        {
            names.addAll(changedNames);
            changedNames.clear();
        }
    }
}
