package CVS.candle.pattern;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Adapter for High price
 */
class HighValueAdapter implements ValueFunction {
	/**
	 * Owner
	 */
	final HighAverage owner;

	/**
	 * Constructor
	 * @param owner Owner
	 */
	HighValueAdapter(HighAverage owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public double value(Object item) {
		// Lets the moving average read high prices through the owner.
		return this.owner.getHighValue(item);
	}
}
