package CVS.indicators.movingaverage;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * This helper class provides the selected price of a candle
 */
class SimpleSource implements ValueFunction {
	
	final SimpleMovingAverage owner;
	

	/**
	 * Requires a non-null owner; a null owner throws NullPointerException.
	 */
	SimpleSource(SimpleMovingAverage owner) {
        Objects.requireNonNull(owner);
		this.owner = owner;
	}

	/**
	 * Get the Price of a specified object...
	 */
	@Override
	public double value(Object dataCandle) {
		// Delegate back to 'parent'
		return owner.getPrice(dataCandle);
	}

}
