/*
 * Static helpers that derive new icons from existing ones and read or create simple images. The
 * pixel-based operations grab the icon's ARGB pixels into an int array in row order with
 * PixelGrabber, rewrite each int and rebuild an image through MemoryImageSource. Each derived
 * image is wrapped back into an icon, either by the icon's own transform when it is a Transformer
 * or by a new ImageIcon. Failures are reported through ErrorReporter, and the icon transforms then
 * hand back the input icon instead of throwing.
 */
package CVS.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

public class ImageTools {
    private ImageTools() {
    }

    /**
     * Returns a disabled-looking copy built by Swing's GrayFilter; a null or zero-sized icon, or
     * one without an image, gives null, while an error during filtering returns the input icon
     * unchanged.
     */
    public static ImageIcon toGrayIcon(ImageIcon icon) {
        if (icon != null && icon.getIconHeight() > 0 && icon.getIconWidth() > 0) {
            try {
                Image img = icon.getImage();
                if (img == null) {
                    return null;
                }
                else {
                    return new ImageIcon(GrayFilter.createDisabledImage(img));
                }
            }
            catch (Throwable e) {
                ErrorReporter.report(e, ImageTools.class, "gray out icon");
                return icon;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Unlike toGrayIcon, computes the gray itself, giving a lighter and more transparent result.
     * Null or zero-sized input gives null; a failed or aborted pixel grab gives back the input
     * icon.
     */
    public static ImageIcon toGrayscaleIcon(ImageIcon icon) {
        if (icon != null && icon.getIconHeight() > 0 && icon.getIconWidth() > 0) {
            ImageIcon ico = icon;
            try {
                int w = icon.getIconWidth();
                int h = icon.getIconHeight();
                // One int per pixel in ARGB, laid out row by row with scan width w, so pixel (x,
                // y) sits at index y * w + x.
                int[] pixels = new int[w * h];

                PixelGrabber pg = new PixelGrabber(icon.getImage(), 0, 0, w, h, pixels, 0, w);
                try {
                    // grabPixels waits until the pixels are delivered or the grab ends; an
                    // exception here returns the input icon.
                    pg.grabPixels();
                }
                catch (Throwable ex) {
                    return ico;
                }

                // ABORT in the status means the image producer failed; this path ends with the
                // input icon being returned.
                if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
                    try {
                        throw new Exception("image fetch aborted or errored");
                    }
                    catch (RuntimeException e) {
                        ErrorReporter.report(e, ImageTools.class, "grab pixels");
                        return ico;
                    }
                }

                int gray;
                int a;

                // Average the channels, lighten the result and halve the alpha
                for (int x1 = 0; x1 < w; x1++) {
                    for (int y1 = 0; y1 < h; y1++) {
                        // The unsigned shift keeps the alpha in 0..255 without sign extension from
                        // the top bit.
                        a = (pixels[y1 * w + x1] & 0xff000000) >>> 24;
                        gray = (((pixels[y1 * w + x1] & 0xff0000) >> 16) + ((pixels[y1 * w + x1] & 0xff00) >> 8) + (pixels[y1 * w + x1] & 0xff)) / 3;
                        // Lightening can push the average past 255, hence the cap below.
                        gray += 50;

                        if (gray > 255) {
                            gray = 255;
                        }

                        // Example: 0xFF5A7896, that is (90, 120, 150), averages to 120, lightens
                        // to 170 and its alpha 255 halves to 127, giving 0x7FAAAAAA; white
                        // 0x80FFFFFF reaches 305, is capped to 255 and gets alpha 64.
                        pixels[y1 * w + x1] = ((gray & 0xff) << 16) | ((gray & 0xff) << 8) | (gray & 0xff) | (((a >> 1) & 0xff) << 24);
                    }
                }

                MemoryImageSource mis = new MemoryImageSource(w, h, pixels, 0, w);
                Image grayImage = Toolkit.getDefaultToolkit().createImage(mis);

                // Transformer icons build the result through transform; other icons are wrapped
                // in a new ImageIcon.
                if (icon instanceof Transformer) {
                    ico = (ImageIcon) ((Transformer) icon).transform(grayImage);
                }
                else {
                    ico = new ImageIcon(grayImage);
                }
            }
            catch (Throwable e) {
                ErrorReporter.report(e, ImageTools.class, "gray out icon");
            }

            return ico;
        }
        else {
            return null;
        }
    }

    /**
     * Tints the icon with one color: each pixel's RGB is replaced by the color's RGB while the
     * pixel keeps its own alpha, so only shape and transparency survive. Pixels equal or similar
     * to an excluded color keep their color. Null or zero-sized input gives null; a null color,
     * like any other error, is reported and the input icon is returned.
     */
    public static ImageIcon colorizeIcon(ImageIcon icon, Color color, Color[] excludedColors) {
        if (icon != null && icon.getIconHeight() > 0 && icon.getIconWidth() > 0) {
            ImageIcon ico = icon;
            try {
                int w = icon.getIconWidth();
                int h = icon.getIconHeight();
                int[] pixels = new int[w * h];

                PixelGrabber pg = new PixelGrabber(icon.getImage(), 0, 0, w, h, pixels, 0, w);
                try {
                    pg.grabPixels();
                }
                catch (Throwable ex) {
                    return ico;
                }

                if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
                    try {
                        throw new Exception("image fetch aborted or errored");
                    }
                    catch (RuntimeException e) {
                        ErrorReporter.report(e, ImageTools.class, "grab pixels");
                        return ico;
                    }
                }

                int[] excludedColorsValues;

                if (excludedColors != null) {
                    excludedColorsValues = new int[excludedColors.length];

                    for (int cl = 0; cl < excludedColors.length; cl++) {
                        // Excluded colors are packed to 0xRRGGBB without alpha so they compare
                        // directly with a pixel masked by 0x00FFFFFF; a null array means nothing
                        // is excluded.
                        excludedColorsValues[cl] = ((excludedColors[cl].getRed() & 0xff) << 16) | ((excludedColors[cl].getGreen() & 0xff) << 8) | (excludedColors[cl].getBlue() & 0xff);
                    }
                }
                else {
                    excludedColorsValues = new int[0];
                }

                int blueValue = color.getBlue() & 0xff;
                int redValue = (color.getRed() & 0xff) << 16;
                int greenValue = (color.getGreen() & 0xff) << 8;
                int excludeColorValue;
                int pixelValue;
                boolean exclude;

                // Replace the RGB of every pixel whose color is not (similar to) an excluded one, keeping its alpha
                for (int y1 = 0; y1 < h; y1++) {
                    for (int x1 = 0; x1 < w; x1++) {
                        pixelValue = pixels[y1 * w + x1];
                        excludeColorValue = pixelValue & 0x00FFFFFF;
                        exclude = false;

                        // The exact comparison runs first, so the hue and saturation work below is
                        // done only for pixels that do not match outright.
                        for (int cl = 0; cl < excludedColorsValues.length; cl++) {
                            if (excludedColorsValues[cl] == excludeColorValue) {
                                exclude = true;
                                break;
                            }
                        }

                        if (!exclude) {
                            for (int cl = 0; cl < excludedColorsValues.length; cl++) {
                                // Example with white excluded: gray (128, 128, 128) and black
                                // share hue 0 and saturation 0 with white, so they are kept; pure
                                // red (255, 0, 0) also has hue 0 but saturation 100, so it is
                                // tinted.
                                if (isSimilarColor(excludedColorsValues[cl], excludeColorValue)) {
                                    exclude = true;
                                    break;
                                }
                            }
                        }

                        if (!exclude) {
                            // The tint's channels were shifted into place once before the loop;
                            // only the alpha comes from the pixel.
                            pixels[y1 * w + x1] = blueValue | redValue | greenValue | (pixelValue & 0xff000000);
                        }
                    }
                }

                MemoryImageSource mis = new MemoryImageSource(w, h, pixels, 0, w);
                Image colorizedImage = Toolkit.getDefaultToolkit().createImage(mis);

                if (icon instanceof Transformer) {
                    ico = (ImageIcon) ((Transformer)icon).transform(colorizedImage);
                }
                else {
                    ico = new ImageIcon(colorizedImage);
                }
            }
            catch (Throwable e) {
                ErrorReporter.report(e, ImageTools.class, "CVSImageTools.colorizeIcon() - ");
            }

            return ico;
        }
        else {
            return null;
        }
    }

    /**
     * With no excluded colors every pixel is tinted and none keeps its original RGB.
     */
    public static ImageIcon colorizeIcon(ImageIcon icon, Color color) {
        return colorizeIcon(icon, color, null);
    }

    // Colors are similar when their hues match; for hue 0, a gray and a saturated color are not similar
    private static boolean isSimilarColor(int color1, int color2) {
        int red1 = (color1 & 0x00FF0000) >> 16;
        int green1 = (color1 & 0X0000FF00) >> 8;
        int blue1 = color1 & 0X000000FF;
        int red2 = (color2 & 0x00FF0000) >> 16;
        int green2 = (color2 & 0X0000FF00) >> 8;
        int blue2 = color2 & 0X000000FF;
        int hue1 = hue(red1, green1, blue1);
        int hue2 = hue(red2, green2, blue2);

        // hue returns 0 for every gray as well as for pure reds, which is why the saturation check
        // is needed only in this case.
        if (hue1 == hue2) {
            if (hue1 == 0) {
                int saturation1 = saturation(red1, green1, blue1);
                int saturation2 = saturation(red2, green2, blue2);

                if (saturation1 != saturation2 && (saturation1 == 0 || saturation2 == 0)) {
                    return false;
                }
                else {
                    return true;
                }
            }
            else {
                return true;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Hue in whole degrees from 0 to 360, taken from the sector of the largest channel; grays,
     * where all channels are equal, return 0. Example: (0, 255, 0) gives 2 * 60 = 120; (255, 0,
     * 128) gives -128 / 255 * 60 = -30.1, wrapped to 329.9 and rounded to 330.
     */
    private static int hue(int red, int green, int blue) {
        float min = Math.min(Math.min(red, green), blue);
        float max = Math.max(Math.max(red, green), blue);

        if (min == max) {
            return 0;
        }
        else {
            float hue = 0f;

            if (max == red) {
                // The numerator is an int but max - min is a float, so the division is done in
                // floating point, not truncated.
                hue = ((green - blue) / (max - min));
            }
            else if (max == green) {
                hue = (2f + (blue - red) / (max - min));
            }
            else {
                hue = (4f + (red - green) / (max - min));
            }

            hue *= 60f;

            if (hue < 0) {
                hue += 360f;
            }

            return Math.round(hue);
        }
    }

    /**
     * Saturation as a whole percentage, 0 for grays, from the channel extremes scaled to 0..1;
     * when min + max exceeds 1 the denominator becomes 2 - max - min. Example: (200, 100, 100)
     * gives 0.392 and 0.784, sum 1.176, so 0.392 / 0.824 = 0.476, returned as 48; (255, 0, 0)
     * gives 1 / 1, returned as 100.
     */
    private static int saturation(int red, int green, int blue) {
        float min = Math.min(Math.min(red, green), blue);
        float max = Math.max(Math.max(red, green), blue);

        if (min == max) {
            return 0;
        }
        else {
            float mnval = min / 255;
            float mxval = max / 255;
            float saturation = 0f;

            if ((mnval + mxval) > 1f) {
                saturation = (mxval - mnval)/(2f - mxval - mnval);
            }
            else {
                saturation = (mxval - mnval)/(mxval + mnval);
            }

            return Math.round(saturation * 100);
        }
    }

    /**
     * Scales both sides by factor with rounding and pixel replication, so factor 1.5 turns 20 x 10
     * into 30 x 15; unlike scaleIcon it can enlarge. A null icon gives null and a failure gives
     * the input icon.
     */
    public static ImageIcon zoomIcon(ImageIcon icon, float factor) {
        ImageIcon ico = null;

        if (icon == null) {
            return ico;
        }
        else {
            ico = icon;
        }

        try {
            int width = Math.round(icon.getIconWidth() * factor);
            int height = Math.round(icon.getIconHeight() * factor);
            Image img = icon.getImage();
            Image smallImg = img.getScaledInstance(width, height, Image.SCALE_REPLICATE);

            if (icon instanceof Transformer) {
                return (ImageIcon) ((Transformer) icon).transform(smallImg);
            }
            else {
                return new ImageIcon(smallImg);
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, ImageTools.class, "zoom icon");
            return ico;
        }
    }

    /**
     * Shrinks each side independently to at most its limit, never enlarging and ignoring the
     * aspect ratio: 64 x 32 with limits 48 x 48 becomes 48 x 32. When both sides already fit, the
     * input icon itself is returned; null gives null.
     */
    public static ImageIcon scaleIcon(ImageIcon icon, int recomScaleWidth, int recomScaleHeight) {
        ImageIcon scaledIcon = null;

        if (icon == null) {
            return scaledIcon;
        }
        else {
            scaledIcon = icon;
        }

        try {
            int width = Math.min(icon.getIconWidth(), recomScaleWidth);
            int height = Math.min(icon.getIconHeight(), recomScaleHeight);

            // A new image is built only when at least one side actually changed.
            if (width != icon.getIconWidth() || height != icon.getIconHeight()) {
                Image img = icon.getImage();
                Image scaledImg = img.getScaledInstance(width, height, Image.SCALE_REPLICATE);

                if (icon instanceof Transformer) {
                    scaledIcon= (ImageIcon) ((Transformer)icon).transform(scaledImg);
                }
                else {
                    scaledIcon = new ImageIcon(scaledImg);
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, ImageTools.class, "scale icon");
        }

        return scaledIcon;
    }

    /**
     * Non-positive limits mean no limit and return the input icon; without aspect preservation
     * this delegates to the other overload. Otherwise the icon is fitted inside the limits with
     * smooth scaling, never enlarged.
     */
    public static ImageIcon scaleIcon(ImageIcon icon, boolean preserveAspectRatio, int maxAllowedWidth, int maxAllowedHeight) {
        if (icon == null) {
            return null;
        }
        else if (maxAllowedWidth <= 0 || maxAllowedHeight <= 0) {
            return icon;
        }
        else if (!preserveAspectRatio) {
            return scaleIcon(icon, maxAllowedWidth, maxAllowedHeight);
        }
        else {
            ImageIcon scaledIcon = icon;

            try {
                int currentWidth = icon.getIconWidth();
                int currentHeight = icon.getIconHeight();

                // A non-positive current width falls back to the width limit, and a non-positive
                // current height keeps the icon's own value.
                int width = maxAllowedWidth;
                if (currentWidth > 0) {
                    width = Math.min(currentWidth, maxAllowedWidth);
                }

                int height = currentHeight;
                if (currentHeight > 0) {
                    height = Math.min(currentHeight, maxAllowedHeight);
                }

                Image scaledImg = null;
                double aspectRatio = ((double) icon.getIconWidth()) / icon.getIconHeight();

                // Width takes precedence unless the height it gives exceeds the limit; the other dimension follows the aspect ratio
                if (width != icon.getIconWidth() && (currentHeight <= 0 || Math.ceil(((double) width) / aspectRatio) <= height)) {
                    int scaledHeight = (int) Math.ceil(((double) width) / aspectRatio);
                    scaledImg = icon.getImage().getScaledInstance(width, scaledHeight, Image.SCALE_SMOOTH);
                }
                else if (height != icon.getIconHeight()) {
                    int scaledWidth = (int) Math.ceil(((double) height) * aspectRatio);
                    scaledImg = icon.getImage().getScaledInstance(scaledWidth, height, Image.SCALE_SMOOTH);
                }

                // Null here means both sides already fit, so the input icon is returned as is.
                if (scaledImg != null) {
                    if (icon instanceof Transformer) {
                        scaledIcon= (ImageIcon) ((Transformer)icon).transform(scaledImg);
                    }
                    else {
                        scaledIcon = new ImageIcon(scaledImg);
                    }
                }
            }
            catch (Throwable e) {
                ErrorReporter.report(e, ImageTools.class, "scale icon");
            }

            return scaledIcon;
        }
    }

    /**
     * Returns one pixel's RGB as an opaque Color, dropping alpha; an index y * w + x beyond the
     * pixel array fails the access, and the error is reported and null returned. A null icon gives
     * null.
     */
    public static Color getPixelColor(ImageIcon icon, int x, int y) {
        if (icon != null) {
            try {
                int w = icon.getIconWidth();
                int h = icon.getIconHeight();
                int[] pixels = new int[w * h];

                PixelGrabber pg = new PixelGrabber(icon.getImage(), 0, 0, w, h, pixels, 0, w);
                try {
                    pg.grabPixels();
                }
                catch (InterruptedException ex) {
                }

                int colorVal = pixels[y * w + x];
                return new Color((colorVal & 0x00ff0000) >> 16, (colorVal & 0x0000ff00) >> 8, colorVal & 0x000000ff);
            }
            catch (Throwable e) {
                ErrorReporter.report(e, ImageTools.class, "pixel color");
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Builds an ARGB image of the given size, filled with the color when one is given and left
     * fully transparent otherwise. The image is created before the try, so a non-positive size
     * throws to the caller.
     */
    public static ImageIcon createIcon(int width, int height, Color backgroundColor) {
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        try {
            if (backgroundColor != null) {
                Graphics2D g = bi.createGraphics();
                g.setColor(backgroundColor);
                g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
                g.dispose();
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, ImageTools.class, "Image Tools - create icon");
        }

        return new ImageIcon(bi);
    }
}
