/*
 * Holds a named module configuration whose property container comes from the subclass. Settings
 * round-trip through an XmlNode tagged with the module name. clone uses that round trip: the
 * factory creates a new module with the same name, and this module's saved element is loaded into
 * it.
 */
package CVS.themes;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.xml.XmlNode;

import java.awt.Color;

public abstract class ModuleConfig extends LifecycleObject
{
  private String moduleName;

  private PropertyContainer settings;

  protected abstract PropertyContainer createSettings();

  public abstract void save();

  public ModuleConfig(String p_moduleName)
  {
    moduleName = p_moduleName;
    // createSettings is called from the base constructor, before any subclass field initializers
    // run.
    settings = createSettings();
  }

  public void release()
  {
    if(isReleased2())
      return;

    super.release();
  }
  

  public Object clone()
  {
    // The copy comes from the factory instead of super.clone, so it receives its own container
    // from createSettings before the saved values are loaded into it.
    ModuleConfig conf = ModuleFactory.getInstance().createModule(getModuleName());
    conf.loadFromElement(saveToElement());
    return conf;
  }

  public String getModuleName()
  {
    return moduleName;
  }

  public Property getSetting(String key)
  {
    return settings.getProperty(key);
  }

  public PropertyContainer getSettings()
  {
    return settings;
  }

  public XmlNode saveToElement()
  {
    XmlNode elem = settings.getPropertyKind();
    elem.setAttribute("module", getModuleName());
    return elem;
  }

  public void loadFromElement(XmlNode element)
  {
    settings.setPropertyKind(element);
  }

  /**
   * Empty hook that subclasses may override to react to color changes.
   */
  protected void onColorsChanged(Color p_colorTable, boolean p_bwcol, boolean p_oddEvenBck)
  {
  }
}
