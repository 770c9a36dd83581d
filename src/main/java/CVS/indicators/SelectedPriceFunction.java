package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the price picked by the "Price" property, owner.selectPrice, as a ValueFunction. The owner must be non-null.
 */
class SelectedPriceFunction implements ValueFunction {
	final TsfIndicator owner;

	SelectedPriceFunction(TsfIndicator owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.selectPrice(point);
	}
}
