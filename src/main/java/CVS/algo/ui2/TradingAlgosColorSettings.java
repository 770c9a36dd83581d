/*
 * Keeps seven colour settings for the trading algos view, each with a fixed default, and can
 * derive all of them from one background colour. The six settings other than view labels are
 * copied into a LookSettings property container. applyTheme writes them directly; save writes them
 * into freshly loaded default trading settings and stores those back as the default. colorFor is
 * the single read path both copy methods use.
 */
package CVS.algo.ui2;

import CVS.ComponentsV2.ThemeColors;
import CVS.q.G.lookSettings.LookSettings;
import CVS.q.G.lookSettings.TradingSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;

import java.awt.Color;

public class TradingAlgosColorSettings extends ModuleConfig {
   public TradingAlgosColorSettings(String name) {
      super(name);
   }

   @Override
   protected PropertyContainer createSettings() {
      PropertyGroup group = new PropertyGroup();
      PropertyFactory factory = PropertyFactory.getInstance();
      PropertyVisitor groupVisitor = group.getChangeListener();
      groupVisitor.visit(factory.colorProperty("view background", Color.WHITE));
      groupVisitor.visit(factory.colorProperty("view labels", Color.BLACK));
      groupVisitor.visit(factory.colorProperty("table row foreground", Color.BLACK));
      groupVisitor.visit(factory.colorProperty("table row background", Color.WHITE));
      groupVisitor.visit(factory.colorProperty("bg header", Color.WHITE));
      groupVisitor.visit(factory.colorProperty("fg header", Color.BLACK));
      // Unlike the other six defaults, the grid default comes from the shared LookSettings grid
      // colour.
      groupVisitor.visit(factory.colorProperty("grid", LookSettings.gridColor));
      return group.getModel();
   }

   @Override
   public void save() {
      TradingSettings dchlSettings = new TradingSettings();
      // Starting from the stored defaults keeps every look property not written below at its
      // default value.
      TradingSettings.loadDefault(dchlSettings);
      PropertyContainer look = dchlSettings.getLookSettings().getPropertyContainer();
      look.getProperty("background").setValue(this.colorFor("view background"));
      look.getProperty("row background").setValue(this.colorFor("table row background"));
      look.getProperty("background header").setValue(this.colorFor("bg header"));
      look.getProperty("foreground header").setValue(this.colorFor("fg header"));
      look.getProperty("row foreground").setValue(this.colorFor("table row foreground"));
      look.getProperty("grid color").setValue(this.colorFor("grid"));
      TradingSettings.saveDefault(dchlSettings);
   }

   @Override
   protected void onColorsChanged(Color background, boolean header, boolean table) {
      // Labels and row text are white on a background isDark accepts and black otherwise. The
      // header background comes from adjustStrong on a dark background and from darkenStrong on a
      // light one, and its text colour is chosen the same way from the result.
      Color fgColor = ColorUtils.isDark(background) ? Color.WHITE : Color.BLACK;
      Color altHeaderBackground = ColorUtils.isDark(background) ? ColorUtils.adjustStrong(background) : ColorUtils.darkenStrong(background);
      Color altHeaderForeground = ColorUtils.isDark(altHeaderBackground) ? Color.WHITE : Color.BLACK;
      Color altBackground = ColorUtils.adjustForBackground(background);
      Color gridColor = ThemeColors.computeGridColorAgainst(altBackground, altBackground);
      // Only the view background keeps the raw colour; row background and grid both build on the
      // adjusted altBackground, and the grid colour is computed with altBackground as both of its
      // arguments.
      this.getSetting("view background").setValue(background);
      this.getSetting("view labels").setValue(fgColor);
      this.getSetting("table row foreground").setValue(fgColor);
      this.getSetting("table row background").setValue(altBackground);
      this.getSetting("grid").setValue(gridColor);
      this.getSetting("bg header").setValue(altHeaderBackground);
      this.getSetting("fg header").setValue(altHeaderForeground);
   }

   public void applyTheme(LookSettings look) {
      PropertyContainer lookProps = look.getPropertyContainer();
      lookProps.getProperty("background").setValue(this.colorFor("view background"));
      lookProps.getProperty("row foreground").setValue(this.colorFor("table row foreground"));
      lookProps.getProperty("row background").setValue(this.colorFor("table row background"));
      lookProps.getProperty("grid color").setValue(this.colorFor("grid"));
      lookProps.getProperty("background header").setValue(this.colorFor("bg header"));
      lookProps.getProperty("foreground header").setValue(this.colorFor("fg header"));
   }

   protected Color colorFor(String settingKey) {
      // Returns null for a key with no setting; that null is then handed to setValue by save and
      // applyTheme.
      Color value = null;
      Property p = this.getSetting(settingKey);
      if (p != null) {
         value = (Color)p.getValue();
      }

      return value;
   }
}
