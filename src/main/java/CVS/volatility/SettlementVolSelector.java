/*
 * Supplies each chart point's settlement volatility to the settlement series.
 */
package CVS.volatility;

import java.util.Objects;

class SettlementVolSelector implements VolValueSelector {
	SettlementVolSelector(VolatilityChartPanel owner) {
		Objects.requireNonNull(owner);
	}

	@Override
	public double getValue(VolChartPoint point) {
		return point.getSettlementVol();
	}

}
