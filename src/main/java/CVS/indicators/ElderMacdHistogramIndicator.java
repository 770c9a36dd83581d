/*
 * Draws an Elder-style MACD. The line is a fast exponential average of the chosen price minus a
 * slow one, the signal line is an exponential average of that difference, and the histogram is
 * their gap, colored by whether it rose or fell since the previous bar. The MACD adapters turn
 * priceValue and macdDiffValue into value functions, so the EMAs built in recalculate can read
 * them. Each step caches its per-bar result under its own key. setDataSet decides single-color
 * mode before the base class takes the chart, and a custom stick renderer draws the histogram.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.ColorBarStudy;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.util.Vector;

public class ElderMacdHistogramIndicator extends ColorBarStudy
{
	/**
	 * Used to get price values
	 */
	private ClosePrice closeSource;

	/**
	 * Used to low price values
	 */
	private LowPrice lowSource;

	/**
	 * Used to high price values
	 */
	private HighPrice highSource;

	/**
	 * Used to open values
	 */
	private BarFirstValue openSource;

	/**
	 * Used to get HL mid point values
	 */
	private MedianPrice hlMidSource;

	/**
	 * Used to get HLC mid point values
	 */
	private TypicalPrice hlcMidSource;

	/**
	 * Used to get HLCO mid point values
	 */
	private OhlcAverage hlcoMidSource;

	/**
	 * Computes exponential moving average of signal values.
	 */
	private EmaIndicator signalEma;

	/**
	 * Computes exponential moving average of slow values.
	 */
	private EmaIndicator slowEma;

	/**
	 * Computes exponential moving average of fast values.
	 */
	private EmaIndicator fastEma;

	/**
	 * Whether the histogram is drawn in a single color.
	 */
	private boolean singleColor;

	/**
	 * Used to get input for MACD calcs.
	 */
	private MacdPriceAdapter priceSource = new MacdPriceAdapter(
		this);

	/**
	 * Used to get MACD difference values.
	 */
	private MacdDifferenceAdapter macdSource = new MacdDifferenceAdapter(
		this);

	/**
	 * Constructor.
	 */
	public ElderMacdHistogramIndicator()
	{
		setCategory(IndicatorGroup.OSCILLATORS);
		setType("EMACD");
		setDescription("Elder MACD Histogram");
		setAlternateAxis(true);
		addComponent("MACDHistogram", "color bar dataview");
		addComponent("EMACD", "Lines");
		addComponent("SignalLine", "Lines");
		// Zero Line is a derived constant 0.0 reference.
		addDerivedComponent("Zero Line", "Lines");
		setComponentValue("Zero Line", 0.0);
		// Get a property factory
		PropertyFactory factory = PropertyFactory.getInstance();
		// Create property listeners
		Vector values = new Vector(7);
		values.addElement("Close");
		values.addElement("Open");
		values.addElement("High");
		values.addElement("Low");
		values.addElement("HL MidPoint");
		values.addElement("HLC MidPoint");
		values.addElement("HLCO MidPoint");
		addPropertyListener(factory.stringProperty("Price",
			"Close", values.elements()));
		// Defaults are fast 12, slow 26 and signal 9, each multiplied by Time Ratio before use;
		// with ratio 2 the averages span 24, 52 and 18 bars.
		addPropertyListener(factory.intProperty("Fast Length", 12,
			1, 10000));
		addPropertyListener(factory.intProperty("Slow Length", 26,
			1, 10000));
		addPropertyListener(factory.intProperty("MACD Length", 9,
			1, 10000));
		addPropertyListener(factory.intProperty("Time Ratio", 1,
			1, 10000));
		// These five settings are added as parts of the indicator's name.
		addNamePart("Price");
		addNamePart("Fast Length");
		addNamePart("Slow Length");
		addNamePart("MACD Length");
		addNamePart("Time Ratio");
		// Make some stuff draw differently
		setComponentProperty("MACDHistogram", "Stick Color",
			Color.GREEN);
		setComponentProperty("MACDHistogram", "Stick Level",
			Double.valueOf(0.0));
		setComponentProperty("EMACD", "Line Color", Color.RED);
		setComponentProperty("EMACD", "Line Width", 1);
		setComponentProperty("EMACD", "Line Style", "Continuous");
		setComponentProperty("SignalLine", "Line Color",
			Color.GREEN);
		setComponentProperty("SignalLine", "Line Width", 1);
		setComponentProperty("SignalLine", "Line Style",
			"Continuous");
		setComponentProperty("Zero Line", "Line Color", Color.GRAY);
		setComponentProperty("Zero Line", "Line Width", 1);
		setComponentProperty("Zero Line", "Line Style",
			"Interrupted");
	}

	/**
	 * Sources and averages are rebuilt from the current chart. Fast and slow get separate EMA
	 * instances over the same price adapter, while the signal EMA reads the difference adapter
	 * instead.
	 */
	@Override
	protected void recalculate()
	{
		AbstractChart chart = getDataSet();
		if(chart == null)
			return;
		SeriesAccessor series = chart.getStartTime();
		highSource = new HighPrice();
		lowSource = new LowPrice();
		closeSource = new ClosePrice();
		openSource = new BarFirstValue();
		hlMidSource = new MedianPrice();
		hlcMidSource = new TypicalPrice();
		hlcoMidSource = new OhlcAverage();
		signalEma = new EmaIndicator(macdSource, series);
		slowEma = new EmaIndicator(priceSource, series);
		fastEma = new EmaIndicator(priceSource, series);
	}

	@Override
	protected double computeComponentValue(String component,
		Object rawValue)
	{
		double result = Double.NaN;
		// Any other component name yields NaN.
		if(component.equals("EMACD"))
			result = emacdValue(rawValue);
		else if(component.equals("SignalLine"))
			result = signalValue(rawValue);
		else if(component.equals("MACDHistogram"))
			result = histogramValue(rawValue);
		return result;
	}

	/**
	 * Returns the EMACD value.
	 */
	private double emacdValue(Object rawValue)
	{
		return macdSource.value(rawValue);
	}

	/**
	 * Returns the signal value.
	 */
	private double signalValue(Object rawValue)
	{
		// The signal is cached under SignalLine. Its EMA length is MACD Length times Time Ratio,
		// so 9 and 1 give 9 bars.
		double value = getCachedValue(rawValue, "SignalLine");
		if(Double.isNaN(value))
		{
			Integer macd = (Integer)getProperty("MACD Length")
				.getValue();
			int ratio = ((Integer)getProperty("Time Ratio")
				.getValue()).intValue();
			value = signalEma.compute(rawValue, macdSource,
				macd.intValue() * ratio);
			putValue(rawValue, "SignalLine", value);
		}
		return value;
	}

	/**
	 * Returns the histogram value.
	 */
	private double histogramValue(Object rawValue)
	{
		// The histogram is EMACD minus signal, for example 0.5 - 0.3 = 0.2, cached under
		// Histogram; computeBarColor compares it between adjacent bars.
		double diff = getCachedValue(rawValue, "Histogram");
		if(Double.isNaN(diff))
		{
			diff = emacdValue(rawValue)
				- signalValue(rawValue);
			putValue(rawValue, "Histogram", diff);
		}
		return diff;
	}

	/**
	 * Returns the price chosen by the Price property, cached under VS1; an unrecognized choice
	 * leaves NaN.
	 */
	final double priceValue(Object rawValue)
	{
		double result = Double.NaN;
		double value = getCachedValue(rawValue, "VS1");
		if(Double.isNaN(value))
		{
			String priceType = (String)getProperty("Price")
				.getValue();
			if(priceType.equals("High"))
				value = highSource.value(rawValue);
			else if(priceType.equals("Low"))
				value = lowSource.value(rawValue);
			else if(priceType.equals("Open"))
				value = openSource.value(rawValue);
			else if(priceType.equals("Close"))
				value = closeSource.value(rawValue);
			else if(priceType.equals("HL MidPoint"))
				value = hlMidSource.value(rawValue);
			else if(priceType.equals("HLC MidPoint"))
				value = hlcMidSource.value(rawValue);
			else if(priceType.equals("HLCO MidPoint"))
				value = hlcoMidSource.value(rawValue);
			putValue(rawValue, "VS1", value);
		}
		return value;
	}

	/**
	 * Computes the MACD Difference.
	 */
	final double macdDiffValue(Object rawValue)
	{
		// The difference is cached under VS2. Fast and slow EMA lengths are each scaled by Time
		// Ratio, so 12, 26 and ratio 1 give the fast average over 12 bars minus the slow average
		// over 26.
		double key = getCachedValue(rawValue, "VS2");
		if(Double.isNaN(key))
		{
			// Get the properties
			Integer fastLen = (Integer)getProperty(
				"Fast Length").getValue();
			Integer slowLen = (Integer)getProperty(
				"Slow Length").getValue();
			int ratio = ((Integer)getProperty("Time Ratio")
				.getValue()).intValue();
			// Get the fast value
			double fast = fastEma.compute(rawValue, priceSource,
				fastLen.intValue() * ratio);
			// Get the slow value
			double slow = slowEma.compute(rawValue, priceSource,
				slowLen.intValue() * ratio);
			key = fast - slow;
			putValue(rawValue, "VS2", key);
		}
		return key;
	}

	/**
	 * Colors each histogram bar from the first component's Up Bars Color and Down Bars Color
	 * properties. The first bar, and every bar in single-color mode, gets the up color; a rise
	 * over the previous bar's histogram gets up, and a fall gets down. An equal value recurses to
	 * the previous bar and repeats its color, so a flat run resolves back to the last bar that
	 * changed or to the first bar. Null is returned when color bars are disabled.
	 */
	@Override
	protected Color computeBarColor(String component, Object rawValue)
	{
		// Enabled?
		if(!isColorBarEnabled())
			return null;
		// Get the properties
		PropertyContainer valueProps = getComponentProperties(0);
		// The first bar is painted with the up color
		Object lastRaw = dataSet.getStartTime().getRawValue(
			rawValue, -1);
		if(lastRaw == null)
		{
			return (Color)valueProps
				.getProperty("Up Bars Color").getValue();
		}
		if(singleColor)
		{
			return (Color)valueProps
				.getProperty("Up Bars Color").getValue();
		}
		// If we are up, return the up color
		if(histogramValue(rawValue) > histogramValue(lastRaw))
		{
			return (Color)valueProps
				.getProperty("Up Bars Color").getValue();
		}
		// If we are down, return the down color
		if(histogramValue(rawValue) < histogramValue(lastRaw))
		{
			return (Color)valueProps
				.getProperty("Down Bars Color").getValue();
		}
		// Repeat last color
		return computeBarColor(component, (PriceBar)dataSet
			.getStartTime().getRawValue(rawValue, -1));
	}

	/**
	 * Only the histogram is colored per bar.
	 */
	@Override
	protected boolean isColoredComponent(String componentName)
	{
		return (componentName.equals("MACDHistogram"));
	}

	/**
	 * singleColor is reset first so a previous chart's setting does not carry over. It is then set
	 * for tick charts whose descriptor resolves to 1, or for any chart with a spread descriptor.
	 */
	@Override
	public void setDataSet(AbstractChart chart)
	{
		// Initialize this
		singleColor = false;
		try
		{
			if(chart != null)
			{
				ChartDescriptor chartDescriptor = chart.getSymbolInfo().getChartDescriptor();
				if(chartDescriptor != null
					&& chartDescriptor.getCode()
						.equals("tick"))
				{
					if(chartDescriptor.resolve() == 1)
						singleColor = true;
				}
				if(chart.getSymbolInfo().getSpreadDescriptor() != null)
				{
					singleColor = true;
				}
			}
		}
		catch(Throwable e)
		{
			// A failure during this check is reported and the data set is still applied, with
			// singleColor left at whatever was set before the failure.
			ErrorReporter
				.report(
					e,
					getClass(),
					"determine if we should only one color to display the VOL");
		}
		// Continue as usual
		super.setDataSet(chart);
	}

	/**
	 * The histogram's color bar renderer is replaced by MacdHistogramRenderer; every other
	 * renderer name goes to the base class.
	 */
	@Override
	protected PlotItem createComponentRenderer(String componentName,
		String rendererName, DataSetProvider dataSource)
	{
		if(rendererName.equals("color bar dataview"))
		{
			PlotItem retVal = new MacdHistogramRenderer(this,
				"color bar dataview", dataSource);
			return retVal;
		}
		else
		{
			return super.createComponentRenderer(componentName,
				rendererName, dataSource);
		}
	}
}
