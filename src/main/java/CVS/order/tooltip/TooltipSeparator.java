/*
 * Draws an etched horizontal line: a darker shadow line and, one pixel below and to the right, a
 * brighter highlight. The width can follow another tooltip's widest item. Its preferred size is
 * never set here, so it stays 0x0 and adds no height to the stack.
 */
package CVS.order.tooltip;

import CVS.ComponentsV2.FallbackFont;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

public class TooltipSeparator extends TooltipItem
{
    final Tooltip owner;
    private int width;
    private int offset;
    private Color highlight;
    private Color shadow;
    private Tooltip widthSource;

    public TooltipSeparator(Tooltip parent, Color color, int width, int offset, Tooltip widthSource)
    {
        super(parent);
        Objects.requireNonNull(parent);
        owner = parent;
        // The colours are taken once from the tooltip background, so later settings changes do not
        // affect them.
        highlight = owner.background.brighter();
        shadow = owner.background.darker();
        this.width = width;
        this.offset = offset;
        this.widthSource = widthSource;
    }

    @Override
    public void updateSize()
    {
        FontMetrics fontMetrics = FallbackFont.getMetrics(owner.font);
        // This overwrites the offset given to the constructor on every measurement.
        offset = fontMetrics.getHeight() + 10;
        if(widthSource != null)
            width = widthSource.getMaxItemWidth() - 5;
    }

    @Override
    public void paint(Graphics g)
    {
        Rectangle bounds = getBounds();
        int px = bounds.x;
        // The line sits 15 pixels above the top plus the offset. For example, a 15-pixel font
        // height gives an offset of 25, so the line is 10 pixels below the top.
        int py = bounds.y - 15;
        g.setColor(shadow);
        g.drawLine(px + 5, py + offset - 1, px + width - 1, py + offset - 1);
        g.setColor(highlight);
        g.drawLine(px + 6, py + offset, px + width, py + offset);
    }
}
