/*
 * Holds the color settings of the basic option chain theme and keeps the derived colors consistent
 * with their backgrounds. createSettings builds the named color properties, with defaults that
 * depend on ProductConfig.isQtBased(). onColorsChanged derives all of them from one background
 * color, and the set*Colors methods re-derive the colors that depend on a single edited
 * background. save and saveTo copy the colors onto OptionsSettings keys that use different names.
 * The odd flag stored by onColorsChanged is passed to every later foreground computation.
 */
package CVS.options.chain;

import CVS.ProductConfig;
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

public class OptionsBasicTheme extends ModuleConfig
{
    public OptionsBasicTheme(final String name)
    {
        super(name);
    }

    @Override
    protected PropertyContainer createSettings()
    {
        final PropertyGroup themes = new PropertyGroup();
        final PropertyFactory pFactory = PropertyFactory.getInstance();
        // Properties are added by visiting them with the group's change listener, and getModel at
        // the end returns what those visits built.
        final PropertyVisitor settings = themes.getChangeListener();
        // Both branches give odd rows white, black and the same net-change colors. The Qt branch
        // uses white for even rows and highlights and a (0,51,153) strike column with white text.
        // The other branch uses (242,242,242) even rows, a (255,255,153) highlight and
        // (217,217,217) strikes with black text.
        if(ProductConfig.isQtBased())
        {
            settings.visit(pFactory.colorProperty("Odd Background Color", Color.WHITE));
            settings.visit(pFactory.colorProperty("Odd Foreground Color", Color.BLACK));
            settings.visit(pFactory.colorProperty("Odd NC Negative Color", Color.RED));
            settings.visit(pFactory.colorProperty("Odd NC Positive Color", new Color(0, 165, 0)));
            settings.visit(pFactory.colorProperty("Even Background Color", Color.WHITE));
            settings.visit(pFactory.colorProperty("Even Foreground Color", Color.BLACK));
            settings.visit(pFactory.colorProperty("Even NC Negative Color", Color.RED));
            settings.visit(pFactory.colorProperty("Even NC Positive Color", new Color(0, 165, 0)));
            settings.visit(pFactory.colorProperty("Highlight Background", Color.WHITE));
            settings.visit(pFactory.colorProperty("Highlight Foreground", Color.BLACK));
            settings.visit(pFactory.colorProperty("Highligh last background", Color.WHITE));
            settings.visit(pFactory.colorProperty("Highligh last text", Color.BLACK));
            settings.visit(pFactory.colorProperty("Strikes Background Color", new Color(0, 51, 153)));
            settings.visit(pFactory.colorProperty("Strikes Foreground Color", Color.WHITE));
            settings.visit(pFactory.colorProperty("Underlying Price Background", new Color(198, 219, 255)));
            // The grid color is computed against white alone here, but against white and the
            // even-row gray in the other branch.
            settings.visit(pFactory.colorProperty("Table grid color", ThemeColors.computeGridColor(Color.WHITE)));
        }
        else
        {
            settings.visit(pFactory.colorProperty("Odd Background Color", Color.WHITE));
            settings.visit(pFactory.colorProperty("Odd Foreground Color", Color.BLACK));
            settings.visit(pFactory.colorProperty("Odd NC Negative Color", Color.RED));
            settings.visit(pFactory.colorProperty("Odd NC Positive Color", new Color(0, 165, 0)));
            settings.visit(pFactory.colorProperty("Even Background Color", new Color(242, 242, 242)));
            settings.visit(pFactory.colorProperty("Even Foreground Color", Color.BLACK));
            settings.visit(pFactory.colorProperty("Even NC Negative Color", Color.RED));
            settings.visit(pFactory.colorProperty("Even NC Positive Color", new Color(0, 165, 0)));
            settings.visit(pFactory.colorProperty("Highlight Background", new Color(255, 255, 153)));
            settings.visit(pFactory.colorProperty("Highlight Foreground", Color.BLACK));
            settings.visit(pFactory.colorProperty("Highligh last background", new Color(255, 255, 153)));
            settings.visit(pFactory.colorProperty("Highligh last text", Color.BLACK));
            settings.visit(pFactory.colorProperty("Strikes Background Color", new Color(217, 217, 217)));
            settings.visit(pFactory.colorProperty("Strikes Foreground Color", Color.BLACK));
            settings.visit(pFactory.colorProperty("Underlying Price Background", new Color(218, 239, 241)));
            settings.visit(pFactory.colorProperty("Table grid color", ThemeColors.computeGridColorAgainst(Color.WHITE, new Color(242, 242, 242))));
        }
        return themes.getModel();
    }

    protected void setOddColors(final Color back)
    {
        // Only the three colors derived from the background are written; the background itself is
        // not set here.
        Color fore = ColorUtils.getAdjustedColor(back, null, odd);
        
        // The positive net-change color starts at (0,165,0) and the negative at red. Each is
        // shifted away from the background only when isCloseTo reports them too near, and nwhite
        // is reused for both base colors.
        Color nwhite = new Color(0, 165, 0);
        Color nc_positive = nwhite;
        if (ColorUtil.isCloseTo(back, nwhite))
        {
            nc_positive = ColorUtil.shiftAwayFrom(back, nwhite);
        }
        nwhite = Color.RED;
        Color nc_negative = nwhite;
        if (ColorUtil.isCloseTo(back, nwhite))
        {
            nc_negative = ColorUtil.shiftAwayFrom(back, nwhite);
        }

        getSetting("Odd Foreground Color").setValue(fore);
        getSetting("Odd NC Negative Color").setValue(nc_negative);
        getSetting("Odd NC Positive Color").setValue(nc_positive);
    }
    
    protected void setEvenColors(final Color back)
    {
        // Even rows follow the same rule as odd rows, including the shared odd flag for the
        // foreground.
        Color fore = ColorUtils.getAdjustedColor(back, null, odd);
        Color nc_positive = new Color(0, 165, 0);
        if (ColorUtil.isCloseTo(back, nc_positive))
        {
            nc_positive = ColorUtil.shiftAwayFrom(back, nc_positive);
        }
        Color nc_negative = Color.RED;
        if (ColorUtil.isCloseTo(back, nc_negative))
        {
            nc_negative = ColorUtil.shiftAwayFrom(back, nc_negative);
        }
        getSetting("Even Foreground Color").setValue(fore);
        getSetting("Even NC Negative Color").setValue(nc_negative);
        getSetting("Even NC Positive Color").setValue(nc_positive);
    }
    
    protected void setHighlightColors(final Color back)
    {
        Color fore = ColorUtils.getAdjustedColor(back, null, odd);
        getSetting("Highlight Foreground").setValue(fore);
        // The edited background is copied to the last-highlight background, and one derived
        // foreground serves both the highlight text and the last-highlight text.
        getSetting("Highligh last background").setValue(back);
        getSetting("Highligh last text").setValue(fore);
    }
 
    protected void setStrikeColors(final Color back)
    {
        Color fore = ColorUtils.getAdjustedColor(back, null, odd);
        // Only the strike foreground is derived; the strike background comes from the edit itself.
        getSetting("Strikes Foreground Color").setValue(fore);
    }

    @Override
    protected void onColorsChanged(final Color back, final boolean odd, final boolean autoInject)
    {
        // odd must be stored first, because setHighlightColors and setStrikeColors below read it.
        this.odd = odd;
        Color defaultBack = back;
        // Without autoInject, even rows get exactly the odd-row background.
        Color secondaryBack = autoInject ? ColorUtils.adjustForBackground(defaultBack) : back;
        Color nc_common = ColorUtils.pickHighlight(defaultBack);
        // Three successive darken steps give the strike color for light backgrounds, and three
        // brightness adjustments give it for dark ones. isDark picks between the two.
        Color strikeDegradeeDiffer = ColorUtils.darken(back);
        Color difticks = ColorUtils.darken(strikeDegradeeDiffer);
        Color strikeHighlight = ColorUtils.darken(difticks);
        Color stBack = ColorUtils.adjustBrightness(back);
        stBack = ColorUtils.adjustBrightness(stBack);
        stBack = ColorUtils.adjustBrightness(stBack);
        
        Color strikes = ColorUtil.isDark(back) ? stBack : strikeHighlight;
        Color defaultFore = ColorUtils.getAdjustedColor(defaultBack, null, odd);
        Color gridColor = ThemeColors.computeGridColorAgainst(defaultBack, secondaryBack);
        
        Color nwhite = new Color(0, 165, 0);
        Color nc_positive = nwhite;
        if (ColorUtil.isCloseTo(defaultBack, nwhite))
        {
            nc_positive = ColorUtil.shiftAwayFrom(defaultBack, nwhite);
        }
        nwhite = Color.RED;
        Color nc_negative = nwhite;
        if (ColorUtil.isCloseTo(defaultBack, nwhite))
        {
            nc_negative = ColorUtil.shiftAwayFrom(defaultBack, nwhite);
        }
        
        // These setters run before the writes below, which set the highlight and last-highlight
        // backgrounds to the same nc_common value they already received.
        setHighlightColors(nc_common);
        setStrikeColors(strikes);
        
        getSetting("Odd Background Color").setValue(defaultBack);
        getSetting("Even Background Color").setValue(secondaryBack);
        // Both row types get a foreground derived from defaultBack only, even when secondaryBack
        // differs.
        getSetting("Odd Foreground Color").setValue(defaultFore);
        getSetting("Even Foreground Color").setValue(defaultFore);
        getSetting("Odd NC Negative Color").setValue(nc_negative);
        getSetting("Odd NC Positive Color").setValue(nc_positive);
        getSetting("Even NC Negative Color").setValue(nc_negative);
        getSetting("Even NC Positive Color").setValue(nc_positive);
        getSetting("Highlight Background").setValue(nc_common);
        getSetting("Highligh last background").setValue(nc_common);
        getSetting("Strikes Background Color").setValue(strikes);
        // The underlying-price background is picked as a highlight against the strike color, so it
        // follows any strike change made here.
        getSetting("Underlying Price Background").setValue(ColorUtils.pickHighlight(strikes));
        getSetting("Table grid color").setValue(gridColor);
    }
    
    @Override
    public void save()
    {
        // A new OptionsSettings is filled after resetOptionsFileName, so nothing is read from the
        // caller's settings.
        final OptionsSettings properties = new OptionsSettings();
        properties.resetOptionsFileName();

        properties.getProperty("Odd_Background").setValue(getSetting("Odd Background Color").getValue());
        properties.getProperty("Odd_Text").setValue(getSetting("Odd Foreground Color").getValue());
        properties.getProperty("Odd_NC_Negative").setValue(getSetting("Odd NC Negative Color").getValue());
        properties.getProperty("Odd_NC_Positive").setValue(getSetting("Odd NC Positive Color").getValue());
        properties.getProperty("Even_Background").setValue(getSetting("Even Background Color").getValue());
        properties.getProperty("Even_Text").setValue(getSetting("Even Foreground Color").getValue());
        properties.getProperty("Even_NC_Negative").setValue(getSetting("Even NC Negative Color").getValue());
        properties.getProperty("Even_NC_Positive").setValue(getSetting("Even NC Positive Color").getValue());
        properties.getProperty("Highlight_Background").setValue(getSetting("Highlight Background").getValue());
        properties.getProperty("Highlight_Text").setValue(getSetting("Highlight Foreground").getValue());
        properties.getProperty("Highlight_Last_Text").setValue(getSetting("Highlight Foreground").getValue());
        properties.getProperty("Highlight_Last_Background").setValue(getSetting("Highlight Background").getValue());
        properties.getProperty("Strikes_Degardee_Background").setValue(getSetting("Strikes Background Color").getValue());
        properties.getProperty("Strikes_Degardee_Text").setValue(getSetting("Strikes Foreground Color").getValue());
        properties.getProperty("Underlying Price Color").setValue(getSetting("Underlying Price Background").getValue());
        properties.getProperty("Table Grid Color").setValue(getSetting("Table grid color").getValue());
        
        properties.saveFontSize();
    }

    public void saveTo(final OptionsSettings properties)
    {
        try
        {
            // The colors are copied into the caller's settings without saving them, and any
            // failure is reported rather than thrown.
            properties.getProperty("Odd_Background").setValue(getSetting("Odd Background Color").getValue());
            properties.getProperty("Odd_Text").setValue(getSetting("Odd Foreground Color").getValue());
            properties.getProperty("Odd_NC_Negative").setValue(getSetting("Odd NC Negative Color").getValue());
            properties.getProperty("Odd_NC_Positive").setValue(getSetting("Odd NC Positive Color").getValue());
            properties.getProperty("Even_Background").setValue(getSetting("Even Background Color").getValue());
            properties.getProperty("Even_Text").setValue(getSetting("Even Foreground Color").getValue());
            properties.getProperty("Even_NC_Negative").setValue(getSetting("Even NC Negative Color").getValue());
            properties.getProperty("Even_NC_Positive").setValue(getSetting("Even NC Positive Color").getValue());
            properties.getProperty("Highlight_Background").setValue(getSetting("Highlight Background").getValue());
            properties.getProperty("Highlight_Text").setValue(getSetting("Highlight Foreground").getValue());
            properties.getProperty("Highlight_Last_Text").setValue(getSetting("Highlight Foreground").getValue());
            properties.getProperty("Highlight_Last_Background").setValue(getSetting("Highlight Background").getValue());
            properties.getProperty("Strikes_Degardee_Background").setValue(getSetting("Strikes Background Color").getValue());
            properties.getProperty("Strikes_Degardee_Text").setValue(getSetting("Strikes Foreground Color").getValue());
            properties.getProperty("Underlying Price Color").setValue(getSetting("Underlying Price Background").getValue());
            properties.getProperty("Table Grid Color").setValue(getSetting("Table grid color").getValue());
            
        }
        catch(final Throwable t)
        {
            ErrorReporter.report(t, getClass(), "CVSOptionsBasicModuleTheme.saveTo() - ");
        }
    }
    
    /**
     * The flag is false until onColorsChanged sets it, and it feeds every getAdjustedColor call in
     * this class.
     */
    private boolean odd;
}
