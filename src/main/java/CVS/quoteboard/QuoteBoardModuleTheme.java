/*
 * Theme model for the quote board that stores eleven named color settings. onColorsChanged derives
 * the whole palette from a single background color and a high-contrast flag. The two apply methods
 * recompute the colors that depend on the text or symbol background, and the editor page calls
 * them when the user changes one. save and saveTo copy the settings onto the property names
 * QuoteBoardModel uses.
 */
package CVS.quoteboard;

import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;

public class QuoteBoardModuleTheme extends ModuleConfig {
    /**
     * Assigned only in createSettings, so getSettings requires createSettings to have run first.
     */
    private PropertyGroup colorSettings;
    /**
     * Set by onColorsChanged and read by both apply methods. It stays false until onColorsChanged
     * is first called.
     */
    private boolean highContrast;

    public QuoteBoardModuleTheme(String moduleName) {
        super(moduleName);
    }

    @Override
    protected PropertyContainer createSettings() {
        // Each color is added through the group's change listener, and the group's model becomes
        // the settings container.
        colorSettings = new PropertyGroup();
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyVisitor visitor = colorSettings.getChangeListener();

        visitor.visit(factory.colorProperty("Background Color", Color.WHITE));
        visitor.visit(factory.colorProperty("Foreground Color", Color.BLACK));
        visitor.visit(factory.colorProperty("Net Change Positive Color", new Color(0, 178, 0)));
        visitor.visit(factory.colorProperty("Net Change Negative Color", Color.RED));
        visitor.visit(factory.colorProperty("Highlight Background", new Color(255, 255, 153)));
        visitor.visit(factory.colorProperty("Highlight Foreground", Color.BLACK));
        visitor.visit(factory.colorProperty("Symbol Background Color", Color.BLACK));
        visitor.visit(factory.colorProperty("Symbol Foreground Color", Color.WHITE));

        visitor.visit(factory.colorProperty("Thermometer Low To Last Color", new Color(0, 178, 0)));
        visitor.visit(factory.colorProperty("Thermometer Last To High Color", Color.RED));
        visitor.visit(factory.colorProperty("Thermometer Open Color", Color.BLACK));

        return colorSettings.getModel();
    }

    @Override
    public PropertyContainer getSettings() {
        return colorSettings.getModel();
    }

    /**
     * Resets six colors from the given background. Net change and thermometer colors restart from
     * darker green and red, so any custom value picked earlier is overwritten. A base color too
     * similar to the background is pushed away from it. The open marker is white on a dark
     * background and black otherwise. The "Background Color" setting itself is not written here.
     */
    protected void applyForeground(Color background) {
        Color adjustedColor = ColorUtils.getAdjustedColor(background, null, highContrast);
        Color positiveColor = Color.GREEN.darker();
        if (ColorUtil.isTooSimilar(positiveColor, background)) {
            positiveColor = ColorUtil.adjustAway(background, positiveColor);
        }
        Color negativeColor = Color.RED;
        if (ColorUtil.isTooSimilar(negativeColor, background)) {
            negativeColor = ColorUtil.adjustAway(background, negativeColor);
        }
        // The thermometer colors use the same base hues as net change. When they need correcting,
        // they go through ColorUtils.adjustForBackground instead of adjustAway.
        Color lowToLastColor = Color.GREEN.darker();
        if (ColorUtil.isTooSimilar(lowToLastColor, background)) {
            lowToLastColor = ColorUtils.adjustForBackground(lowToLastColor);
        }
        Color lastToHighColor = Color.RED;
        if (ColorUtil.isTooSimilar(lastToHighColor, background)) {
            lastToHighColor = ColorUtils.adjustForBackground(lastToHighColor);
        }
        Color openColor = ColorUtil.isDark(background) ? Color.WHITE : Color.BLACK;
        getSetting("Foreground Color").setValue(adjustedColor);
        getSetting("Net Change Positive Color").setValue(positiveColor);
        getSetting("Net Change Negative Color").setValue(negativeColor);
        getSetting("Thermometer Low To Last Color").setValue(lowToLastColor);
        getSetting("Thermometer Last To High Color").setValue(lastToHighColor);
        getSetting("Thermometer Open Color").setValue(openColor);
    }

    /**
     * Only the symbol foreground depends on the symbol background, so this writes just that
     * setting.
     */
    protected void applySymbolForeground(Color symbolBackground) {
        Color adjustedColor = ColorUtils.getAdjustedColor(symbolBackground, null, highContrast);
        getSetting("Symbol Foreground Color").setValue(adjustedColor);
    }

    @Override
    protected void onColorsChanged(Color background, boolean highContrast, boolean option) {
        this.highContrast = highContrast;
        Color backgroundColor = background;
        Color symbolBackground = ColorUtil.deriveComplement(backgroundColor);
        Color highlightBackground = ColorUtils.pickHighlight(backgroundColor);
        Color highlightForeground = ColorUtils.getAdjustedColor(highlightBackground, null, highContrast);

        applyForeground(backgroundColor);
        applySymbolForeground(symbolBackground);

        getSetting("Background Color").setValue(backgroundColor);
        getSetting("Symbol Background Color").setValue(symbolBackground);
        getSetting("Highlight Background").setValue(highlightBackground);
        getSetting("Highlight Foreground").setValue(highlightForeground);
    }

    @Override
    public void save() {
        // A fresh model loaded with saved defaults. Properties not copied below keep the values
        // already loaded.
        QuoteBoardModel model = new QuoteBoardModel();
        model.loadDefault();
        PropertyContainer settings = model.getSettings();
        settings.getProperty("textBackground").setValue(getSetting("Background Color").getValue());
        settings.getProperty("textForeground").setValue(getSetting("Foreground Color").getValue());
        settings.getProperty("positiveNC").setValue(getSetting("Net Change Positive Color").getValue());
        settings.getProperty("negativeNC").setValue(getSetting("Net Change Negative Color").getValue());
        settings.getProperty("highlightBackground").setValue(getSetting("Highlight Background").getValue());
        settings.getProperty("highlightForeground").setValue(getSetting("Highlight Foreground").getValue());
        settings.getProperty("symbolBackground").setValue(getSetting("Symbol Background Color").getValue());
        settings.getProperty("symbolForeground").setValue(getSetting("Symbol Foreground Color").getValue());
        settings.getProperty("lowToLastColor").setValue(getSetting("Thermometer Low To Last Color").getValue());
        settings.getProperty("lastToHighColor").setValue(getSetting("Thermometer Last To High Color").getValue());
        settings.getProperty("openColor").setValue(getSetting("Thermometer Open Color").getValue());
        model.saveDefault();
    }

    /**
     * Copies the same eleven colors into a caller's container. Any Throwable is reported instead
     * of thrown. If one lookup fails, the properties before it stay copied and the ones after it
     * are skipped.
     */
    public void saveTo(PropertyContainer settings) {
        try {
            settings.getProperty("textBackground").setValue(getSetting("Background Color").getValue());
            settings.getProperty("textForeground").setValue(getSetting("Foreground Color").getValue());
            settings.getProperty("positiveNC").setValue(getSetting("Net Change Positive Color").getValue());
            settings.getProperty("negativeNC").setValue(getSetting("Net Change Negative Color").getValue());
            settings.getProperty("highlightBackground").setValue(getSetting("Highlight Background").getValue());
            settings.getProperty("highlightForeground").setValue(getSetting("Highlight Foreground").getValue());
            settings.getProperty("symbolBackground").setValue(getSetting("Symbol Background Color").getValue());
            settings.getProperty("symbolForeground").setValue(getSetting("Symbol Foreground Color").getValue());
            settings.getProperty("lowToLastColor").setValue(getSetting("Thermometer Low To Last Color").getValue());
            settings.getProperty("lastToHighColor").setValue(getSetting("Thermometer Last To High Color").getValue());
            settings.getProperty("openColor").setValue(getSetting("Thermometer Open Color").getValue());
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "CVSQuoteBoardModuleTheme.saveTo() - ");
        }
    }
}
