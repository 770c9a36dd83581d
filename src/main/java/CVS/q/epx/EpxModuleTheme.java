/*
 * Holds the eighteen color settings of the table theme and keeps them consistent. createSettings
 * registers the defaults; onColorsChanged derives the whole palette from one primary color and
 * records its contrast flag in invert, and applyHighlight re-derives highlight levels 2 and 3 and
 * the highlight foreground from a chosen level 1 using that stored flag, so before any
 * onColorsChanged call it works with false. save copies the current values into a new
 * AppearanceSettings and saves them as defaults, while saveTo writes the same values into a
 * caller's container and reports any failure instead of throwing.
 */
package CVS.q.epx;

import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;

import java.awt.Color;

/**
 * Stores the theme specific to the ColorTable panel.
 */
public class EpxModuleTheme extends ModuleConfig {
    /**
     * Contrast flag last passed to onColorsChanged, reused by applyHighlight.
     */
    private boolean invert;

    public EpxModuleTheme(String moduleKey) {
        super(moduleKey);
    }

    @Override
    protected PropertyContainer createSettings() {
        PropertyGroup props = new PropertyGroup();
        // Each property goes through the group's change listener; the names given here are the
        // keys that getSetting, save, saveTo, EpxModulePanel and ColorTable look up, so renaming
        // one means changing them all.
        PropertyVisitor visitor = props.getChangeListener();
        PropertyFactory factory = PropertyFactory.getInstance();
        visitor.visit(factory.colorProperty("March quarterly 1", Color.WHITE));
        visitor.visit(factory.colorProperty("March quarterly 2", Color.RED));
        visitor.visit(factory.colorProperty("March quarterly 3", Color.GREEN));
        visitor.visit(factory.colorProperty("March quarterly 4", Color.BLUE));
        visitor.visit(factory.colorProperty("March quarterly 5", Color.YELLOW));
        visitor.visit(factory.colorProperty("March quarterly 6", Color.MAGENTA));
        visitor.visit(factory.colorProperty("March quarterly 7", Color.ORANGE));
        visitor.visit(factory.colorProperty("March quarterly 8", Color.PINK));
        visitor.visit(factory.colorProperty("March quarterly 9", Color.GRAY));
        // The same getHSBColor call is repeated in save and saveTo, so the three must stay
        // identical.
        visitor.visit(factory.colorProperty("March quarterly 10", Color.getHSBColor(13, 240, 150)));
        // Highlight levels 1 to 3 paint column 1 of sample rows 0 to 2 in ColorTable; by default
        // they are pale yellows with the blue part rising from 0x99 to 0xBD.
        visitor.visit(factory.colorProperty("Highlight level 1", new Color(0xFF,0xFF,0x99)));
        visitor.visit(factory.colorProperty("Highlight level 2",new Color(0xFF,0xFF,0xAD)));
        visitor.visit(factory.colorProperty("Highlight level 3",new Color(0xFF,0xFF,0xBD)));
        visitor.visit(factory.colorProperty("Highlight Foreground",Color.BLACK));
        visitor.visit(factory.colorProperty("Even cell background",new Color(242,242,242)));
        visitor.visit(factory.colorProperty("Odd cell background",Color.WHITE));
        visitor.visit(factory.colorProperty("Even cell foreground",Color.BLACK));
        visitor.visit(factory.colorProperty("Odd cell foreground",Color.BLACK));
        return props.getModel();
    }

    /**
     * Brightness is adjusted twice in a chain: level 2 is the adjusted level 1 and level 3 the
     * adjusted level 2, matching the derivation in onColorsChanged. Level 1 itself is not written
     * here, as the caller in EpxModulePanel passes the value of the level 1 setting that just
     * changed.
     */
    protected void applyHighlight(Color potentialHiglightBG) {
        Color mouseOverBg = ColorUtils.adjustBrightness(potentialHiglightBG);
        Color rowColorBg = ColorUtils.adjustBrightness(mouseOverBg);
        Color fg = ColorUtils.getAdjustedColor(potentialHiglightBG, null, invert);
        getSetting("Highlight level 2").setValue(mouseOverBg);
        getSetting("Highlight level 3").setValue(rowColorBg);
        getSetting("Highlight Foreground").setValue(fg);
    }

    @Override
    protected void onColorsChanged(Color primary, boolean disableContrast, boolean chooseBrightest) {
        // Saved so that a later applyHighlight picks foregrounds with the same contrast choice as
        // this call.
        invert = disableContrast;
        Color textColor = ColorUtils.getAdjustedColor(primary, null, disableContrast);
        // With chooseBrightest the even rows get a background adjusted from primary, otherwise
        // they share primary with the odd rows, and the table loses its striping.
        Color rowColBG = chooseBrightest ? ColorUtils.adjustForBackground(primary) : primary;
        Color highlight = ColorUtils.pickHighlight(primary);
        Color mouseOverBg = ColorUtils.adjustBrightness(highlight);
        Color rowColorBg = ColorUtils.adjustBrightness(mouseOverBg);
        // Highlight text is chosen against the highlight color, not the primary, since it sits on
        // highlighted cells.
        Color highlightTextColor = ColorUtils.getAdjustedColor(highlight, null, disableContrast);
        getSetting("Highlight level 1").setValue(highlight);
        getSetting("Highlight level 2").setValue(mouseOverBg);
        getSetting("Highlight level 3").setValue(rowColorBg);
        getSetting("Highlight Foreground").setValue(highlightTextColor);
        // Odd rows always take primary unchanged, and both row kinds share one text color computed
        // against primary.
        getSetting("Odd cell background").setValue(primary);
        getSetting("Even cell background").setValue(rowColBG);
        getSetting("Even cell foreground").setValue(textColor);
        getSetting("Odd cell foreground").setValue(textColor);
    }

    /**
     * Copies the current colors into a fresh AppearanceSettings and stores them as the defaults. The March
     * quarterly entries are reset to fixed values rather than copied, so they must match the
     * defaults in createSettings.
     */
    @Override
    public void save() {
        // Values are written into a fresh settings object rather than this one, so the live theme
        // is left as it is.
        AppearanceSettings mondrianPersp = new AppearanceSettings();
        PropertyContainer copyProps = mondrianPersp.getSettings();
        copyProps.getProperty("March quarterly 1").setValue(Color.WHITE);
        copyProps.getProperty("March quarterly 2").setValue(Color.RED);
        copyProps.getProperty("March quarterly 3").setValue(Color.GREEN);
        copyProps.getProperty("March quarterly 4").setValue(Color.BLUE);
        copyProps.getProperty("March quarterly 5").setValue(Color.YELLOW);
        copyProps.getProperty("March quarterly 6").setValue(Color.MAGENTA);
        copyProps.getProperty("March quarterly 7").setValue(Color.ORANGE);
        copyProps.getProperty("March quarterly 8").setValue(Color.PINK);
        copyProps.getProperty("March quarterly 9").setValue(Color.GRAY);
        copyProps.getProperty("March quarterly 10").setValue(Color.getHSBColor(13, 240, 150));
        // The remaining eight entries copy this theme's current values key by key.
        copyProps.getProperty("Highlight level 1").setValue(getSetting("Highlight level 1").getValue());
            copyProps.getProperty("Highlight level 2").setValue(getSetting("Highlight level 2").getValue());
            copyProps.getProperty("Highlight level 3").setValue(getSetting("Highlight level 3").getValue());
        copyProps.getProperty("Highlight Foreground").setValue(getSetting("Highlight Foreground").getValue());
        copyProps.getProperty("Even cell background").setValue(getSetting("Even cell background").getValue());

        copyProps.getProperty("Odd cell background").setValue(getSetting("Odd cell background").getValue());
        copyProps.getProperty("Even cell foreground").setValue(getSetting("Even cell foreground").getValue());
        copyProps.getProperty("Odd cell foreground").setValue(getSetting("Odd cell foreground").getValue());
        // Only this call stores the copied values as defaults; saveTo has no such step.
        mondrianPersp.saveDefaultSettings();
    }

    /**
     * Writes the same values as save into the given container without persisting them. The first
     * failing entry stops the copy, leaving earlier entries written and later ones untouched, and
     * the Throwable goes to ErrorReporter rather than to the caller.
     */
    public void saveTo(PropertyContainer copyProps ) {
        try {
            copyProps.getProperty("March quarterly 1").setValue(Color.WHITE);
            copyProps.getProperty("March quarterly 2").setValue(Color.RED);
            copyProps.getProperty("March quarterly 3").setValue(Color.GREEN);
            copyProps.getProperty("March quarterly 4").setValue(Color.BLUE);
            copyProps.getProperty("March quarterly 5").setValue(Color.YELLOW);
            copyProps.getProperty("March quarterly 6").setValue(Color.MAGENTA);
            copyProps.getProperty("March quarterly 7").setValue(Color.ORANGE);
            copyProps.getProperty("March quarterly 8").setValue(Color.PINK);
            copyProps.getProperty("March quarterly 9").setValue(Color.GRAY);
            copyProps.getProperty("March quarterly 10").setValue(Color.getHSBColor(13, 240, 150));
            copyProps.getProperty("Highlight level 1").setValue(getSetting("Highlight level 1").getValue());
            copyProps.getProperty("Highlight level 2").setValue(getSetting("Highlight level 2").getValue());
            copyProps.getProperty("Highlight level 3").setValue(getSetting("Highlight level 3").getValue());
            copyProps.getProperty("Highlight Foreground").setValue(getSetting("Highlight Foreground").getValue());
            copyProps.getProperty("Even cell background").setValue(getSetting("Even cell background").getValue());

            copyProps.getProperty("Odd cell background").setValue(getSetting("Odd cell background").getValue());
            copyProps.getProperty("Even cell foreground").setValue(getSetting("Even cell foreground").getValue());
            copyProps.getProperty("Odd cell foreground").setValue(getSetting("Odd cell foreground").getValue());
        } catch (Throwable exc) {
            ErrorReporter.report(exc, getClass(), "EpxModuleTheme.saveTo() - ");
        }
    }


    /** The color setting of the given key, as getSetting. */
    public Property getProperty(String key) {
        return getSetting(key);
    }

    /** All the colors of the theme; the highlight colors are read from them by key. */
    public PropertyContainer getHighlightColors() {
        return getSettings();
    }
}
