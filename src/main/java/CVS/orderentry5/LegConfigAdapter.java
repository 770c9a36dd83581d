/*
 * Forwards each LegConfig call to an OrderLegPanel while it holds one, and release drops that
 * panel so later calls fall back to defaults. Only setInstrument has logic of its own: for option
 * contract details it builds a SecurityCache key, looks up the cached security and passes that to
 * the panel along with the put/call type and strike.
 */
package CVS.orderentry5;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionRoot;
import CVS.contract.PriceCodec;
import CVS.order.Side;
import CVS.orderentry.SecurityCache;
import CVS.util.ErrorReporter;

/**
 * Exposes a OrderLegPanel as a LegConfig. getContract/setContract carry the panel's side, and
 * getAccount/setAccount carry its open/close value. After release, getters return null, 0 or NaN
 * and setters do nothing.
 */
class LegConfigAdapter extends LifecycleObject implements LegConfig
{
    /**
     * Set by the constructor and nulled by release; every method checks it first.
     */
    private OrderLegPanel delegate;
    
    public LegConfigAdapter(OrderLegPanel legPanel)
    {
        this.delegate = legPanel;
    }
    
    @Override
    public void release()
    {
        // The guard makes repeat calls do nothing, so super.release runs once.
        if (isReleased2())
            return;
        
        delegate = null;
        
        super.release();
    }
    
    @Override
    public Side getContract()
    {
        if (delegate != null)
            return delegate.getSide();

        return null;
    }
    
    @Override
    public void setContract(Side side)
    {
        if (delegate != null)
        {
            delegate.setSide(side);
        }
    }
    
    @Override
    public int getQuantity()
    {
        if (delegate != null)
            return delegate.getQuantity();

        return 0;
    }
    
    @Override
    public void setQuantity(int quantity)
    {
        if (delegate != null)
            delegate.setQuantity(quantity);
    }
    
    @Override
    public double getPrice()
    {
        if (delegate != null)
            return delegate.getPrice();

        // NaN rather than 0, so the price from a released adapter fails every numeric comparison.
        return Double.NaN;
    }
    
    @Override
    public void setPrice(double price)
    {
        if (delegate != null)
            delegate.setPrice(price);
    }
    
    @Override
    public String getAccount()
    {
        if (delegate != null)
            return delegate.getOpenClose();

        return null;
    }
    
    @Override
    public void setAccount(String openClose)
    {
        if (delegate != null)
        {
            delegate.setOpenClose(openClose);
        }
    }
    
    @Override
    public Contract getInstrument()
    {
        if (delegate != null)
            return delegate.getCompleteContract();

        return null;
    }
    
    @Override
    public void setInstrument(Contract spec)
    {
        if (delegate != null)
            try
            {
                // Only ContractDetails gets the cache lookup; any other Contract goes straight to
                // the panel.
                if (spec instanceof ContractDetails)
                {
                    ContractDetails details = (ContractDetails) spec;
                    // Details with a zero timestamp or no option type are ignored, leaving the
                    // panel unchanged.
                    if (details.getTimestamp() != 0 && details.getOptionType() != null)
                    {
                        SecurityCache cache = SecurityCache.getInstance();
                        String instrument = spec.getInstrument().getSymbol();
                        String pricing = spec.getPricing().getCode();
                        int settlement = spec.getSettings().getYear();
                        // The key comes from the instrument symbol, pricing code and settlement
                        // year; when there is an option root, its text is appended in braces, as
                        // key{root}.
                        String key = cache.buildKey(instrument, pricing, settlement);
                        OptionRoot optionRoot = details.getSettlement();
                        if (optionRoot != null)
                            key += "{" + optionRoot.toString() + "}";
                        // The cached security replaces spec, so the panel and any error report see
                        // the cached object.
                        spec = cache.getSecurity(key);
                        delegate.setContract(spec);
                        delegate.setPutCall(details.getOptionType().toString());
                        // The strike is parsed from the details' full name with PriceCodec.
                        delegate.setStrike(PriceCodec.parsePrice(details.getFullName()));
                    }
                } else
                    delegate.setContract(spec);
            } catch (Throwable t)
            {
                // Any failure during the lookup or the panel updates is reported with the
                // contract, and the call returns normally.
                ErrorReporter.report(t, getClass(), "Order Ticket Leg Config - set contract: " + spec);
            }

    }
}
