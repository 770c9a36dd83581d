package CVS.ComponentsV2;

import CVS.util.ErrorReporter;

import java.awt.Color;

/**
 * Utility class for color manipulation.
 */
public class ColorUtils {

    /**
     * Determine if a color is dark
     * @param color color to check
     * @return true if the color is dark
     */
    public static boolean isDark(Color color) {
        // Null counts as light, so adjustForContrast(null) goes through dim, which returns null.
        if (color==null)
            return false;

        // Calculate perceived brightness using the formula: (0.299*R + 0.587*G + 0.114*B)
        double brightness = (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue())/255;

        // Dark means brightness at or below 0.5. Header (52,63,75) gives about 0.24 and is dark.
        // Selection (228,241,253) gives about 0.94 and is light.
        if (1-brightness<0.5)
            return false;

        return true;
    }

    /**
     * Dim a color to be 95% in power compared to its current brightness
     * @param color source color
     * @return dimmed color
     */
    public static Color dim(Color color) {
        try {
            int r = color.getRed();
            int g = color.getGreen();
            int b = color.getBlue();

            // Each channel is scaled and truncated, e.g. (200,100,50) becomes (190,95,47).
            double amount = 0.95;

            return new Color( (int) (r*amount), (int) (g*amount), (int) (b*amount) );
        } catch (Throwable t) {
            // A null color throws on getRed and is returned as is, so the result is null.
            return color;
        }
    }

    /**
     * Raise the brightness of a color by 0.1,
     * or reduce its saturation to 80% when it is already bright
     * @param color source color
     * @return lightened color
     */
    public static Color lighten(Color color) {
        try {
            float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);

            // Bright colors cannot gain much brightness, so they are desaturated instead.
            if (hsb[2]>0.9f)
                hsb[1] = hsb[1]*0.8f;
            else
                hsb[2] += 0.1f; // Adjust brightness

            return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        } catch (Throwable t) {
            return color;
        }
    }

    /**
     * Adjust the luminance of the given color to make it appear in sharper contrast on the base color
     * @param color source color
     * @return adjusted color
     */
    public static Color adjustForContrast(Color color) {
        // Dark colors are lightened and light ones dimmed, moving each away from itself.
        return (ColorUtils.isDark(color)) ? lighten(color) : dim(color);
    }

    /**
     * Raise the brightness of a color by 0.25,
     * or reduce its saturation to 60% when it is already bright
     * @param color source color
     * @return lightened color
     */
    public static Color lightenMore(Color color) {
        try {
            float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);

            if (hsb[2]>0.75f)
                hsb[1] = hsb[1]*0.6f;
            else
                hsb[2] += 0.25f; // Adjust brightness

            return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        } catch (Throwable t) {
            return color;
        }
    }

    /**
     * Check the contrast between two colors
     * @param c first color to check
     * @param other second color to check
     * @return true if the colors are lacking a clear contrast
     */
    public static boolean hasLowContrast(Color c, Color other) {
        try {
            // Calculate color difference
            double diff = 0.0;

            // The sum of per-channel differences ranges from 0 to 765. Black against white gives
            // 765.
            diff += Math.max(c.getRed(), other.getRed()) - Math.min(c.getRed(), other.getRed());
            diff += Math.max(c.getGreen(), other.getGreen()) - Math.min(c.getGreen(), other.getGreen());
            diff += Math.max(c.getBlue(), other.getBlue()) - Math.min(c.getBlue(), other.getBlue());

            if (diff<500)  // Low color difference
                return true;

            // Calculate brightness difference
            double brightness1 = (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
            double brightness2 = (other.getRed() * 299 + other.getGreen() * 587 + other.getBlue() * 114) / 1000;
            double brightness_diff = Math.abs(brightness1 - brightness2);

            // Both tests must pass for good contrast. Black against white gives 255, which passes.
            if (brightness_diff<125)  // Low brightness difference
                return true;

            return false;  // Good contrast
        } catch (Throwable t) {
            ErrorReporter.report(t, ColorUtils.class, "Look - are colors in a low contrast: "+c+" and "+other);
            return false;
        }
    }

}
