package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Class that returns the typical price times the volume for the bar passed in.
 */

class TypicalPriceVolumeSource implements ValueFunction {
	/** The vwap indicator. */
	final VwapIndicator indicator;

	/**
	 * Create data source.
	 * 
	 * @param indicator the vwap indicator
	 */
	TypicalPriceVolumeSource(VwapIndicator indicator) {
		Objects.requireNonNull(indicator);
		this.indicator = indicator;
	}

	/**
	 * Lets the rolling calculators read the indicator's cached typical price times volume for a bar.
	 */
	@Override
	public double value(Object position) {
		return this.indicator.getTypicalPriceVolume(position);
	}
}
