package CVS.indicators.movingaverage;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * This helper class provides the selected price of a candle
 */
class T3Source implements ValueFunction {
	
	final T3MovingAverage owner;
	

	/**
	 * Throws NullPointerException for a null owner.
	 */
	T3Source(T3MovingAverage owner) {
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
