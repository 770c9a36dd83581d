/*
 * Lets the toolbar's start signal trigger recalculateFromStrike on the owning window, while the
 * stop signal does nothing.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.StartStopListener;
import java.util.Objects;

class ToolbarCallback implements StartStopListener {

	final OptionCalculatorWindow owner;

	ToolbarCallback(final OptionCalculatorWindow owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void onStart() {
		this.owner.recalculateFromStrike();
	}

	@SuppressWarnings("static-method")
	@Override
	public void onStop() {
		// empty
	}

}
