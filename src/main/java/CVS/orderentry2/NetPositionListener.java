package CVS.orderentry2;

import java.util.Objects;

/**
 * Forwards engine events to its net position.
 */
class NetPositionListener implements AccountListener
{
    /** Outer class */
	final NetPosition owner;
	
    NetPositionListener(NetPosition owner)
    {
    	Objects.requireNonNull(owner);
    	this.owner = owner;
    }
    
    @Override
	public void onAdded(ContractProfitEngine source)
	{
		owner.fireMarketPriceUpdated();
	}

	@Override
	public void onRemoved(ContractProfitEngine source)
	{
	    // Recalculate first so that the listeners notified next read the updated net figures.
	    owner.recalculate();
	    owner.firePositionsUpdated();		
	}
}
