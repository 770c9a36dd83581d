package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the price picked by the "Price" property, owner.getSelectedPrice, as a ValueFunction. The owner must be non-null.
 */
class RateOfChangeSource implements ValueFunction {
	final RateOfChange owner;

	RateOfChangeSource(RateOfChange owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.getSelectedPrice(point);
	}
}
