package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.ComponentsV2.ColorUtils;

import java.awt.Color;

/**
 * This class implements logic for choosing a
 * label color according to the cells background.
 */
class ColorResolver
        extends LifecycleObject {

    // Values used to determine the label color
    private Color lastColorA;
    private Color lastColorB;

    // Color chosen for display
    private Color cachedColor;



    public ColorResolver() {
        super();
    }

    public void release() {

        // Already released
        if (isReleased2()) {
            return;
        }

        // Call base implementation
        super.release();
    }

    /**
     * On a dark b, a light a is dimmed until it tests dark; on a light b, a dark a is lightened
     * until it does not. Otherwise a is returned unchanged. The cache compares by reference, so an
     * equal but distinct Color is recomputed.
     */
    public Color resolveColor(Color a, Color b) {

        // Avoid re-calculating for the same input
        if ((lastColorA == a) && (lastColorB == b)) {
            return cachedColor;
        }

        // Fallback
        Color color = a;

        // Store a cache record
        lastColorB = b;
        lastColorA = a;

        if (ColorUtils.isDark(b) && !ColorUtils.isDark(a)) {

            while (!ColorUtils.isDark(color)) {
                color = ColorUtils.dim(color);
            }

        } else if (!ColorUtils.isDark(b) && ColorUtils.isDark(color)) {

            while (ColorUtils.isDark(color)) {
                color = ColorUtils.lighten(color);
            }
        }

        // Store back
        cachedColor = color;

        return color;
    }
}
