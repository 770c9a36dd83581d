package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Gives the upper bound of the wave, owner.upperBoundValue, as a ValueFunction. The owner must be non-null.
 */
class KamaUpperBoundSource implements ValueFunction {
	final KaufmanAmaBinaryWave owner;

	KamaUpperBoundSource(KaufmanAmaBinaryWave owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public double value(Object point) {
		return owner.upperBoundValue(point);
	}
}
