/*
 * Adapts ExponentialMovingAverage to ValueFunction, so every price request goes through the
 * owner's getPrice method and its per-candle cache.
 */
package CVS.indicators.movingaverage;

import CVS.chart.ValueFunction;

import java.util.Objects;

class EmaSource implements ValueFunction {
	
	final ExponentialMovingAverage owner;
	

	EmaSource(ExponentialMovingAverage owner) {
        Objects.requireNonNull(owner);
		this.owner = owner;
	}

	/**
	 * Get the Price of a specified object...
	 */
	@Override
	public double value(Object dataCandle) {
		return owner.getPrice(dataCandle);
	}

}
