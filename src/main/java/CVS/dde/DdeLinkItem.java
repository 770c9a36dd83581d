/*
 * Tracks one DDE greeks topic. It holds the contract and details it was built from, plus a base
 * value decoded from those details. After attach it listens to two quote models through a
 * DdeLinkListener, which raises the changed flag. detach reverses attach and disposes the
 * OptionGreeks tracker, so it must follow attach. The flag is only ever set in this class, so once
 * raised it stays raised for the item's life.
 */
package CVS.dde;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.G.greeks.OptionGreeks;
import CVS.quotes.QuoteModel;

@SuppressWarnings("unused")
public class DdeLinkItem extends LifecycleObject
{
    private DdeLinkListener listener;

    private Contract symbol;
    private ContractDetails quote;

    private QuoteModel source;
    private QuoteModel secondarySource;

    private OptionGreeks tracker;

    private double baseValue;

    private boolean changed;

    public DdeLinkItem(Contract symbol, ContractDetails quote)
    {
        this.symbol = symbol;
        this.quote = quote;
        this.baseValue = PriceCodec.valueFromLong(quote.getCode(), quote.getTimestamp());
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        super.release();
    }

    public Contract getSymbol()
    {
        return this.symbol;
    }

    public ContractDetails getQuote()
    {
        return this.quote;
    }

    /**
     * Parameter names differ from the fields they fill: symbol becomes source and quote becomes
     * secondarySource. Either may be null, and a null one gets no listener.
     */
    public void attach(QuoteModel symbol, QuoteModel quote)
    {
        this.secondarySource = quote;
        this.source = symbol;
        this.tracker = new OptionGreeks("DDE");
        this.listener = new DdeLinkListener(this);
        if (this.secondarySource != null)
            this.secondarySource.addListener(this.listener);
        if (this.source != null)
            this.source.addListener(this.listener);
    }

    public void detach()
    {
        if (this.secondarySource != null)
            this.secondarySource.removeListener(this.listener);
        if (this.source != null)
            this.source.removeListener(this.listener);
        this.listener = null;
        // tracker is created only in attach, so detach needs a prior attach.
        this.tracker.dispose();
        this.secondarySource = this.source = null;
    }

    final void markChanged()
    {
        changed = true;
    }

    public boolean isChanged()
    {
        return changed;
    }

    /**
     * Public counterpart of the package-private markChanged. GreeksDdeSubscriber uses it to flag a
     * new item before any quote update arrives.
     */
    public void forceChanged()
    {
        changed = true;
    }
}
