package CVS.indicators;

import CVS.client.chart.ValueProvider;

import java.util.Objects;

/**
 * Exposes computeSource2 of the given oscillator as a ValueProvider.
 */
class CotSourceAdapter implements ValueProvider
{
	final ElliottWaveOscillator source;

	/**
	 * Constructor.
	 */
	CotSourceAdapter(ElliottWaveOscillator source)
	{
		Objects.requireNonNull(source);
		this.source = source;
	}

	@Override
	public double evaluate(Object rawValue)
	{
		return source.computeSource2(rawValue);
	}
}
