package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the K value that D smooths, owner.computeKSource, as a ValueFunction. The owner must be non-null.
 */
class KdjDSource implements ValueFunction {
	final KdjIndicator owner;

	KdjDSource(KdjIndicator owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.computeKSource(point);
	}
}
