/*
 * Static AWT color helpers: fixed palette constants, a black-or-white text choice, contrast tests,
 * lightening, darkening, shifting and blending, plus many alias methods that forward to a few core
 * routines. shouldUseWhiteText is the common fallback: it maps a color's hue, saturation and
 * brightness onto piecewise limits checked by withinRange, and chooseAdjustedColor,
 * pickContrastColor and searchContrastColor all rely on it. findContrastColor reaches the
 * recursive searchContrastColor through pickContrastColor, which first resets a set of static
 * fields that every search step reads and rewrites, so only one search may run at a time. The
 * three pair tests share one measure, a summed channel difference and a weighted luminance
 * difference, and return true when a pair falls below their thresholds.
 */
package CVS.util;

import java.awt.Color;
import java.util.Arrays;

import CVS.themes.ColorUtils;

public class ColorUtil {

    public static final Color LIGHT_BLUE = new Color(214, 233, 254);

    public static final Color BLACK = Color.BLACK;
    
    public static final Color RED = Color.RED;
    
    public static final Color GREEN = new Color(0, 165, 0);

    /** Other names of the colors above: profit/loss values and selected rows. */
    public static final Color positiveColor = GREEN;

    public static final Color negativeColor = RED;

    public static final Color selectedBackground = LIGHT_BLUE;

    public static final Color selectedForeground = BLACK;

    /* searches a readable contrast color for the given background */
    private static Color pickContrastColor(Color fixedColor, boolean ignoreBackground, boolean hasBackground) {
       
        float[] bgHSB = null;
        Color c;
        int red = fixedColor.getRed();
        int green = fixedColor.getGreen();
        int blue = fixedColor.getBlue();
        
        // && binds tighter than ||, so black or white is returned at once either when the caller
        // ignores the background and gave no hue color, or when the color is a gray such as
        // (128,128,128).
        if (ignoreBackground && !hasBackground || red == green && green == blue && red == blue) {
            c = (shouldUseWhiteText(fixedColor))? Color.WHITE: Color.BLACK;
            return c;            
        }

        // bgHSB stays untouched as the reference, while workHsb gets its own array because the
        // search rewrites its components in place.
        bgHSB = Color.RGBtoHSB(red, green, blue, null); /* original hsv of the background */

        workHsb = Color.RGBtoHSB(red, green, blue, null); /* working hsb, the starting hsv is same as the original hsv */

        // A new array on every call keeps a candidate from an earlier search out of this one.
        savedHsb = new float[3]; /* last readable candidate found */

        searching = true; /* true until the first extreme value has been tried */

        midpoint = 0.0F;

        /* search a readable color by changing the brightness */
        workComponents = new float[3];

        currentValue = 0.0F;

        startValue = 0.0F;

        // The search starts on brightness and switches itself to saturation when no readable
        // brightness value exists.
        return searchContrastColor(fixedColor, bgHSB, true);
    }
    
    /**
     * Static state of the search that pickContrastColor resets on each call and every recursive
     * step reads and rewrites, so two searches running at once would overwrite each other's
     * values.
     */
    private static float midpoint;

    /**
     * The component value closest to the original that is not yet known to be readable; it starts
     * as the original and moves toward the readable end after each failed midpoint.
     */
    private static float startValue;

    /**
     * The component value of the candidate passed into the current step, which is the readable end
     * of the interval.
     */
    private static float currentValue;

    private static float[] workHsb;

    /**
     * Refilled with the fixed color's HSB on every step; its component supplies the first
     * startValue.
     */
    private static float[] originalHsb = new float[3];

    private static float[] savedHsb = null;

    private static boolean searching;

    /**
     * Packed result of HSBtoRGB and its three channels, copied into workComponents as 0-255 floats
     * for isReadableHsb.
     */
    private static int workRgb;

    private static int workRed;

    private static int workGreen;

    private static int workBlue;

    private static float[] workComponents = null;

    /**
     * Recursive bisection on one HSB component, index 2 for brightness and 1 for saturation. The
     * first step (searching true) jumps to the far extreme. Later steps halve the gap between
     * startValue and the last readable value until it falls under 0.01, which takes about seven
     * halvings from a full gap of 1.0.
     */
    private static Color searchContrastColor(Color fixedColor, float[] bgHSB, boolean willChangeBrightness) {
       
        int red = fixedColor.getRed();
        int green = fixedColor.getGreen();
        int blue = fixedColor.getBlue();
        
        // Refilled on each step even though fixedColor never changes, so the first startValue is
        // always the fixed color's own component.
        Color.RGBtoHSB(red, green, blue, originalHsb);
        
        /* recover the work hsb */
        System.arraycopy(bgHSB, 0, workHsb, 0, 3);

        int componentIndex = (willChangeBrightness) ? 2 : 1;
        
        if (searching) {
            // The jump goes to the opposite side of 0.5: brightness 0.3 jumps to 1.0 and 0.8 jumps
            // to 0.0, so the largest possible change is tried first.
            if (workHsb[componentIndex] < 0.5F) {
                workHsb[componentIndex] = 1.0F;
                searching = false;
            } else {
                workHsb[componentIndex] = 0.0F;
                searching = false;
            }
            
            currentValue = workHsb[componentIndex];
            startValue = originalHsb[componentIndex];

            workRgb = Color.HSBtoRGB(workHsb[0], workHsb[1], workHsb[2]);
            workRed = (workRgb & 0xFF0000) >> 16;
            workGreen = (workRgb & 0xFF00) >> 8;
            workBlue = (workRgb & 0xFF);
            workComponents[0] = workRed;
            workComponents[1] = workGreen;
            workComponents[2] = workBlue;
            
            // isReadableHsb returns true for a faint pair, so this branch means the extreme reads
            // well and lies more than 0.01 from the start; it is saved as the best candidate so
            // far and the bisection begins from it.
            if (!isReadableHsb(fixedColor, workComponents) && Math.abs(startValue - currentValue) > 0.01F) {
                /* keep going until it fits for searchContrastColor */
                System.arraycopy(workHsb, 0, savedHsb, 0, 3);
                return searchContrastColor(fixedColor, workHsb, willChangeBrightness);
            } else if (willChangeBrightness) {
                searching = true;
                willChangeBrightness = false;
                return searchContrastColor(fixedColor, workHsb, willChangeBrightness); /*  change saturation  */
            } else {
                // Neither component gave a readable variant, so the answer falls back to black or
                // white.
                return (shouldUseWhiteText(fixedColor)) ? Color.WHITE : Color.BLACK;
            }
        }

        currentValue = workHsb[componentIndex];
        
        // The interval has closed, so the saved candidate is the readable value nearest the
        // original; it is returned unless it matches the fixed color's own HSB, in which case
        // black or white is used.
        if (Math.abs(startValue - currentValue) < 0.01F) {
            if (!Arrays.equals(savedHsb, Color.RGBtoHSB(red, green, blue, null))) {
                return Color.getHSBColor(savedHsb[0], savedHsb[1], savedHsb[2]);
            } else {
                return (shouldUseWhiteText(fixedColor)) ? Color.WHITE : Color.BLACK;
            }
        } else {
            
            // Example: start 0.8 with readable extreme 0.0 gives midpoint 0.4; if 0.4 reads, it
            // becomes current and the next midpoint is 0.6; if 0.6 fails, startValue moves to 0.6
            // and the next try is 0.5.
            midpoint = (startValue + currentValue) / 2F;
            workHsb[componentIndex] = midpoint;
            
            workRgb = Color.HSBtoRGB(workHsb[0], workHsb[1], workHsb[2]);
            workRed = (workRgb & 0xFF0000) >> 16;
            workGreen = (workRgb & 0xFF00) >> 8;
            workBlue = (workRgb & 0xFF);
            workComponents[0] = workRed;
            workComponents[1] = workGreen;
            workComponents[2] = workBlue;
            
            if (!isReadableHsb(fixedColor, workComponents) && Math.abs(startValue - currentValue) > 0.01F) {
               /* keep going until it fits */
                System.arraycopy(workHsb, 0, savedHsb, 0, 3);
                return searchContrastColor(fixedColor, workHsb, willChangeBrightness);
            } else {
                startValue = midpoint;
                // Passing savedHsb makes the last readable value the current end again after an
                // unreadable midpoint.
                return searchContrastColor(fixedColor, savedHsb, willChangeBrightness);
            }
        }
    }
    
    /**
     * Each channel is mirrored around 255, so (10,200,255) becomes (245,55,0); the alpha is not
     * carried over and the result is opaque.
     */
    public static Color invert(Color color) {
        
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
                 
        return new Color(255-r, 255-g, 255-b);
    }
    
     /**
      * Returns true when withinRange rejects the color, meaning it is too dark or too saturated
      * for black text. Hue in whole degrees and saturation and brightness in percent pick one of
      * six hue segments. Each segment gives, at both ends, a minimum brightness (y1, y2) and a
      * maximum saturation (z1, z2). White passes and keeps black text, black fails on brightness
      * 0, and pure blue (hue 240) fails because saturation 100 exceeds the limit of 50.
      */
     public static boolean shouldUseWhiteText(Color bgColor) {    
        
        float[] hsbVals =
            java.awt.Color.RGBtoHSB(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), null);

        int hue = Math.round(hsbVals[0] * 360.0F);
        
        int brightness = Math.round(hsbVals[2] * 100.0F);
        
        int saturation = Math.round(hsbVals[1] * 100.0F);
        
        int x1=0,x2=0, y1=0, y2=0, z1=0, z2=0;
        
        // Neighbouring segments share their end values, including 360 and 0, so the limits change
        // without jumps across a boundary; for example both sides of 60 use brightness 75 and
        // saturation 100.
        if (hue < 60) {
            
            x1 = 0; y1 = 90; z1 = 100;
            x2 = 60; y2 = 75; z2 = 100;
            
        } else if (hue < 180) {
            
            x1 = 60; y1 = 75; z1 = 100;
            x2 = 180; y2 = 75; z2 = 100;
            
        } else if (hue < 210) {
            
            x1 = 180; y1 = 75; z1 = 100;
            x2 = 210; y2 = 100; z2 = 100;
            
        } else if (hue < 240) {
            
            x1 = 210; y1 = 100; z1 = 100;
            x2 = 240; y2 = 90; z2 = 50;
            
        } else if (hue < 300) {

            x1 = 240; y1 = 90; z1 = 50;
            x2 = 300; y2 = 90; z2 = 100;
            
        } else {
            
            x1 = 300; y1 = 90; z1 = 100;
            x2 = 360; y2 = 90; z2 = 100;
        }
        
        // Common base point: at saturation 0 the minimum brightness is 70 in every segment.
        int y = 70;
        
        int z = 0;

        boolean withinRange = withinRange(hue, saturation, brightness, x1, x2, y1, y2, y, z1, z2, z);
        
        return !withinRange;
    }

    /**
     * Runs three tests in order. First, saturation must not exceed a limit interpolated along the
     * hue between z1 and z2. Second, brightness must not be below the lower of y1 and y2. Third,
     * the rounded brightness must exceed a minimum that rises linearly from y at saturation z
     * toward y1 or y2 at saturation z1 or z2, blended between the segment ends by hue.
     */
    private static boolean withinRange(double h, double s, double b, double x1, double x2, double y1, double y2, double y, double z1, double z2, double z) {
        
        double sLim;
        
        // With equal limits the interpolation would give z1 anyway, so it is skipped.
        if (Double.compare(z1,z2)==0) {
            sLim = z1;
            if (Double.compare(s,sLim)>0) {
                return false;
            }
        } else {
            sLim = z1+(h-x1)*(z2-z1)/(x2-x1);
            if (Double.compare(s, sLim) > 0) {
                return false;
            }
        }
        if (Double.compare(b, Math.min(y1, y2)) < 0) {
             return false;
        }
        // Pure red (hue 0, saturation 100, brightness 100): bMin_z1 = 70 + 20·100/100 = 90 and
        // bMin_z2 = 70 + 5·100/100 = 75; at hue 0 the blend gives 90, and 100 > 90, so red keeps
        // black text.
        double bMin_z1 = y+(y1-y)*(s-z)/(z1-z);
        double bMin_z2 = y+(y2-y)*(s-z)/(z2-z);
        
        return (int) Math.round(b)> (int) Math.round(bMin_z2+(bMin_z1-bMin_z2)*(h-x2)/(x1-x2));
    }

    /**
     * With a hue color, the search input takes hueColor's hue and fixedColor's saturation and
     * brightness, and hasBackground is passed as true, so ignoreBackground alone never triggers
     * the black-or-white shortcut. Without one, the fixed color itself is searched.
     */
    public static Color findContrastColor(Color fixedColor, Color hueColor, boolean ignoreBackground) {
        
        if (hueColor != null) {
            
            float[] hueHsb = Color.RGBtoHSB(hueColor.getRed(), hueColor.getGreen(), hueColor.getBlue(), null);
            
            float[] fixedHsb = Color.RGBtoHSB(fixedColor.getRed(), fixedColor.getGreen(), fixedColor.getBlue(), null);
            
            /* hue of the second color, saturation and brightness of the first one */
            return pickContrastColor(Color.getHSBColor(hueHsb[0], fixedHsb[1], fixedHsb[2]), ignoreBackground, true);
        }
        
        return pickContrastColor(fixedColor, ignoreBackground, false);
    }

     /**
      * Starts from the background and replaces it only when needed. When both colors are strong
      * (saturation or brightness over 0.6), the background's hue is kept with a fixed light (0.30,
      * 1.0) or dark (0.65, 0.4) saturation and brightness, chosen by ColorUtils.isDark for the
      * foreground. If the result is still too close by isDistinctFrom, grays get one of three
      * fixed picks on the background's hue and other colors go through
      * ColorUtils.getAdjustedColor.
      */
     public static Color getContrastColor(Color foregroundColor, Color backgroundColor) {

        Color contrastColor = backgroundColor;       
             
        float[] contrastHsv = Color.RGBtoHSB(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), null);
        
        float[] fwHsv = Color.RGBtoHSB(foregroundColor.getRed(), foregroundColor.getGreen(), foregroundColor.getBlue(), null);

        // Decided from the original background, not the adjusted color: red above green selects
        // the reddish replacements below, otherwise the greenish ones.
        boolean redGreenColor = backgroundColor.getRed() > backgroundColor.getGreen();

        int red = foregroundColor.getRed();
         
        int green = foregroundColor.getGreen();
        
        int blue = foregroundColor.getBlue();
        
        boolean grayColor = (red == green && green == blue && red == blue);
        
        if ((fwHsv[1] > 0.6 || fwHsv[2] > 0.6) && (contrastHsv[1] > 0.6 || contrastHsv[2] > 0.6)) {
            contrastColor = (ColorUtils.isDark(foregroundColor)) ?Color.getHSBColor(contrastHsv[0], 0.30F, 1.0f) :Color.getHSBColor(contrastHsv[0], 0.65f, 0.4f);
        }

        if (isDistinctFrom(foregroundColor, contrastColor)) {
            
            if (grayColor) {
                
                contrastColor = (ColorUtils.isDark(foregroundColor)) ?
                    ((red>120) ?Color.getHSBColor(contrastHsv[0], 0.65f, 0.4f) :Color.getHSBColor(contrastHsv[0], 0.9f, 1.0f)) :Color.getHSBColor(contrastHsv[0], 0.65f, 0.4f);
                
            } else {
                
                contrastColor = ColorUtils.getAdjustedColor(foregroundColor, contrastColor, false);

                if (redGreenColor) {
                    // A result with all channels under 45 or all over 240 is swapped for a fixed
                    // tinted color; for example (30,30,30) against a background with red above
                    // green becomes (50,4,4).
                    if (contrastColor.getRed() < 45  && contrastColor.getGreen() < 45  && contrastColor.getBlue() < 45) {
                        contrastColor = new Color(50, 4, 4);
                    } else if (contrastColor.getRed() > 240 && contrastColor.getGreen() > 240 && contrastColor.getBlue() > 240) {
                        contrastColor = new Color(255, 197, 197);
                    }
                    
                } else if (contrastColor.getRed() < 45  && contrastColor.getGreen() < 45  && contrastColor.getBlue() < 45) {
                        contrastColor = new Color(4, 50, 4);
                } else if (contrastColor.getRed() > 240 && contrastColor.getGreen() > 240 && contrastColor.getBlue() > 240) {
                        contrastColor = new Color(167, 255, 167);
                }
            }
        }
       
        return contrastColor;
    }
     
     /**
      * Null in gives null out. A background that shouldUseWhiteText marks as dark is lightened by
      * adjustBrightness, and any other is darkened by darken.
      */
     public static Color chooseAdjustedColor(Color bgColor) {
        
        Color adjustedC = null;
        
        if (bgColor == null) return adjustedC;
        
        adjustedC = (shouldUseWhiteText(bgColor)) ? ColorUtil.adjustBrightness(bgColor) : ColorUtil.darken(bgColor);
        
        return adjustedC;
    }
     
    /**
     * Each channel is scaled by 0.7 and truncated, so (200,100,15) becomes (140,70,10); black
     * stays black and the alpha is dropped.
     */
    public static Color darken(Color color) {
        int rgb0 = color.getRed();
        int rgb1 = color.getGreen();
        int rgb2 = color.getBlue();

        double fraction = 0.7;
        rgb0 = (int) (rgb0 * fraction);
        rgb1 = (int) (rgb1 * fraction);
        rgb2 = (int) (rgb2 * fraction);
        
        return new Color(rgb0,rgb1,rgb2);
    }
     
    /**
     * A color already above 0.9 brightness is made paler by losing 0.40 saturation; any other
     * gains 0.1 brightness, so navy (0,0,128), at about 0.50, goes to about 0.60.
     */
    public static Color adjustBrightness(Color color) {

        int rgb0 = color.getRed();
        int rgb1 = color.getGreen();
        int rgb2 = color.getBlue();

        float[] hsb = Color.RGBtoHSB(rgb0, rgb1, rgb2, null);

        if (hsb[2] > 0.9f) {
            hsb[1] -= 0.40f;
        } else {
            hsb[2] += 0.1F;
        }
                
        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }   
    
    /**
     * Returns true when the pair is hard to read: the summed per-channel difference is under 200
     * (out of 765), or the luminance difference (0.299 R + 0.587 G + 0.114 B, integer division) is
     * under 125. Text (150,150,150) on white differs by 315 in channels but only 105 in luminance,
     * so the result is true; black on white gives 765 and 255, so false.
     */
    public static boolean isReadablePair(Color colorFw, Color colorBg) {
 
        double contrast = 0.0;
        double luminance = 0.0;
        
        contrast = contrast + (Math.max(colorFw.getRed(), colorBg.getRed()) - Math.min(colorFw.getRed(), colorBg.getRed())) +
        (Math.max(colorFw.getGreen(), colorBg.getGreen()) - Math.min(colorFw.getGreen(), colorBg.getGreen())) +
        (Math.max(colorFw.getBlue(), colorBg.getBlue()) - Math.min(colorFw.getBlue(), colorBg.getBlue()));

        luminance = luminance + Math.abs((double) ((colorFw.getRed() * 299 + colorFw.getGreen() * 587 + colorFw.getBlue() * 114) / 1000) -
        (colorBg.getRed() * 299 + colorBg.getGreen() * 587 + colorBg.getBlue() * 114) / 1000);

        return ((luminance < 125) || (contrast < 200));
    }

     /**
      * Same test as isReadablePair, with the foreground given as red, green and blue floats in
      * 0-255, as the search fills workComponents; only the background side uses integer division.
      */
     public static boolean isReadableHsb(Color colorBg, float[] colorFw) {
 
        double contrast = 0.0;
        double luminance = 0.0;
        
        contrast = contrast + (Math.max(colorBg.getRed(), colorFw[0]) - Math.min(colorBg.getRed(), colorFw[0])) +
        (Math.max(colorBg.getGreen(), colorFw[1]) - Math.min(colorBg.getGreen(), colorFw[1])) +
        (Math.max(colorBg.getBlue(), colorFw[2]) - Math.min(colorBg.getBlue(), colorFw[2]));

        luminance = luminance + Math.abs((double) ((colorBg.getRed() * 299 + colorBg.getGreen() * 587 + colorBg.getBlue() * 114) / 1000) -
        (colorFw[0] * 299 + colorFw[1] * 587 + colorFw[2] * 114) / 1000);

        return ((luminance < 125) || (contrast < 200));
    }

    /**
     * Same measures as isReadablePair with a lower luminance threshold of 90, true when the two
     * colors are too alike; (150,150,150) and white, with a luminance gap of 105, give false here
     * but true in isReadablePair.
     */
    public static boolean isDistinctFrom(Color color1, Color color2) {

 
        double contrast = 0.0;
        double luminance = 0.0;
        
        contrast = contrast + (Math.max(color1.getRed(), color2.getRed()) - Math.min(color1.getRed(), color2.getRed())) +
        (Math.max(color1.getGreen(), color2.getGreen()) - Math.min(color1.getGreen(), color2.getGreen())) +
        (Math.max(color1.getBlue(), color2.getBlue()) - Math.min(color1.getBlue(), color2.getBlue()));

        luminance = luminance + Math.abs((double) ((color1.getRed() * 299 + color1.getGreen() * 587 + color1.getBlue() * 114) / 1000) -
        (color2.getRed() * 299 + color2.getGreen() * 587 + color2.getBlue() * 114) / 1000);

        return ((luminance < 90) || (contrast < 200));

    }

    /**
     * Blends two Color instances together.
     */
    public static Color blendColors(Color c1, Color c2, double ratio) {
        
        // ratio weights c1 and 1 - ratio weights c2, so 0.25 gives a quarter of c1. The float
        // Color constructor throws IllegalArgumentException for components outside 0.0-1.0, so
        // ratio must stay within 0..1; the alpha is dropped.
        float iRatio = 1.0f - (float) ratio;

        float colorA[] = new float[3];
        float colorB[] = new float[3];
        c1.getColorComponents(colorA);
        c2.getColorComponents(colorB);

        Color blended = new Color(colorA[0] * (float) ratio + colorB[0] * iRatio,
            colorA[1] * (float) ratio + colorB[1] * iRatio,
            colorA[2] * (float) ratio + colorB[2] * iRatio);

        return blended;
    }
    
    /**
     * gray is the weighted luminance scaled to 0..1, and 1 - gray >= 0.5 holds exactly when gray
     * is at most 0.5, so (127,127,127) at about 0.498 gives true and (128,128,128) at about 0.502
     * gives false.
     */
    public static boolean isBright(Color color) {
        
        int red = color.getRed();
            
        int green = color.getGreen();
            
        int blue = color.getBlue();
            
        final double BRIGHT_TRESHOLD = 0.5;
            
        double gray = (0.299 * red + 0.587 * green + 0.114 * blue) / 255;
            
        return ((1.0 - gray) >= BRIGHT_TRESHOLD) ? true : false;
    }
    
    /**
     * The forms under which callers ask for the tests and blends above.
     */
    public static boolean isDark(Color color) {
        return isBright(color);
    }

    public static boolean isTooSimilar(Color color1, Color color2) {
        return isDistinctFrom(color1, color2);
    }

    public static Color darker(Color color) {
        return darken(color);
    }

    /**
     * An int step selects this overload, which goes to interpolateColor, while a double such as
     * 0.5 selects the ratio blend below; blend(a, b, 50) and blend(a, b, 0.5) therefore compute
     * different things.
     */
    public static Color blend(Color start, Color end, int step) {
        return interpolateColor(start, end, step);
    }

    public static Color blend(Color c1, Color c2, double ratio) {
        return blendColors(c1, c2, ratio);
    }

    /**
     * Tests under other names. Two colors too close to tell apart: isDistinctFrom; text too
     * faint on a background: isReadablePair. A light color is one isBright (true for dark
     * colors) rejects.
     */
    public static boolean isSimilar(Color color1, Color color2) {
        return isDistinctFrom(color1, color2);
    }

    public static boolean isSimilarTo(Color color1, Color color2) {
        return isDistinctFrom(color1, color2);
    }

    public static boolean isClose(Color color1, Color color2) {
        return isDistinctFrom(color1, color2);
    }

    public static boolean isCloseTo(Color color1, Color color2) {
        return isDistinctFrom(color1, color2);
    }

    public static boolean isTooClose(Color color1, Color color2) {
        return isDistinctFrom(color1, color2);
    }

    public static boolean hasContrast(Color color1, Color color2) {
        return isDistinctFrom(color1, color2);
    }

    public static boolean hasVariant(Color color1, Color color2) {
        return isDistinctFrom(color1, color2);
    }

    public static boolean isUsable(Color color1, Color color2) {
        return isDistinctFrom(color1, color2);
    }

    public static boolean isLowContrast(Color colorFw, Color colorBg) {
        return isReadablePair(colorFw, colorBg);
    }

    public static boolean lacksContrast(Color colorFw, Color colorBg) {
        return isReadablePair(colorFw, colorBg);
    }

    public static boolean isSameColor(Color color1, Color color2) {
        // Equality that accepts null; Color.equals compares the packed ARGB value, so the same RGB
        // with a different alpha counts as different.
        return (color1 == null) ? (color2 == null) : color1.equals(color2);
    }

    public static boolean isDarkColor(Color color) {
        return isBright(color);
    }

    public static boolean isLight(Color color) {
        // Opposite of isBright: true when the luminance is above 0.5.
        return !isBright(color);
    }

    /**
     * Lighter and darker shades under other names: adjustBrightness and darken.
     */
    public static Color lighter(Color color) {
        return adjustBrightness(color);
    }

    public static Color lighten(Color color) {
        return adjustBrightness(color);
    }

    public static Color brighter(Color color) {
        return adjustBrightness(color);
    }

    public static Color brighten(Color color) {
        return adjustBrightness(color);
    }

    public static Color getHighlight(Color color) {
        return adjustBrightness(color);
    }

    public static Color getShade(Color color) {
        return darken(color);
    }

    public static Color dim(Color color) {
        return darken(color);
    }

    public static Color muted(Color color) {
        return darken(color);
    }

    /**
     * A variant of one color that stands out from it (a border, line, selection or text that
     * would otherwise vanish): chooseAdjustedColor.
     */
    public static Color contrast(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color contrastColor(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color contrastingColor(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color contrastOf(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color contrastVariant(Color color) {
        return chooseAdjustedColor(color);
    }

    /**
     * Unlike the two-argument getContrastColor, this one-argument form goes through
     * chooseAdjustedColor.
     */
    public static Color getContrastColor(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color adjustColor(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color adjustForContrast(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color makeDistinct(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color adapt(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color shift(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color deriveColor(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color deriveBorderColor(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color borderColorFor(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color computeBorderColor(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color deriveLineColor(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color deriveOutlineColor(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color adjustGridColor(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color deriveSelection(Color color) {
        return chooseAdjustedColor(color);
    }

    public static Color deriveLineNumber(Color color) {
        return chooseAdjustedColor(color);
    }

    /**
     * The complement under other names: invert.
     */
    public static Color complement(Color color) {
        return invert(color);
    }

    public static Color complementOf(Color color) {
        return invert(color);
    }

    public static Color deriveComplement(Color color) {
        return invert(color);
    }

    /**
     * A color moved away from a background it is too close to, keeping its hue:
     * getContrastColor(background, color), which picks a variant of the second color that
     * reads against the first.
     */
    public static Color contrastColor(Color background, Color color) {
        return getContrastColor(background, color);
    }

    public static Color contrastVariant(Color background, Color color) {
        return getContrastColor(background, color);
    }

    public static Color deriveVariant(Color background, Color color) {
        return getContrastColor(background, color);
    }

    public static Color adjustAgainst(Color background, Color color) {
        return getContrastColor(background, color);
    }

    public static Color adjustAway(Color background, Color color) {
        return getContrastColor(background, color);
    }

    public static Color differentiate(Color background, Color color) {
        return getContrastColor(background, color);
    }

    public static Color makeDistinctFrom(Color background, Color color) {
        return getContrastColor(background, color);
    }

    public static Color shiftAwayFrom(Color background, Color color) {
        return getContrastColor(background, color);
    }

    /**
     * A readable color for a background, taking the hue of the second color when given:
     * findContrastColor.
     */
    public static Color adjust(Color fixedColor, Color hueColor, boolean ignoreBackground) {
        return findContrastColor(fixedColor, hueColor, ignoreBackground);
    }

    public static Color adjustColor(Color fixedColor, Color hueColor, boolean ignoreBackground) {
        return findContrastColor(fixedColor, hueColor, ignoreBackground);
    }

    public static Color adjustForBackground(Color fixedColor, Color hueColor, boolean ignoreBackground) {
        return findContrastColor(fixedColor, hueColor, ignoreBackground);
    }

    public static Color deriveForeground(Color fixedColor, Color hueColor, boolean ignoreBackground) {
        return findContrastColor(fixedColor, hueColor, ignoreBackground);
    }

    public static Color deriveVariant(Color fixedColor, Color hueColor, boolean ignoreBackground) {
        return findContrastColor(fixedColor, hueColor, ignoreBackground);
    }

    public static Color contrast(Color fixedColor, Color hueColor, boolean ignoreBackground) {
        return findContrastColor(fixedColor, hueColor, ignoreBackground);
    }

    public static Color mix(Color fixedColor, Color hueColor, boolean ignoreBackground) {
        return findContrastColor(fixedColor, hueColor, ignoreBackground);
    }

    public static Color blend(Color fixedColor, Color hueColor, boolean ignoreBackground) {
        return findContrastColor(fixedColor, hueColor, ignoreBackground);
    }

    /**
     * The even blend of two colors (a compromise between them): blendColors at 0.5.
     */
    public static Color blendColors(Color c1, Color c2) {
        return blendColors(c1, c2, 0.5);
    }

    public static Color blend(Color c1, Color c2) {
        return blendColors(c1, c2, 0.5);
    }

    public static Color mix(Color c1, Color c2) {
        return blendColors(c1, c2, 0.5);
    }

    /**
     * Shifts under other names: shiftColor.
     */
    public static Color shade(Color color, int shiftFactor) {
        return shiftColor(color, shiftFactor);
    }

    public static Color shade(Color color, int shiftFactor, boolean useBackgroundHint) {
        return shiftColor(color, shiftFactor, useBackgroundHint);
    }

    public static Color adjust(Color color, int shiftFactor) {
        return shiftColor(color, shiftFactor);
    }

    /**
     * The same color with the given alpha (0-255).
     */
    public static Color withAlpha(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    /**
     * Defaults to the background hint, so the sign of shiftFactor is ignored here.
     */
    public static final Color shiftColor(Color color, int shiftFactor) {

        return shiftColor(color, shiftFactor, true);
    }
    
    /**
     * With the hint, the shift moves away from the color's own lightness: white shifted by 30 or
     * -30 becomes (225,225,225), and black becomes (30,30,30). Without the hint, the signed factor
     * is added as given. Channels are clamped and the alpha is dropped.
     */
    public static final Color shiftColor(Color color, int shiftFactor, boolean useBackgroundHint) {
        
        if (useBackgroundHint) {
            
            shiftFactor = Math.abs(shiftFactor);
            
            if (!isBright(color)) {
                
                shiftFactor = -shiftFactor;
            }
        }
        
        int red = clampChannel(color.getRed() + shiftFactor);
        
        int green = clampChannel(color.getGreen() + shiftFactor);
        
        int blue = clampChannel(color.getBlue() + shiftFactor);
        
        return new Color(red, green, blue);
    }
    
    /**
     * Keeps each sum inside the 0-255 range the Color constructor accepts, so 250 + 30 gives 255
     * instead of an exception.
     */
    private static int clampChannel(int channel) {
        
        if (channel > 255) {
            
            channel = 255;
        }
        
        if (channel < 0) {
            
            channel = 0;
        }
        
        return channel;
    }
    
    /**
     * Interpolates smoothly between the start color and end color.
     * step is a percentage between 1 and 100 inclusive. Outside of
     * this range the start color is returned.
     *
     * @return The Color Interpolation.
     */
    public static final Color interpolateColor(Color start, Color end, int step) {
        
        if (step > 0 && step <= 100) {
            
            // The (int) cast truncates toward zero, so step 50 from 0 to 255 gives 127 and from
            // 255 to 0 gives 128; step 100 lands exactly on end.
            int red = start.getRed() + (int) ((end.getRed() - start.getRed()) * (step / 100.0));
            
            int green = start.getGreen() + (int) ((end.getGreen() - start.getGreen()) * (step / 100.0));
            
            int blue = start.getBlue() + (int) ((end.getBlue() - start.getBlue()) * (step / 100.0));
            
            return new Color(red, green, blue);
            
        } else {
            
            return start;
        }
    }

    /**
     * True for a color fit to mark a group (ColorPalette): its luminance lies between near black
     * (0.15) and near white (0.9), so it shows on dark and light backgrounds alike.
     */
    public static boolean isValidColor(Color color) {
        double gray = (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue()) / 255;
        return gray > 0.15 && gray < 0.9;
    }

    /**
     * A plain copy of the color, as look-and-feel colors come wrapped as ColorUIResource; null
     * stays null.
     */
    public static Color normalizeColor(Color color) {
        return color == null ? null : new Color(color.getRGB(), true);
    }
}
