/*
 * Wraps BollingerPercentB as a ValueFunction, so the %B moving average pulls prices through the
 * indicator's getPrice, including its per-point cache.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class PercentBPriceAccessor implements ValueFunction {

	final BollingerPercentB indicator;

	/**
	 * Constructor of PercentBPriceAccessor.
	 * 
	 * @param indicator
	 */
	PercentBPriceAccessor(BollingerPercentB indicator) {
		super();
		this.indicator = Objects.requireNonNull(indicator);
	}

	/**
	 * @see CVS.chart.ValueFunction#value(java.lang.Object)
	 */
	@Override
	public double value(Object screenPoint) {
		// The value may be NaN when the indicator has no price for the point.
		return indicator.getPrice(screenPoint);
	}
}
