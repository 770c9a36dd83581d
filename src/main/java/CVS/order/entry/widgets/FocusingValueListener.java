/*
 * Applies price adjustments to a CancelReplacePanel's price field. Up and down adjustments both
 * set the given value and then request focus for the field in a later event-thread task. Nothing
 * happens while the panel has no price field.
 */
package CVS.order.entry.widgets;

import CVS.util.SwingUtils;

import java.util.Objects;

class FocusingValueListener implements PriceAdjustListener {

	final CancelReplacePanel panel;

	FocusingValueListener(CancelReplacePanel panel) {
		super();

		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	public void onAdjustUp(double value) {
		applyValue(value);
	}

	@Override
	public void onAdjustDown(double value) {
		applyValue(value);
	}

	private void applyValue(double value) {

		if (panel.priceField == null)
			return;

		panel.priceField.setValue(value);

		SwingUtils.invokeLater(panel.priceField::requestFocus);
	}
}
