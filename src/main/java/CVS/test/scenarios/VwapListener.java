package CVS.test.scenarios;

import CVS.trading.client.contingency.ChainSource;

import java.util.Objects;

/**
 * Passes the generator's finish callback on to the owning strategy. onBegin does nothing.
 */
class VwapListener implements CVS.trading.client.contingency.VwapListener {

	final VwapStrategy strategy;

	VwapListener(VwapStrategy strategy) {
		Objects.requireNonNull(strategy);
		this.strategy = strategy;
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onFinish(ChainSource state) {
		// The last finish wins and replaces any earlier state.
		strategy.currentState = state;
	}

}
