package CVS.indicators;

import CVS.client.chart.ValueProvider;

import java.util.Objects;

/**
 * Feeds the moving average through BollingerBands.getPrice, so the average follows the Price
 * setting and its cache.
 */
class BollingerPriceAccessor implements ValueProvider {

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
	 * @see CVS.client.chart.ValueProvider#value(java.lang.Object)
	 */
	@Override
	public double value(Object screenPoint) {
		return bands.getPrice(screenPoint);
	}
}
