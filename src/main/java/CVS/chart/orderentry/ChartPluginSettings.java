/*
 * Holds the order-entry chart plugin's options as named properties, along with a nested
 * TradingPadSettings. createSettings registers every property once, during field initialization.
 * getBoolean, getColor and getInt look a property up by its display name and fall back to false,
 * null or 0 when it is missing or holds another type. The bool, int and color setters and
 * loadSettings call restart after a change. Persistence goes through XML: saveSettings nests the
 * trading pad node inside the property node, loadSettings reads both back from that node, and
 * copyFrom and clone reuse that round trip.
 */
package CVS.chart.orderentry;

import CVS.FeatureGate;
import CVS.TimedObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.properties.StringConstraints;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

public class ChartPluginSettings
  extends TimedObject
{
  /**
   * createSettings assigns settingsBuilder as a side effect, and because settingsBuilder has no
   * initializer of its own, Java leaves that value in place. Giving it one, even = null, would
   * overwrite the builder after this line runs, and release would then throw.
   */
  private PropertyContainer settings = createSettings();
  private PropertyGroup settingsBuilder;
  private TradingPadSettings tradingPad = new TradingPadSettings();
  
  @Override
  public void release()
  {
    if (isReleased2()) {
      return;
    }
    settingsBuilder.release();
    super.release();
  }
  
  public PropertyContainer getSettings()
  {
    return settings;
  }
  
  private PropertyContainer createSettings()
  {
    PropertyFactory localPropertyFactory = PropertyFactory.getInstance();
    
    settingsBuilder = new PropertyGroup();
    // Each visit registers one property with the group. getModel at the end returns the container
    // holding them, and later lookups use these exact names.
    PropertyVisitor localPropertyVisitor = settingsBuilder.getChangeListener();
    
    localPropertyVisitor.visit(localPropertyFactory.boolProperty("Enable Plugin", true));
    
    localPropertyVisitor.visit(localPropertyFactory.boolProperty("Rescale To Fit Orders And Positions", true));
    
    localPropertyVisitor.visit(localPropertyFactory.boolProperty("Show Orders And Positions Outside Visible Timeframe", true));
    
    localPropertyVisitor.visit(localPropertyFactory.boolProperty("Enable Buy/Sell Buttons", false));
    
    localPropertyVisitor.visit(localPropertyFactory.boolProperty("Enable Slider View Tooltip", true));
    
    // Place Order Type has four choices when the beta gate is on and three otherwise; the default,
    // Preview the order, is in both lists.
    Vector localVector = new Vector(4);
    localVector.addElement("Enter the order immediately");
    localVector.addElement("Preview the order");
    if (FeatureGate.isBetaFeatureOn()) {
      localVector.addElement("Show order ticket");
    }
    localVector.addElement("Use setting from Order Entry Properties");
    
    Property localProperty = localPropertyFactory.stringProperty("Place Order Type", "Preview the order", new StringConstraints(localVector.elements(), "Use setting from Order Entry Properties"));
    // Under the extended gate the choice is disabled, and loadSettings forces it back to Preview
    // the order, so a saved value does not take effect.
    if (FeatureGate.isExtendedFeatureOn()) {
      localProperty.setDisabled(true);
    }
    localPropertyVisitor.visit(localProperty);
    
    localPropertyVisitor.visit(localPropertyFactory.boolProperty("Show Profit / Loss Line on Chart", true));
    
    localPropertyVisitor.visit(localPropertyFactory.boolProperty("Show Orders on the Chart", true));
    
    localPropertyVisitor.visit(localPropertyFactory.boolProperty("Show Positions on the Chart", true));
    
    // Legacy and Modern must match the literals in getOrdersStyle and its siblings; any other
    // stored text reads back as MODERN.
    localPropertyVisitor.visit(localPropertyFactory.stringProperty("Orders Presentation", "Modern", new String[] { "Legacy", "Modern" }));
    
    localPropertyVisitor.visit(localPropertyFactory.stringProperty("Positions Presentation", "Modern", new String[] { "Legacy", "Modern" }));
    
    localPropertyVisitor.visit(localPropertyFactory.stringProperty("PL Lines Presentation", "Modern", new String[] { "Legacy", "Modern" }));
    
    // Unlike the Place Order Type list, these options are written straight into the constraint's
    // field.
    StringConstraints localStringConstraints = new StringConstraints();
    localStringConstraints.options = new Vector();
    localStringConstraints.options.addElement("Minimized");
    localStringConstraints.options.addElement("Sliders Only");
    localStringConstraints.options.addElement("Short Labels");
    localStringConstraints.options.addElement("Detailed Labels");
    localPropertyVisitor.visit(localPropertyFactory.stringProperty("Orders Scale View", "Short Labels", localStringConstraints));
    
    localPropertyVisitor.visit(localPropertyFactory.boolProperty("Orders Scale Single Slider", true));
    

    localPropertyVisitor.visit(localPropertyFactory.colorProperty("Buy", Color.BLUE));
    localPropertyVisitor.visit(localPropertyFactory.colorProperty("Sell", Color.RED));
    localPropertyVisitor.visit(localPropertyFactory.colorProperty("Flat", Color.WHITE));
    localPropertyVisitor.visit(localPropertyFactory.colorProperty("Agregate", Color.GREEN.darker()));
    

    localPropertyVisitor.visit(localPropertyFactory.colorProperty("Ord Text", Color.YELLOW));
    localPropertyVisitor.visit(localPropertyFactory.colorProperty("Pos Text", Color.WHITE));
    

    localPropertyVisitor.visit(localPropertyFactory.colorProperty("P/L Gain Color", Color.BLUE));
    localPropertyVisitor.visit(localPropertyFactory.colorProperty("P/L Loss Color", Color.RED));
    localPropertyVisitor.visit(localPropertyFactory.colorProperty("P/L Breakeven Color", Color.WHITE));
    localPropertyVisitor.visit(localPropertyFactory.colorProperty("Hr Line Color", Color.YELLOW));
    localPropertyVisitor.visit(localPropertyFactory.intProperty("Hr Line Width", 1, 1, 5));
    
    localPropertyVisitor.visit(localPropertyFactory.intProperty("Ord Transp", 100, 0, 100));
    localPropertyVisitor.visit(localPropertyFactory.intProperty("Pos Transp", 100, 0, 100));
    localPropertyVisitor.visit(localPropertyFactory.intProperty("P/L Transp", 100, 0, 100));
    
    return settingsBuilder.getModel();
  }
  
  public boolean isEnabled()
  {
    return getBoolean("Enable Plugin");
  }
  
  public boolean isRescaleToFit()
  {
    return getBoolean("Rescale To Fit Orders And Positions");
  }
  
  /**
   * Returns exactly what isEnabled returns.
   */
  public boolean isActive()
  {
    if (isEnabled()) {
      return true;
    }
    return false;
  }
  
  public boolean isShowProfitLossLine()
  {
    return getBoolean("Show Profit / Loss Line on Chart");
  }
  
  public boolean isShowOrders()
  {
    return getBoolean("Show Orders on the Chart");
  }
  
  public boolean isShowPositions()
  {
    return getBoolean("Show Positions on the Chart");
  }
  
  public boolean getBoolean(String paramString)
  {
    // A missing property gives false, and the catch turns a null or non-Boolean value into false
    // as well: getBoolean("Buy") finds a Color, the cast fails, and false comes back. A misspelled
    // name also yields false.
    Property localProperty = settings.getProperty(paramString);
    if (localProperty == null) {
      return false;
    }
    try
    {
      return ((Boolean)localProperty.getValue()).booleanValue();
    }
    catch (Throwable localThrowable) {}
    return false;
  }
  
  public void setBoolean(String paramString, boolean paramBoolean)
  {
    // An unknown name returns before restart. Unlike in setColor, an exception from setValue is
    // not caught, so restart is skipped.
    Property localProperty = settings.getProperty(paramString);
    if (localProperty == null) {
      return;
    }
    localProperty.setValue(paramBoolean ? Boolean.TRUE : Boolean.FALSE);
    
    restart();
  }
  
  public Color getColor(String paramString)
  {
    Property localProperty = settings.getProperty(paramString);
    if (localProperty == null) {
      return null;
    }
    try
    {
      return (Color)localProperty.getValue();
    }
    catch (Throwable localThrowable) {}
    return null;
  }
  
  public int getInt(String paramString)
  {
    Property localProperty = settings.getProperty(paramString);
    if (localProperty == null) {
      // 0 is also the fallback, so a stored 0, such as a transparency of 0, cannot be told apart
      // from a missing or non-Integer property.
      return 0;
    }
    try
    {
      return ((Integer)localProperty.getValue()).intValue();
    }
    catch (Throwable localThrowable) {}
    return 0;
  }
  
  public void setInt(String paramString, int paramInt)
  {
    Property localProperty = settings.getProperty(paramString);
    if (localProperty == null) {
      return;
    }
    localProperty.setValue(Integer.valueOf(paramInt));
    
    restart();
  }
  
  public void setColor(String paramString, Color paramColor)
  {
    Property localProperty = settings.getProperty(paramString);
    if (localProperty == null) {
      return;
    }
    // A failure in setValue is swallowed, and restart still runs.
    try
    {
      localProperty.setValue(paramColor);
    }
    catch (Throwable localThrowable) {}
    restart();
  }
  
  public void loadSettings(XmlNode paramXmlNode)
  {
    // The same node feeds both the container and the trading pad, which finds its own trading
    // child inside it, where saveSettings placed it.
    settings.setPropertyKind(paramXmlNode);
    tradingPad.loadSettings(paramXmlNode);
    // This runs after loading, so the forced value replaces whatever the XML held.
    if (FeatureGate.isExtendedFeatureOn())
    {
      Property localProperty = settings.getProperty("Place Order Type");
      if (localProperty != null) {
        localProperty.setValue("Preview the order");
      }
    }
    restart();
  }
  
  public XmlNode saveSettings()
  {
    XmlNode localXmlNode = settings.getPropertyKind();
    // The trading pad node goes inside the property node, and loadSettings relies on that layout.
    localXmlNode.addChild(tradingPad.saveSettings());
    return localXmlNode;
  }
  
  public void copyFrom(ChartPluginSettings paramChartPluginSettings)
  {
    // Copying is a save followed by a load, so the extended-gate override and restart apply to the
    // copy too.
    loadSettings(paramChartPluginSettings.saveSettings());
  }
  
  @Override
  public Object clone()
  {
    // The new instance builds its own containers in createSettings, so the clone shares no
    // property objects with this one.
    ChartPluginSettings localChartPluginSettings = new ChartPluginSettings();
    localChartPluginSettings.copyFrom(this);
    return localChartPluginSettings;
  }
  
  public TradingPadSettings getTradingPad()
  {
    return tradingPad;
  }
  
  public PresentationStyle getOrdersStyle()
  {
    // The property is read without a null check. Only the exact text Legacy maps to LEGACY;
    // anything else maps to MODERN.
    String str = settings.getProperty("Orders Presentation").getValue().toString();
    if (str.equals("Legacy")) {
      return PresentationStyle.LEGACY;
    }
    return PresentationStyle.MODERN;
  }
  
  /**
   * A null style leaves the value unchanged, and unlike the typed setters this does not call
   * restart; the positions and P/L setters below behave the same way.
   */
  public void setOrdersStyle(PresentationStyle paramPresentationStyle)
  {
    Property localProperty = settings.getProperty("Orders Presentation");
    if (paramPresentationStyle == PresentationStyle.LEGACY) {
      localProperty.setValue("Legacy");
    } else if (paramPresentationStyle == PresentationStyle.MODERN) {
      localProperty.setValue("Modern");
    }
  }
  
  public PresentationStyle getPositionsStyle()
  {
    String str = settings.getProperty("Positions Presentation").getValue().toString();
    if (str.equals("Legacy")) {
      return PresentationStyle.LEGACY;
    }
    return PresentationStyle.MODERN;
  }
  
  public void setPositionsStyle(PresentationStyle paramPresentationStyle)
  {
    Property localProperty = settings.getProperty("Positions Presentation");
    if (paramPresentationStyle == PresentationStyle.LEGACY) {
      localProperty.setValue("Legacy");
    } else if (paramPresentationStyle == PresentationStyle.MODERN) {
      localProperty.setValue("Modern");
    }
  }
  
  public PresentationStyle getPlLinesStyle()
  {
    String str = settings.getProperty("PL Lines Presentation").getValue().toString();
    if (str.equals("Legacy")) {
      return PresentationStyle.LEGACY;
    }
    return PresentationStyle.MODERN;
  }
  
  public void setPlLinesStyle(PresentationStyle paramPresentationStyle)
  {
    Property localProperty = settings.getProperty("PL Lines Presentation");
    if (paramPresentationStyle == PresentationStyle.LEGACY) {
      localProperty.setValue("Legacy");
    } else if (paramPresentationStyle == PresentationStyle.MODERN) {
      localProperty.setValue("Modern");
    }
  }
}
