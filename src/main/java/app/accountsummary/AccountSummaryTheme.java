package app.accountsummary;

import CVS.accountsummary.model.AccountSummarySettings;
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
 * The <i>AccountSummaryTheme</i> main purpose is to provide convenient methods
 * to manipulate specific properties and save themselves to the
 * Module settings.
 */
public class AccountSummaryTheme extends ModuleConfig {


    /**
     * Constructs a theme with the specified name.
     */
    public AccountSummaryTheme(String name) {
        super(name);
    }

    /**
     * Declares the two color properties this theme holds. Their names are the keys used by
     * getColor, setColor and the editor rows. The defaults are a white background and a black
     * foreground.
     */
    @Override
    protected PropertyContainer createSettings() {

        PropertyGroup group = new PropertyGroup();
        final PropertyFactory itemFactory = PropertyFactory.getInstance();
        final PropertyVisitor management = group.getChangeListener();
        management.visit(itemFactory.colorProperty("background color", Color.WHITE));
        management.visit(itemFactory.colorProperty("foreground color", Color.BLACK));

        return group.getModel();
    }

    @Override
    public void save() {
        // Loads the module's default settings file, overwrites only its two look colors with this
        // theme's values, and writes the file back as the default.
        AccountSummarySettings m = new AccountSummarySettings();
        m.loadDefaultFile();
        PropertyContainer cont = m.getLookSettings().getSettings();
        // The module settings use underscore keys, while this theme uses space-separated names.
        cont.getProperty("background_color").setValue(getColor("background color"));
        cont.getProperty("foreground_color").setValue(getColor("foreground color"));
        m.saveAsDefault();
    }


    /**
     * Retrieves the color value stored in this theme under the specified
     * name. This method assumes that the value stored under this name must
     * represent a color
     */
    public Color getColor(String name) {
        // Returns null when no property has this name or when reading or casting fails. Failures
        // are reported, not thrown.
        Color value = null;
        try {
            Property setting = getSetting(name);
            if (setting != null) {
                value = (Color) setting.getValue();
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AS Module Theme - Get color");
        }
        return value;
    }

    /**
     * Stores a color with the specified name
     */
    public void setColor(String name, Color color) {
        // Does nothing when no property has this name. Failures are reported, not thrown.
        try {
            Property setting = getSetting(name);
            if (setting != null) {
                setting.setValue(color);
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AS Module Theme - Set color");
        }
    }

    /**
     * Sets the background color and a foreground color adjusted to it.
     *
     * @param colorKey      the new <i>Background</i> color.
     * @param bgIsLight     passed on when computing the foreground color
     * @param forceOriginal this method does not use this argument option
     */
    @Override
    protected void onColorsChanged(Color colorKey, boolean bgIsLight, boolean forceOriginal) {

        // The foreground is derived from the new background before either is stored, so both come
        // from the same input.
        final Color fg = ColorUtils.getAdjustedColor(colorKey, null, bgIsLight);
        setColor("background color", colorKey);
        setColor("foreground color", fg);

    }

    /**
     * Like save, but writes into the given settings without loading or saving any file. Any
     * failure, including a null argument, is reported instead of thrown.
     */
    public void saveTo(AccountSummarySettings m) {
        try {
            PropertyContainer cont = m.getLookSettings().getSettings();
            cont.getProperty("background_color").setValue(getColor("background color"));
            cont.getProperty("foreground_color").setValue(getColor("foreground color"));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "AccountSummaryModuleTheme.saveTo() - ");
        }
    }
}
