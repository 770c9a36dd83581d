/*
 * Bridges the contract field's start and stop events to the pricing dialog: a start calls the
 * dialog's runLater, and a stop does nothing.
 */
package CVS.volatility;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

class TestEventListener implements StartStopListener {
	final PricingTesterDialog dialog;
	
	TestEventListener(PricingTesterDialog dialog) {
		Objects.requireNonNull(dialog);
		this.dialog = dialog;
	}
	
	@Override
	public void onStop() {
	}
	
	@Override
	public void onStart() {
		this.dialog.runLater();
	}
}
