/*
 * Paints one or more translucent text lines inside a rectangle, either once or repeated across it
 * in a staggered grid. Lines are added with addLine, and their pixel sizes are measured on the
 * first paint. paint then either centres the whole block once or tiles copies, placing each one
 * through drawLines. Composite, font, hints and clip are saved at the start of paint and put back
 * at the end.
 */
package CVS.ComponentsV2.watermark;

import CVS.collections.ObjectList;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.SwingConstants;

/**
 * Text-based watermark overlay.
 */
public class TextWatermark implements Overlay
{
    /**
     * WatermarkLine entries in display order; each one caches its measured width and height.
     */
    private ObjectList lines;
    private Color color;
    /**
     * Built once from the constructor alpha with SRC_OVER, so an alpha of 0.06 lets most of the
     * underlying content show through.
     */
    private AlphaComposite composite;
    private Rectangle bounds;
    private boolean tiled;
    private boolean visible;

    public TextWatermark(Color aColor, float alpha)
    {
        bounds = new Rectangle();
        color = aColor;
        lines = new ObjectList();
        composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
        tiled = false;
        visible = true;
    }

    /**
     * Set whether this overlay is tiled across the whole surface for full coverage.
     * @param aTiled - true to repeat across the entire surface, false for one instance
     */
    public void setTiled(boolean aTiled)
    {
        tiled = aTiled;
    }

    /**
     * If the rounded border of this overlay is drawn.
     * @param aValue - false if the border should not be drawn
     */
    public void setVisible(boolean aValue)
    {
        visible = aValue;
    }

    /**
     * Append a single line of text to this overlay.
     * @param aLine - the line of text
     * @param aFont - the font to use
     * @param alignment - text alignment
     */
    public void addLine(String aLine, Font aFont, int alignment)
    {
        lines.add(new WatermarkLine(aLine, aFont, alignment));
    }

    /**
     * Paint the watermark on the graphics context.
     * @param graphics - the graphics context
     */
    @Override
    public void paint(Graphics graphics)
    {
        Graphics2D g2 = (Graphics2D) graphics;
        Composite oldcomposite = g2.getComposite();
        Font oldfont = g2.getFont();
        RenderingHints oldhints = g2.getRenderingHints();
        // Captured here so the end of paint can put these four settings back.
        Rectangle oldclip = g2.getClipBounds();

        g2.setComposite(composite);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Narrows the clip to the overlay bounds, so tiles that start near the right or bottom
        // edge are cut off there.
        g2.setClip(oldclip.intersection(getBounds()));
        g2.setColor(color);
        if (visible)
        {
            g2.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 10, 10);
        }

        int totalh = 0;
        int maxw = 0;
        int maxfs = 0;
        int maxfstenth = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            WatermarkLine wmline = (WatermarkLine) lines.get(i);
            // Width and height start at -1 and are measured once with this context's metrics. They
            // are reused on later paints and by drawLines, which relies on them already being set.
            if (wmline.height < 0)
            {
                wmline.height = graphics.getFontMetrics(wmline.font).getHeight();
            }
            if (wmline.width < 0)
            {
                wmline.width = graphics.getFontMetrics(wmline.font).stringWidth(wmline.text);
            }
            totalh += wmline.height;
            maxw = Math.max(wmline.width, maxw);
            int fs = wmline.font.getSize();
            // A third of the font size, used as the gap between rows; for lines of 58 and 20
            // points the maxima become 58 and 19.
            int fstenth = (wmline.font.getSize() / 3);
            maxfs = Math.max(fs, maxfs);
            maxfstenth = Math.max(fstenth, maxfstenth);
        }

        if (tiled)
        {
            int row = 0;
            for (int y = bounds.y + 5; y < bounds.y + bounds.height; row++)
            {
                // Odd rows are shifted by a quarter of the text width
                int x;
                // Tiles step right by the widest line plus the largest font size. Each odd row
                // starts a quarter of maxw further right, e.g. 75 px for a maxw of 300.
                for (x = bounds.x + 5 + (row % 2) * (maxw >> 2); x < bounds.x + bounds.width; x += maxw + maxfs)
                {
                    drawLines(graphics, x, y, maxw, totalh);
                }
                x -= bounds.width + maxw + maxfs;
                // The next row begins one block height plus the row gap lower.
                y += totalh + maxfstenth;
            }
        }
        else
        {
            drawLines(graphics, bounds.x, bounds.y,
                bounds.width, bounds.height);
        }

        g2.setComposite(oldcomposite);
        g2.setFont(oldfont);
        g2.setRenderingHints(oldhints);
        g2.setClip(oldclip);
    }

    private void drawLines(Graphics graphics, int x, int y, int width, int height)
    {
        int totalh = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            WatermarkLine wmline = (WatermarkLine) lines.get(i);
            totalh += wmline.height;
        }

        // Centres the block vertically; with a height of 90 and lines totalling 80, the first line
        // starts 5 px down. In tiled mode the height passed is the block height itself, so the
        // offset is 0.
        int currentY = y + ((height - totalh) >> 1);
        for (int i = 0; i < lines.size(); i++)
        {
            WatermarkLine wmline = (WatermarkLine) lines.get(i);
            graphics.setFont(wmline.font);
            FontMetrics fm = graphics.getFontMetrics();
            int strw = wmline.width;

            int currentX;
            // CENTER and RIGHT are handled; any other alignment value gets a 5 px left inset, and
            // RIGHT keeps a 5 px right inset.
            switch (wmline.alignment)
            {
            case SwingConstants.CENTER:
                currentX = x + ((width - strw) >> 1);
                break;
            case SwingConstants.RIGHT:
                currentX = x + width - strw - 5;
                break;
            default:
                currentX = x + 5;
            }

            // Text is drawn on its baseline, so the ascent is added before drawing and the descent
            // plus leading after.
            currentY += fm.getAscent();
            graphics.drawString(wmline.text, currentX, currentY);
            currentY += fm.getDescent() + fm.getLeading();
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        bounds.x = x;
        bounds.y = y;
        bounds.width = width;
        bounds.height = height;
    }

    public void setSize(int width, int height)
    {
        bounds.width = width;
        bounds.height = height;
    }

    /**
     * Returns the internal rectangle itself, so changes a caller makes to it move or resize the
     * overlay.
     */
    public Rectangle getBounds()
    {
        return bounds;
    }
}
