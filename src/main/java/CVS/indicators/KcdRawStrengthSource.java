package CVS.indicators;

import CVS.chart.core.ValueProvider;

import java.util.Objects;

/**
 * Presents owner.rawStrength as a ValueProvider. The owner must be non-null.
 */
class KcdRawStrengthSource implements ValueProvider {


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
