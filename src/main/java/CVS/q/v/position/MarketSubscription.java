package CVS.q.v.position;

import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;

import java.util.Objects;

/**
 * Follows one contract engine of the market ledger for the synthetic tracker: when the engine's
 * position set changes, the tracker rebuilds that contract.
 */
class MarketSubscription implements AccountListener
{
    final SyntheticPositionTracker owner;

    private ContractProfitEngine engine;

    MarketSubscription(SyntheticPositionTracker owner, ContractProfitEngine engine)
    {
        this.owner = Objects.requireNonNull(owner);
        this.engine = engine;
        engine.addListener(this);
    }

    /** Stops following the engine; a second call does nothing. */
    void release()
    {
        ContractProfitEngine e = engine;
        if (e != null)
        {
            e.removeListener(this);
            engine = null;
        }
    }

    @Override
    public void onMarketPriceUpdated(ContractProfitEngine e)
    {
        // a market price update leaves the positions unchanged
    }

    @Override
    public void onPositionsSetUpdated(ContractProfitEngine e)
    {
        if (engine != null)
            owner.onPositionChanged(e.getContract());
    }
}
