package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the true range of a bar, owner.trueRange, as a ValueFunction. The owner must be non-null.
 */
class TrueRangeSource implements ValueFunction {
	final NormalizedAverageTrueRangeIndicator owner;

	TrueRangeSource(NormalizedAverageTrueRangeIndicator owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.trueRange(point);
	}
}
