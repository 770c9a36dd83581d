/*
 * Combines the look and data settings of a trading summary frame into one object that can be
 * copied, released, written as XML and stored or fetched as the shared default. toXml writes a
 * "settings" element with "look" and "data" children, and loadFromXML hands the same root to both
 * parts, each finding its own child. The default lives under one fixed name through
 * ServiceLocator's cached request and response calls.
 */
package trading.summary.settings;

import CVS.LifecycleObject;
import CVS.opm.tradesummary.SummaryColumnModel;
import CVS.properties.PropertyContainer;
import CVS.quotes.ServiceLocator;
import CVS.xml.XmlNode;

public class TradingSummarySettings extends LifecycleObject implements Cloneable {
  private final DataSettings dataSettings = new DataSettings();
  private LookSettings lookSettings = new LookSettings();

  @Override
  public void release() {
    if (isReleased2())
      return;
    lookSettings.release();
    dataSettings.release();
    super.release();
  }

  public void update(TradingSummarySettings instance) {
    if (instance == null || instance == this)
      return;
    lookSettings.update(instance.lookSettings);
    dataSettings.update(instance.dataSettings);
  }

  public TradingSummarySettings copy() {
    TradingSummarySettings clone = new TradingSummarySettings();
    // A fresh instance filled by update, so its look properties, columns and data values come from
    // this one.
    clone.update(this);
    return clone;
  }
  
  public void loadFromXML(XmlNode main) {
    lookSettings.loadFromXML(main);
    dataSettings.loadFromXML(main);
  }

  public LookSettings getLookSettings() {
    return lookSettings;
  }

  public DataSettings getDataSettings() {
    return dataSettings;
  }
  
  public PropertyContainer getSettings() {
    return lookSettings.getSettings();
  }
  
  public void loadDefault() {
    String filename = "Trading_Summary_default.xml";
    XmlNode node = ServiceLocator.getInstance().getCachedResponse(filename);
    // When no cached default exists, the built-in values set by the constructors stay.
    if (node != null)
      loadFromXML(node);
  }
  
  public void saveDefault() {
    String filename = "Trading_Summary_default.xml";
    ServiceLocator.getInstance().sendCachedRequest(filename, toXml());
  }

  public XmlNode toXml() {
    XmlNode v = new XmlNode("settings");
    v.addChild(lookSettings.toXml());
    v.addChild(dataSettings.toXml());
    return v;
  }

  public void setLookSettings(LookSettings lookSettings) {
    this.lookSettings = lookSettings;
  }

  public void updateColumns(SummaryColumnModel cm) {
    lookSettings.updateColumns(cm);
  }

  @Override
  public Object clone() {
    return copy();
  }
}
