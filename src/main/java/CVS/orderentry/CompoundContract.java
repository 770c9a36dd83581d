package CVS.orderentry;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Timer task of the engine: after a quote change has set updatePending, it refreshes the market
 * values and texts of the entries (the positions are not rebuilt) and tells the listeners.
 */
class CompoundContract extends ScheduledTask
{
	final VirtualPLEngine engine;

	CompoundContract(VirtualPLEngine engine)
	{
		super();
		Objects.requireNonNull(engine);
		this.engine = engine;
	}

	@Override
	public void execute()
	{
		if (!engine.updatePending)
		{
			return;
		}
		engine.updatePending = false;
		engine.refreshEntries(false);
	}
}
