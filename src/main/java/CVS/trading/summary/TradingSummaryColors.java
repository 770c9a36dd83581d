/*
 * Holds the trading summary's five theme colors as properties and moves them between the theme
 * system, the window's look settings and the saved default settings. createSettings defines the
 * properties with white-based defaults. onColorsChanged derives all five from one background
 * color, and save copies them into the default settings file. getColor and setColor give the panel
 * access by name and do nothing useful for names that have no property.
 */
package CVS.trading.summary;

import CVS.ComponentsV2.ThemeColors;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import trading.summary.settings.TradingSummarySettings;

import java.awt.Color;

public class TradingSummaryColors extends ModuleConfig {
    
    public TradingSummaryColors(String linkId) {
        super(linkId);
    }

    @Override
    protected PropertyContainer createSettings() {
        PropertyGroup settings = new PropertyGroup();
        PropertyFactory f = PropertyFactory.getInstance();
        PropertyVisitor v = settings.getChangeListener();
        v.visit(f.colorProperty("background", Color.WHITE));
        v.visit(f.colorProperty("foreground", Color.BLACK));
        v.visit(f.colorProperty("odd row background", Color.WHITE));
        v.visit(f.colorProperty("even row background", Color.WHITE));
        // The grid default is computed from the same white used as the background, the same way
        // onColorsChanged derives it from a chosen background.
        v.visit(f.colorProperty("grid", ThemeColors.computeGridColor(Color.WHITE)));        
        return settings.getModel();
    }

    @Override
    public void save() {
        // Starts from the stored defaults, so settings other than these five colors survive the
        // save.
        TradingSummarySettings state = new TradingSummarySettings();
        state.loadDefault();
        PropertyContainer look = state.getLookSettings().getSettings();
        look.getProperty("background").setValue(this.getColor("background"));
        look.getProperty("foreground").setValue(this.getColor("foreground"));
        look.getProperty("odd row background").setValue(this.getColor("odd row background"));
        look.getProperty("even row background").setValue(this.getColor("even row background"));
        look.getProperty("grid").setValue(this.getColor("grid"));
        state.saveDefault();
    }

    @Override
    protected void onColorsChanged(Color bg, boolean light, boolean alt) {
        Color fg = ColorUtils.getAdjustedColor(bg, null, light);
        // With alt set, even rows take a background-adjusted shade while odd rows keep bg.
        // Otherwise both row colors equal bg.
        Color oddRow = alt? ColorUtils.adjustForBackground(bg): bg;
        this.getSetting("background").setValue(bg);
        this.getSetting("foreground").setValue(fg);
        this.getSetting("even row background").setValue(oddRow);
        this.getSetting("odd row background").setValue(bg);
        this.getSetting("grid").setValue(ThemeColors.computeGridColor(bg));
    }

    protected Color getColor(String name) {
        Color color = null;
        Property property = getSetting(name);
        if (property != null) {
            // The cast relies on each named property holding a Color, as createSettings defines
            // them.
            color = (Color) property.getValue();
        }
        // Null when the name has no property.
        return color;
    }

    public void setColor(String name, Color color) {
        Property property = this.getSetting(name);
        if (property != null) {
            property.setValue(color);
        }
    }    
}
