package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Class that returns the volume value for the bar passed in.
 */

class VolumeValueSource implements ValueFunction {
	/** The vwap indicator. */
	final VwapIndicator indicator;

	/**
	 * Create data source.
	 * 
	 * @param indicator the vwap indicator
	 */
	VolumeValueSource(VwapIndicator indicator) {
		Objects.requireNonNull(indicator);
		this.indicator = indicator;
	}

	/**
	 * Lets the rolling calculators read the indicator's cached volume for a bar.
	 */
	@Override
	public double value(Object position) {
		return this.indicator.getVolumeValue(position);
	}
}
