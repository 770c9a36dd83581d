/*
 * Builds the color settings for the quote monitor table and keeps them up to date and saved.
 * createSettings registers every named color with defaults that differ when
 * ProductConfig.isQtBased() is true. onColorsChanged derives all the colors from one base color
 * and writes them back under the same names; the row and text helpers recompute parts of that set
 * from a single background. save and saveTo copy each setting into a second property model under
 * different keys. The darkMode field is shared state: onColorsChanged sets it, and every helper
 * reads it.
 */
package CVS.quotes.monitor;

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

public class QuotesMonitorModuleTheme extends ModuleConfig
{
    /**
     * Holds the dark-mode flag from the latest onColorsChanged call. Until that first call it is
     * false, so any helper called earlier computes its text colors for light mode.
     */
    private boolean darkMode;

    public QuotesMonitorModuleTheme(String moduleName)
    {
        super(moduleName);
    }

    @Override
    protected PropertyContainer createSettings()
    {
        // Each visit registers one named color with the root group's change listener. The name
        // strings here are the keys that every getSetting call in this class looks up, so a
        // renamed key must be changed everywhere.
        PropertyGroup root = new PropertyGroup();

        PropertyFactory f = PropertyFactory.getInstance();
        PropertyVisitor visitor = root.getChangeListener();

        // Qt-based builds get white backgrounds for both odd and even rows. The other branch gives
        // even rows a light gray (242, 242, 242), so rows alternate.
        if (ProductConfig.isQtBased())
        {
            // odd rows
            visitor.visit(f.colorProperty("odd rows background color", Color.WHITE));
            visitor.visit(f.colorProperty("odd rows text color", Color.BLACK));
            visitor.visit(f.colorProperty("odd rows NC negative color", Color.RED));
            visitor.visit(f.colorProperty("odd rows NC positive color", new Color(51, 51, 255)));

            // even rows
            visitor.visit(f.colorProperty("even rows background color", Color.WHITE));
            visitor.visit(f.colorProperty("even rows text color", Color.BLACK));
            visitor.visit(f.colorProperty("even rows NC negative color", Color.RED));
            visitor.visit(f.colorProperty("even rows NC positive color", new Color(51, 102, 255)));

            // highlight
            visitor.visit(f.colorProperty("highlight background color", Color.RED));
            visitor.visit(f.colorProperty("highlight text color", Color.YELLOW));

            // last low high
            visitor.visit(f.colorProperty("last, low, high background color", Color.BLUE));
            visitor.visit(f.colorProperty("last, low, high text color", new Color(255, 255, 51)));

            // titled lines
            visitor.visit(f.colorProperty("titled lines background color", Color.BLACK));
            visitor.visit(f.colorProperty("titled lines text color", Color.YELLOW));

            // loading / unknown
            visitor.visit(f.colorProperty("loadingQuoteColor", Color.RED));
            visitor.visit(f.colorProperty("unknownQuoteColor", Color.BLUE));
            
            // The grid color is computed against white only, because both row backgrounds in this
            // branch are white.
            visitor.visit(f.colorProperty("table grid color", ThemeColors.computeGridColor(Color.WHITE)));
        }
        else
        {
            // odd rows
            visitor.visit(f.colorProperty("odd rows background color", Color.WHITE));
            visitor.visit(f.colorProperty("odd rows text color", Color.BLACK));
            visitor.visit(f.colorProperty("odd rows NC negative color", Color.RED));
            visitor.visit(f.colorProperty("odd rows NC positive color", new Color(0, 165, 0)));

            // even rows
            visitor.visit(f.colorProperty("even rows background color", new Color(242, 242, 242)));
            visitor.visit(f.colorProperty("even rows text color", Color.BLACK));
            visitor.visit(f.colorProperty("even rows NC negative color", Color.RED));
            visitor.visit(f.colorProperty("even rows NC positive color", new Color(0, 165, 0)));

            // highlight
            visitor.visit(f.colorProperty("highlight background color", new Color(255, 255, 153)));
            visitor.visit(f.colorProperty("highlight text color", Color.BLACK));

            // last low high
            visitor.visit(f.colorProperty("last, low, high background color", new Color(255, 255, 153)));
            visitor.visit(f.colorProperty("last, low, high text color", Color.BLACK));

            // titled lines
            visitor.visit(f.colorProperty("titled lines background color", new Color(118, 118, 118)));
            visitor.visit(f.colorProperty("titled lines text color", Color.WHITE));

            // loading / unknown
            visitor.visit(f.colorProperty("loadingQuoteColor", Color.BLACK));
            visitor.visit(f.colorProperty("unknownQuoteColor", Color.BLACK));
            
            // Here the grid is computed against both the white odd rows and the gray even rows,
            // matching the two backgrounds registered above.
            visitor.visit(f.colorProperty("table grid color", ThemeColors.computeGridColorAgainst(Color.WHITE, new Color(242, 242, 242))));
        }

        // Every property registered above ends up in the model returned here, and that model
        // becomes this theme's settings.
        return root.getModel();
    }

    /**
     * Recomputes the text, NC and quote-status colors that sit on top of an odd-row background c.
     * This is the only helper that also updates the loading and unknown colors; applyEvenRowColors
     * leaves them alone.
     */
    protected void applyOddRowColors(Color c)
    {
        Color text = ColorUtils.getAdjustedColor(c, null, darkMode);
        // The variable starts as green (0, 165, 0) and briefly serves as the source for the
        // positive color. When isTooSimilar reports that the background is too close to that
        // green, positive becomes a contrast color instead. Only after that is negative reset to
        // red, which gets the same similarity check.
        Color negative = new Color(0, 0xA5, 0);
        Color positive = negative;

        if (ColorUtil.isTooSimilar(c, negative))
            positive = ColorUtil.getContrastColor(c, negative);

        negative = Color.RED;
        if (ColorUtil.isTooSimilar(c, negative))
            negative = ColorUtil.getContrastColor(c, negative);

        // Loading and unknown start from red and blue, and getAdjustedColor adjusts each one
        // against the background and the stored darkMode.
        Color loading = ColorUtils.getAdjustedColor(c, Color.RED, darkMode);
        Color unknown = ColorUtils.getAdjustedColor(c, Color.BLUE, darkMode);

        getSetting("odd rows text color").setValue(text);
        getSetting("odd rows NC negative color").setValue(negative);
        getSetting("odd rows NC positive color").setValue(positive);
        getSetting("loadingQuoteColor").setValue(loading);
        getSetting("unknownQuoteColor").setValue(unknown);
    }

    /**
     * Does the same as applyOddRowColors, but for even rows. It writes only the even-row text,
     * negative and positive colors.
     */
    protected void applyEvenRowColors(Color c)
    {
        Color text = ColorUtils.getAdjustedColor(c, null, darkMode);
        Color negative = new Color(0, 0xA5, 0);
        Color positive = negative;

        if (ColorUtil.isTooSimilar(c, negative))
            positive = ColorUtil.getContrastColor(c, negative);

        negative = Color.RED;
        if (ColorUtil.isTooSimilar(c, negative))
            negative = ColorUtil.getContrastColor(c, negative);

        getSetting("even rows text color").setValue(text);
        getSetting("even rows NC negative color").setValue(negative);
        getSetting("even rows NC positive color").setValue(positive);
    }

    /**
     * The highlight, titled-line and last/low/high helpers all derive a text color from their
     * given background through getAdjustedColor with a null second argument. They use the stored
     * darkMode.
     */
    protected void setHighlightTextColor(Color c)
    {
        Color text = ColorUtils.getAdjustedColor(c, null, darkMode);
        getSetting("highlight text color").setValue(text);
    }

    protected void setTitledLinesTextColor(Color c)
    {
        Color text = ColorUtils.getAdjustedColor(c, null, darkMode);
        getSetting("titled lines text color").setValue(text);
    }

    protected void setLastLowHighTextColor(Color c)
    {
        Color text = ColorUtils.getAdjustedColor(c, null, darkMode);
        getSetting("last, low, high text color").setValue(text);
    }

    /**
     * Regenerates the whole palette from baseColor and writes every setting, including the grid
     * color.
     */
    @Override
    protected void onColorsChanged(Color baseColor, boolean darkMode, boolean allColors)
    {
        // This must be assigned first, because the set*TextColor calls below read the field and
        // not the darkMode parameter.
        this.darkMode = darkMode;

        Color oddBk = baseColor;
        // When allColors is false, even rows reuse baseColor, so both row backgrounds are the same
        // and the grid is computed against two equal colors.
        Color evenBk = allColors ? ColorUtils.adjustForBackground(baseColor) : baseColor;
        Color highlightBk = ColorUtils.pickHighlight(baseColor);
        // The highlight and last/low/high backgrounds come from the same pickHighlight call, so
        // they always match.
        Color lastLowHighBk = ColorUtils.pickHighlight(baseColor);
        // Dark bases go through adjustStrong and light bases through darkenStrong.
        Color titledLineBk = ColorUtils.isDark(baseColor) ? ColorUtils.adjustStrong(baseColor) : ColorUtils.darkenStrong(baseColor);
        Color text = ColorUtils.getAdjustedColor(baseColor, null, darkMode);

        // The same green-then-red sequence as in applyOddRowColors. One negative/positive pair is
        // then shared by odd and even rows.
        Color negative = new Color(0, 0xA5, 0);
        Color positive = negative;

        if (ColorUtil.isTooSimilar(baseColor, negative))
            positive = ColorUtil.getContrastColor(baseColor, negative);

        negative = Color.RED;
        if (ColorUtil.isTooSimilar(baseColor, negative))
            negative = ColorUtil.getContrastColor(baseColor, negative);

        Color loading = ColorUtils.getAdjustedColor(baseColor, Color.RED, darkMode);
        Color unknown = ColorUtils.getAdjustedColor(baseColor, Color.BLUE, darkMode);

        // Computed from the two backgrounds chosen above, so the grid follows the allColors
        // decision.
        Color grid = ThemeColors.computeGridColorAgainst(oddBk, evenBk);

        setHighlightTextColor(highlightBk);
        setLastLowHighTextColor(lastLowHighBk);
        setTitledLinesTextColor(titledLineBk);

        getSetting("odd rows text color").setValue(text);
        getSetting("even rows text color").setValue(text);

        getSetting("odd rows background color").setValue(oddBk);
        getSetting("even rows background color").setValue(evenBk);
        getSetting("highlight background color").setValue(highlightBk);
        getSetting("last, low, high background color").setValue(lastLowHighBk);
        getSetting("titled lines background color").setValue(titledLineBk);

        getSetting("odd rows NC negative color").setValue(negative);
        getSetting("odd rows NC positive color").setValue(positive);
        getSetting("even rows NC negative color").setValue(negative);
        getSetting("even rows NC positive color").setValue(positive);

        getSetting("loadingQuoteColor").setValue(loading);
        getSetting("unknownQuoteColor").setValue(unknown);
        
        getSetting("table grid color").setValue(grid);
    }

    /**
     * Copies the settings into a new TableProperties model and stores it as "Quotes_Monitor.xml".
     * Setting names map to the model's keys, for example "odd rows background color" to
     * Odd_Background; only the loading, unknown and grid colors keep the same name on both sides.
     */
    @Override
    public void save()
    {
        TableProperties properties = new TableProperties();
        PropertyContainer model = properties.getProperties();

        model.getProperty("Odd_Background").setValue(getSetting("odd rows background color").getValue());
        model.getProperty("Odd_Text").setValue(getSetting("odd rows text color").getValue());
        model.getProperty("Odd_NC_Negative").setValue(getSetting("odd rows NC negative color").getValue());
        model.getProperty("Odd_NC_Positive").setValue(getSetting("odd rows NC positive color").getValue());

        model.getProperty("Even_Background").setValue(getSetting("even rows background color").getValue());
        model.getProperty("Even_Text").setValue(getSetting("even rows text color").getValue());
        model.getProperty("Even_NC_Negative").setValue(getSetting("even rows NC negative color").getValue());
        model.getProperty("Even_NC_Positive").setValue(getSetting("even rows NC positive color").getValue());

        model.getProperty("Highlight_Background").setValue(getSetting("highlight background color").getValue());
        model.getProperty("Highlight_Text").setValue(getSetting("highlight text color").getValue());

        model.getProperty("Title_Background").setValue(getSetting("titled lines background color").getValue());
        model.getProperty("Title_Text").setValue(getSetting("titled lines text color").getValue());

        model.getProperty("Highlight_Last_Background").setValue(getSetting("last, low, high background color").getValue());
        model.getProperty("Highlight_Last_Text").setValue(getSetting("last, low, high text color").getValue());

        model.getProperty("loadingQuoteColor").setValue(getSetting("loadingQuoteColor").getValue());
        model.getProperty("unknownQuoteColor").setValue(getSetting("unknownQuoteColor").getValue());

        model.getProperty("table grid color").setValue(getSetting("table grid color").getValue());
        
        // properties.save() is wrapped in a QuoteMonitorSettings and then passed to
        // QuoteMonitorStore with the fixed file name.
        QuoteMonitorStore.saveSettings(new QuoteMonitorSettings(properties.save()), "Quotes_Monitor.xml");
    }
    
    /**
     * Writes the same mapping as save into a container the caller supplies, and does not store it.
     * Any Throwable goes to ErrorReporter and is not rethrown, so a failure partway leaves the
     * properties after the failing one unchanged.
     */
    public void saveTo(PropertyContainer container)
    {
    	try
    	{
	        container.getProperty("Odd_Background").setValue(getSetting("odd rows background color").getValue());
	        container.getProperty("Odd_Text").setValue(getSetting("odd rows text color").getValue());
	        container.getProperty("Odd_NC_Negative").setValue(getSetting("odd rows NC negative color").getValue());
	        container.getProperty("Odd_NC_Positive").setValue(getSetting("odd rows NC positive color").getValue());
	
	        container.getProperty("Even_Background").setValue(getSetting("even rows background color").getValue());
	        container.getProperty("Even_Text").setValue(getSetting("even rows text color").getValue());
	        container.getProperty("Even_NC_Negative").setValue(getSetting("even rows NC negative color").getValue());
	        container.getProperty("Even_NC_Positive").setValue(getSetting("even rows NC positive color").getValue());
	
	        container.getProperty("Highlight_Background").setValue(getSetting("highlight background color").getValue());
	        container.getProperty("Highlight_Text").setValue(getSetting("highlight text color").getValue());
	
	        container.getProperty("Title_Background").setValue(getSetting("titled lines background color").getValue());
	        container.getProperty("Title_Text").setValue(getSetting("titled lines text color").getValue());
	
	        container.getProperty("Highlight_Last_Background").setValue(getSetting("last, low, high background color").getValue());
	        container.getProperty("Highlight_Last_Text").setValue(getSetting("last, low, high text color").getValue());
	
	        container.getProperty("loadingQuoteColor").setValue(getSetting("loadingQuoteColor").getValue());
	        container.getProperty("unknownQuoteColor").setValue(getSetting("unknownQuoteColor").getValue());
	
	        container.getProperty("table grid color").setValue(getSetting("table grid color").getValue());
    	}
    	catch(Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "CVSQuotesMonitorModuleTheme.saveTo() - "); //$NON-NLS-1$
		}
    }
}
