/*
 * Supplies each chart point's estimated volatility to the estimated series.
 */
package CVS.volatility;

import java.util.Objects;

class EstimatedVolSelector implements VolValueSelector {
	EstimatedVolSelector(VolatilityChartPanel owner) {
		Objects.requireNonNull(owner);
	}

	@Override
	public double getValue(VolChartPoint point) {
		return point.getEstimatedVol();
	}

}
