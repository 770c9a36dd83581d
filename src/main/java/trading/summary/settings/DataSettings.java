/*
 * Holds the data-related options of the trading summary (average price precision, refresh
 * interval, display currency and the account override) in one property container, with an
 * AccountSettings object built over that same container. The constructor must take the model and
 * change listener from the builder before initSettings registers the properties through that
 * listener. update copies values from another instance, and toXml writes the container plus the
 * saved accounts under a "data" element. getComponent hands out editor components bound to single
 * properties.
 */
package trading.summary.settings;

import CVS.LifecycleObject;
import CVS.accountsummary.AccountSettings;
import CVS.contract.CurrencyCode;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

import javax.swing.JComponent;

public class DataSettings extends LifecycleObject {
  private PropertyContainer settings;
  private PropertyGroup builder = new PropertyGroup();
  private PropertyVisitor root;
  private final AccountSettings quoteSettings;

  public DataSettings() {
    this.settings = builder.getModel();
    this.root = builder.getChangeListener();
    // Created only after settings is assigned, because it is built over that container.
    quoteSettings = new AccountSettings(settings);
    initSettings();
  }

  @Override
  public void release() {
    if (isReleased2())
      return;
    if (builder != null)
      builder.release();
    builder = null;
    root = null;
    settings = null;
    quoteSettings.release();
    super.release();
  }

  private void initSettings() {
    try {
      PropertyFactory f = PropertyFactory.getInstance();
      // Precision allows 0 to 10 and defaults to 4.
      root.visit(f.intProperty("Average price precision", 4, 0, 10));
      // The interval is bounded from 500 to 60000; the settings panel labels it in milliseconds.
      root.visit(f.intProperty("Refresh Data Interval", 4, 500, 60000));
      String defaultCurrency = CurrencyCode.USD.getCode();
      // Every CurrencyCode value's code becomes an allowed choice for the currency property, with
      // USD as the default.
      Vector<String> codesVector = new Vector<String>(33);
      CurrencyCode[] codesCodes = CurrencyCode.values();
      for (CurrencyCode code : codesCodes)
        codesVector.addElement(code.getCode());
      root.visit(f.stringProperty("currency", defaultCurrency, codesVector.elements()));
      root.visit(AccountSettings.getOverrideSetting());
    }
    catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "DataSettings - init() - ");
    }
  }

  void loadFromXML(XmlNode main) {
    // Expects the path main, then "data", then "container"; if main or "data" is missing, the
    // current values stay untouched.
    if (main != null && main.getChildCount() > 0) {
      XmlNode child = main.getChild("data");
      if (child != null) {
        XmlNode propsNode = child.getChild("container");
        settings.setPropertyKind(propsNode);
      }
    }
  }

  public void update(DataSettings instance) {
    if (instance == null || instance == this)
      return;
    try {
      // Container values are copied first, then the account settings; null and self-updates are
      // ignored above.
      builder.getModel().copyFrom(instance.builder.getModel());
      quoteSettings.copyFrom(instance.quoteSettings);
    }
    catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "DataSettings - update() - ");
    }
  }

  public int getAveragePricePrecision() {
    return (Integer)settings.getProperty("Average price precision").getValue();
  }

  public int getRefreshInterval() {
    return (Integer)settings.getProperty("Refresh Data Interval").getValue();
  }
  
  public String getCurrency() {
    return (String)settings.getProperty("currency").getValue();
  }
  
  public void setCurrency(String mnemonic) {
    settings.getProperty("currency").setValue(mnemonic);
  }

  /**
   * Returns null for an unknown id; LookEditorPanel sizes and places the returned component.
   */
  public JComponent getComponent(String id) {
    Property p = settings.getProperty(id);
    if (p != null)
      return p.getOrCreateComponent();
    return null;
  }

  public AccountSettings getQuoteSettings() {
    return quoteSettings;
  }

  public XmlNode toXml() {
    XmlNode dataNode = new XmlNode("data");
    dataNode.addChild(settings.getPropertyKind());
    quoteSettings.saveAccounts(dataNode);
    return dataNode;
  }
}
