/*
 * Base tooltip item holding bounds, preferred size and colours. Subclasses override updateSize and
 * paint, which do nothing here.
 */
package CVS.order.tooltip;

import CVS.LifecycleObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

public class TooltipItem extends LifecycleObject
{
    private Rectangle bounds;
    private Dimension preferredSize;
    private Color background;
    private Color foreground;

    public TooltipItem(Tooltip parent)
    {
        bounds = new Rectangle();
        preferredSize = new Dimension();
        background = null;
        foreground = null;
        // The parent is only checked for null and is not kept.
        Objects.requireNonNull(parent);
    }

    @Override
    public void release()
    {
        if(isReleased2())
        {
            return;
        } else
        {
            super.release();
            return;
        }
    }

    public void setBounds(int x, int y, int width, int height)
    {
        bounds.setBounds(x, y, width, height);
    }

    public Rectangle getBounds()
    {
        // Returns the live rectangle, so changes made by callers alter the item directly.
        return bounds;
    }

    public void setPreferredSize(int width, int height)
    {
        preferredSize.setSize(width, height);
    }

    public Dimension getPreferredSize()
    {
        return preferredSize;
    }

    /**
     * Tooltip calls this before each layout. Here the preferred size stays as last set.
     */
    public void updateSize()
    {
    }

    public void paint(Graphics graphics)
    {
    }

    public void setColors(Color background, Color foreground)
    {
        this.background = background;
        this.foreground = foreground;
    }

    public Color getForeground()
    {
        return foreground;
    }
}
