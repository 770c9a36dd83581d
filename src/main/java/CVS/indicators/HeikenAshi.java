/*
 * Draws Heiken Ashi candles computed from each bar's first value, high, low and close, using one
 * candle renderer for all four components. recalculate builds a HeikinAshiBars calculator whose
 * open, high, low and close series answer computeComponentValue. HeikenAshiSource feeds those
 * values to the renderer by component number. Because every component shares the renderer and the
 * source, the renderer, visibility, property and color methods treat component 0 as their owner.
 * toXml and fromXml persist the computing properties, the renderer attributes and each component's
 * visible flag.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.properties.PropertyContainer;
import CVS.chart.AbstractChart;
import CVS.chart.ChartRendererFactory;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.SeriesAccessor;
import CVS.chart.SeriesOptions;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HeikinAshiBars;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

public class HeikenAshi extends AbstractIndicator
  implements ValueStore
{
  /**
   * Adapter through which the shared renderer reads candle prices; one instance serves every
   * component.
   */
  private HeikenAshiSource candleSource;
  /**
   * Single renderer returned for every component and released once in dispose.
   */
  private PlotItem candles;
  private BarFirstValue baseCalculator;
  private HighPrice highCalculator;
  private LowPrice lowCalculator;
  private ClosePrice closeCalculator;
  private HeikinAshiBars haCalculator;

  public HeikenAshi()
  {
    setShowAll(true);
    setCategory(IndicatorGroup.OTHERS);
    setType("HA");
    setDescription("Heiken Ashi");
    this.candleSource = new HeikenAshiSource(this);

    // The renderer is built before the components are added, so that the renderer overrides can
    // return it for each of them.
    this.candles = ChartRendererFactory.createRenderer("Candles", this.candleSource);

    PropertyContainer renderer = this.candles.getAttributes();
    renderer.getProperty("High Candle Color").setValue(Color.white);

    renderer.getProperty("Low Candle Color").setValue(Color.red);

    renderer.getProperty("Wicks Color").setValue(Color.black);

    renderer.getProperty("Enable Wicks Color").setValue(Boolean.TRUE);

    renderer.getProperty("Candle Size").setValue("Large");

    // This order fixes the component numbers: HA Open 0, HA Close 1, HA High 2, HA Low 3.
    addComponent("HA Open", "Candles");
    addComponent("HA Close", "Candles");
    addComponent("HA High", "Candles");
    addComponent("HA Low", "Candles");
  }

  @Override
  public void dispose()
  {
    // Prevents the shared renderer from being released twice.
    if (isDisposed()) {
      return;
    }
    this.candles.release();
    super.dispose();
  }

  @Override
  protected void recalculate()
  {
    AbstractChart dataSet = getDataSet();
    if (dataSet == null)
      return;
    SeriesAccessor startTime = dataSet.getStartTime();

    this.highCalculator = new HighPrice();
    this.lowCalculator = new LowPrice();
    this.closeCalculator = new ClosePrice();
    this.baseCalculator = new BarFirstValue();

    // This indicator is passed in as the ValueStore the calculator keeps its per-bar results in.
    this.haCalculator = new HeikinAshiBars(startTime, this.baseCalculator, this.highCalculator, this.lowCalculator, this.closeCalculator, this);
  }

  @Override
  protected double computeComponentValue(String componentName, Object timeOrIndex)
  {
    if (componentName.equals("HA Open"))
      return this.haCalculator.getOpen().value(timeOrIndex);
    if (componentName.equals("HA High"))
      return this.haCalculator.getHigh().value(timeOrIndex);
    if (componentName.equals("HA Low"))
      return this.haCalculator.getLow().value(timeOrIndex);
    if (componentName.equals("HA Close"))
      return this.haCalculator.getClose().value(timeOrIndex);
    // Unknown component names get NaN.
    return 0.0D / 0.0D;
  }

  @Override
  public void putValue(Object timeOrIndex, String key, double value)
  {
    super.putValue(timeOrIndex, key, value);
  }

  @Override
  public double getValue(Object timeOrIndex, String key)
  {
    return super.getValue(timeOrIndex, key);
  }

  @Override
  protected PlotItem createComponentRenderer(String componentName, String interpolation, DataSetProvider source)
  {
    // Every component is drawn by the same renderer, so the name and interpolation are ignored.
    return this.candles;
  }

  @Override
  protected DataSetProvider createSource(int componentNumber)
  {
    return this.candleSource;
  }

  // All four components share one candle renderer, so only the first one reports visibility
  @Override
  public boolean isVisible(String componentName)
  {
    if (indexOfComponent(componentName) == 0)
    {
      return super.isVisible(componentName);
    }

    return false;
  }

  @Override
  public void setVisible(String componentName, boolean value)
  {
    super.setVisible(componentName, value);
  }

  @Override
  public boolean canAddComponents()
  {
    return false;
  }

  @Override
  public PropertyContainer getComponentProperties(int componentNumber)
  {
    // Only component 0 gets the editable attributes. The others get a wrapper whose
    // container-level writes do nothing, so candle settings are edited in one place.
    if (componentNumber == 0)
    {
      return this.candles.getAttributes();
    }

    return new ReadOnlyProperties(this, this.candles.getAttributes());
  }

  @Override
  public PlotItem getComponentRendererAt(int componentNumber)
  {
    return this.candles;
  }

  @Override
  public PlotItem getComponentRenderer(String componentName)
  {
    return this.candles;
  }

  @Override
  public Color getComponentColor(int componentNumber)
  {
    String componentName = getComponentNameAt(componentNumber);

    if (componentName == null)
    {
      // An unknown component number falls back to the inherited color.
      return super.getComponentColor(componentNumber);
    }
    // HA Open and HA Close have no color of their own here. A failure reading a renderer color,
    // such as a failed cast, also ends in the inherited color.
    try
    {
      PropertyContainer props = this.candles.getAttributes();
      if (componentName.equals("HA High"))
        return (Color)props.getProperty("High Candle Color").getValue();
      if (componentName.equals("HA Low")) {
        return (Color)props.getProperty("Low Candle Color").getValue();
      }

    }
    catch (Throwable e)
    {
    }

    return super.getComponentColor(componentNumber);
  }

  @Override
  public Color[] getColors()
  {
    // Hiding HA Open hides the whole candle set, so no colors are reported.
    if (!isVisible("HA Open"))
    {
      return new Color[0];
    }

    try
    {
      PropertyContainer props = this.candles.getAttributes();

      // Index 0 holds High Candle Color and index 1 holds Low Candle Color.
      Color[] colors = new Color[2];

      colors[0] = ((Color)props.getProperty("High Candle Color").getValue());

      colors[1] = ((Color)props.getProperty("Low Candle Color").getValue());

      return colors;
    }
    catch (Throwable e) {
    }
    return super.getColors();
  }

  @Override
  public void fromXml(XmlNode node)
  {
    Vector children = node.getChildren();

    for (int i = 0; i < children.size(); i++)
    {
      XmlNode child = (XmlNode)children.elementAt(i);

      // Children are matched by code or id attribute, not by position, so the order toXml writes
      // them in does not matter here.
      if (child.getCode().equals("components"))
      {
        Vector components = child.getChildren();

        for (int j = 0; j < components.size(); j++)
        {
          XmlNode componentElement = (XmlNode)components.elementAt(j);

          String componentName = componentElement.getAttribute("id");

          String visible = componentElement.getAttribute("visible");

          // A missing flag, or any value other than false in any case, leaves the component shown:
          // FALSE hides it, but no does not.
          boolean showLine = (visible == null) || (!visible.equalsIgnoreCase("false"));

          SeriesOptions component = findComponent(componentName);

          // Component ids that match no component are skipped.
          if (component != null)
            component.showLine = showLine;
        }
      }
      else if ("dataView".equals(child.getAttribute("id")))
      {
        // Restores the shared renderer's attributes that toXml wrote under this id.
        this.candles.getAttributes().setPropertyKind(child);
      }
      else if ((child.getAttribute("id") != null) && (child.getAttribute("id").equals("computing")))
      {
        this.properties.getModel().setPropertyKind(child);
      }
    }
  }

  @Override
  public XmlNode toXml()
  {
    XmlNode node = new XmlNode("indicator");
    node.setAttribute("id", this.type);

    // The computing node carries the indicator properties and the dataView node the renderer
    // attributes; fromXml looks for both ids.
    XmlNode kind = this.properties.getModel().getPropertyKind();

    kind.setAttribute("id", "computing");

    XmlNode dataViewKind = this.candles.getAttributes().getPropertyKind();

    dataViewKind.setAttribute("id", "dataView");

    XmlNode components = new XmlNode("components");

    for (int i = 0; i < this.components.size(); i++)
    {
      SeriesOptions options = (SeriesOptions)this.components.elementAt(i);

      XmlNode componentNode = new XmlNode("component");

      componentNode.setAttribute("id", options.name);
      // Written as the text true or false, which fromXml's comparison reads back.
      componentNode.setAttribute("visible", options.showLine ? "true" : "false");

      components.addChild(componentNode);
    }

    node.addChild(kind);
    node.addChild(dataViewKind);
    node.addChild(components);

    return node;
  }
}
