/*
 * Supplies each chart point's current volatility to the current-vol series.
 */
package CVS.volatility;

import java.util.Objects;

class CurrentVolSelector implements VolValueSelector {
	CurrentVolSelector(VolatilityChartPanel owner) {
		Objects.requireNonNull(owner);
	}

	@Override
	public double getValue(VolChartPoint point) {
		return point.getCurrentVol();
	}

}
