/*
 * Holds the news module's seven theme color settings, gives them defaults, and derives a full
 * palette from one base color. createSettings registers the names that the headline table, the
 * text area and the properties panel look up. onColorsChanged records whether the theme is dark
 * before it calls the text-color setters, because they use that flag when adjusting a color. save
 * and saveTo map each setting onto the store key with the same meaning, such as "background color"
 * to "body bg", the key ChainedNewsPane reads for its background.
 */
package CVS.news.ui;

import CVS.ProductConfig;
import CVS.ComponentsV2.ThemeColors;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class NewsModuleTheme extends ModuleConfig
{

  /**
   * The dark-theme flag that the three text-color setters pass to ColorUtils.getAdjustedColor; it
   * stays false until onColorsChanged first runs.
   */
  private boolean isDark;

  public NewsModuleTheme(String name)
  {
    super(name);
  }

//---------------------------------------------------------------------
  @Override
  protected PropertyContainer createSettings()
  {
    PropertyGroup settings = new PropertyGroup();
    PropertyFactory f = PropertyFactory.getInstance();
    PropertyVisitor mc = settings.getChangeListener();

    // There are two default palettes: the Qt-based one puts light gray odd rows under white even
    // rows, and the other puts near-white gray even rows under white odd rows. Both register the
    // same seven names, so lookups by name work with either.
    if (ProductConfig.isQtBased()) {
        mc.visit(f.colorProperty("background color", Color.WHITE));
        mc.visit(f.colorProperty("text color", Color.BLACK));
        mc.visit(f.colorProperty("even rows background color", Color.WHITE));
        mc.visit(f.colorProperty("even rows text color", Color.BLACK));
        mc.visit(f.colorProperty("odd rows background color", Color.LIGHT_GRAY));
        mc.visit(f.colorProperty("odd rows text color", Color.BLACK));
        mc.visit(f.colorProperty("table grid color", ThemeColors.computeGridColorAgainst(
                   Color.WHITE, Color.LIGHT_GRAY)));
    }
    else {
      mc.visit(f.colorProperty("background color", Color.WHITE));
      mc.visit(f.colorProperty("text color", Color.BLACK));
      mc.visit(f.colorProperty("even rows background color", new Color(242, 242, 242)));
      mc.visit(f.colorProperty("even rows text color", Color.BLACK));
      mc.visit(f.colorProperty("odd rows background color", Color.WHITE));
    mc.visit(f.colorProperty("odd rows text color", Color.BLACK));
    mc.visit(f.colorProperty("table grid color", ThemeColors.computeGridColorAgainst(Color.WHITE,
             new Color(242, 242, 243))));
    }

    return settings.getModel();
  }


//---------------------------------------------------------------------
  protected void setTextColor(Color color)
  {
    // The stored text color is the given color adjusted for the current dark flag, not the given
    // color itself; NewsPropertiesPanel passes a background color here to get a matching text
    // color.
    color = ColorUtils.getAdjustedColor(color, null, isDark);

    Property property = getSetting("text color");
    property.setValue(color);
  }


//---------------------------------------------------------------------
  protected void setEvenRowsTextColor(Color color)
  {
    color = ColorUtils.getAdjustedColor(color, null, isDark);

    Property property = getSetting("even rows text color");
    property.setValue(color);
  }

  protected void setOddRowsTextColor(Color color)
  {
    color = ColorUtils.getAdjustedColor(color, null, isDark);

    Property property = getSetting("odd rows text color");
    property.setValue(color);
  }

//---------------------------------------------------------------------
  @Override
  protected void onColorsChanged(Color baseColor, boolean isDark, boolean adjust)
  {
    // This must be set first, because the three text-color setters below read it.
    this.isDark = isDark;

    Color bg = baseColor;

    // With adjust off, even and odd rows share the base color; with it on, even rows get a shade
    // derived from it, and the grid color is then computed against both backgrounds.
    Color evenBg = !adjust ? baseColor : ColorUtils.adjustForBackground(baseColor);

    Color gridColor = ThemeColors.computeGridColorAgainst(bg, evenBg);

    setTextColor(baseColor);
    setEvenRowsTextColor(baseColor);
    setOddRowsTextColor(baseColor);

    Property property = getSetting("background color");
    property.setValue(bg);

    property = getSetting("odd rows background color");
    property.setValue(bg);

    property = getSetting("even rows background color");
    property.setValue(evenBg);

    property = getSetting("table grid color");
    property.setValue(gridColor);
  }
//---------------------------------------------------------------------
  @Override
  public void save()
  {
    // The values go into a newly created NewsModule loaded with its defaults; the seven settings
    // are copied into its store, and then resetSettings is called on it.
    NewsModule module = new NewsModule();
    module.loadDefaults();

    PropertyContainer props = module.getSettings().getStore();

    Property property = props.getProperty("body bg");
    property.setValue(getSetting("background color").getValue());
    property = props.getProperty("body fg");
    property.setValue(getSetting("text color").getValue());
    property = props.getProperty("odd row bg");
    property.setValue(getSetting("odd rows background color").getValue());
    property = props.getProperty("odd row fg");
    property.setValue(getSetting("odd rows text color").getValue());
    property = props.getProperty("even row bg");
    property.setValue(getSetting("even rows background color").getValue());
    property = props.getProperty("even row fg");
    property.setValue(getSetting("even rows text color").getValue());
    property = props.getProperty("table grid color");
    property.setValue(getSetting("table grid color").getValue());

    module.resetSettings();
  }

  //---------------------------------------------------------------------
  void saveTo(PropertyContainer themeStore)
  {
    // Unlike save, a throw here is reported and not passed on; it stops the copy at that key, and
    // keys copied before it keep their new values.
    try
    {
      Property property = themeStore.getProperty("body bg");
      property.setValue(getSetting("background color").getValue());
      property = themeStore.getProperty("body fg");
      property.setValue(getSetting("text color").getValue());
      property = themeStore.getProperty("odd row bg");
      property.setValue(getSetting("odd rows background color").getValue());
      property = themeStore.getProperty("odd row fg");
      property.setValue(getSetting("odd rows text color").getValue());
      property = themeStore.getProperty("even row bg");
      property.setValue(getSetting("even rows background color").getValue());
      property = themeStore.getProperty("even row fg");
      property.setValue(getSetting("even rows text color").getValue());
      property = themeStore.getProperty("table grid color");
      property.setValue(getSetting("table grid color").getValue());
    }
    catch (Throwable th)
    {
      ErrorReporter.report(th, getClass(), "CVSNewsModuleTheme.saveTo() - ");
    }
  }
}
