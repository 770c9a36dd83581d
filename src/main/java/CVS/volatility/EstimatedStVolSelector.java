/*
 * Supplies each chart point's estimated ST volatility to the estimated_st series.
 */
package CVS.volatility;

import java.util.Objects;

class EstimatedStVolSelector implements VolValueSelector {
	EstimatedStVolSelector(VolatilityChartPanel owner) {
		Objects.requireNonNull(owner);
	}

	@Override
	public double getValue(VolChartPoint point) {
		return point.getEstimatedStVol();
	}

}
