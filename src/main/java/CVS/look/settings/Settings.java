/*
 * Holds a look palette and a symbol-settings part that are loaded, saved, copied and released
 * together. Static helpers keep only the palette in the shared cached document
 * "Event_Based_Instruments_default.xml". applyTo and applyAndSave pass a module's colors through a
 * temporary copy of a node, then into this object's own palette, before storing that palette as
 * the default.
 */
package CVS.look.settings;

import CVS.LifecycleObject;
import CVS.themes.ModuleConfig;
import CVS.eventinstruments.EventBasedInstrumentsColorScheme;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class Settings extends LifecycleObject implements Cloneable
{
  final private LookSettings palette = new LookSettings();
  final private SymbolSettings instruments = new SymbolSettings();

  public Settings() {
  }

  @Override
  public void release() {

    // When isReleased2() is true, the parts are not released a second time.
    if (isReleased2()) {
      return;
    }
    this.palette.release();
    this.instruments.release();
    super.release();
  }

  /**
   * Only the palette is read, so the instruments keep their current values. A missing response
   * changes nothing, and any failure is reported instead of thrown.
   */
  public static void loadDefault(final Settings settings) {
    try {
      final XmlNode data = ServiceLocator.getInstance().getCachedResponse(
          "Event_Based_Instruments_default.xml");
      if (data != null) {
        settings.getPalette().loadFromXML(data);
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, Settings.class, "Settings.loadDefault() - ");
    }
  }

  public static void saveDefault(final Settings settings) {
    if (settings == null) {
      return;
    }
    try {
      // Only the palette goes under the new "settings" root; the instruments are not part of the
      // default.
      XmlNode data = new XmlNode("settings");
      settings.getPalette().saveToXML(data);
      ServiceLocator.getInstance().sendCachedRequest(
          "Event_Based_Instruments_default.xml", data);
    } catch (Throwable e) {
      ErrorReporter.report(e, Settings.class, "Settings.saveDefault() - ");
    }
  }

  public void copyFrom(Settings other) {
    // A null source, or copying from itself, does nothing.
    if (other == null || other == this) {
      return;
    }
    this.palette.update(other.palette);
    this.instruments.copyFrom(other.instruments);
  }

  public Settings copy() {
    // The copy owns new parts of its own, so the caller must release it.
    Settings result = new Settings();
    result.copyFrom(this);
    return result;
  }

  public void load(XmlNode node) {
    this.palette.loadFromXML(node);
    this.instruments.loadFromXML(node);
  }

  public void save(XmlNode node) {
    this.palette.saveToXML(node);
    this.instruments.saveToXML(node);
  }

  public LookSettings getPalette() {
    return this.palette;
  }

  public  SymbolSettings getInstruments() {
    return this.instruments;
  }

  /**
   * Loads the node into a temporary Settings, applies the module's colors to its palette, writes it
   * back into the same node, then releases it. Null data does nothing. The module must be an
   * EventBasedInstrumentsColorScheme, or the cast fails.
   */
  public void applyTo(ModuleConfig module, final XmlNode data) {
    if (data != null) {
      Settings settings = new Settings();
      settings.load(data);
      ((EventBasedInstrumentsColorScheme) module).applyTo(settings.getPalette());
      settings.save(data);
      settings.release();
    }
  }

  public void applyAndSave(ModuleConfig module, final XmlNode data) {
    // A null module does nothing, not even the default save.
    if (module == null) {
      return;
    }
    // The node is rewritten first. The same colors then reach this palette, which is stored as the
    // shared default.
    applyTo(module, data);
    ((EventBasedInstrumentsColorScheme) module).applyTo(getPalette());
    Settings.saveDefault(this);
  }

  /**
   * copy() is used instead of Object.clone, so the final parts are new instances and are not
   * shared.
   */
  @Override
  public Object clone() {
    return copy();
  }

}
