/*
 * Computes MACD from closing prices. The MACD line is the fast EMA minus the slow EMA, MACDAvg is
 * an EMA of that MACD line, and MACDDiff is their difference, plotted beside a constant Zero Line.
 * PriceSource and MacdLineSource feed close prices and the MACD line into the
 * ExponentialMovingAverage objects that recalculate builds over the chart's start time.
 * Intermediate results are memoized per time through getValue and putValue, keyed by component
 * name or the extra key VS2, with NaN meaning not yet computed. fromXml renames pre-2.0 length
 * properties before the base class reads them, and toXml stamps version 2.0.
 */
package CVS.indicators;

import CVS.candle.pattern.ClosePrice;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.ExponentialMovingAverage;
import CVS.properties.PropertyFactory;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

/**
 * MACD indicator ("Moving Average Convergence/Divergence")
 */
public class MacdIndicator extends AbstractIndicator
{
	private ClosePrice closePrice;
	private ExponentialMovingAverage signalAverage;
	private ExponentialMovingAverage slowAverage;
	private ExponentialMovingAverage fastAverage;
	/**
	 * These adapters exist from construction, but closePrice and the averages they lead to stay
	 * null until recalculate runs with a data set.
	 */
	private PriceSource priceSource = new PriceSource(this);
	private MacdLineSource macdSource = new MacdLineSource(this);

	public MacdIndicator()
	{
		setCategory(IndicatorGroup.OSCILLATORS);
		setType("MACD");
		setDescription("Moving Average Convergence/Divergence");
		addComponent("MACD", "Lines");
		addComponent("MACDAvg", "Lines");
		addComponent("MACDDiff", "custom dataview");
		addDerivedComponent("Zero Line", "Lines");

		setComponentValue("Zero Line", 0.0);

		PropertyFactory f = PropertyFactory.getInstance();
		addPropertyListener(f.doubleProperty("Fast Smoothing", 12, 1, 10000));
		addPropertyListener(f.doubleProperty("Slow Smoothing", 26, 1, 10000));
		addPropertyListener(f.doubleProperty("MACD Smoothing", 9, 1, 10000));

		addNamePart("Fast Smoothing");
		addNamePart("Slow Smoothing");
		addNamePart("MACD Smoothing");

		setComponentProperty("MACD", "Line Color", Color.WHITE);
		setComponentProperty("MACD", "Line Width", Integer.valueOf(1));
		setComponentProperty("MACD", "Line Style", "Continuous");

		setComponentProperty("MACDAvg", "Line Color", Color.RED);
		setComponentProperty("MACDAvg", "Line Width", Integer.valueOf(1));
		setComponentProperty("MACDAvg", "Line Style", "Continuous");

		setComponentProperty("MACDDiff", "Color", Color.CYAN);
		setComponentProperty("MACDDiff", "Width", Integer.valueOf(1));

		setComponentProperty("Zero Line", "Line Color", Color.GRAY);
		setComponentProperty("Zero Line", "Line Width", Integer.valueOf(1));
		setComponentProperty("Zero Line", "Line Style", "Interrupted");
	}

	@Override
	protected void recalculate()
	{
		// With no data set this returns early and leaves the fields as they were, null on a first
		// call. The signal average reads macdSource, while the fast and slow averages are separate
		// instances that both read priceSource.
		AbstractChart dataSet = getDataSet();
		if (dataSet == null) return;
		SeriesAccessor start = dataSet.getStartTime();
		closePrice = new ClosePrice();
		signalAverage = new ExponentialMovingAverage(macdSource, start);
		slowAverage = new ExponentialMovingAverage(priceSource, start);
		fastAverage = new ExponentialMovingAverage(priceSource, start);
	}

	@Override
	protected double computeComponentValue(String componentName, Object time)
	{
		// Names other than MACD, MACDAvg and MACDDiff yield NaN.
		double v = Double.NaN;
		if (componentName.equals("MACD"))
			v = macdLine(time);
		else if (componentName.equals("MACDAvg"))
			v = signalLine(time);
		else if (componentName.equals("MACDDiff"))
			v = macdHistogram(time);
		return v;
	}

	private double macdLine(Object time)
	{
		return macdSource.value(time);
	}

	private double signalLine(Object time)
	{
		// Cached under MACDAvg. On a miss, the Double MACD Smoothing value is narrowed to float
		// for exponentialAverage over macdSource. That average pulls MACD line values, which fill
		// the VS2 cache as they are computed.
		double v = getValue(time, "MACDAvg");
		if (Double.isNaN(v))
		{
			Double signalLength = (Double) getProperty("MACD Smoothing").getValue();
			v = signalAverage.exponentialAverage(time, macdSource, signalLength.floatValue());
			putValue(time, "MACDAvg", v);
		}
		return v;
	}

	private double macdHistogram(Object time)
	{
		// Example: a MACD of 1.5 and a signal of 1.2 give 0.3, which is stored under MACDDiff. A
		// NaN result is stored too, but it still counts as a miss and is recomputed on every call.
		double v = getValue(time, "MACDDiff");
		if (Double.isNaN(v))
		{
			v = macdLine(time) - signalLine(time);
			putValue(time, "MACDDiff", v);
		}
		return v;
	}

	final double closePriceValue(Object time)
	{
		return closePrice.value(time);
	}

	final double fastMinusSlow(Object time)
	{
		// Memoized under VS2, a key that is not added as a component. Both averages read close
		// prices through priceSource. With the defaults 12 and 26, a fast EMA of 101.0 and a slow
		// EMA of 100.4 give 0.6.
		double v = getValue(time, "VS2");
		if (Double.isNaN(v))
		{
			Double fastLength = (Double) getProperty("Fast Smoothing").getValue();
			Double slowLength = (Double) getProperty("Slow Smoothing").getValue();
			v = fastAverage.exponentialAverage(time, priceSource, fastLength.floatValue()) - slowAverage.exponentialAverage(time, priceSource, slowLength.floatValue());
			putValue(time, "VS2", v);
		}
		return v;
	}

	@Override
	protected PlotItem createComponentRenderer(String componentName, String rendererName, DataSetProvider dataSource)
	{
		PlotItem renderer;
		// Only the "custom dataview" renderer name, which the constructor assigns to MACDDiff,
		// gets a MacdDataView2. It is passed this indicator so it can read the MACDDiff
		// properties, and every other name falls back to the base renderer.
		if (rendererName.equals("custom dataview"))
			renderer = new MacdDataView2(this, "custom dataview", dataSource);
		else
			renderer = super.createComponentRenderer(componentName, rendererName, dataSource);
		return renderer;
	}

	@Override
	public void fromXml(XmlNode node)
	{
		String version = node.getAttribute("version");
		// A missing version attribute, or any value other than "2.0", is treated as the old
		// format. Only the first child whose id is "computing" is rewritten, in place, before
		// super.fromXml reads the node.
		if (version == null || !version.equals("2.0"))
		{
			// Translate pre-2.0 XML representation to match version 2.0
			// property names.

			Vector children = node.getChildren();
			XmlNode propsNode = null;
			for (Object child : children)
			{
				XmlNode c = (XmlNode) child;
				String id = c.getAttribute("id");
				if (id != null && id.equals("computing"))
				{
					propsNode = c;
					break;
				}
			}
			if (propsNode != null)
			{
				Vector properties = propsNode.getChildren();
				for (Object child : properties)
				{
					XmlNode prop = (XmlNode) child;
					String name = prop.getAttribute("name");
					if (name == null) continue;
					// Each old length property gets its Smoothing name and the type double,
					// matching the double properties declared in the constructor.
					if (name.equals("Fast Length"))
					{
						prop.setAttribute("name", "Fast Smoothing");
						prop.setAttribute("type", "double");
					}
					else if (name.equals("Slow Length"))
					{
						prop.setAttribute("name", "Slow Smoothing");
						prop.setAttribute("type", "double");
					}
					else if (name.equals("MACD Length"))
					{
						prop.setAttribute("name", "MACD Smoothing");
						prop.setAttribute("type", "double");
					}
				}
			}
		}
		super.fromXml(node);
	}

	@Override
	public XmlNode toXml()
	{
		XmlNode node = super.toXml();
		// Because the output is marked 2.0, reading it back with fromXml skips the renaming step.
		node.setAttribute("version", "2.0");
		return node;
	}
}
