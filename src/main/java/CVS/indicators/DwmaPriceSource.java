package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the price picked by the "Price" property, owner.selectedPriceValue, as a ValueFunction. The
 * owner must be non-null.
 */
class DwmaPriceSource implements ValueFunction {
	final DailyWeightedMovingAverage owner;

	DwmaPriceSource(DailyWeightedMovingAverage owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.selectedPriceValue(point);
	}
}
