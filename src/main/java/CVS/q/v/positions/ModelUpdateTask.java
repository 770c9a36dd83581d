/*
 * Defers one trade update: the task holds a contract and a net position and, when run, passes both
 * to the factory's applyTrade; only the factory is checked for null at construction.
 */
package CVS.q.v.positions;

import CVS.contract.Contract;
import CVS.orderentry2.NetPosition;
import CVS.util.RunnableTask;

import java.util.Objects;

class ModelUpdateTask extends RunnableTask {

	final Contract instrument;
	final NetPosition position;
	final PositionRiskModel factory;

	ModelUpdateTask(final PositionRiskModel factory, final Contract instrument, final NetPosition position) {
		super();

		this.instrument = instrument;
		this.position = position;
		this.factory = Objects.requireNonNull(factory);
	}

	@Override
	protected void execute() {
		this.factory.applyTrade(instrument, position);
	}
}
