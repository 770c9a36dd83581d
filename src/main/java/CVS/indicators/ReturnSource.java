package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the one-bar return, owner.computeReturn, as a ValueFunction. The owner must be non-null.
 */
class ReturnSource implements ValueFunction {
	final HistoricalVolatilityStudy owner;

	ReturnSource(HistoricalVolatilityStudy owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.computeReturn(point);
	}
}
