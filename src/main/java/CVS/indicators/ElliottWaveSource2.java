package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Exposes computeSource2 of the given oscillator as a ValueFunction.
 */
class ElliottWaveSource2 implements ValueFunction
{
	final ElliottWaveOscillator source;

	/**
	 * Constructor.
	 */
	ElliottWaveSource2(ElliottWaveOscillator source)
	{
		Objects.requireNonNull(source);
		this.source = source;
	}

	@Override
	public double value(Object rawValue)
	{
		return source.computeSource2(rawValue);
	}
}
