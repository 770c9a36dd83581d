package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Presents owner.peakValue as a ValueFunction. The owner must be non-null.
 */
class KcdPeakSource implements ValueFunction {


	final KcdIndicator owner;

	KcdPeakSource(KcdIndicator owner) {

		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public double value(Object xValue) {

		return owner.peakValue(xValue);
	}

}
