package CVS.indicators;

import CVS.chart.core.ValueProvider;

import java.util.Objects;

/**
 * Presents owner.smoothedValue as a ValueProvider. The owner must be non-null.
 */
class KcdSmoothedValueSource implements ValueProvider {


	final KcdIndicator owner;

	KcdSmoothedValueSource(KcdIndicator owner) {

		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public double value(Object xValue) {

		return owner.smoothedValue(xValue);
	}

}
