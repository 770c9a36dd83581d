/*
 * Defines the market making theme as four color properties, for odd and even row backgrounds and
 * foregrounds, and maps them onto the look settings. writeThemeProperties copies them under short
 * keys and adds a grid color derived from both backgrounds; save applies them on top of the stored
 * defaults and writes the defaults back. onColorsChanged rebuilds all four colors from one base
 * color.
 */
package CVS.marketmaking;

import CVS.ComponentsV2.ColorUtils;
import CVS.ComponentsV2.ThemeColors;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class MarketMakingTheme extends ModuleConfig {
  public MarketMakingTheme(String configName) {
    super(configName);
  }

  @Override
  protected PropertyContainer createSettings() {
    // Both backgrounds start with the same color and both foregrounds with white.
    PropertyGroup group = new PropertyGroup();

    try{
      final PropertyFactory factory = PropertyFactory.getInstance();
      final  PropertyVisitor listener = group.getChangeListener();
      listener.visit(factory.colorProperty("Odd Background", new Color(30, 39, 61)));
      listener.visit(factory.colorProperty("Odd Foreground", Color.WHITE));
      listener.visit(factory.colorProperty("Even Background", new Color(30, 39, 61)));
      listener.visit(factory.colorProperty("Even Foreground", Color.WHITE));
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - create the theme properties");
    }

    return group.getModel();
  }

  /**
   * Returns null when the property is missing, holds a non-Color value, or the lookup throws.
   */
  public Color getColor(String name) {
    Color result = null;

    try{
      Property p = getSetting(name);
      if (p != null) {
        Object v = p.getValue();
        if (v != null && v instanceof Color)
          result = (Color) v;
      }
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - fetch the specified color from properties");
    }

    return result;
  }

  /**
   * Names with no matching property are ignored.
   */
  public void setColor(String name, Color c) {
    try{
      Property p = getSetting(name);
      if (p != null)
        p.setValue(c);
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - update the specified color from properties");
    }
  }

  @Override
  public void save(){
    MarketMakingSettings export = new MarketMakingSettings();
    MarketMakingSettings.loadDefaults(export.getSettings());

    writeThemeProperties(export);

    MarketMakingSettings.saveDefaults(export.getSettings());
    export.release();
  }

  public void writeThemeProperties(MarketMakingSettings settings){
    try{
      LookSettings looks = settings.getSettings();

      looks.setColor("obg",getColor("Odd Background"));
      looks.setColor("ebg",getColor("Even Background"));
      looks.setColor("ofg",getColor("Odd Foreground"));
      looks.setColor("efg", getColor("Even Foreground"));

      // Computed from both backgrounds, so the grid color follows a change to either one.
      final Color gridColor = ThemeColors.computeGridColorAgainst(getColor("Odd Background"),getColor("Even Background"));
      looks.setColor("grid", gridColor);
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - save the theme in the properties");
    }
  }

  @Override
  protected void onColorsChanged(final Color baseColor, boolean forSelection, boolean hilitRows) {
    try{
      // Even rows always take the base color; odd rows take a contrast-adjusted variant only when
      // hilitRows is set.
      setColor("Even Background", baseColor);

      if(hilitRows){
        final Color oddColor = ColorUtils.adjustForContrast(baseColor);
        setColor("Odd Background",oddColor);
      }else
        setColor("Odd Background", baseColor);

      // Foregrounds follow the base color's darkness, not the adjusted odd color, so both row
      // types share one text color.
      if(ColorUtil.isDark(baseColor)){
        setColor("Odd Foreground", Color.WHITE);
        setColor("Even Foreground", Color.WHITE);
      }else{
        setColor("Odd Foreground", Color.BLACK);
        setColor("Even Foreground", Color.BLACK);
      }
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"Market Making - set the base color to theme");
    }
  }
}
