package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the price the regression is taken over, owner.computePriceSource, as a ValueFunction. The owner must be non-null.
 */
class LinearRegressionInterceptSource implements ValueFunction {
	final LinearRegressionIntercept owner;

	LinearRegressionInterceptSource(LinearRegressionIntercept owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.computePriceSource(point);
	}
}
