package CVS.themes;

import java.awt.Color;
import java.util.Arrays;

/**
 * Utility class for color calculations and adjustments.
 *
 * Provides static factory methods to compute contrast, brightness adjustments,
 * and other color operations.
 */

public class ColorUtils {

  /**
   * Darkens a color by multiplying RGB components by 0.95.
   *
   * @param color the color to darken
   * @return a new darkened Color instance
   */
  public static Color darken(Color color) {
    int red = color.getRed();
    int grn = color.getGreen();
    int blu = color.getBlue();
    final double factor = 0.95;
    return new Color(
      (int)(red * factor),
      (int)(grn * factor),
      (int)(blu * factor));
  }

  /**
   * Adjusts the brightness of a color: increases brightness
   * unless already very bright, then reduces saturation.
   *
   * @param color the base color
   * @return HSB-adjusted Color
   */
  public static Color adjustBrightness(Color color) {
    float[] hsb = Color.RGBtoHSB(
      color.getRed(),
      color.getGreen(),
      color.getBlue(),
      null);
    if (hsb[2] > 0.9f) {
      // Already very bright, reduce saturation
      hsb[1] *= 0.8f;
    } else {
      // Otherwise increase brightness
      hsb[2] += 0.1f;
    }
    return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
  }

  /**
   * Chooses darken or adjustBrightness based on color darkness.
   *
   * @param color the base color
   * @return color optimized for dark or light backgrounds
   */
  public static Color adjustForBackground(Color color) {
    return isDark(color) ? adjustBrightness(color) : darken(color);
  }

  /**
   * Darkens the color by 50% (stronger than {@link #darken}).
   *
   * @param color the base color
   * @return a new Color with 50% brightness
   */
  public static Color darkenStrong(Color color) {
    int red = color.getRed();
    int grn = color.getGreen();
    int blu = color.getBlue();
    final double factor = 0.5;
    return new Color(
      (int)(red * factor),
      (int)(grn * factor),
      (int)(blu * factor));
  }

  /**
   * Adjusts brightness more strongly than {@link #adjustBrightness}.
   *
   * @param color the base color
   * @return HSB-adjusted color with bold brightness change
   */
  public static Color adjustStrong(Color color) {
    float[] hsb = Color.RGBtoHSB(
      color.getRed(),
      color.getGreen(),
      color.getBlue(),
      null);
    if (hsb[2] > 0.75f) {
      // Strongly reduce saturation for very light colors
      hsb[1] *= 0.6f;
    } else {
      // Strongly increase brightness for medium colors
      hsb[2] += 0.25f;
    }
    return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
  }

  /**
   * Determines if two colors are too similar by RGB and luminance.
   *
   * @param c1 first color
   * @param c2 second color
   * @return true if too similar, false otherwise
   */
  public static boolean isTooSimilar(Color c1, Color c2) {
    double dist = 0;
    dist +=
      Math.max(c1.getRed(), c2.getRed()) -
      Math.min(c1.getRed(), c2.getRed());
    dist +=
      Math.max(c1.getGreen(), c2.getGreen()) -
      Math.min(c1.getGreen(), c2.getGreen());
    dist +=
      Math.max(c1.getBlue(), c2.getBlue()) -
      Math.min(c1.getBlue(), c2.getBlue());
    double diffLumAbs = Math.abs(((c1.getRed() * 299) +
      (c1.getGreen() * 587) +
      (c1.getBlue() * 114)) /
      1000
      -(((c2.getRed() * 299) +
        (c2.getGreen() * 587) +
        (c2.getBlue() * 114)) /
        1000));
    return (diffLumAbs < 125 || dist < 500);
  }

  // State shared by the recursive contrast search.
  private static boolean pending;

  private static float[] bestB   = null;
  private static float  midB     = (float)0.0;
  private static float  origB    = (float)0.0;
  private static float  candB    = (float)0.0;

  private static float  tempB[]  = null;

  private static float  userHSB[] = new float[3];

  private static int    tempRGB   = 0;

  private static int    tempRed   = 0;
  private static int    tempBlue  = 0;
  private static int    tempGreen = 0;

  /**
   * Picks a color contrasting with the given one, falling back
   * to white or black text.
   *
   * @param color the bg color
   * @param strict if true and not based on another color, use black or white
   * @param dependOnBase whether the color was derived from a base color
   * @return the contrasting color
   */
  private static Color pickContrast(Color color,
      boolean strict, boolean dependOnBase) {
    float mainHSB[] = null;
    int mainRed     = color.getRed();
    int mainGreen   = color.getGreen();
    int mainBlue    = color.getBlue();
    // short-circuit for certain base colors
    if ((strict && !dependOnBase) || (mainRed == mainGreen &&
      mainGreen == mainBlue && mainRed == mainBlue)) {
      return isDark(color) ? Color.white : Color.black;
    }
    mainHSB      = Color.RGBtoHSB(mainRed, mainGreen, mainBlue, null);
    tempB        = Color.RGBtoHSB(mainRed, mainGreen, mainBlue, null);
    bestB        = new float[3];
    pending      = true;
    origB = midB = candB = (float)0.0;
    return refineContrast(color, mainHSB, true);
  }

  private static Color refineContrast(Color color,
      float[] tintHSB, boolean andB) {
    final int mainRed     = color.getRed();
    final int mainGreen   = color.getGreen();
    final int mainBlue    = color.getBlue();
    userHSB  = Color.RGBtoHSB(mainRed, mainGreen, mainBlue, userHSB);
    System.arraycopy(tintHSB, 0, tempB, 0, 3);
    // HSB component searched in this call: brightness or saturation
    int channel = andB ? 2 : 1;
    if (pending) {
      if (tempB[channel] < (float)0.5) {
        tempB[channel] = (float)1.0;
        pending = false;
      } else {
        tempB[channel] = (float)0.0;
        pending = false;
      }
      candB    = tempB[channel];
      origB    = userHSB[channel];
      tempRGB  = Color.HSBtoRGB(tempB[0], tempB[1], tempB[2]);
      tempRed  = (tempRGB & 0x00ff0000) >> 16;
      tempGreen= (tempRGB & 0x0000ff00) >> 8;
      tempBlue = (tempRGB & 0x000000ff);
      if (!isTooSimilar(color, new Color(tempRed, tempGreen, tempBlue)) &&
          Math.abs(origB - candB) > (float)0.01) {
        System.arraycopy(tempB, 0, bestB, 0, 3);
        return refineContrast(color, tempB, andB);
      } else if (andB){
        pending = true;
        andB    = false;
        return refineContrast(color, tempB, andB);
      } else {
        return isDark(color) ? Color.white : Color.black;
      }
    }
    candB  = tempB[channel];
    if (Math.abs(origB - candB) < (float)0.01) {
      if (!Arrays.equals(bestB, Color.RGBtoHSB(mainRed, mainGreen,
          mainBlue, null))) {
        return Color.getHSBColor(bestB[0], bestB[1], bestB[2]);
      } else {
        return isDark(color) ? Color.white : Color.black;
      }
    }
    midB = (origB + candB) / 2F;
    tempB[channel] = midB;
    tempRGB  = Color.HSBtoRGB(tempB[0], tempB[1], tempB[2]);
    tempRed  = (tempRGB & 0x00ff0000) >> 16;
    tempGreen= (tempRGB & 0x0000ff00) >> 8;
    tempBlue = (tempRGB & 0x000000ff);
    if (!isTooSimilar(color, new Color(tempRed, tempGreen, tempBlue)) &&
       Math.abs(origB - candB) > (float)0.01) {
      System.arraycopy(tempB, 0, bestB, 0, 3);
      return refineContrast(color, tempB, andB);
    } else {
      origB = midB;
      return refineContrast(color, bestB, andB);
    }
  }

  /**
   * Finds a color that contrasts with the tint, optionally
   * taking the hue of a base color.
   *
   * @param tint desired tint color
   * @param baseColor reference background color
   * @param strict whether to apply stricter rules
   * @return the adjustedPick color for text overlay
   */
  public static Color getAdjustedColor(
      Color tint, Color baseColor,  boolean strict) {
    if (baseColor != null) {
      float baseHSB[] = Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), null);
      float mainHSB[] = Color.RGBtoHSB(tint.getRed(), tint.getGreen(), tint.getBlue(), null);
      return pickContrast(Color.getHSBColor(
          baseHSB[0], mainHSB[1], mainHSB[2]), strict, true);
    }
    return pickContrast(tint, strict, false);
  }

  /**
   * Picks an appropriate highlight color for the given base color.
   *
   * @param color the bg color
   * @return a Color for highlighting on that bg
   */
  public static Color pickHighlight(Color color) {
    int red   = color.getRed();
    int grn   = color.getGreen();
    int blu   = color.getBlue();
    if (red == grn && grn == blu && blu == red) {
      return isDark(color) ?
        new Color(51, 0, 51) :
        new Color(255, 255, 153);
    }
    boolean isDark = isDark(color);
    if (isDark) {
      return (grn > red && grn > blu) ?  new Color(0, 0, 153)
        : (red > grn && red > blu)  ?  new Color(0, 0, 153)
        : (blu > red)               ?  new Color(51, 0, 51)
        : new Color(51, 102, 0);
    } else {
      return (red == grn)               ? new Color(255, 178, 102)
        : ((red - grn) > 0)
        && ((red - grn) <60)       ? new Color(255, 255, 153)
        : new Color(255, 207, 0);
    }
  }

  /**
   * Determines if a color is dark based on luminance threshold.
   *
   * @param color the color to evaluate
   * @return true if dark, false if light
   */
  public static boolean isDark(Color color) {
    double darkness = 1 -
      (0.299 * color.getRed() +
      0.587 * color.getGreen() +
      0.114 * color.getBlue()) /
      255;
    return darkness < 0.5 ? false : true;
  }
}
