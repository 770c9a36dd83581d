/*
 * Bundles the look colors and the Java path settings, creates defaults for both, and passes copy,
 * clone, release and XML load and save on to each part in turn.
 */
package CVS.extension;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class Settings extends LifecycleObject {
  // Fields --------------------------------------------------------

  private LookSettings lookSettings;
  private ExtensionData javaSettings;

  // Init / release ------------------------------------------------------

  public Settings() {
    super();
    lookSettings = new LookSettings();
    javaSettings = new ExtensionData();
  }

  @Override
  public void release() {
    if (isReleased2()) return;

    lookSettings.release();
    javaSettings.release();

    super.release();
  }

  // Public -----------------------------------------------------------

  public ExtensionData getJavaSettings() {
    return javaSettings;
  }

  public LookSettings getLookSettings() {
    return lookSettings;
  }

  public void copyFrom(final Settings source) {
    // A null source or a copy from itself is ignored.
    if (source == null || source == this) return;

    lookSettings.copyFrom(source.lookSettings);
    javaSettings.copyFrom(source.javaSettings);
  }

  @Override
  public Object clone() {
    // The clone is a new Settings with default values, overwritten by this instance's values.
    Settings obj = new Settings();
    obj.copyFrom(this);
    return obj;
  }

  public void loadFromXml(final XmlNode rootNode) {
    try {

      // Both parts read from the same root; LookSettings reports its own errors, so a failure
      // there does not stop the Java part from loading.
      lookSettings.loadFromXml(rootNode);
      javaSettings.loadFromXml(rootNode);

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - load the settings from XML");
    }
  }

  public void saveToXml(final XmlNode rootNode) {
    try {

      lookSettings.saveToXml(rootNode);
      javaSettings.saveToXml(rootNode);

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - save the settings to XML");
    }
  }
}
