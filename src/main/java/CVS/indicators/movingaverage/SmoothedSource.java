/*
 * Adapts SmoothedMovingAverage to ValueFunction, so the calculator reads each candle's price
 * through the owner's cached getPrice method.
 */
package CVS.indicators.movingaverage;

import CVS.chart.ValueFunction;

import java.util.Objects;

class SmoothedSource implements ValueFunction {
	
	final SmoothedMovingAverage owner;
	

	SmoothedSource(SmoothedMovingAverage owner) {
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
