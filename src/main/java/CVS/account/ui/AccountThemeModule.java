/*
 * Holds the six account panel colors as theme properties and moves them between the theme system
 * and AccountInfoSettings. createSettings registers the colors under lowercase keys, and getColor
 * and setColor read and write them by key. onColorsChanged derives a full set from a theme base
 * color. save and saveTo copy the colors into the settings' capitalized property names, with the
 * border color going to Line Color.
 */
package CVS.account.ui;

import CVS.ComponentsV2.ThemeColors;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.util.ColorUtil;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyVisitor;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyFactory;
import CVS.properties.Property;

import java.awt.Color;

/**
 * Theme settings information for account panel.
 *
 */
public class AccountThemeModule extends ModuleConfig {

    public AccountThemeModule(String moduleName) {
        super(moduleName);
    }

    @Override
    protected PropertyContainer createSettings() {
        PropertyGroup props = new PropertyGroup();

        PropertyFactory factory = PropertyFactory.getInstance();

        PropertyVisitor visitor = props.getChangeListener();
        // getColor, setColor and the editor rows look up these exact keys, so renaming one means
        // changing every caller's string.
        visitor.visit(factory.colorProperty("background color", Color.WHITE));              // 0
        visitor.visit(factory.colorProperty("foreground color", Color.BLACK));              // 1
        visitor.visit(factory.colorProperty("border color", Color.GRAY));                  // 2
        visitor.visit(factory.colorProperty("breakeven color", Color.BLACK));              // 3
        // Green darkened twice, the same default that onColorsChanged starts from.
        visitor.visit(factory.colorProperty("positive color", Color.GREEN.darker().darker()));       // 4
        visitor.visit(factory.colorProperty("negative color", Color.RED));                  // 5

        return props.getModel();
    }

    /**
     * Save discrete settings into default settings object.
     */
    @Override
    public void save() {
        // Starts from freshly loaded defaults, so any setting not overwritten below keeps its
        // default value when written back.
        AccountInfoSettings settings = new AccountInfoSettings();
        settings.loadDefaultSettings();

        PropertyContainer properties = settings.getProperties();
        properties.getProperty("Background Color").setValue(getColor("background color"));
        properties.getProperty("Foreground Color").setValue(getColor("foreground color"));
        properties.getProperty("Line Color").setValue(getColor("border color"));
        properties.getProperty("Breakeven Color").setValue(getColor("breakeven color"));
        properties.getProperty("Positive Color").setValue(getColor("positive color"));
        properties.getProperty("Negative Color").setValue(getColor("negative color"));

        settings.saveDefaultSettings();
    }

    /**
     * Retrieves AI module related areas color;
     *
     * @param area area identifier
     * @return associated color.
     */
    public Color getColor(String area) {
        // Returns null when the key is not registered, when the value is not a Color, or when the
        // lookup throws; a failure is reported, not rethrown.
        Color result = null;
        try {
            Property setting = getSetting(area);
            if (setting != null) {
                result = (Color) setting.getValue();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "AI Module Theme - Get color");
        }
        return result;
    }

    /**
     * Assigns AI module area's color.
     *
     * @param area  area identifier.
     * @param color new color.
     */
    public void setColor(String area, Color color) {
        // Unknown keys are ignored silently; only exceptions from the lookup or the assignment are
        // reported.
        try {
            Property setting = getSetting(area);
            if (setting != null) {
                setting.setValue(color);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "AI Module Theme - Set color");
        }
    }

    @Override
    protected void onColorsChanged(Color base, boolean toneByTheme, boolean adjustChartColors) {
        Color background = base;
        // Foreground is derived from the base, and the breakeven color reuses it below, so the two
        // always match after a theme change.
        Color foreground = ColorUtils.getAdjustedColor(base, null, toneByTheme);

        Color grid = ThemeColors.computeGridColorAgainst(background, foreground);

        // negative & positive colors
        Color positive = Color.GREEN.darker().darker();
        // If the default dark green is too close to the background, ColorUtil picks a contrasting
        // variant of it; red gets the same check below.
        if (ColorUtil.isTooSimilar(background, positive)) {
            positive = ColorUtil.findContrastColor(background, positive, false);
        }
        Color negative = Color.RED;
        if (ColorUtil.isTooSimilar(background, negative)) {
            negative = ColorUtil.findContrastColor(background, negative, false);
        }

        setColor("background color", background);
        setColor("foreground color", foreground);
        setColor("border color", grid);
        setColor("breakeven color", foreground);
        setColor("positive color", positive);
        setColor("negative color", negative);
    }

    public void saveTo(AccountInfoSettings settings) {
        // Unlike save, this writes into the caller's settings without loading or saving defaults.
        // Any failure, such as a missing property name, is reported and stops the remaining
        // assignments.
        try {
            PropertyContainer properties = settings.getProperties();
            properties.getProperty("Background Color").setValue(getColor("background color"));
            properties.getProperty("Foreground Color").setValue(getColor("foreground color"));
            properties.getProperty("Line Color").setValue(getColor("border color"));
            properties.getProperty("Breakeven Color").setValue(getColor("breakeven color"));
            properties.getProperty("Positive Color").setValue(getColor("positive color"));
            properties.getProperty("Negative Color").setValue(getColor("negative color"));
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "AccountInformationModuleTheme.saveTo() - ");
        }
    }
}
