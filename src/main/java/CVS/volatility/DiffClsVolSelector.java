/*
 * Supplies each chart point's closer-to-target difference volatility to its series.
 */
package CVS.volatility;

import java.util.Objects;

class DiffClsVolSelector implements VolValueSelector {
	DiffClsVolSelector(VolatilityChartPanel owner) {
		Objects.requireNonNull(owner);
	}

	@Override
	public double getValue(VolChartPoint point) {
		return point.getDiffClsVol();
	}

}
