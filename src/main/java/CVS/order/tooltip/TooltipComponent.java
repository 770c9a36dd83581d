/*
 * Wraps a pixel sprite group as a tooltip item. The group is padded by 5 pixels on each side and
 * centred within whatever bounds it is given. Its sprites are recoloured with the tooltip
 * foreground.
 */
package CVS.order.tooltip;

import CVS.ComponentsV2.effects.PixelSprite;
import CVS.ComponentsV2.effects.PixelSpriteGroup;
import CVS.collections.ObjectListView;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;

public class TooltipComponent extends TooltipItem
{
    final Tooltip owner;
    private PixelSpriteGroup component;
    private int padding;

    public TooltipComponent(Tooltip parent, PixelSpriteGroup component)
    {
        super(parent);
        Objects.requireNonNull(parent);
        owner = parent;
        this.component = component;
        padding = 5;
        // For example, a 20x10 group gives a preferred size of 30x20.
        setPreferredSize(component.getWidth() + (padding << 1), component.getHeight() + (padding << 1));
    }

    @Override
    public void release()
    {
        if(isReleased2())
            return;
        component = null;
        super.release();
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        if(component != null)
        {
            // Centres the group; for example, bounds 100 wide with a group 20 wide give an offset
            // of 40.
            int px = x + ((width - component.getWidth()) >> 1);
            int py = y + ((height - component.getHeight()) >> 1);
            component.setPosition(px, py);
        }
    }

    @Override
    public void paint(Graphics g)
    {
        g.setFont(owner.getFont());
        if(component != null)
            component.paint(g);
    }

    @Override
    public void setColors(Color background, Color foreground)
    {
        super.setColors(background, foreground);
        if(component != null)
        {
            ObjectListView sprites = component.getSpriteList();
            for(int i = 0; i < sprites.size(); i++)
                ((PixelSprite)sprites.get(i)).setColor(foreground);

        }
    }
}
