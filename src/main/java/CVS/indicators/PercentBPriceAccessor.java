package CVS.indicators;

import CVS.client.chart.ValueProvider;

import java.util.Objects;

/**
 * Feeds the moving average through BollingerPercentB.getPrice, so the average follows the Price
 * setting and its cache.
 */
class PercentBPriceAccessor implements ValueProvider {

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
	 * @see CVS.client.chart.ValueProvider#value(java.lang.Object)
	 */
	@Override
	public double value(Object screenPoint) {
		return indicator.getPrice(screenPoint);
	}
}
