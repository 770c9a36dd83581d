/*
 * Exposes macdDiffValue as a value function, so the signal EMA averages each bar's fast-minus-slow
 * difference rather than a price.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class MacdDifferenceAdapter implements ValueFunction
{
	final ElderMacdHistogramIndicator indicator;

	/**
	 * Constructor.
	 */
	public MacdDifferenceAdapter(ElderMacdHistogramIndicator indicator)
	{
		Objects.requireNonNull(indicator);
		this.indicator = indicator;
	}

	@Override
	public double value(Object rawValue)
	{
		return indicator.macdDiffValue(rawValue);
	}
}
