package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the price picked by the "Price" property, owner.getSelectedPrice, as a ValueFunction. The owner must be non-null.
 */
class RegressionLinesSource implements ValueFunction {
	final RegressionLines owner;

	RegressionLinesSource(RegressionLines owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.getSelectedPrice(point);
	}
}
