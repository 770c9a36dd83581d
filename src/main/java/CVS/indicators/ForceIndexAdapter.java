package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Lets the moving averages read the indicator's per-bar force values as a ValueFunction.
 */
class ForceIndexAdapter implements ValueFunction
{
	final ElderForceIndexIndicator indicator;

	/**
	 * Constructor.
	 */
	ForceIndexAdapter(ElderForceIndexIndicator indicator)
	{
		Objects.requireNonNull(indicator);
		this.indicator = indicator;
	}

	@Override
	public double value(Object rawValue)
	{
		return indicator.forceIndexValue(rawValue);
	}
}
