/*
 * Supplies each chart point's at-the-money difference volatility to its series.
 */
package CVS.volatility;

import java.util.Objects;

class DiffAtmVolSelector implements VolValueSelector {
	DiffAtmVolSelector(VolatilityChartPanel owner) {
		Objects.requireNonNull(owner);
	}

	@Override
	public double getValue(VolChartPoint point) {
		return point.getDiffAtmVol();
	}

}
