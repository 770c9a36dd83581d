package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the true range of a bar, owner.trueRange, as a ValueFunction. The owner must be non-null.
 */
class TrueRangeSource2 implements ValueFunction {
	final AverageTrueRange owner;

	TrueRangeSource2(AverageTrueRange owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.trueRange(point);
	}
}
