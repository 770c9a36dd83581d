package CVS.orderentry;

import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;

import java.util.Objects;

/**
 * The EngineRefreshListener class forwards position changes to the engine,
 * which then recalculates its positions.
 *
 */
class EngineRefreshListener
	implements AccountListener
{
	final VirtualPLEngine engine;

    /**
	 * Wrapper for the order engine.
	 */
	EngineRefreshListener(VirtualPLEngine engine)
	{
		super();
		Objects.requireNonNull(engine);
		this.engine = engine;
	}
	/**
	 * Noop.
	 */
	@Override
	public void onMarketPriceUpdated(ContractProfitEngine position)
	{
	}

	/**
	 * The engine has changed its representation of the positions in the account: recalculate.
	 */
	@Override
	public void onPositionsSetUpdated(ContractProfitEngine position)
	{
		// Re-reads the account's real orders into every entry, keeping each entry's virtual order
		// as it is.
		engine.refreshPositions();
	}
}
