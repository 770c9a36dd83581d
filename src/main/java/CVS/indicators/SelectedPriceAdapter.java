package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the price picked by the "Price" property, owner.selectedPrice, as a ValueFunction. The owner must be non-null.
 */
class SelectedPriceAdapter implements ValueFunction {
	final StandardDeviationIndicator owner;

	SelectedPriceAdapter(StandardDeviationIndicator owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.selectedPrice(point);
	}
}
