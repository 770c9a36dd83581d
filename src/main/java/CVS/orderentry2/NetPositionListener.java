/*
 * Relays a ContractProfitEngine's callbacks to its NetPosition: price changes only notify, while
 * positions-set changes recompute first.
 */
package CVS.orderentry2;

import CVS.app.orderentry.positions.AccountListener;

import java.util.Objects;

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
	public void onMarketPriceUpdated(ContractProfitEngine source)
	{
		owner.fireMarketPriceUpdated();
	}

	@Override
	public void onPositionsSetUpdated(ContractProfitEngine source)
	{
	    // Runs first so listeners notified next see the new quantity and side.
	    owner.recalculate();
	    owner.firePositionsUpdated();		
	}
}
