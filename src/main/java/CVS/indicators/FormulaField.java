/*
 * Builds Heiken Ashi Smoothed candles in two averaging stages and draws them with one shared
 * candles renderer. computeMa1Value smooths each raw bar open, high, low and close with the first
 * moving average. ohlcSource forms Heikin Ashi bars from those series, and computeComponentValue
 * smooths their open, high, low and close again with the second average. Both stages cache results
 * per key under "MA1_" and "MA2_" names, and refresh calls recompute bars from the changed bar
 * onward.
 */
package CVS.indicators;

import CVS.collections.ObjectListView;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.ChartRendererFactory;
import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.chart.SeriesOptions;
import CVS.chart.ValueFunction;
import CVS.indicators2.CumulativeAverage;
import CVS.indicators2.EmaIndicator;
import CVS.indicators2.SimpleMovingAverage;
import CVS.indicators2.WeightedAverageIndicator;
import CVS.indicators2.WindowIndicator;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HeikinAshiBars;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

public class FormulaField extends AbstractIndicator implements ValueStore
{
	/**
	 * Feed for candlesComponent. It reads component values by index, so the addComponent order
	 * below (Open, Close, High, Low) fixes which value is which.
	 */
	private HeikenAshiSource2 candleSource;
	private PlotItem candlesComponent;
	private SimpleMovingAverage smaCalc;
	private EmaIndicator emaCalc;
	private CumulativeAverage smmaCalc;
	private WeightedAverageIndicator lwmaCalc;
	private ValueFunction openSource, highSource, lowSource, closeSource;
	private HeikinAshiBars ohlcSource;

	public FormulaField()
	{
		setShowAll(true);
		setCategory(IndicatorGroup.OTHERS);
		setType("HAS");
		setDescription("Heiken Ashi Smoothed");
		candleSource = new HeikenAshiSource2(this);
		// ** one candles renderer fed by the smoothed values
		candlesComponent = ChartRendererFactory.createRenderer("Candles", candleSource);
		PropertyContainer attributes = candlesComponent.getAttributes();
		attributes.getProperty("High Candle Color").setValue(Color.WHITE);
		attributes.getProperty("Low Candle Color").setValue(Color.RED);
		attributes.getProperty("Wicks Color").setValue(Color.BLACK);
		attributes.getProperty("Enable Wicks Color").setValue(Boolean.TRUE); 
		attributes.getProperty("Candle Size").setValue("Large");
		addComponent("HAS Open", "Candles");
		addComponent("HAS Close", "Candles");
		addComponent("HAS High", "Candles");
		addComponent("HAS Low", "Candles");
		PropertyFactory factory = PropertyFactory.getInstance();
		// ** moving average kinds
		Vector vector = new Vector(7);
		vector.addElement("SMA");
		vector.addElement("EMA");
		vector.addElement("SMMA");
		vector.addElement("LWMA");
		// Each property gets its own elements() call because an Enumeration can be walked only
		// once.
		addProperty(factory.stringProperty("Moving Avrg 1", "SMMA", vector.elements()));
		addProperty(factory.intProperty("Moving Avrg 1 Length", 6, 1,
				10000));
		addProperty(factory.stringProperty("Moving Avrg 2", "LWMA", vector.elements()));
		addProperty(factory.intProperty("Moving Avrg 2 Length", 2, 1,
				10000));
		addNamePart("Moving Avrg 1 Length");
		addNamePart("Moving Avrg 2 Length");
	}

	@Override
	public void dispose()
	{
		if (isDisposed())
			return;
		candlesComponent.release();
		super.dispose();
	}

	@Override
	protected void initialize()
	{
		// The calculators are dropped so selectMovingAverage rebuilds them against the current
		// chart's price series. Without a chart they stay null, and ohlcSource and the raw sources
		// keep their earlier values.
		smaCalc = null;
		emaCalc = null;
		smmaCalc = null;
		lwmaCalc = null;
		AbstractChart chart = getChart();
		if (chart == null)
			return;
		SeriesAccessor p = chart.getStartTime();
		ohlcSource = new HeikinAshiBars(p, new HasMa1Source(this, "HAS Open"),
				new HasMa1Source(this, "HAS High"), new HasMa1Source(this, "HAS Low"),
				new HasMa1Source(this, "HAS Close"), this);
		openSource = new BarFirstValue();
		closeSource = new ClosePrice();
		highSource = new HighPrice();
		lowSource = new LowPrice();
	}

	/**
	 * Creates each kind's calculator on first use and reuses it afterwards, so when both stages
	 * name the same kind they share one instance. Any name other than SMA, EMA, SMMA or LWMA gives
	 * null.
	 */
	private WindowIndicator selectMovingAverage(String s)
	{
		if (s.equals("SMA"))
		{
			if (smaCalc == null)
				smaCalc = new SimpleMovingAverage(null, getPriceSeries());
			return smaCalc;
		}
		if (s.equals("EMA"))
		{
			if (emaCalc == null)
				emaCalc = new EmaIndicator(null, getPriceSeries());
			return emaCalc;
		}
		if (s.equals("SMMA"))
		{
			if (smmaCalc == null)
				smmaCalc = new CumulativeAverage(null, getPriceSeries());
			return smmaCalc;
		}
		if (s.equals("LWMA"))
		{
			if (lwmaCalc == null)
				lwmaCalc = new WeightedAverageIndicator(null, getPriceSeries());
			return lwmaCalc;
		}
		return null;
	}

	/**
	 * s is a component name that selects which raw bar value (open, high, low or close) is
	 * averaged with the Moving Avrg 1 kind and length. A name outside the four leaves d as NaN,
	 * which is then cached as -Infinity.
	 */
	final double computeMa1Value(String s, Object key)
	{
		double d = getValue(key, "MA1_" + s);
		if (Double.isNaN(d))
		{
			WindowIndicator wvc = selectMovingAverage((String) getProperty(
					"Moving Avrg 1").getValue());
			Integer length = ((Integer) getProperty("Moving Avrg 1 Length")
					.getValue());
			if (s.equals("HAS Open"))
				d = wvc.compute(key, openSource, length);
			if (s.equals("HAS High"))
				d = wvc.compute(key, highSource, length);
			if (s.equals("HAS Low"))
				d = wvc.compute(key, lowSource, length);
			if (s.equals("HAS Close"))
				d = wvc.compute(key, closeSource, length);
			// ** a missing value is cached as -Infinity so it is not computed again
			if (Double.isNaN(d))
				d = Double.NEGATIVE_INFINITY;
			putValue(key, "MA1_" + s, d);
		}

		// A cached hit is returned without recomputing. The -Infinity marker, and any genuinely
		// infinite average, comes back as NaN.
		if (Double.isInfinite(d))
			d = Double.NaN;
		return d;
	}

	/**
	 * Stage two follows the same caching scheme as computeMa1Value but uses the Moving Avrg 2
	 * settings over ohlcSource's Heikin Ashi series. With the defaults, this is an LWMA of length
	 * 2 over bars built from SMMA-6 averages.
	 */
	@Override
	protected double computeComponentValue(String componentName, Object key)
	{
		double d = getValue(key, "MA2_" + componentName);
		if (Double.isNaN(d))
		{
			WindowIndicator wvc = selectMovingAverage((String) getProperty(
					"Moving Avrg 2").getValue());
			Integer length = ((Integer) getProperty("Moving Avrg 2 Length")
					.getValue());
			if (componentName.equals("HAS Open"))
				d = wvc.compute(key, ohlcSource.getOpen(), length);
			if (componentName.equals("HAS High"))
				d = wvc.compute(key, ohlcSource.getHigh(), length);
			if (componentName.equals("HAS Low"))
				d = wvc.compute(key, ohlcSource.getLow(), length);
			if (componentName.equals("HAS Close"))
				d = wvc.compute(key, ohlcSource.getClose(), length);
			// ** a missing value is cached as -Infinity so it is not computed again
			if (Double.isNaN(d))
				d = Double.NEGATIVE_INFINITY;
			putValue(key, "MA2_" + componentName, d);
		}
		if (Double.isInfinite(d))
			d = Double.NaN;
		return d;
	}

	/**
	 * Every component is drawn by the single candles renderer, whatever its name, and createSource
	 * always hands out the single candleSource.
	 */
	@Override
	protected PlotItem createComponentRenderer(String seriesName, String code,
			DataSetProvider src)
	{
		return candlesComponent;
	}

	@Override
	protected DataSetProvider createSource(int seriesIndex)
	{
		return candleSource;
	}

	/**
	 * Only the first component (HAS Open) reports its stored visibility; the others always read as
	 * hidden.
	 */
	@Override
	public boolean isVisible(String componentName)
	{
		if (indexOfComponent(componentName) == 0)
			return super.isVisible(componentName);
		else return false;
	}

	@Override
	public void setVisible(String componentName, boolean visible)
	{
		super.setVisible(componentName, visible);
	}

	@Override
	public boolean canAddComponents()
	{
		return false;
	}

	/**
	 * Index 0 exposes the renderer's attributes for editing. Every other index gets a
	 * ReadOnlySettings view of the same attributes, which ignores writes.
	 */
	@Override
	public PropertyContainer getComponentProperties(int componentIndex)
	{
		if (componentIndex == 0)
		{
			return candlesComponent.getAttributes();
		}
		return new ReadOnlySettings(this, candlesComponent.getAttributes());
	}

	@Override
	public PlotItem getComponentRendererAt(int componentIndex)
	{
		return candlesComponent;
	}

	@Override
	public PlotItem getComponentRenderer(String componentName)
	{
		return candlesComponent;
	}

	/**
	 * HAS High and HAS Low take the High Candle Color and Low Candle Color from the renderer.
	 * Other names, a null name, or any exception while reading fall back to the superclass colour.
	 */
	@Override
	public Color getComponentColor(int componentIndex)
	{
		String name = getComponentNameAt(componentIndex);
		if (name == null)
			return super.getComponentColor(componentIndex);
		try
		{
			PropertyContainer props = candlesComponent.getAttributes();
			if (name.equals("HAS High"))
				return (Color) props.getProperty("High Candle Color").getValue();
			if (name.equals("HAS Low"))
				return (Color) props.getProperty("Low Candle Color").getValue();
		} catch (Throwable e)
		{
		}
		return super.getComponentColor(componentIndex);
	}

	@Override
	public Color[] getColors()
	{
		// Returns an empty array while HAS Open is hidden. Otherwise it returns the high and low
		// candle colours, or the superclass colours if reading them fails.
		if (!isVisible("HAS Open"))
			return new Color[0];
		try
		{
			Color[] colors = new Color[2];
			PropertyContainer props = candlesComponent.getAttributes();
			colors[0] = (Color) props.getProperty("High Candle Color")
					.getValue();
			colors[1] = (Color) props.getProperty("Low Candle Color")
					.getValue();
			return colors;
		} catch (Throwable e)
		{
		}
		return super.getColors();
	}

	/**
	 * Reads the layout toXml writes, in any child order. A "components" node restores each named
	 * component's showLine: a missing attribute means visible, "false" in any case means hidden,
	 * and unknown names are skipped. "dataView" loads the renderer attributes and "computing"
	 * loads the indicator properties.
	 */
	@Override
	public void fromXml(XmlNode config)
	{
		Vector vc = config.getChildren();
		for (int i = 0; i < vc.size(); i++)
		{
			XmlNode n = (XmlNode) vc.elementAt(i);
			if (n.getCode().equals("components"))
			{
				Vector vc1 = n.getChildren();
				for (int j = 0; j < vc1.size(); j++)
				{
					XmlNode compNode = (XmlNode) vc1.elementAt(j);
					String compName = compNode.getAttribute("id");
					String isVisibleStr = compNode.getAttribute("visible");
					boolean isVisible = isVisibleStr == null ? true : !(isVisibleStr.equalsIgnoreCase("false"));
					SeriesOptions comp = findComponent(compName);
					if (comp != null)
						comp.showLine = isVisible;
				}
			}
			else if (n.getAttribute("id").equals("dataView"))
			{
				candlesComponent.getAttributes().setPropertyKind(n);
			}
			else if ((n.getAttribute("id") != null) && (n.getAttribute("id").equals("computing")))
			{
				getProperties().setPropertyKind(n);
			}
		}
	}

	/**
	 * Writes the indicator properties as "computing", the renderer attributes as "dataView", and
	 * one "component" node per component carrying its visibility.
	 */
	@Override
	public XmlNode toXml()
	{
		XmlNode hm = new XmlNode("indicator");
		hm.setAttribute("id", type);
		XmlNode comp = getProperties().getPropertyKind();
		comp.setAttribute("id", "computing");
		XmlNode xmlView = candlesComponent.getAttributes().getPropertyKind();
		xmlView.setAttribute("id", "dataView");
		// ** now the visibility of the components
		XmlNode xmlComps = new XmlNode("components");
		for (int i=0;i<components.size();i++)
		{
			SeriesOptions so = (SeriesOptions)components.elementAt(i);
			XmlNode xmlComp = new XmlNode("component");
			xmlComp.setAttribute("id", so.name);
			xmlComp.setAttribute("visible", (so.showLine ? "true" : "false"));
			xmlComps.addChild(xmlComp);
		}
		hm.addChild(comp);
		hm.addChild(xmlView);
		hm.addChild(xmlComps);
		return hm;
	}

	@Override
	public void putValue(Object key, String varName, double value)
	{
		super.putValue(key, varName, value);
	}

	@Override
	public double getValue(Object key, String varName)
	{
		return super.getValue(key, varName);
	}

	/**
	 * After the superclass refresh, bars from the given one to the end of the series are updated
	 * again by invalidateFrom.
	 */
	@Override
	public synchronized void refresh(Object to)
	{
		super.refresh(to);
		invalidateFrom(to);
	}

	@Override
	public void refreshAndNotify(Object from)
	{
		super.refreshAndNotify(from);
		invalidateFrom(from);
	}

	@Override
	public void resetValues()
	{
	}

	/**
	 * start counts the bars from from's index to the end of the price series, e.g. size 100 and
	 * index 90 give 10. That count goes to toPoint, and each non-null bar returned is passed to
	 * updateAll. A null from does nothing, and a non-null from must be a PriceBar.
	 */
	private void invalidateFrom(Object from)
	{
		if (from == null)
			return;
		int start = getPriceSeries().size()
				- ((PriceBar) from).index;
		ObjectListView tmp = getPriceSeries().toPoint(from, start);
		for (int i = 0; i < tmp.size(); i++)
		{
			PriceBar da = (PriceBar) tmp.get(i);
			if (da != null)
				updateAll(da);
		}
	}
}
