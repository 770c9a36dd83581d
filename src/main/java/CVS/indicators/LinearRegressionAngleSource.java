package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the price the regression is taken over, owner.computePriceSource, as a ValueFunction. The owner must be non-null.
 */
class LinearRegressionAngleSource implements ValueFunction {
	final LinearRegressionAngle owner;

	LinearRegressionAngleSource(LinearRegressionAngle owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.computePriceSource(point);
	}
}
