/*
 * Adapts BollingerBands to ValueFunction, so that its moving average can read each point's price
 * through the indicator's cached getPrice.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class BollingerPriceAccessor implements ValueFunction {

	final BollingerBands bands;

	/**
	 * Constructor of BollingerPriceAccessor.
	 * 
	 * @param bands
	 */
	BollingerPriceAccessor(BollingerBands bands) {
		super();
		this.bands = Objects.requireNonNull(bands);
	}

	/**
	 * @see CVS.chart.ValueFunction#value(java.lang.Object)
	 */
	@Override
	public double value(Object screenPoint) {
		// This relies on getPrice being package-visible; it is called from the same package.
		return bands.getPrice(screenPoint);
	}
}
