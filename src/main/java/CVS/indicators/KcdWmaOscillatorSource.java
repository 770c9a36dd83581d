package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Presents owner.wmaOscillator as a ValueFunction. The owner must be non-null.
 */
class KcdWmaOscillatorSource implements ValueFunction {


	final KcdIndicator owner;

	KcdWmaOscillatorSource(KcdIndicator owner) {

		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public double value(Object xValue) {

		return owner.wmaOscillator(xValue);
	}

}
