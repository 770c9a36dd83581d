/*
 * Measures and paints the date band at the top of a details popup: the date icon followed by the
 * date text, centred on a background with cut top corners. All sizes come from the bold font's
 * metrics and the style's marker width and are measured once, in the constructor. setWidth lets
 * the owner widen the band to match the popup.
 */
package CVS.chart.overlay.stories;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Map;

class ChartNewsHeader extends LifecycleObject
{
    private ChartNewsDate date;
    private int textWidth;
    private int ascent;
    private int iconSize;
    private int naturalWidth;
    private int naturalHeight;
    private int width;
    private int height;
    private GeneralPath outline;
    private Color background;
    private Color foreground;
    private Font font;

    public ChartNewsHeader(ChartNewsDate date, ChartNewsStyle style)
    {
        this.date = date;

        // Setup font dimensions:
        font = style.getBoldFont();
        FontMetrics metrics = FallbackFont.getMetrics(font);
        textWidth = metrics.stringWidth(date.getText());
        ascent = metrics.getAscent();
        iconSize = style.getFontSize();

        // Calculate dimensions:
        naturalWidth = 10 + iconSize + 10 + textWidth + 10;
        width = naturalWidth;
        // Height is 5 pixels above and below the taller of the icon size and the font ascent.
        naturalHeight = 5 + Math.max(iconSize,ascent) + 5;
        height = naturalHeight;

        // Setup style:
        background = style.getHeaderBackground();
        foreground = style.getHeaderForeground();

        outline = new GeneralPath();
    }

    @Override
    public void release()
    {
        if(isReleased2()) return;

        outline.reset();
        date = null;
        super.release();
    }

    public int getWidth()
    {
        return naturalWidth;
    }

    public void paint(Graphics g, int x, int y)
    {
        Graphics2D g2 = (Graphics2D)g;

        // Paint background:
        outline.reset();
        // Only the top corners are cut; the bottom edge is square where it meets the popup body.
        outline.moveTo(x+2, y);
        outline.lineTo(x+width-2, y);
        outline.lineTo(x+width, y+2);
        outline.lineTo(x+width, y+height);
        outline.lineTo(x, y+height);
        outline.lineTo(x, y+2);
        outline.lineTo(x+2, y);
        outline.closePath();

        g2.setPaint(background);
        g2.fill(outline);

        // Paint icon:
        int pad = 10;
        // Centres the icon-and-text group. With width 300, icon 16 and text 120: (300-16-120-10)
        // >> 1 = 77, so the icon is at x+77 and the text at x+103.
        int ix = x + ((width - iconSize - textWidth - pad) >> 1);
        int iy = y + ((height - iconSize) >> 1);

        // Paint text:
        int tx = ix + iconSize + pad;
        // A baseline at (height + ascent) / 2 centres the ascent vertically.
        int ty = y + ((height + ascent) >> 1);

        g2.drawImage(date.getIcon().getImage(),
                     ix,
                     iy,
                     null);

        RenderingHintsCache cache = RenderingHintsCache.getInstance();
        Map saved = cache.getHints(g2);
        cache.setHints(g2, cache.getDesktopHints());

        g2.setPaint(foreground);
        g2.setFont(font);
        g2.drawString(date.getText(), tx, ty);

        // The saved hints are restored so that later painting on g2 keeps its own hints.
        cache.setHints(g2, saved);
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    /**
     * Nothing reassigns height after the constructor, so getHeight and getContentHeight return the
     * same value.
     */
    public int getHeight()
    {
        return naturalHeight;
    }

    public int getContentHeight()
    {
        return height;
    }
}
