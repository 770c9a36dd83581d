package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the change of the close from the previous bar, owner.priceChange, as a ValueFunction. The owner must be non-null.
 */
class PriceChangeFunction implements ValueFunction {
	final TrsiIndicator owner;

	PriceChangeFunction(TrsiIndicator owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.priceChange(point);
	}
}
