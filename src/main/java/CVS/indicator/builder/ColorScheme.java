package CVS.indicator.builder;

import CVS.themes.ModuleConfig;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;

/**
 * Represents the color settings of the editor.
 */
public class ColorScheme extends ModuleConfig {

    /**
     * Set only by createSettings. getSettings depends on that having run.
     */
    private PropertyGroup propertyGroup;

    /**
     * Creates a new set of color settings.
     * @param theme Color scheme for the module.
     */
    public ColorScheme(final String theme) {
        super(theme);
    }

    /**
     * Creates the list of settings to be included in the color scheme.
     * @return The created settings.
     */
    @Override
    protected PropertyContainer createSettings() {

        // Initialize the property group
        propertyGroup = new PropertyGroup();

        PropertyFactory factory = PropertyFactory.getInstance();
        // Properties are registered through the group's change listener, so they end up in the
        // model returned below.
        PropertyVisitor visitor = propertyGroup.getChangeListener();

        // Color properties
        visitor.visit(factory.colorProperty("Text Background", Color.WHITE));
        visitor.visit(factory.colorProperty("Text Foreground", Color.BLACK));
        visitor.visit(factory.colorProperty("Selection Background", Color.BLACK));
        visitor.visit(factory.colorProperty("Selection Foreground", Color.WHITE));
        visitor.visit(factory.colorProperty("Line Number Background", Color.WHITE));
        visitor.visit(factory.colorProperty("Line Number Foreground", Color.BLACK));
        visitor.visit(factory.colorProperty("Pop-up Background", Color.BLACK));
        visitor.visit(factory.colorProperty("Pop-up Foreground", Color.WHITE));


        // Builder syntax coloring
        visitor.visit(factory.colorProperty("operator", Color.BLUE.darker()));
        visitor.visit(factory.colorProperty("comment", Color.GREEN.darker()));
        visitor.visit(factory.colorProperty("caret", Color.BLACK));
        visitor.visit(factory.colorProperty("reserved", Color.BLACK));

        return propertyGroup.getModel();
    }

    /**
     * Loads the color setting properties for the scheme.
     * @return List of color-setting properties.
     */
    @Override
    public PropertyContainer getSettings() {
        return propertyGroup.getModel();
    }

    /**
     * Derives the scheme's colors from a new background color.
     * @param background New background color.
     * @param neutral Prefers a colorless foreground.
     * @param comment Currently unused.
     */
    @Override
    protected void onColorsChanged(final Color background, final boolean neutral, final boolean comment) {
        Color bg = background;
        // A single foreground is derived from the new background and shared by text, line numbers
        // and pop-ups.
        Color fg = ColorUtil.deriveForeground(bg, null, neutral);

        // User settings
        getSetting("Text Background").setValue(bg);
        getSetting("Text Foreground").setValue(fg);
        getSetting("Selection Background").setValue(ColorUtil.deriveSelection(bg));
        // The selection foreground is derived from the text foreground, not from the background.
        getSetting("Selection Foreground").setValue(ColorUtil.deriveSelection(fg));
        getSetting("Line Number Background").setValue(ColorUtil.deriveLineNumber(bg));
        getSetting("Line Number Foreground").setValue(fg);
        getSetting("Pop-up Background").setValue(bg);
        getSetting("Pop-up Foreground").setValue(fg);

        // Content properties
        final Color color = Color.RED.darker();
        if (ColorUtil.isTooClose(color, bg)) {
            ColorUtil.deriveForeground(bg, color, neutral);
        }
        {
            final Color color2 = Color.GREEN.darker();
            if (ColorUtil.isTooClose(color2, bg)) {
                ColorUtil.deriveForeground(bg, color2, neutral);
            }
        }
        {
            final Color color2 = Color.BLUE.darker();
            if (ColorUtil.isTooClose(color2, bg)) {
                ColorUtil.deriveForeground(bg, color2, neutral);
            }
        }

        // Primary properties
        getSetting("operator");
        getSetting("comment");
        // The caret follows the text foreground so that it stays visible on the new background.
        getSetting("caret").setValue(fg);
        getSetting("reserved");
    }

    /**
     * Scheme changes are not persisted by this class.
     */
    @Override
    public void save() {
    }
}
