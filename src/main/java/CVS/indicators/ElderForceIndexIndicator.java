/*
 * Plots a smoothed force index. Each bar's force is its volume times the change in close from the
 * previous bar, and the plotted value is the chosen moving average of that force over the Length
 * setting. recalculate must run first, because it sets the price series and price sources that
 * forceIndexValue reads. It also wires each average to ForceIndexAdapter, through which the
 * averages call back into forceIndexValue. Force values are cached per bar, so repeated averaging
 * does not recompute them.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.CumulativeAverage;
import CVS.indicators2.EmaIndicator;
import CVS.indicators2.SimpleMovingAverage;
import CVS.indicators2.WeightedAverageIndicator;
import CVS.indicators2.WindowIndicator;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.VolumeValue;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class ElderForceIndexIndicator extends AbstractIndicator
{
	private static final String ZERO_LINE = "Zero Line";

	private static final String EFI = "EFI";

	/**
	 * Source of close price values.
	 */
	private ClosePrice closeSource;

	/**
	 * Source of volume values.
	 */
	private VolumeValue volumeSource;

	/**
	 * Computes simple moving average of force index.
	 */
	private SimpleMovingAverage smaSource;

	/**
	 * Computes exponential moving average of force index.
	 */
	private EmaIndicator emaSource;

	/**
	 * Computes smoothed moving average of force index.
	 */
	private CumulativeAverage smmaSource;

	/**
	 * Computes linear weighted moving average of force index.
	 */
	private WeightedAverageIndicator lwmaSource;

	/**
	 * Used to step between bars.
	 */
	private SeriesAccessor priceSeries;

	/**
	 * Used to get force values.
	 */
	private ForceIndexAdapter forceSource = new ForceIndexAdapter(this);

	/**
	 * Constructor.
	 */
	public ElderForceIndexIndicator()
	{
		setShowAll(false);
		setCategory(IndicatorGroup.WAVES);
		setType("EFI");
		setDescription("Elder Force Index");
		addComponent(EFI, "Lines");
		// The zero line is a constant 0.0 reference beside the force line.
		addDerivedComponent(ZERO_LINE, "Lines");
		setComponentValue(ZERO_LINE, 0.0);
		setComponentProperty(EFI, "Line Color", Color.ORANGE);
		setComponentProperty(EFI, "Line Width", 1);
		setComponentProperty(EFI, "Line Style", "Continuous");
		setComponentProperty(ZERO_LINE, "Line Color", Color.GRAY);
		setComponentProperty(ZERO_LINE, "Line Width", 1);
		setComponentProperty(ZERO_LINE, "Line Style",
			"Interrupted");
		PropertyFactory factory = PropertyFactory.getInstance();
		// Length defaults to 2 and is bounded to 1 through 10000; it is also added to the
		// indicator's name.
		addPropertyListener(factory.intProperty("Length", 2, 1,
			10000));
		Vector values = new Vector(7);
		values.addElement("SMA");
		values.addElement("EMA");
		values.addElement("SMMA");
		values.addElement("LWMA");
		addPropertyListener(factory.stringProperty("Moving Average",
			"EMA", values.elements()));
		addNamePart("Length");
	}

	@Override
	protected void recalculate()
	{
		AbstractChart chart = getDataSet();
		if(chart == null)
			return;
		// priceSeries is kept because forceIndexValue steps back one bar through it.
		priceSeries = chart.getStartTime();
		// Create these sources for later calcs
		closeSource = new ClosePrice();
		volumeSource = new VolumeValue();
		// All four averages are rebuilt on each recalculation, and each reads force values through
		// the shared adapter.
		emaSource = new EmaIndicator(forceSource, priceSeries);
		smaSource = new SimpleMovingAverage(forceSource,
			priceSeries);
		smmaSource = new CumulativeAverage(forceSource,
			priceSeries);
		lwmaSource = new WeightedAverageIndicator(forceSource,
			priceSeries);
	}

	/**
	 * Returns the moving average.
	 */
	private WindowIndicator smoothingFor(String type)
	{
		// Returns the average for the chosen name. If recalculate has not built it yet, one is
		// created with no value source and the current price series. A name other than the four
		// listed returns null.
		if(type.equals("SMA"))
		{
			if(smaSource == null)
			{
				smaSource = new SimpleMovingAverage(null,
					getPriceSeries());
			}
			return smaSource;
		}
		if(type.equals("EMA"))
		{
			if(emaSource == null)
			{
				emaSource = new EmaIndicator(null,
					getPriceSeries());
			}
			return emaSource;
		}
		if(type.equals("SMMA"))
		{
			if(smmaSource == null)
			{
				smmaSource = new CumulativeAverage(null,
					getPriceSeries());
			}
			return smmaSource;
		}
		if(type.equals("LWMA"))
		{
			if(lwmaSource == null)
			{
				lwmaSource = new WeightedAverageIndicator(
					null, getPriceSeries());
			}
			return lwmaSource;
		}
		return null;
	}

	@Override
	protected double computeComponentValue(String component,
		Object rawValue)
	{
		double smoothed = Double.NaN;
		// The Length and Moving Average properties are read on every call, so a changed setting
		// applies to the next computed value.
		int length = ((Integer)getProperty("Length").getValue())
			.intValue();
		String smoothing = (String)getProperty("Moving Average")
			.getValue();
		WindowIndicator smoothedValue = smoothingFor(smoothing);
		smoothed = smoothedValue.compute(rawValue, forceSource,
			length);
		return smoothed;
	}

	final double forceIndexValue(Object rawValue)
	{
		// A non-NaN cached force under VS_EFI is returned directly, without stepping back a bar.
		double force = getCachedValue(rawValue, "VS_EFI");
		if(!Double.isNaN(force))
			return force;
		// Get the previous value
		Object prevRawValue = priceSeries.getRawValue(rawValue, -1);
		// If this is the case, force is 0.
		if(prevRawValue == null)
			return 0.0;
		// For example, volume 500 with close rising from 10 to 12 gives 500 * (12 - 10) = 1000.
		// The first bar has no predecessor, so it returns 0 and is not cached.
		force = volumeSource.value(rawValue)
			* (closeSource.value(rawValue) - closeSource
				.value(prevRawValue));
		putValue(rawValue, "VS_EFI", force);
		return force;
	}
}
