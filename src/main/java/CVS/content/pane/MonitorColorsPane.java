/*
 * Edits the equities monitor's colors as a set of named color properties. It also maps them onto
 * the monitor's LookSettings, either on a caller's instance or on the stored default settings.
 * createSettings declares five colors, and onColorsChanged derives all five from one theme
 * background. save and applyToSettings both copy the edited values onto fixed LookSettings
 * property names: save loads the defaults, writes them and stores the result, while
 * applyToSettings only writes into the LookSettings it is given.
 */
package CVS.content.pane;

import CVS.ComponentsV2.ThemeColors;
import CVS.equities.monitor.settings.LookSettings;
import CVS.equities.monitor.settings.Settings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;

import java.awt.Color;

public class MonitorColorsPane extends ModuleConfig
{
    /**
     * Light gray used as the initial even-row background; it is public and static, so other code
     * can read the same default.
     */
    public static final Color evenRowColor = new Color(242,242,242);

    public MonitorColorsPane(String displayName)
    {
        super(displayName);
    }

    @Override
    protected PropertyContainer createSettings()
    {
        // The properties are registered through the group's change listener, and the group's model
        // is what the pane then edits.
        PropertyGroup root = new PropertyGroup();
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyVisitor visitor = root.getChangeListener();
        visitor.visit(factory.colorProperty("view background", Color.WHITE));
        visitor.visit(factory.colorProperty("view labels", Color.BLACK));
        visitor.visit(factory.colorProperty("even row background",evenRowColor));
        visitor.visit(factory.colorProperty("odd row background", Color.WHITE));
        visitor.visit(factory.colorProperty("grid", LookSettings.gridColor));
        return root.getModel();
    }

    @Override
    public void save()
    {
        // A fresh Settings is filled from the stored defaults, so every setting not touched below
        // keeps its default value when it is saved back.
        Settings settings = new Settings();
        Settings.loadDefault(settings);

        LookSettings lookSettings = settings.getLookSettings();
        PropertyContainer model = lookSettings.getSettings();
        model.getProperty("background").setValue(getColorByName("view background"));
        model.getProperty("foreground").setValue(getColorByName("view labels"));
        // Setting names and LookSettings names differ, e.g. "odd row background" maps to "table
        // odd bg"; both lists must stay in step with applyToSettings.
        model.getProperty("table odd bg").setValue(getColorByName("odd row background"));
        model.getProperty("table even bg").setValue(getColorByName("even row background"));
        model.getProperty("grid").setValue(getColorByName("grid"));
        // getColorByName yields null for a name that has no setting, and that null is what gets
        // written here.
        model.getProperty("table bid").setValue(getColorByName("data bid"));
        model.getProperty("table ask").setValue(getColorByName("data ask"));

        Settings.saveDefault(settings);
    }

    @Override
    protected void onColorsChanged(Color background, boolean widthDependedColors, boolean lighten)
    {
        // Even rows get a lightened variant of the background only when lighten is true; odd rows
        // always use the background itself, so with lighten false both row colors are equal.
        Color evenColor = lighten ? ColorUtils.adjustForBackground(background) : background;
        // Labels take white on a dark background and black otherwise.
        Color fore = ColorUtils.isDark(background) ? Color.WHITE : Color.BLACK;
        // The grid color is computed against both the background and the even-row color, so it is
        // derived after evenColor.
        Color gridColor = ThemeColors.computeGridColorAgainst(background, evenColor);

        getSetting("view background").setValue(background);
        getSetting("view labels").setValue(fore);
        getSetting("even row background").setValue(evenColor);
        getSetting("odd row background").setValue(background);
        getSetting("grid").setValue(gridColor);

    }

    /**
     * Same mapping as save, but it writes into the caller's LookSettings and persists nothing.
     */
    public void applyToSettings(LookSettings lookSettings)
    {
        PropertyContainer model = lookSettings.getSettings();
        model.getProperty("background").setValue(getColorByName("view background"));
        model.getProperty("foreground").setValue(getColorByName("view labels"));
        model.getProperty("table odd bg").setValue(getColorByName("odd row background"));
        model.getProperty("table even bg").setValue(getColorByName("even row background"));
        model.getProperty("grid").setValue(getColorByName("grid"));
        model.getProperty("table bid").setValue(getColorByName("data bid"));
        model.getProperty("table ask").setValue(getColorByName("data ask"));
    }

    /**
     * Returns the color held by the named setting, or null when getSetting returns null; a
     * non-Color value would throw ClassCastException.
     */
    protected Color getColorByName(String name)
    {
        Color result = null;
        Property s = getSetting(name);
        if (s != null)
        {
            result = ((Color) s.getValue());
        }
        return result;
    }
}
