package CVS.theme;

import java.awt.Color;

/**
 * Set of themed properties.
 */
public class ThemeSet {

    /**
     * All four values are set only in the constructor, so a set never changes after creation.
     */
    private boolean	enabled;
    private Color	primary;
    private Color	secondary;
    private Color	border;

    /**
     * Creates and initializes a themed property set.
     *
     * @param anEnabled True, if enabled.
     * @param aPrimary the primary color.
     * @param aSecondary the secondary color.
     * @param aBorder the border color.
     */
    ThemeSet(boolean anEnabled, Color aPrimary, Color aSecondary, Color aBorder) {
        // Values are stored as given, with no null checks. ThemeRules.standardColors passes its
        // own secondary color in the primary slot.
        super();

        enabled		= anEnabled;
        primary 	= aPrimary;
        secondary 	= aSecondary;
        border 		= aBorder;
    }

    /**
     * Returns whether or not enabled.
     *
     * @return True, if enabled.
     */
    public boolean isEnabled() {
        return (enabled);
    }

    /**
     * Returns the primary color.
     *
     * @return the primary color.
     */
    public Color primary() {
        return (primary);
    }

    /**
     * Returns the secondary color.
     *
     * @return the secondary color.
     */
    public Color secondary() {
        return (secondary);
    }

    /**
     * Returns the border color.
     *
     * @return the border color.
     */
    public Color border() {
        return (border);
    }
}
