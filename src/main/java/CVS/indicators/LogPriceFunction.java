package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the logarithm of the price, owner.logPrice, as a ValueFunction. The owner must be non-null.
 */
class LogPriceFunction implements ValueFunction {
	final TrixIndicator owner;

	LogPriceFunction(TrixIndicator owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.logPrice(point);
	}
}
