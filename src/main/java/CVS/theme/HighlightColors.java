package CVS.theme;

import java.awt.Color;

/**
 * Pair of colors that may be highlighted.
 */
public class HighlightColors extends ColorPair {

    private boolean	highlighted;

    /**
     * Creates and initializes a pair of colors.
     *
     * @param aHighlighted True, if colors should be highlighted.
     * @param aPrimary The primary color.
     * @param aSecondary The secondary color.
     */
    HighlightColors(boolean aHighlighted, Color aPrimary, Color aSecondary) {
        // The primary becomes the foreground and the secondary the background. The Color.BLACK
        // secondaries from ThemeRules are therefore backgrounds.
        super(aPrimary, aSecondary);

        // Only a flag; the colors are returned the same whether it is set or not.
        highlighted = aHighlighted;
    }

    /**
     * Returns whether or not colors should be highlighted.
     *
     * @return True, if colors should be highlighted.
     */
    public boolean isHighlighted() {
        return (highlighted);
    }
}
