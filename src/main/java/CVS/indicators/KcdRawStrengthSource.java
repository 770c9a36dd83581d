package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Presents owner.rawStrength as a ValueFunction. The owner must be non-null.
 */
class KcdRawStrengthSource implements ValueFunction {


	final KcdIndicator owner;

	KcdRawStrengthSource(KcdIndicator owner) {

		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public double value(Object xValue) {

		return owner.rawStrength(xValue);
	}

}
