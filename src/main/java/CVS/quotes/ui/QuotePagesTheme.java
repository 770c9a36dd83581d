/*
 * Holds the quote pages color scheme as named color settings and keeps them consistent with a base
 * background color. createSettings seeds eleven defaults and picks a different palette when
 * AppVersion reports a Qt-based build. onColorsChanged rebuilds every background from one base
 * color and derives each foreground through the apply* methods, which the theme editor also calls
 * when the user edits a single background. save and saveTo copy the settings into the differently
 * named keys of a QuotesPageSettings container.
 */
package CVS.quotes.ui;

import CVS.AppVersion;
import CVS.ComponentsV2.ThemeColors;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class QuotePagesTheme extends ModuleConfig
{
    /**
     * Passed to every foreground adjustment. It is set from the isInitialTheme flag of the last
     * onColorsChanged call and stays false until that call.
     */
    private boolean darkTheme;
    /**
     * The container that createSettings built most recently.
     */
    private PropertyContainer themeModel;

    public QuotePagesTheme (String name)
    {
        super(name);
    }

    @Override
    protected PropertyContainer createSettings ()
    {
        PropertyGroup group = new PropertyGroup();
        PropertyFactory factory = PropertyFactory.getInstance();
        // Each color is registered by passing it to the group's change listener. These names are
        // the keys that getSetting, the editor rows and save look up, so renaming one means
        // renaming it everywhere.
        PropertyVisitor changeListener = group.getChangeListener();

        // Qt-based builds get a bluish titled row and blue and orange-red net change colors. Other
        // builds use a gray titled row with white text, a pale yellow highlight, and green and red
        // net change colors.
        if(AppVersion.isQtBased())
        {
            changeListener.visit(factory.colorProperty("page header background color", Color.WHITE));
            changeListener.visit(factory.colorProperty("page header foreground color", Color.BLACK));
            changeListener.visit(factory.colorProperty("titled row background color", new Color(0xCC, 0xCC, 0xFF)));
            changeListener.visit(factory.colorProperty("titled row foreground color", new Color(0x00, 0x33, 0x66)));
            changeListener.visit(factory.colorProperty("row background color", Color.WHITE));
            changeListener.visit(factory.colorProperty("row foreground color", Color.BLACK));
            changeListener.visit(factory.colorProperty("highlight background color", Color.YELLOW));
            changeListener.visit(factory.colorProperty("highlight foreground color", Color.BLACK));
            changeListener.visit(factory.colorProperty("positive net change", new Color(0x00, 0x33, 0x99)));
            changeListener.visit(factory.colorProperty("negative net change", new Color(0xCC, 0x33, 0x00)));
        }

        else
        {
            changeListener.visit(factory.colorProperty("page header background color", Color.WHITE));
            changeListener.visit(factory.colorProperty("page header foreground color", Color.BLACK));
            changeListener.visit(factory.colorProperty("titled row background color", new Color(0x7F, 0x7F, 0x7F)));
            changeListener.visit(factory.colorProperty("titled row foreground color", Color.WHITE));
            changeListener.visit(factory.colorProperty("row background color", Color.WHITE));
            changeListener.visit(factory.colorProperty("row foreground color", Color.BLACK));
            changeListener.visit(factory.colorProperty("highlight background color", new Color(0xFF, 0xFF, 0x99)));
            changeListener.visit(factory.colorProperty("highlight foreground color", Color.BLACK));
            changeListener.visit(factory.colorProperty("positive net change", new Color(0x00, 0xA5, 0x00)));
            changeListener.visit(factory.colorProperty("negative net change", Color.RED));
        }

        // The grid default is derived from white in both branches, which matches the white row
        // backgrounds of both palettes.
        changeListener.visit(factory.colorProperty("table grid color", ThemeColors.computeGridColor(Color.WHITE)));
        this.themeModel = group.getModel();
        return this.themeModel;
    }

    /**
     * Sets the header text color from the header background. It then checks the fixed green and
     * red net change colors against that same background and swaps in a contrast color only when
     * ColorUtil judges them too similar.
     */
    protected void applyTextColors (Color baseGroundColor)
    {
        Color headerFgColor = ColorUtils.getAdjustedColor(baseGroundColor, null, this.darkTheme);
        Color positiveNetLight = new Color(0x00, 0xA5, 0x00);

        // For example, on a header background that isTooSimilar finds close to 0x00A500, the
        // positive color becomes getContrastColor's result; on white it stays 0x00A500.
        if (ColorUtil.isTooSimilar(baseGroundColor, positiveNetLight))
            positiveNetLight = ColorUtil.getContrastColor(baseGroundColor, positiveNetLight);

        // The net change colors start again from fixed green and red each time, so any edits the
        // user made to them are overwritten whenever this method runs.
        Color negativeNetLight = Color.RED;

        if (ColorUtil.isTooSimilar(baseGroundColor, negativeNetLight))
            negativeNetLight = ColorUtil.getContrastColor(baseGroundColor, negativeNetLight);

        this.getSetting("page header foreground color").setValue(headerFgColor);
        this.getSetting("positive net change").setValue(positiveNetLight);
        this.getSetting("negative net change").setValue(negativeNetLight);
    }

    /**
     * Each apply* foreground method sets one foreground from its paired background through
     * getAdjustedColor, using the stored darkTheme flag.
     */
    protected void applyTitledRowForeground (Color baseBackground)
    {
        Color fgColor = ColorUtils.getAdjustedColor(baseBackground, null, this.darkTheme);
        this.getSetting("titled row foreground color").setValue(fgColor);
    }

    protected void applyHighlightForeground (Color baseBackground)
    {
        Color fgColor = ColorUtils.getAdjustedColor(baseBackground, null, this.darkTheme);
        this.getSetting("highlight foreground color").setValue(fgColor);
    }

    protected void applyRowForeground (Color baseBackground)
    {
        Color fgColor = ColorUtils.getAdjustedColor(baseBackground, null, this.darkTheme);
        this.getSetting("row foreground color").setValue(fgColor);
    }

    /**
     * Recomputes all five backgrounds and every foreground from baseBackground, so any earlier
     * edits to these settings are lost.
     */
    @Override
    protected void onColorsChanged (Color baseBackground, boolean isInitialTheme, boolean duringFollow)
    {
        // The flag is stored before any apply* call because each of them reads it.
        this.darkTheme = isInitialTheme;
        Color baseColor = baseBackground;
        // Titled rows get a strong adjustment on a dark base and a strong darkening on a light
        // base, so they differ from plain rows either way.
        Color titledRowBackgroundColor = ColorUtils.isDark(baseColor) ? ColorUtils.adjustStrong(baseColor) : ColorUtils.darkenStrong(baseColor);
        Color highlightBackgroundColor = ColorUtils.pickHighlight(baseColor);
        Color tableGridColor = ThemeColors.computeGridColor(baseColor);

        // Foregrounds are derived here, before the backgrounds are stored below. The apply*
        // methods take their backgrounds as arguments, so this order does not depend on any stored
        // value.
        this.applyTextColors(baseColor);
        this.applyTitledRowForeground(titledRowBackgroundColor);
        this.applyHighlightForeground(highlightBackgroundColor);
        this.applyRowForeground(baseColor);

        // The header and the plain rows share the base color as their background.
        this.getSetting("page header background color").setValue(baseColor);
        this.getSetting("titled row background color").setValue(titledRowBackgroundColor);
        this.getSetting("row background color").setValue(baseColor);
        this.getSetting("highlight background color").setValue(highlightBackgroundColor);
        this.getSetting("table grid color").setValue(tableGridColor);
    }

    /**
     * Maps each theme setting onto its QuotesPageSettings key in a settings object seeded by
     * loadDefault, then persists it with saveDefault.
     */
    @Override
    public void save ()
    {
        QuotesPageSettings settings = new QuotesPageSettings();
        settings.loadDefault();
        PropertyContainer props = settings.getSettings();
        props.getProperty("Header Background").setValue(this.getSetting("page header background color").getValue());
        props.getProperty("Header Foreground").setValue(this.getSetting("page header foreground color").getValue());
        props.getProperty("Titled Row Background").setValue(this.getSetting("titled row background color").getValue());
        props.getProperty("Titled Row Foreground").setValue(this.getSetting("titled row foreground color").getValue());
        props.getProperty("Row Background").setValue(this.getSetting("row background color").getValue());
        props.getProperty("Row Foreground").setValue(this.getSetting("row foreground color").getValue());
        props.getProperty("Highlight Background").setValue(this.getSetting("highlight background color").getValue());
        props.getProperty("Highlight Foreground").setValue(this.getSetting("highlight foreground color").getValue());
        props.getProperty("Net Change Positive Color").setValue(this.getSetting("positive net change").getValue());
        props.getProperty("Net Change Negative Color").setValue(this.getSetting("negative net change").getValue());
        // The separator color has no setting of its own and takes the row background.
        props.getProperty("Separator Color").setValue(this.getSetting("row background color").getValue());
        props.getProperty("Table Grid Color").setValue(this.getSetting("table grid color").getValue());
        settings.saveDefault();
    }

    /**
     * Uses the same mapping as save but writes into the caller's container without persisting it.
     * Any error, such as a missing key, is reported rather than thrown, and keys set before the
     * error keep their new values.
     */
    public void saveTo (PropertyContainer props)
    {
        try
        {
            props.getProperty("Header Background").setValue(this.getSetting("page header background color").getValue());
            props.getProperty("Header Foreground").setValue(this.getSetting("page header foreground color").getValue());
            props.getProperty("Titled Row Background").setValue(this.getSetting("titled row background color").getValue());
            props.getProperty("Titled Row Foreground").setValue(this.getSetting("titled row foreground color").getValue());
            props.getProperty("Row Background").setValue(this.getSetting("row background color").getValue());
            props.getProperty("Row Foreground").setValue(this.getSetting("row foreground color").getValue());
            props.getProperty("Highlight Background").setValue(this.getSetting("highlight background color").getValue());
            props.getProperty("Highlight Foreground").setValue(this.getSetting("highlight foreground color").getValue());
            props.getProperty("Net Change Positive Color").setValue(this.getSetting("positive net change").getValue());
            props.getProperty("Net Change Negative Color").setValue(this.getSetting("negative net change").getValue());
            props.getProperty("Separator Color").setValue(this.getSetting("row background color").getValue());
            props.getProperty("Table Grid Color").setValue(this.getSetting("table grid color").getValue());
        }
        catch (Throwable thr)
        {
            ErrorReporter.report(thr, this.getClass(), "CVSQuotesPageModuleTheme.saveTo() - ");
        }
    }
}
