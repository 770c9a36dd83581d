/*
 * Holds the news cards color theme as nine named color properties with default values.
 * onColorsChanged derives all nine from a single base color, and saveTo copies them into
 * LookSettings under short keys. The long property names are a contract shared with
 * NewsCardsPreviewContent and NewsCardsThemeEditor, which read the same strings. save builds a
 * fresh Settings object, has LookSettingsOwner prepare it, fills it, stores it, then releases it.
 */
package CVS.news.cards;

import CVS.news.look.LookSettings;
import CVS.news.look.Settings;
import CVS.news.print.Colors;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class NewsCardsModuleTheme extends ModuleConfig
{
    public NewsCardsModuleTheme(String key)
    {
        super(key);
    }

    @Override
    protected PropertyContainer createSettings()
    {
        // Each property is registered through the group's change listener. If one registration
        // throws, the properties after it are missing from the returned model.
        PropertyGroup group = new PropertyGroup();
        try
        {
            PropertyFactory factory = PropertyFactory.getInstance();
            PropertyVisitor visitor = group.getChangeListener();

            // Even rows default to light gray (242, 242, 242) and odd rows to white, which gives
            // striped rows.
            visitor.visit(factory.colorProperty("even rows background color", new Color(242, 242, 242)));
            visitor.visit(factory.colorProperty("even rows text color", Color.BLACK));
            visitor.visit(factory.colorProperty("odd rows background color", Color.WHITE));
            visitor.visit(factory.colorProperty("odd rows text color", Color.BLACK));
            visitor.visit(factory.colorProperty("header background color", Colors.NAVY));
            visitor.visit(factory.colorProperty("header foreground color", Color.WHITE));
            visitor.visit(factory.colorProperty("details foreground color", Color.BLACK));
            visitor.visit(factory.colorProperty("details background color", Color.WHITE));
            visitor.visit(factory.colorProperty("background", Color.WHITE));
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "CVSNewsCardsModuleTheme.createPropertiesSet() - ");
        }
        return group.getModel();
    }

    @Override
    protected void onColorsChanged(Color targetColor, boolean bright, boolean muted)
    {
        try
        {
            // A dark base color goes through adjustStrong and a light one through darkenStrong.
            // The header text is then chosen as white or black by the darkness of the resulting
            // header background.
            Color headerBg = ColorUtils.isDark(targetColor) ?
                    ColorUtils.adjustStrong(targetColor) : ColorUtils.darkenStrong(targetColor);

            Color headerFg = ColorUtils.isDark(headerBg) ?
                    Color.WHITE : Color.BLACK;

            setColor("header background color", headerBg);
            setColor("header foreground color", headerFg);


            Color oddRowBg = targetColor;
            // Even rows differ from odd rows only when muted is true. Otherwise both use the base
            // color, so the rows show no stripes. This lightening uses the ComponentsV2
            // ColorUtils, not the themes one.
            Color evenRowBg = muted ? CVS.ComponentsV2.ColorUtils.lightenMore(targetColor) : targetColor;
            Color odd = ColorUtils.isDark(oddRowBg) ? Color.WHITE : Color.BLACK;
            Color even = ColorUtils.isDark(evenRowBg) ? Color.WHITE : Color.BLACK;

            setColor("odd rows background color", oddRowBg);
            setColor("odd rows text color", odd);
            setColor("even rows background color", evenRowBg);
            setColor("even rows text color", even);
            // The details area copies the odd-row colors, while the overall background is always
            // the lightened base color.
            setColor("details background color", oddRowBg);
            setColor("details foreground color", odd);
            setColor("background", CVS.ComponentsV2.ColorUtils.lightenMore(targetColor));
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "CVSNewsCardsModuleTheme.setBaseColor() - ");
        }
    }

    @Override
    public void save()
    {
        try
        {
            Settings settings = new Settings();
            // The order is prepare, then fill, then store, then release; saveTo writes into the
            // LookSettings that the prepared Settings returns.
            LookSettingsOwner.prepare(settings);
            saveTo(settings);
            LookSettingsOwner.store(settings);
            settings.release();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "CVSNewsCardsModuleTheme.saveAsDefault() - ");
        }
    }

    public void saveTo(Settings settings)
    {
        try
        {
            LookSettings setup = settings.getLookSettings();

            // If a property is missing or does not hold a Color, getColor gives null, and that
            // null is stored under the key.
            setup.setProperty("odd_row_bg", getColor("odd rows background color"));
            setup.setProperty("odd_row_fg", getColor("odd rows text color"));
            setup.setProperty("even_row_bg", getColor("even rows background color"));
            setup.setProperty("even_row_fg", getColor("even rows text color"));
            setup.setProperty("header_bg", getColor("header background color"));
            setup.setProperty("header_fg", getColor("header foreground color"));
            setup.setProperty("details_fg", getColor("details foreground color"));
            setup.setProperty("details_bg", getColor("details background color"));
            setup.setProperty("bg", getColor("background"));
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "CVSNewsCardsModuleTheme.saveTo() - ");
        }
    }

    /**
     * Returns null when the setting does not exist or its value is not a Color.
     */
    private Color getColor(String settingsName)
    {
        Color color = null;
        Property property = getSetting(settingsName);
        if(property != null)
        {
            Object oldValue = property.getValue();
            if(oldValue instanceof Color)
            {
                color = (Color)oldValue;
            }
        }

        return color;
    }

    /**
     * Unknown setting names are ignored without any error.
     */
    private void setColor(String settingsName, Color color)
    {
        Property property = getSetting(settingsName);
        if(property != null)
        {
            property.setValue(color);
        }
    }
}
