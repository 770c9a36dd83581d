package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Exposes computeSource1 of the given oscillator as a ValueFunction.
 */
class ElliottWaveSource1 implements ValueFunction
{
	final ElliottWaveOscillator source;

	/**
	 * Constructor.
	 */
	ElliottWaveSource1(ElliottWaveOscillator source)
	{
		Objects.requireNonNull(source);
		this.source = source;
	}

	@Override
	public double value(Object rawValue)
	{
		return source.computeSource1(rawValue);
	}
}
