/*
 * Forwards ticket-generation results to its strategy. onFinish stores each result in the
 * strategy's currentState, and onBegin does nothing.
 */
package CVS.test.scenarios;

import CVS.contingency.VwapResult;

import java.util.Objects;

class VwapListener implements CVS.contingency.VwapListener {

	final VwapStrategy strategy;

	VwapListener(VwapStrategy strategy) {
		Objects.requireNonNull(strategy);
		this.strategy = strategy;
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onFinish(VwapResult state) {
		strategy.currentState = state;
	}

}
