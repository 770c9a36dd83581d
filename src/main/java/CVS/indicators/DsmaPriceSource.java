package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the price picked by the "Price" property, owner.getPriceValue, as a ValueFunction. The
 * owner must be non-null.
 */
class DsmaPriceSource implements ValueFunction {
	final DailySimpleMovingAverage owner;

	DsmaPriceSource(DailySimpleMovingAverage owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.getPriceValue(point);
	}
}
