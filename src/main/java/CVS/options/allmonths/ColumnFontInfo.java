package CVS.options.allmonths;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.Language;
import CVS.ProductConfig;
import CVS.test.InstanceMonitor;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Measures a column font and caches its character width and line height, which columns use to turn
 * grid units into pixels.
 */
class ColumnFontInfo {

    /**
     * Width of a single character
     */
    private int charWidth;

    /**
     * Height of the text line.
     */
    private int lineHeight;

    /**
     * Font metrics
     */
    private FontMetrics metrics;

    /**
     * Font
     */
    private Font font;

    /**
     * Bold font
     */
    private Font boldFont;

    /**
     * Default constructor
     */
    public ColumnFontInfo()
    {
        // Creation and finalization are counted by the instance monitor.
        InstanceMonitor.getInstance().onInstanceCreated(this.getClass());
        setFontSize(12, false);
    }

    @Override
    protected void finalize() throws Throwable
    {
        InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
        super.finalize();
    }

    /**
     * Resets the font to be new one, the size of which is specified by the caller.
     *
     * @param newSize New font size
     * @param newStyle Bold style?
     */
    public void setFontSize(int newSize, boolean newStyle)
    {
        // The current font, or the plain default on first use, is the base, so only size and style
        // change.
        font = FontFactory.deriveFontBySizeAndStyle(font != null ? font : FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN),
                newSize, newStyle == true ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN);
        setFont(font);
    }

    /**
     * Sets the font to be used in the column.
     *
     * @param newFont A font
     */
    public void setFont(Font newFont)
    {
        // A throwaway image supplies a Graphics context, so metrics can be taken without a visible
        // component.
        Graphics graphics = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).getGraphics();
        font = newFont;
        boldFont = FontFactory.deriveFontByStyle(newFont, FontStyle.STYLE_BOLD);
        graphics.setFont(newFont);
        metrics = graphics.getFontMetrics();
        graphics.dispose();

        // For Japanese and Chinese the width of X and the line height are scaled by 1.5 and
        // rounded up, e.g. width 7 becomes 11 and height 15 becomes 23.
        if (ProductConfig.getLanguage().equals(Language.LANGUAGE_JP) ||
            ProductConfig.getLanguage().equals(Language.LANGUAGE_CH)) {
            charWidth = (int)Math.ceil(1.5 * metrics.stringWidth("X"));
            lineHeight = (int)Math.ceil(1.5 * metrics.getHeight());
        } else {
            // Elsewhere the width of one X stands for every character.
            charWidth = metrics.stringWidth("X");
            lineHeight = metrics.getHeight();
        }
    }

    /**
     * Returns width of a single character.
     *
     * @return Character width
     */
    public int getCharWidth()
    {
        return charWidth;
    }

    /**
     * Returns height of a text line.
     *
     * @return Line height
     */
    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Returns font metrics
     *
     * @return Font metrics
     */
    public FontMetrics getMetrics()
    {
        return metrics;
    }

    /**
     * Returns deployed font
     *
     * @return A font
     */
    public Font getFont()
    {
        return font;
    }

    /**
     * Returns deployed bold font.
     *
     * @return A font
     */
    public Font getBoldFont()
    {
        return boldFont;
    }

}
