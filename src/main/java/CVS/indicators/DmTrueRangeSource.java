package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the true range of a bar, owner.getTrueRange, as a ValueFunction. The owner must be non-null.
 */
class DmTrueRangeSource implements ValueFunction {
	final DirectionalMovementIndicator owner;

	DmTrueRangeSource(DirectionalMovementIndicator owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.getTrueRange(point);
	}
}
