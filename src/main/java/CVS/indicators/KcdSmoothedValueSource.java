package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Presents owner.smoothedValue as a ValueFunction. The owner must be non-null.
 */
class KcdSmoothedValueSource implements ValueFunction {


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
