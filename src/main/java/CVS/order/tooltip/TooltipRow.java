/*
 * Lays child items side by side in a single row. The row's preferred width is the sum of its
 * children's widths and its height is the tallest child. setBounds gives each child its preferred
 * width from left to right, cut off at the row's right edge, and the full row height. Colours and
 * painting are passed on to every child.
 */
package CVS.order.tooltip;

import CVS.ComponentsV2.FallbackFont;
import CVS.collections.ObjectList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Objects;

public class TooltipRow extends TooltipItem
{
    final Tooltip tooltip;
    private ObjectList children;

    public TooltipRow(Tooltip tooltip)
    {
        super(tooltip);
        children = new ObjectList(1);
        Objects.requireNonNull(tooltip);
        this.tooltip = tooltip;
    }

    @Override
    public void release()
    {
        if(isReleased2())
        {
            return;
        } else
        {
            children.release();
            super.release();
            return;
        }
    }

    public void addChild(TooltipItem item)
    {
        children.add(item);
    }

    @Override
    public void paint(Graphics g)
    {
        g.setFont(tooltip.getFont());
        for(int i = 0; i < children.size(); i++)
        {
            TooltipItem item = (TooltipItem)children.get(i);
            item.paint(g);
        }

    }

    @Override
    public void updateSize()
    {
        int width = 0;
        int height = 0;
        for(int i = 0; i < children.size(); i++)
        {
            TooltipItem item = (TooltipItem)children.get(i);
            // Children are re-measured first so their sizes follow the current tooltip font.
            item.updateSize();
            Dimension size = item.getPreferredSize();
            width += size.width;
            height = Math.max(height, size.height);
        }

        if(height == 0)
            height = FallbackFont.getMetrics(tooltip.getFont()).getHeight();
        setPreferredSize(width, height);
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        int px = x;
        int py = y;
        int ph = height;
        for(int i = 0; i < children.size(); i++)
        {
            TooltipItem item = (TooltipItem)children.get(i);
            int w = item.getPreferredSize().width;
            if(px + w > x + width)
                w = (x + width) - px;
            item.setBounds(px, py, w, ph);
            px += w;
            if(px > x + width)
                px = x + width;
        }

    }

    @Override
    public void setColors(Color background, Color foreground)
    {
        super.setColors(background, foreground);
        for(int i = 0; i < children.size(); i++)
        {
            TooltipItem item = (TooltipItem)children.get(i);
            item.setColors(background, foreground);
        }

    }
}
