package CVS.util;

import java.awt.Color;

/**
 * Tells whether two colors are too close to be told apart, and moves a color away from a
 * background it is too close to.
 */
public final class ColorContrast {

    // smallest difference of perceived brightness (0-255) that still reads
    private static final double MIN_BRIGHTNESS_DIFFERENCE = 60.0;

    private ColorContrast() {
    }

    public static boolean isTooClose(Color first, Color second) {
        if (first == null || second == null) {
            return false;
        }
        return Math.abs(brightness(first) - brightness(second)) < MIN_BRIGHTNESS_DIFFERENCE;
    }

    // darkens the color on a light background, brightens it on a dark one, until it reads
    public static Color separate(Color background, Color color) {
        if (background == null || color == null) {
            return color;
        }
        boolean darkBackground = brightness(background) < 128.0;
        Color result = color;
        for (int i = 0; i < 10 && isTooClose(background, result); i++) {
            result = darkBackground ? lighter(result) : result.darker();
        }
        return result;
    }

    private static Color lighter(Color color) {
        int r = color.getRed() + (255 - color.getRed()) / 3;
        int g = color.getGreen() + (255 - color.getGreen()) / 3;
        int b = color.getBlue() + (255 - color.getBlue()) / 3;
        return new Color(r, g, b, color.getAlpha());
    }

    private static double brightness(Color color) {
        return 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
    }
}
