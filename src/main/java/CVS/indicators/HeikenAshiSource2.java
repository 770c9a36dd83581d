/*
 * Serves FormulaField's four component values to the candles renderer, reading them by component
 * index: 0 open, 1 close, 2 high, 3 low.
 */
package CVS.indicators;

import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;

import java.util.Objects;

class HeikenAshiSource2 implements DataSetProvider
{
	final FormulaField owner;

	public HeikenAshiSource2(FormulaField s)
	{
		Objects.requireNonNull(s);
		owner = s;
	}

	@Override
	public SeriesAccessor getSeries()
	{
		return owner.getPriceSeries();
	}

	/**
	 * The point value is the close at index 1, the same value getCloseValue returns.
	 */
	@Override
	public double getPointValue(Object key)
	{
		return owner.getValue(1, key);
	}

	@Override
	public double getHighValue(Object key)
	{
		return owner.getValue(2, key);
	}

	@Override
	public double getLowValue(Object key)
	{
		return owner.getValue(3, key);
	}

	@Override
	public double getOpenValue(Object key)
	{
		return owner.getValue(0, key);
	}

	@Override
	public double getCloseValue(Object key)
	{
		return owner.getValue(1, key);
	}

	@Override
	public char getSymbol()
	{
		return owner.getSymbol();
	}
}
