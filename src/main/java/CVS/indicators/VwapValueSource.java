package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Class that returns the vwap value for the bar passed in.
 */

class VwapValueSource implements ValueFunction {
	/** The vwap indicator. */
	final VwapIndicator indicator;

	/**
	 * Create data source.
	 * 
	 * @param indicator the vwap indicator
	 */
	VwapValueSource(VwapIndicator indicator) {
		Objects.requireNonNull(indicator);
		this.indicator = indicator;
	}

	/**
	 * Lets the rolling calculators read the indicator's cached VWAP for a bar.
	 */
	@Override
	public double value(Object position) {
		return this.indicator.getVwap(position);
	}
}
