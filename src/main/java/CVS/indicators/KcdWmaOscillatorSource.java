package CVS.indicators;

import CVS.chart.core.ValueProvider;

import java.util.Objects;

/**
 * Presents owner.wmaOscillator as a ValueProvider. The owner must be non-null.
 */
class KcdWmaOscillatorSource implements ValueProvider {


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
