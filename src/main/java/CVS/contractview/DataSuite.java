package CVS.contractview;

import CVS.LifecycleObject;
import CVS.quotes.ServerAPI;
import CVS.xml.XmlNode;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;

/**
 * <p>Title: CVS</p>
 * <p>Description: The look settings for the client dynamic data panels.</p>
 */

class DataSuite
    extends LifecycleObject {

  private LookSettings look;

  public DataSuite() {
    this.look = new LookSettings();
  }

  /**
   * releaseTask
   *
   * @override release
   */
  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    super.release();
  }

  /**
   * clone - a safe deep copy.
   *
   * @return Object
   * @override clone
   */
  @Override
  public Object clone() {
    // A fresh DataSuite plus copyFrom gives the clone its own LookSettings, not a shared one. How
    // deep the copy goes rests on LookSettings.copyFrom.
    DataSuite clone = new DataSuite();
    clone.copyFrom(this);
    return clone;
  }

  /**
   * copyFrom - copies the values from the supplied source.
   *
   * @param other DataSuite
   */
  public void copyFrom(DataSuite other) {
    // Copying from itself or from null does nothing.
    if (other == this || other == null) {
      return;
    }
    if (look == null) {
      return; // released?
    }
    this.look.copyFrom(other.getLook());
  }

  /**
   * Attempts to read data from the supplied XML node.
   *
   * @param node XmlNode
   */
  public void loadXml(XmlNode node) {
    try {
      // A null node or a missing child throws here. That is caught below and reported, so loadXml
      // never throws.
      XmlNode c = node.getChild("data_look");
      look.fromXml(c);
    }
    catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "load from xml");
    }
  }

  /**
   * Attempts to write data to an XMl node.
   *
   * @return XmlNode
   */
  public XmlNode toXml() {
    // root is returned even if adding the look fails, and then it has no child.
    XmlNode root = new XmlNode("settings");
    try {
      root.addChild(look.toXml());
    }
    catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "save to xml");
    }
    return root;
  }

  /**
   * loadDefault - loads a suite from the application default settings.
   *
   * @return DataSuite
   */
  static DataSuite loadDefault() {
    // Without a cached node, the defaults built by the LookSettings constructor are returned.
    XmlNode node = ServerAPI.getInstance().getCachedSetting("DataSuite_default.xml");
    DataSuite def = new DataSuite();
    if (node != null) {
      def.loadXml(node);
    }
    return def;
  }

  /**
   * saveDefault - saves the given settings as the default.
   *
   * @param settings DataSuite
   */
  static void saveDefault(DataSuite settings) {
    // A null settings throws NullPointerException here.
    XmlNode root = settings.toXml();
    ServerAPI.getInstance().sendCachedRequest("DataSuite_default.xml", root);
  }

  /**
   * getLook
   *
   * @return LookSettings
   */
  public LookSettings getLook() {
    // This returns the live object, so changes made through it apply to this suite.
    return look;
  }

  /**
   * setColor
   *
   * @param colorRole ThemeColor
   * @param color Color
   */
  public void setColor(ThemeColor colorRole, Color color) {
    look.setColor(colorRole, color);
  }

  /**
   * getColor
   *
   * @param color ThemeColor
   * @return Color
   */
  public Color getColor(ThemeColor color) {
    return look.getColor(color);
  }

  /**
   * Sets the given font for the corresponding component.
   *
   * @param fontRole ThemeFont
   * @param font Font
   */
  public void setFont(ThemeFont fontRole, Font font) {
    look.setFont(fontRole, font);
  }

  /**
   * Gets the font currently active for the given component.
   *
   * @param fontRole ThemeFont
   * @return Font
   */
  public Font getFont(ThemeFont fontRole) {
    return look.getFont(fontRole);
  }

}
