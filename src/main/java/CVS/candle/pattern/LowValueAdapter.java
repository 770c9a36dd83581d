package CVS.candle.pattern;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Adapter for Low price fields
 */
class LowValueAdapter implements ValueFunction {
	/**
	 * Owner
	 */
	final LowAverage owner;

	/**
	 * Constructor
	 * @param owner Owner
	 */
	LowValueAdapter(LowAverage owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public double value(Object item) {
		// Lets the moving average read low prices through the owner.
		return this.owner.getLowValue(item);
	}
}
