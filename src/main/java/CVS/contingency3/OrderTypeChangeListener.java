/*
 * Keeps a TimedExitPanel's gap editor enabled only while its order type combo holds a limit type,
 * as judged by OrderEntryUtilities.isLimitType.
 */
package CVS.contingency3;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.accounts.combo.EnumKey;
import CVS.order.text.OrderEntryUtilities;

import java.util.Objects;

class OrderTypeChangeListener implements ValueListener {

	final TimedExitPanel owner;

	OrderTypeChangeListener(TimedExitPanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	public void onOrderTypeChanged(String field, @SuppressWarnings("rawtypes") EnumKey ek) {
		owner.gap.setEnabled(OrderEntryUtilities.isLimitType((CVS.order.OrderType) ek.getValue()));
	}

	@Override
	public void putString(String field, String v) {
	}

	@Override
	public void putBoolean(String field, boolean b) {
	}

	/**
	 * Only object updates matter here; o must be an EnumKey wrapping a CVS.order.OrderType, or a
	 * cast throws.
	 */
	@Override
	public void putObject(String field, Object o) {
		onOrderTypeChanged(field, (EnumKey<?>) o);
	}

}
