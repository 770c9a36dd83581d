/*
 * Supplies each chart point's interpolated volatility to the interpolated series.
 */
package CVS.volatility;

import java.util.Objects;

class InterpolatedVolSelector implements VolValueSelector {
	InterpolatedVolSelector(VolatilityChartPanel owner) {
		Objects.requireNonNull(owner);
	}

	@Override
	public double getValue(VolChartPoint point) {
		return point.getInterpolatedVol();
	}

}
