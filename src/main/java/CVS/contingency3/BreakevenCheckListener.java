/*
 * Reacts to a TrailingStopExitPanel's breakeven checkbox by refreshing whether the breakeven value
 * editor is enabled, and resets that value to 0 when the box is cleared.
 */
package CVS.contingency3;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class BreakevenCheckListener implements CheckListener {

	final TrailingStopExitPanel owner;

	BreakevenCheckListener(TrailingStopExitPanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void checkPerformed(String field, boolean selected) {
		owner.updateBreakevenEnabled();
		if (!selected) {
			owner.breakevenValue.setValue(0);
		}
	}
}
