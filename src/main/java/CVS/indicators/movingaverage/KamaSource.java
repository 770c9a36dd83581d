package CVS.indicators.movingaverage;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Provides price values for KaufmanAdaptiveMovingAverage
 */
public class KamaSource implements ValueFunction {
	
	final KaufmanAdaptiveMovingAverage owner;
	

	public KamaSource(KaufmanAdaptiveMovingAverage owner) {
        // Rejects a null owner with NullPointerException at construction.
        Objects.requireNonNull(owner);
		this.owner = owner;
	}

	/**
	 * Get the Price of a specified object...
	 */
    @Override
	public double value(Object dataCandle) {
		// Delegates so the calculator shares the indicator's "VS1" price cache.
		return owner.getPrice(dataCandle);
	}

}
