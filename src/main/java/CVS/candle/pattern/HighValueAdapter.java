package CVS.candle.pattern;

import CVS.candle.chart.ValueProvider;

import java.util.Objects;

/**
 * Adapter for High price
 */
class HighValueAdapter implements ValueProvider {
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
	public double getValue(Object item) {
		// Lets the moving average read high prices through the owner.
		return this.owner.getHighValue(item);
	}
}
