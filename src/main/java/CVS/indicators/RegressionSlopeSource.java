package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the price picked by the "Price" property, owner.getSelectedPrice, as a ValueFunction. The owner must be non-null.
 */
class RegressionSlopeSource implements ValueFunction {
	final RegressionLineSlope owner;

	RegressionSlopeSource(RegressionLineSlope owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.getSelectedPrice(point);
	}
}
