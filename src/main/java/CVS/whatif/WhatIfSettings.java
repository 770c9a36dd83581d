package CVS.whatif;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Persisted per-page state: the visibility flag and the what-if config. The page key is kept only
 * in memory.
 */
public class WhatIfSettings extends LifecycleObject {
/**
 * Visibility flag of the associated page.
 */
  private boolean visible = false;
/**
 * Global settings of component.
 */
  private WhatIfConfig settings = null;
/**
 * Page key.
 */
  private PageKey pageKey = null;

  @Override
  public void release() {
    // Repeated calls do nothing. Fields are cleared before super.release().
    if (isReleased2()) {
      return;
    }
    visible = false;
    settings = null;
    pageKey = null;
    super.release();
  }

/**
 * Loads settings data from xml.
 *
 * @param data the xml to process
 */
  public void loadFromXml(XmlNode data) {
    try {
      // Null data leaves the current values. A missing or non-"true" attribute gives false. A
      // failure is reported, not thrown, and visible may already be updated when the config load
      // fails.
      if (data == null) return;
      // visible
      visible = Boolean.parseBoolean(data.getAttribute("visible"));
      // settings
      settings = WhatIfConfig.load(data);
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "what-if: load from xml");
    }
  }
    
/**
 * Saves settings data to xml.
 *
 * @return the xml for saving
 */
  public XmlNode saveToXml() {
    // The local node shadows the settings field, so the config is read as this.settings. The page
    // key is not saved.
    XmlNode settings = new XmlNode("settings");
    // visible
    settings.setAttribute("visible", String.valueOf(this.visible));
    WhatIfConfig.save(this.settings, settings);
    return settings;
  }

/**
 * Sets associated page visibility flag.
 *
 * @param visible the visibility flag
 */
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

/**
 * Retrieves associated page visibility flag.
 *
 * @return the visibility flag
 */
  public boolean isVisible() {
    return this.visible;
  }

/**
 * Sets associated page settings.
 *
 * @param settings the settings
 */
  public void setSettings(WhatIfConfig settings) {
    this.settings = settings;
  }

/**
 * Retrieves associated page settings.
 *
 * @return the settings
 */
  public WhatIfConfig getSettings() {
    return this.settings;
  }

/**
 * Sets associated page key.
 *
 * @param key the key
 */
  public void setPageKey(PageKey key) {
    this.pageKey = key;
  }

/**
 * Retrieves associated page key.
 *
 * @return the key
 */
  public PageKey getPageKey() {
    return this.pageKey;
  }
}
