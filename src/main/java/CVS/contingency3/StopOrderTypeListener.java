/*
 * Tells a TrailingStopExitPanel to recompute whether its stop-limit gap is enabled whenever its
 * stop order type combo reports an object value; string and boolean updates are ignored.
 */
package CVS.contingency3;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.accounts.combo.EnumKey;

import java.util.Objects;

class StopOrderTypeListener implements ValueListener {
	final TrailingStopExitPanel owner;

	StopOrderTypeListener(TrailingStopExitPanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	public void onOrderTypeChanged(String field, @SuppressWarnings("rawtypes") EnumKey ek) {
		owner.updateStopLimitEnabled();
	}

	@Override
	public void putString(String field, String v) {
	}

	@Override
	public void putBoolean(String field, boolean b) {
	}

	@Override
	public void putObject(String field, Object o) {
		onOrderTypeChanged(field, (EnumKey<?>) o);
	}

}
