/*
 * Defers one forced update of the given position ledger engine to a posted task.
 */
package CVS.orderentry2;

import CVS.util.RunnableTask;

class ForceUpdateTask extends RunnableTask
{
	final PositionLedgerEngine engine;

	ForceUpdateTask( PositionLedgerEngine engine )
	{
		super();
		
		this.engine = engine;
	}

	@Override
	protected void execute()
	{
		engine.forceUpdate();
	}
	
}
