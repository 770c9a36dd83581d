package CVS.theme;

import java.awt.Color;

/**
 * Pair of colors.
 */
public class ColorPair {

    /**
     * Both colors are set only in the constructor and never change afterwards.
     */
    private Color	foreground;
    private Color	background;

    /**
     * Creates and initializes a pair of colors.
     *
     * @param aForeground the foreground color.
     * @param aBackground the background color.
     */
    ColorPair(Color aForeground, Color aBackground) {
        super();

        // Stored as given, with no null check.
        foreground = aForeground;
        background = aBackground;
    }

    /**
     * Returns the foreground color.
     *
     * @return the foreground color.
     */
    public Color foreground() {
        return (foreground);
    }

    /**
     * Returns the background color.
     *
     * @return the background color.
     */
    public Color background() {
        return (background);
    }
}
