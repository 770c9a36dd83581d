package CVS.quotes.monitor;

import java.awt.image.RGBImageFilter;
import java.util.Objects;

/**
 * A custom image <code>RGBImageFilter</code> used to invert the colors
 * of an image.
 *
 */
class InvertColorFilter extends RGBImageFilter
{
    /**
     * Constructor.
     */
    public InvertColorFilter(final QuoteTable table)
    {
        Objects.requireNonNull(table);
        // Allowed because the result depends only on the colour, so palette entries can be
        // filtered instead of every pixel.
        canFilterIndexColorModel = true;
    }

    /**
     * Invert the colors of an image.
     *
     * @param x The pixel position on the x (horizontal) coordinate.
     * @param y The pixel position on the y (vertical) coordinate.
     * @param rgb The current color of the pixel.
     * @return An altered color value of an image.
     */
    @Override
    public int filterRGB(final int x, final int y, final int rgb)
    {
        // Alpha is kept and each colour byte becomes 255 minus itself; 0xFF102030 becomes
        // 0xFFEFDFCF.
        return (rgb & 0xff000000) >> 24 << 24 | 255 - ((rgb & 0x00ff0000) >> 16) << 16 | 255 - ((rgb & 0x0000ff00) >> 8) << 8 | 255 - (rgb & 0x000000ff);
    }
}
