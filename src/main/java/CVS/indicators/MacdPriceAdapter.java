package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/**
 * Exposes priceValue as a ValueFunction so the fast and slow EMAs read the chosen price.
 */
public class MacdPriceAdapter implements ValueFunction
{
	final ElderMacdHistogramIndicator indicator;

	/**
	 * Constructor.
	 */
	public MacdPriceAdapter(ElderMacdHistogramIndicator indicator)
	{
		Objects.requireNonNull(indicator);
		this.indicator = indicator;
	}

	@Override
	public double value(Object rawValue)
	{
		return indicator.priceValue(rawValue);
	}
}
