/*
 * Defines the time and sales color theme, a set of named color and integer settings whose defaults
 * depend on the product type. When a base color changes, onColorsChanged derives the foreground,
 * even-row, grid, high and low colors from it, and the editor calls updateHighAndLowColors
 * directly when the odd-row background is edited. save and saveTo copy the theme settings into
 * time and sales preference keys, which are named differently from the theme keys.
 */
package CVS.timesales;

import CVS.ComponentsV2.ThemeColors;
import CVS.ProductConfig;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class TimeAndSalesTheme extends ModuleConfig
{
    public TimeAndSalesTheme(String key)
    {
        super(key);
    }

    @Override
    protected PropertyContainer createSettings()
    {
        // Each property is registered through the group's change listener, and the group's model
        // is returned as the settings.
        PropertyGroup group = new PropertyGroup();
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyVisitor visitor = group.getChangeListener();
        // Product type 1 gets one default palette and every other type gets another; the settings
        // after this block are shared by both.
        if(ProductConfig.getProductType() == 1)
        {
            visitor.visit(factory.colorProperty("odd rows background color", new Color(0xFFCC66)));
            visitor.visit(factory.colorProperty("even rows background color", new Color(0xFFFFCC)));
            Color blue = new Color(50, 150, 255);
            visitor.visit(factory.colorProperty("hg_level_1", blue));

            Color blue_green = new Color(0, 155, 155);
            visitor.visit(factory.colorProperty("hg_level_2", blue_green));

            Color orange = new Color(200, 100, 0);
            visitor.visit(factory.colorProperty("hg_level_3", orange));

            Color green = new Color(155, 155, 0);
            visitor.visit(factory.colorProperty("hg_level_4", green));

            Color dark_green = new Color(0, 150, 100);
            visitor.visit(factory.colorProperty("hg_level_5", dark_green));

            // These repeat the row defaults above, and the grid default is computed from them, so
            // a row default changed above must also be changed here.
            Color odd_row =  new Color(0xFFCC66);
            Color even_row = new Color(0xFFFFCC);
            Color gridColor = ThemeColors.computeGridColorAgainst(odd_row, even_row);
            visitor.visit(factory.colorProperty("table grid color", gridColor));
        }
        else
        {
            visitor.visit(factory.colorProperty("odd rows background color", Color.WHITE));
            visitor.visit(factory.colorProperty("even rows background color", new Color(0xF2F2F2)));
            Color blue = new Color(0xFFFFCC);
            visitor.visit(factory.colorProperty("hg_level_1", blue));

            Color blue_green = new Color(0x96EBFF);
            visitor.visit(factory.colorProperty("hg_level_2", blue_green));

            Color orange = new Color(0xCCCCFF);
            visitor.visit(factory.colorProperty("hg_level_3", orange));

            Color green = new Color(0xFFBEDC);
            visitor.visit(factory.colorProperty("hg_level_4", green));

            Color dark_green = new Color(0xFF9175);
            visitor.visit(factory.colorProperty("hg_level_5", dark_green));

            Color odd_row = Color.WHITE;
            Color even_row = new Color(0xF2F2F2);
            // The same rule applies here: these locals must equal the row defaults registered in
            // this branch.
            Color gridColor = ThemeColors.computeGridColorAgainst(odd_row, even_row);
            visitor.visit(factory.colorProperty("table grid color", gridColor));
        }

        visitor.visit(factory.colorProperty("odd rows foreground color", Color.BLACK));
        visitor.visit(factory.colorProperty("even rows foreground color", Color.BLACK));
        // The editor reads this integer to build its LevelsPanel.
        visitor.visit(factory.intProperty("highlightLevels", 1, 1, 5));
        visitor.visit(factory.colorProperty("new session background color", Color.RED));
        visitor.visit(factory.colorProperty("new session foreground color", Color.BLACK));

        // High and low start as plain blue and green; updateHighAndLowColors replaces them so they
        // stay distinguishable from the row backgrounds.
        visitor.visit(factory.colorProperty("high background color", Color.BLUE));
        visitor.visit(factory.colorProperty("low background color", Color.GREEN));
        return group.getModel();
    }

    /**
     * Always starts from blue and green, ignoring the current high and low settings, and adjusts
     * each one against the odd-row color passed in and the stored even-row color.
     */
    protected void updateHighAndLowColors(Color _oddRows)
    {
        Color _High = Color.BLUE;

        // A color can be adjusted twice, once for each row background it is too similar to.
        if(ColorUtil.isTooSimilar(_High, _oddRows))
           _High = ColorUtils.adjustForBackground(_High);

        Color evenRows = (Color)getSetting("even rows background color").getValue();

        if(ColorUtil.isTooSimilar(_High, evenRows))
           _High = ColorUtils.adjustForBackground(_High);

        Color _Low = Color.GREEN;

        if(ColorUtil.isTooSimilar(_Low, _oddRows))
           _Low = ColorUtils.adjustForBackground(_Low);

        // Reads the same setting again; nothing in between changes it.
        evenRows = (Color)getSetting("even rows background color").getValue();

        if(ColorUtil.isTooSimilar(_Low, evenRows))
           _Low = ColorUtils.adjustForBackground(_Low);

        getSetting("high background color").setValue(_High);
        getSetting("low background color").setValue(_Low);
    }

    @Override
    protected void onColorsChanged(Color color, boolean background, boolean useAlpha)
    {
        Color bkColor = color;
        // Without alpha, the even rows get the same background as the odd rows.
        Color evenRows = bkColor;
        if(useAlpha)
            evenRows = ColorUtils.adjustForBackground(bkColor);
        // One foreground is computed from the odd-row background and used for both row types.
        Color fgColor = ColorUtils.getAdjustedColor(bkColor, null, background);
        Color gridColor = ThemeColors.computeGridColorAgainst(bkColor, evenRows);

        // This runs before the even-row setting is written below, so the high and low colors are
        // checked against the previous even-row background.
        updateHighAndLowColors(bkColor);

        getSetting("odd rows background color").setValue(bkColor);
        getSetting("odd rows foreground color").setValue(fgColor);
        getSetting("even rows background color").setValue(evenRows);
        getSetting("even rows foreground color").setValue(fgColor);
        getSetting("table grid color").setValue(gridColor);
    }

    @Override
    public void save()
    {
        // A fresh preferences object is filled with the theme values and persisted; theme keys map
        // to differently named preference keys such as odd row and Table Grid Color.
        TimeSalesPreferences prefs = new TimeSalesPreferences();
        PropertyContainer container = prefs.getSettings();  
        container.getProperty("odd row").setValue(getSetting("odd rows background color").getValue());
        container.getProperty("even row").setValue(getSetting("even rows background color").getValue());
        container.getProperty("foreground color").setValue(getSetting("odd rows foreground color").getValue());
        container.getProperty("even rows foreground color").setValue(getSetting("even rows foreground color").getValue());
        container.getProperty("high bkcolor").setValue(getSetting("high background color").getValue());
        container.getProperty("low bkcolor").setValue(getSetting("low background color").getValue());
        container.getProperty("new session bkcolor").setValue(getSetting("new session background color").getValue());
        container.getProperty("new session fgcolor").setValue(getSetting("new session foreground color").getValue());
        container.getProperty("highlightLevels").setValue(getSetting("highlightLevels").getValue());
        container.getProperty("hg_level_1").setValue(getSetting("hg_level_1").getValue());
        container.getProperty("hg_level_2").setValue(getSetting("hg_level_2").getValue());
        container.getProperty("hg_level_3").setValue(getSetting("hg_level_3").getValue());
        container.getProperty("hg_level_4").setValue(getSetting("hg_level_4").getValue());
        container.getProperty("hg_level_5").setValue(getSetting("hg_level_5").getValue());
        container.getProperty("Table Grid Color").setValue(getSetting("table grid color").getValue());

        // Unlike saveTo, failures here are not caught.
        prefs.persist();
    }//save

    /**
     * Writes the same key mapping as save into the caller's container, so the two lists must be
     * kept in step; any failure is reported and skips the remaining copies.
     */
    public void saveTo(PropertyContainer container)
    {
        try
        {
            container.getProperty("odd row").setValue(getSetting("odd rows background color").getValue());
            container.getProperty("even row").setValue(getSetting("even rows background color").getValue());
            container.getProperty("foreground color").setValue(getSetting("odd rows foreground color").getValue());
            container.getProperty("even rows foreground color").setValue(getSetting("even rows foreground color").getValue());
            container.getProperty("high bkcolor").setValue(getSetting("high background color").getValue());
            container.getProperty("low bkcolor").setValue(getSetting("low background color").getValue());
            container.getProperty("new session bkcolor").setValue(getSetting("new session background color").getValue());
            container.getProperty("new session fgcolor").setValue(getSetting("new session foreground color").getValue());
            container.getProperty("highlightLevels").setValue(getSetting("highlightLevels").getValue());
            container.getProperty("hg_level_1").setValue(getSetting("hg_level_1").getValue());
            container.getProperty("hg_level_2").setValue(getSetting("hg_level_2").getValue());
            container.getProperty("hg_level_3").setValue(getSetting("hg_level_3").getValue());
            container.getProperty("hg_level_4").setValue(getSetting("hg_level_4").getValue());
            container.getProperty("hg_level_5").setValue(getSetting("hg_level_5").getValue());
            container.getProperty("Table Grid Color").setValue(getSetting("table grid color").getValue());
        }
        catch(Throwable _t)
        {
            ErrorReporter.report(_t, getClass(), "CVSTimeAndSalesModuleTheme.saveTo() - ");
        }
    }//saveTo
}
