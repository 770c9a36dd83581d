package CVS.marketmaking.schedule;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Calls the strategy's reloadWithDescriptor() method with the changed descriptor.
 */
class MouseHandler extends RunnableTask {

	final Strategy strategy;

	final StrategyParams descriptor;

	MouseHandler(Strategy strategy, StrategyParams descriptor) {
		Objects.requireNonNull(strategy);
		this.strategy = strategy;
		this.descriptor = descriptor;
	}

	@Override
	protected void execute() {
		strategy.reloadWithDescriptor(descriptor);
	}
}
