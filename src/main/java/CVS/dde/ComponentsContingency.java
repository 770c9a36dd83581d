package CVS.dde;

import CVS.collections.ObjectListView;
import CVS.quotes.BlockTrade;
import CVS.quotes.BlockTradeListener;

/**
 * Passes the block trades that the trade handler reports on to a BtDdeSubscriber.
 */
class ComponentsContingency implements BlockTradeListener
{
    private final BtDdeSubscriber owner;

    ComponentsContingency(BtDdeSubscriber owner)
    {
        this.owner = owner;
    }

    @Override
    public void onInit(ObjectListView quotes)
    {
        for (int i = 0; i < quotes.size(); i++)
            owner.onQuoteUpdate((BlockTrade) quotes.get(i));
    }

    @Override
    public void onAdded(BlockTrade quote)
    {
        owner.onQuoteUpdate(quote);
    }

    /**
     * A deleted trade leaves the last value published.
     */
    @Override
    public void onDeleted(BlockTrade quote)
    {
    }

    @Override
    public void onReplaced(BlockTrade oldQuote, BlockTrade newQuote)
    {
        owner.onQuoteUpdate(newQuote);
    }

    @Override
    public void onReleased(ObjectListView quotes)
    {
    }
}
