/*
 * Holds one line of slot text with its box and draws it centred there in bold. fitFontSize finds
 * and caches a size at which the text fits the box width. layoutText derives that font and
 * computes the baseline origin. drawText lays out lazily, then paints with the clip, font, paint
 * and rendering hints temporarily replaced.
 */
package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Map;
import java.util.Objects;

class TextBlock 
{
    private String text;
    private int textX, textY;
    private Font font;
    private Paint paint;

    private Rectangle bounds;
    /**
     * NaN until fitFontSize has run; after that the cached size is returned without measuring
     * again.
     */
    private float fittedSize;

    final SlotTitle owner;
    
    public TextBlock(SlotTitle owner, String text, int x, int y, int width, int height)
    {
        this.owner = Objects.requireNonNull(owner);
        this.text = text;
        paint = Color.BLACK;
        bounds = new Rectangle(x, y, width, height);
        fittedSize = Float.NaN;
    }
    
    public float fitFontSize(Graphics graphics)
    {
        if (Float.isNaN(fittedSize)) {
            Font baseFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            Font fixedFont = baseFont;

            FontMetrics metrics;
            int textWidth;

            // Starts from the host zoom capped by the box height and steps down by 2 until the
            // text leaves at least 1 pixel of padding or the next size would fall below 10.
            // Example: for a box 52 wide and 18 high, text 60 wide at size 18 gives padding -4,
            // and text 50 wide at 16 gives padding 1, so 16 is kept.
            float initialFontSize = Math.min(owner.host.getOwner().getZoom(), bounds.height);
            int padding = 0;
            // Shrink the font until the text fits with some horizontal padding
            while (padding < 1) {
                fixedFont = baseFont.deriveFont(initialFontSize);

                metrics = graphics.getFontMetrics(fixedFont);

                textWidth = metrics.stringWidth(text);
                padding = (bounds.width - textWidth) >> 1;

                initialFontSize -= 2.0F;
                if (initialFontSize < 10.0F) {
                    break;
                }
            }

            // The last font tried is kept even when the loop stops at the 10-point floor, so a box
            // shorter than 10 keeps its starting size.
            fittedSize = fixedFont.getSize2D();
        }
        
        return fittedSize;
    }
    
    public void layoutText(Graphics graphics, float fontSize)
    {
        // Layout is skipped when the font already has this size.
        if (font != null && Float.compare(font.getSize2D(), fontSize) == 0)
            return;

        Font baseFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        Font fixedFont = baseFont.deriveFont(fontSize);

        FontMetrics metrics;
        int textWidth;
        int textHeight;
        int padding;
        int ptY;

        metrics = graphics.getFontMetrics(fixedFont);

        textWidth = metrics.stringWidth(text);
        textHeight = metrics.getHeight();
        padding = (bounds.width - textWidth) >> 1;
        // This baseline centres the line's height vertically. textY is clamped to the box bottom,
        // and textX moves right by the padding only when the padding is positive.
        ptY = ((bounds.height + textHeight) >> 1) - metrics.getDescent();

        textX = Math.max(bounds.x, bounds.x + padding) + 1;
        textY = Math.min(bounds.y + bounds.height, bounds.y + ptY);
        font = fixedFont;
    }

    public void drawText(Graphics graphics, InteractionMode state)
    {
        if (font == null) {
            float fontSize = fitFontSize(graphics);
            layoutText(graphics, fontSize);
        }

        Graphics2D g2 = (Graphics2D) graphics;
        Shape oldClip = g2.getClip();
        // Clipping to the box cuts off text that still overflows; every graphics setting changed
        // here is restored afterwards.
        g2.setClip(bounds);

        Font oldFont = g2.getFont();
        g2.setFont(font);

        Paint oldPaint = g2.getPaint();
        if (state == InteractionMode.SELECTION) {
            g2.setPaint(ChartColors.FOREGROUND);
        } else {
            g2.setPaint(this.paint);
        }

        // Apply the desktop rendering hints while drawing the text
        RenderingHintsCache cache = RenderingHintsCache.getInstance();
        Map oldHints = cache.getHints(g2);
        cache.setHints(g2, cache.getDesktopHints());

        g2.drawString(text, textX, textY);

        // Restore old hints
        cache.setHints(g2, oldHints);

        g2.setPaint(oldPaint);
        g2.setFont(oldFont);
        g2.setClip(oldClip);
    }
    
    public void shift(int deltaX, int deltaY)
    {
        // Moves the box and the laid-out text origin together, so the cached layout stays valid.
        bounds.setLocation(bounds.x + deltaX, bounds.y + deltaY);
        textX += deltaX;
        textY += deltaY;
    }
}
