/*
 * Draws one bold text label centred inside a fixed rectangle that belongs to a LabelOverlay.
 * computeFontSize picks, once, the largest size that fits the rectangle, and updateFont turns a
 * size into a font and a baseline position. paint clips to the rectangle, draws with desktop text
 * hints and then restores every piece of graphics state it changed. translate moves the rectangle
 * and the text origin together, so a move needs no new layout.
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

public class ChartLabel {

    private String text;
    private int textX, textY;
    private Font font;
    private Paint paint;

    private Rectangle bounds;

    private float fontSize;

    public ChartLabel(LabelOverlay owner, String text, int x, int y, int w, int h) {
        this.owner = owner;
        this.text = text;
        paint = Color.BLACK;
        bounds = new Rectangle(x, y, w, h);

        // NaN marks the size as not yet computed; computeFontSize fills it on its first call and
        // returns the cached value after that.
        fontSize = Float.NaN;
    }

    public float computeFontSize(Graphics g) {

        if (Float.isNaN(fontSize)) {
            Font baseFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            Font font = baseFont;
            // The start size is capped by the host zoom and by the rectangle height; zoom 14 with
            // a height of 20 starts at 14.
            float size = Math.min(owner.getHost().getZoom(), (float) bounds.height);

            // shrink by 2 until the text leaves a margin or the size falls below 10
            int margin = 0;
            while (margin < 1) {
                font = baseFont.deriveFont(size);
                int sw = g.getFontMetrics(font).stringWidth(text);
                // Subtraction binds tighter than the shift, so this is half the spare width: width
                // 100 and text 96 gives 2 and stops the loop, text 99 gives 0 and shrinks again.
                margin = bounds.width - sw >> 1;
                size -= 2;
                if (size < 10)
                    break;
            }

            // The stored size is the last one actually tried, not the already reduced size; at
            // least one size is always tried.
            fontSize = font.getSize2D();
        }
        return fontSize;
    }

    public void updateFont(Graphics g, float fontSize) {

        // An unchanged size keeps the current font and text position.
        if (font != null && Float.compare(this.font.getSize2D(), fontSize) == 0) {
            return;
        }

        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD).deriveFont(fontSize);
        FontMetrics fm = g.getFontMetrics(font);

        int labelWidth = fm.stringWidth(text);
        int labelHeight = fm.getAscent() + fm.getDescent();

        int labelX = (bounds.width - labelWidth) >> 1;
        // The baseline centres ascent plus descent vertically: height 20, ascent 11 and descent 3
        // give (34 >> 1) - 3 = 14.
        int labelY = ((bounds.height + labelHeight) >> 1) - fm.getDescent();

        // When the text is wider than the rectangle, labelX goes negative and the start is clamped
        // to the left edge plus one pixel.
        textX = (1 + Math.max(bounds.x, bounds.x + labelX));
        // Keeps the baseline from going below the rectangle's bottom edge.
        textY = Math.min(bounds.y + bounds.height, bounds.y + labelY);
    }

    private Rectangle intersectClip(Rectangle clip, Rectangle effect) {
        if (clip.contains(effect))
            return effect;
        else if (clip.intersects(effect))
            return clip.intersection(effect);
        // Null means the label lies wholly outside the current clip, and paint then draws nothing.
        return null;
    }

    final LabelOverlay owner;

    public void paint(Graphics g, InteractionMode pm) {
        Graphics2D g2 = (Graphics2D) g;

        Rectangle clip = intersectClip(g2.getClipBounds(), bounds);

        if (clip == null)
            return;

        Shape origClip = g2.getClip();

        g2.setClip(clip);

        // A label that was never given a size by its overlay sizes itself on its first paint.
        if (font == null) {
            updateFont(g, computeFontSize(g));
        }

        Font origFont = g2.getFont();
        g2.setFont(font);

        Paint origPaint = g2.getPaint();
        if (pm == InteractionMode.SELECTION)
            g2.setPaint(ChartColors.FOREGROUND);
        else
            g2.setPaint(paint);

        // Text is drawn with the desktop hints; the hints read just before are put back
        // afterwards.
        RenderingHintsCache hints = RenderingHintsCache.getInstance();
        Map hsNormal = hints.getHints(g2);
        Map hsForDrawString0 = hints.getDesktopHints();
        hints.setHints(g2, hsForDrawString0);

        g2.drawString(text, textX, textY);

        hints.setHints(g2, hsNormal);
        g2.setPaint(origPaint);
        g2.setFont(origFont);
        g2.setClip(origClip);
    }

    public void translate(int tx, int ty) {
        // The text origin moves by the same delta, so updateFont does not need to run again.
        bounds.setLocation(bounds.x + tx, bounds.y + ty);

        textX += tx;
        textY += ty;
    }

}
