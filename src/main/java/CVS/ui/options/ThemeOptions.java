/*
 * Holds the sixteen price-table color settings and keeps the derived ones in step. createSettings
 * registers defaults, using one palette when ProductConfig.isQtBased() is true and another
 * otherwise. onColorsChanged rebuilds every color from one base color, while the protected
 * setters, called from AdvancedOptionsPanel2 when a background is edited, recompute only the text
 * or net-change colors paired with it. save copies the settings into a loaded TableProperties
 * store under its own keys and saves it, and writeColors writes the same mapping into a container
 * the caller supplies.
 */
package CVS.ui.options;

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

public class ThemeOptions extends ModuleConfig {
    /**
     * Set by onColorsChanged and passed to every text-color computation. It is false until that
     * method first runs, so setters called earlier treat the theme as light.
     */
    private boolean darkTheme;

    public ThemeOptions(String name) {
        super(name);
    }

    @Override
    protected PropertyContainer createSettings() {
        // Each property is registered through the group's change listener, and the group's model
        // becomes the container that getSetting reads.
        PropertyGroup properties = new PropertyGroup();
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyVisitor visitor = properties.getChangeListener();

        // Both palettes define the same sixteen names; every name read through getSetting
        // elsewhere in these files must appear in each branch.
        if (ProductConfig.isQtBased()) {
            visitor.visit(factory.colorProperty("odd rows background color", Color.WHITE));
            visitor.visit(factory.colorProperty("odd rows text color", Color.BLACK));
            visitor.visit(factory.colorProperty("odd rows NC negative color", Color.RED));
            visitor.visit(factory.colorProperty("odd rows NC positive color", new Color(0, 0, 204)));
            visitor.visit(factory.colorProperty("even rows background color", Color.WHITE));
            visitor.visit(factory.colorProperty("even rows text color", Color.BLACK));
            visitor.visit(factory.colorProperty("even rows NC negative color", Color.RED));
            visitor.visit(factory.colorProperty("even rows NC positive color", new Color(0, 0, 204)));
            visitor.visit(factory.colorProperty("highlight background color", Color.RED));
            visitor.visit(factory.colorProperty("highlight text color", Color.YELLOW));
            visitor.visit(factory.colorProperty("last, low, high background color", new Color(0, 0, 204)));
            visitor.visit(factory.colorProperty("last, low, high text color", Color.YELLOW));
            visitor.visit(factory.colorProperty("strikes background color", new Color(0, 51, 153)));
            visitor.visit(factory.colorProperty("strikes foreground color", Color.WHITE));
            // Derives the grid color from white alone here, while the other branch derives it
            // against both white and the light gray even-row background.
            visitor.visit(factory.colorProperty("table grid color", ThemeColors.computeGridColor(Color.WHITE)));
            visitor.visit(factory.colorProperty("underlying price bg", new Color(198, 219, 255)));
        } else {
            visitor.visit(factory.colorProperty("odd rows background color", Color.WHITE));
            visitor.visit(factory.colorProperty("odd rows text color", Color.BLACK));
            visitor.visit(factory.colorProperty("odd rows NC negative color", Color.RED));
            visitor.visit(factory.colorProperty("odd rows NC positive color", new Color(0, 165, 0)));
            visitor.visit(factory.colorProperty("even rows background color", new Color(242, 242, 242)));
            visitor.visit(factory.colorProperty("even rows text color", Color.BLACK));
            visitor.visit(factory.colorProperty("even rows NC negative color", Color.RED));
            visitor.visit(factory.colorProperty("even rows NC positive color", new Color(0, 165, 0)));
            visitor.visit(factory.colorProperty("highlight background color", new Color(255, 255, 153)));
            visitor.visit(factory.colorProperty("highlight text color", Color.BLACK));
            visitor.visit(factory.colorProperty("last, low, high background color", new Color(255, 255, 153)));
            visitor.visit(factory.colorProperty("last, low, high text color", Color.BLACK));
            visitor.visit(factory.colorProperty("strikes background color", new Color(217, 217, 217)));
            visitor.visit(factory.colorProperty("strikes foreground color", Color.BLACK));
            visitor.visit(factory.colorProperty("table grid color", ThemeColors.computeGridColorAgainst(Color.WHITE,
                    new Color(242, 242, 242))));
            visitor.visit(factory.colorProperty("underlying price bg", new Color(218, 239, 241)));
        }

        return properties.getModel();
    }

    /**
     * Recomputes the three odd-row colors that depend on the background. Text comes from the
     * background and theme; the net-change green and red are each shifted away from the background
     * when too similar. Any earlier custom net-change colors are replaced, and the background
     * setting itself is not written here.
     */
    protected void setOddRowColors(Color odd) {
        Color textColor = ColorUtils.getAdjustedColor(odd, null, darkTheme);
        // Starts from the fixed green and red rather than the current settings, so a
        // differentiated color never compounds across repeated calls.
        Color newColor = new Color(0, 165, 0);
        if (ColorUtil.isTooSimilar(odd, newColor))
            newColor = ColorUtil.differentiate(odd, newColor);
        Color nc = newColor;
        Color negativeColor = Color.RED;
        if (ColorUtil.isTooSimilar(odd, negativeColor))
            negativeColor = ColorUtil.differentiate(odd, negativeColor);
        Color nn = negativeColor;
        getSetting("odd rows text color").setValue(textColor);
        getSetting("odd rows NC negative color").setValue(nn);
        getSetting("odd rows NC positive color").setValue(nc);
    }

    /**
     * Same derivation as setOddRowColors, written to the even-row settings.
     */
    protected void setEvenRowColors(Color even) {
        Color textColor = ColorUtils.getAdjustedColor(even, null, darkTheme);
        Color newColor = new Color(0, 165, 0);
        if (ColorUtil.isTooSimilar(even, newColor))
            newColor = ColorUtil.differentiate(even, newColor);
        Color nc = newColor;
        Color negativeColor = Color.RED;
        if (ColorUtil.isTooSimilar(even, negativeColor))
            negativeColor = ColorUtil.differentiate(even, negativeColor);
        Color nn = negativeColor;
        getSetting("even rows text color").setValue(textColor);
        getSetting("even rows NC negative color").setValue(nn);
        getSetting("even rows NC positive color").setValue(nc);
    }

    /**
     * Receives the highlight background and stores only the text color derived from it.
     */
    protected void setHighlightTextColor(Color color)
    {
        Color textColor = ColorUtils.getAdjustedColor(color, null, darkTheme);
        getSetting("highlight text color").setValue(textColor);
    }

    /**
     * Receives the strikes background and writes only the derived foreground.
     */
    protected void setStrikesForegroundColor(Color color)
    {
        Color textColor = ColorUtils.getAdjustedColor(color, null, darkTheme);
        getSetting("strikes foreground color").setValue(textColor);
    }

    /**
     * Receives the last/low/high background and writes only its derived text color.
     */
    protected void setLastLowHighTextColor(Color color)
    {
        Color textColor = ColorUtils.getAdjustedColor(color, null, darkTheme);
        getSetting("last, low, high text color").setValue(textColor);
    }

    /**
     * Rebuilds the whole palette from one base color, and is the only place that records
     * darkTheme.
     */
    @Override
    protected void onColorsChanged(Color baseColor, boolean darkTheme, boolean shadeEvenRows) {
        // Stored first, because the set*TextColor calls below read it.
        this.darkTheme = darkTheme;
        Color odd = baseColor;
        // When shadeEvenRows is false, both row types share the base color.
        Color even = (shadeEvenRows) ? ColorUtils.adjustForBackground(odd) : baseColor;
        // Both highlight groups get the same background, picked against the odd-row color.
        Color highlightBg = ColorUtils.pickHighlight(odd);
        Color lastLowHighBg = ColorUtils.pickHighlight(odd);

        // strikes background is three steps darker than the base color, or three steps brighter for a dark base
        Color strikesBg = ColorUtils.darken(ColorUtils.darken(ColorUtils.darken(baseColor)));
        // Both candidates are computed, and the darkness of the base color then decides which one
        // is used.
        Color strikesBrighterBg = ColorUtils.adjustBrightness(ColorUtils.adjustBrightness(ColorUtils.adjustBrightness(baseColor)));

        strikesBg = ColorUtil.isDark(baseColor) ? strikesBrighterBg : strikesBg;

        // Text and net-change colors come from the odd background only and are written to both row
        // types, so with shaded even rows they are not checked against the even background.
        Color textColor = ColorUtils.getAdjustedColor(odd, null, darkTheme);
        Color nc = new Color(0, 165, 0);
        if (ColorUtil.isTooSimilar(odd, nc)) {
            nc = ColorUtil.differentiate(odd, nc);
        }

        Color nn = Color.RED;
        if (ColorUtil.isTooSimilar(odd, nn)) {
            nn = ColorUtil.differentiate(odd, nn);
        }
        // Computes the grid color against both the base color and the even-row color, the same way
        // the non-Qt default is built.
        Color gridColor = ThemeColors.computeGridColorAgainst(baseColor, even);

        // Each helper receives a background and writes only the paired text setting; the
        // backgrounds themselves are stored below.
        setHighlightTextColor(highlightBg);
        setStrikesForegroundColor(strikesBg);
        setLastLowHighTextColor(lastLowHighBg);

        getSetting("odd rows background color").setValue(odd);
        getSetting("even rows background color").setValue(even);
        getSetting("odd rows text color").setValue(textColor);
        getSetting("even rows text color").setValue(textColor);
        getSetting("odd rows NC negative color").setValue(nn);
        getSetting("odd rows NC positive color").setValue(nc);
        getSetting("even rows NC negative color").setValue(nn);
        getSetting("even rows NC positive color").setValue(nc);
        getSetting("highlight background color").setValue(highlightBg);
        getSetting("last, low, high background color").setValue(lastLowHighBg);
        getSetting("strikes background color").setValue(strikesBg);
        // Picks the underlying-price background as a highlight against the strikes background, so
        // it follows the dark or light strikes choice made above.
        getSetting("underlying price bg").setValue(ColorUtils.pickHighlight(strikesBg));
        getSetting("table grid color").setValue(gridColor);
    }

    @Override
    public void save() {
        // Loads a fresh TableProperties before writing, so stored properties not copied here keep
        // their values when saveOptions writes back.
        TableProperties contract = new TableProperties();
        contract.loadOptions();
        PropertyContainer container = contract.getPropertyStore();

        // Maps each setting name to the store's own key, for example odd rows background color to
        // Odd_Background; writeColors uses the same sixteen pairs.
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
        container.getProperty("Highlight_Last_Background").setValue(getSetting("last, low, high background color").getValue());
        container.getProperty("Highlight_Last_Text").setValue(getSetting("last, low, high text color").getValue());
        container.getProperty("Strikes_Degardee_Background").setValue(getSetting("strikes background color").getValue());
        container.getProperty("Strikes_Degardee_Text").setValue(getSetting("strikes foreground color").getValue());
        container.getProperty("Underlying Price Color").setValue(getSetting("underlying price bg").getValue());
        container.getProperty("Table Grid Color").setValue(getSetting("table grid color").getValue());

        contract.saveOptions();
    }

    void writeColors(PropertyContainer settings) {
        // Writes in order with no rollback. If one write throws, the earlier properties stay
        // written, the later ones are skipped, and the error is reported instead of reaching the
        // caller.
        try {
            settings.getProperty("Odd_Background").setValue(getSetting("odd rows background color").getValue());
            settings.getProperty("Odd_Text").setValue(getSetting("odd rows text color").getValue());
            settings.getProperty("Odd_NC_Negative").setValue(getSetting("odd rows NC negative color").getValue());
            settings.getProperty("Odd_NC_Positive").setValue(getSetting("odd rows NC positive color").getValue());
            settings.getProperty("Even_Background").setValue(getSetting("even rows background color").getValue());
            settings.getProperty("Even_Text").setValue(getSetting("even rows text color").getValue());
            settings.getProperty("Even_NC_Negative").setValue(getSetting("even rows NC negative color").getValue());
            settings.getProperty("Even_NC_Positive").setValue(getSetting("even rows NC positive color").getValue());
            settings.getProperty("Highlight_Background").setValue(getSetting("highlight background color").getValue());
            settings.getProperty("Highlight_Text").setValue(getSetting("highlight text color").getValue());
            settings.getProperty("Highlight_Last_Background").setValue(getSetting("last, low, high background color").getValue());
            settings.getProperty("Highlight_Last_Text").setValue( getSetting("last, low, high text color").getValue());
            settings.getProperty("Strikes_Degardee_Background").setValue(getSetting("strikes background color").getValue());
            settings.getProperty("Strikes_Degardee_Text").setValue(getSetting("strikes foreground color").getValue());
            settings.getProperty("Underlying Price Color").setValue(getSetting("underlying price bg").getValue());
            settings.getProperty("Table Grid Color").setValue(getSetting("table grid color").getValue());
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "CVSOptionsModuleTheme.saveTo() - ");
        }
    }
}
