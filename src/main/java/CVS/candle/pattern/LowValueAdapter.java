package CVS.candle.pattern;

import CVS.candle.chart.ValueProvider;

import java.util.Objects;

/**
 * Adapter for Low price fields
 */
class LowValueAdapter implements ValueProvider {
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
	public double getValue(Object item) {
		// Lets the moving average read low prices through the owner.
		return this.owner.getLowValue(item);
	}
}
