/*
 * Plots three net-position lines from Commitment of Traders report data beside daily or weekly
 * charts. setDataSet builds a report key from the chart, keeps or replaces the CotSeries loader,
 * and gives it the matching day or week mode. computeComponentValue then asks the loader for the
 * record matching a bar and returns one of its three net values. Bars with no match yield NaN, and
 * getRawValueAt walks back through earlier bars until a value appears.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.ChartDescriptor;
import CVS.chart.IndicatorGroup;
import CVS.chart.PriceBar;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.awt.Color;

public class CotIndicator extends AbstractIndicator
{
	/**
	 * Loads and holds the report data.
	 */
	private CotSeries loader;

	public CotIndicator()
	{
		setShowAll(false);
		setCategory(IndicatorGroup.VOLUME);
		setType("COT");
		setDescription("Commitment of Traders");

		// Add components
		addComponent("Commercial", "Lines");
		addComponent("Large", "Lines");
		addComponent("Small", "Lines");

		setComponentProperty("Commercial", "Line Color", Color.BLUE);
		setComponentProperty("Commercial", "Line Width", 2);
		setComponentProperty("Commercial", "Line Style", "Continuous");
		setComponentProperty("Large", "Line Color", Color.GREEN);
		setComponentProperty("Large", "Line Width", 2);
		setComponentProperty("Large", "Line Style", "Continuous");
		setComponentProperty("Small", "Line Color", Color.RED);
		setComponentProperty("Small", "Line Width", 2);
		setComponentProperty("Small", "Line Style", "Continuous");
	}

	@Override
	public void dispose()
	{
		if(isDisposed())
			return;
		if(loader != null)
		{
			loader.release();
			loader = null;
		}
		super.dispose();
	}

	/**
	 * Nothing is precomputed here; each value is looked up in the loader when it is requested.
	 */
	@Override
	protected void recalculate()
	{
	}

	@Override
	protected double computeComponentValue(String component, Object rawValue)
	{
		// NaN is returned while there is no bar, no loader or no matching record; findRecord may
		// block until the background load finishes.
		if(rawValue == null)
			return Double.NaN;
		if(loader == null)
			return Double.NaN;
		PriceBar cur = (PriceBar)rawValue;
		CotRecord record = loader.findRecord(cur.openInterest);
		if(record == null)
			return Double.NaN;

		// See if return COMMERCIAL value
		if(component == "Commercial")
			return record.getProducerNet();
		else if(component == "Large")
			return record.getManagedMoneyNet();
		else if(component == "Small")
			return record.getNonreportableNet();

		// Didn't understand the component.
		return Double.NaN;
	}

	@Override
	public void setDataSet(AbstractChart chart)
	{
		// The current loader is kept when both keys are null, or when both exist and the current
		// key is the same date at or after the new one. Otherwise it is released before the base
		// class takes the new chart, and a fresh loader is created only if a key could be built.
		DateBarKey curKey = (loader == null) ? null : loader
			.getReportKey();
		DateBarKey newKey = reportKeyFor(chart);
		boolean keepOld = ((curKey == null && newKey == null) || (curKey != null
			&& newKey != null && curKey.isSameDateAtOrAfter(newKey)));
		if(!keepOld)
		{
			if(loader != null)
			{
				loader.release();
				loader = null;
			}
		}
		super.setDataSet(chart);
		if(!keepOld && newKey != null)
			loader = new CotSeries(this, newKey);
		if(loader != null)
		{
			// The mode is reapplied even when the loader is kept, since the chart's period may
			// have changed; a period other than day or week gives a null mode.
			TradingPeriod newMode = modeForPeriod(chart);
			loader.setMode(newMode);
		}
	}

	private TradingPeriod modeForPeriod(AbstractChart chart)
	{
		if(chart == null)
			return null;
		ChartDescriptor chartDescriptor = chart.getSymbolInfo().getChartDescriptor();
		if(chartDescriptor == null)
			return null;
		String code = chartDescriptor.getCode();
		if(code.equals("day"))
			return TradingPeriod.TRADING_DATE;
		else if(code.equals("week"))
			return TradingPeriod.TRADING_WEEK;
		return null;
	}

	/**
	 * Builds the report key from the settings of the dataset.
	 */
	private DateBarKey reportKeyFor(AbstractChart chart)
	{
		if(chart == null)
			return null;
		ChartDescriptor chartDescriptor = chart.getSymbolInfo().getChartDescriptor();
		if(chartDescriptor == null)
			return null;
		String code = chartDescriptor.getCode();
		// Only daily and weekly charts get a report key, and only for symbols the contract factory
		// knows; null means no report is loaded.
		if(!code.equals("day")
			&& !code.equals("week"))
			return null;
		String marketSym = chartDescriptor.getName();
		Contract contract = ContractFactory.getInstance()
			.findContract(marketSym);
		if(contract == null)
			return null;
		DateBarKey key = new DateBarKey(this, contract.getInstrument(),
			chartDescriptor.getLimit());
		return key;
	}

	/**
	 * Steps back through earlier bars until a value is found.
	 */
	@Override
	public double getRawValueAt(int which, Object rawValue)
	{
		AbstractChart chart = getDataSet();
		double result = getValue(which, rawValue);
		// The loop stops at the first non-NaN value or when there is no earlier bar, so the result
		// can still be NaN.
		while(Double.isNaN(result) && chart != null)
		{
			Object newRaw = chart.getStartTime()
				.getRawValue(rawValue, -1);
			if(newRaw == null)
				break;
			rawValue = newRaw;
			result = getValue(which, rawValue);
		}
		return result;
	}
}
