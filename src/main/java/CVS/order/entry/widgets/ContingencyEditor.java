package CVS.order.entry.widgets;

import CVS.contract.PriceEditor;
import CVS.util.ErrorReporter;

/**
 * Price editor whose up and down actions, while it holds no value, set a reference value instead
 * of stepping.
 */
class ContingencyEditor extends PriceEditor {

	private ValueSource source;

	/**
	 * Constructor.
	 * 
	 * @param text
	 *            Initial text to display.
	 * @param symbol
	 *            Price symbol to use for displaying prices.
	 * @param source
	 *            Source of the reference value used while no value is set.
	 */
	public ContingencyEditor(String text, char symbol, ValueSource source) {

		super(text, symbol);
		this.source = source;
	}

	@Override
	public void dispose() {

		if (canClose())
			return;

		// Cleared so later up or down actions on an empty editor do nothing.
		source = null;

		super.dispose();
	}

	@Override
	public void increaseValue() {

		try {

			// With a value set, the normal step applies.
			if (!hasKeyListeners()) {
				super.increaseValue();
				return;
			}

			// Without a current value, set the reference value instead of
			// stepping.

			double referenceValue = sourceValue();

			// With no reference value, the editor stays empty.
			if (Double.isNaN(referenceValue))
				return;

			setValue(referenceValue);
			fireActions();

		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass(), "OP - contingency editor - increase value");
		}
	}

	@Override
	public void decreaseValue() {

		try {

			if (!hasKeyListeners()) {
				super.decreaseValue();
				return;
			}

			// Without a current value, set the reference value instead of
			// stepping.

			double referenceValue = sourceValue();

			if (Double.isNaN(referenceValue))
				return;

			setValue(referenceValue);
			fireActions();

		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass(), "OP - contingency editor - decrease value");
		}
	}

	// True while the editor holds no value
	private boolean hasKeyListeners() {

		if (Double.isNaN(getValue()))
			return true;

		return false;
	}

	private double sourceValue() {

		ValueSource currentSource = source;

		// After dispose the source is null and NaN is returned.
		if (currentSource != null)
			return currentSource.value();

		else
			return Double.NaN;

	}

}
