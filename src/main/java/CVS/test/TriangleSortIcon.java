/*
 * Draws an 8 by 8 outline triangle in two tones taken from the host component's background, darker
 * on one side and brighter on the other for a bevelled look. Direction 2 points down and direction
 * 1 points up. Any other value paints nothing while still reporting its size.
 */
package CVS.test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class TriangleSortIcon implements Icon
{
    protected int direction;
    protected int iconWidth = 8;
    protected int iconHeight = 8;

    public TriangleSortIcon(int direction)
    {
        this.direction = direction;
    }

    public int getIconWidth()
	{
        return(iconWidth);
    }

    public int getIconHeight()
	{
        return(iconHeight);
    }
    
    public void paintIcon(Component c, Graphics g, int x, int y)
	{
        Color bg = c.getBackground();
        Color light = bg.brighter();
        Color shade = bg.darker();

        int w = iconWidth;
        int h = iconHeight;
        // m is the horizontal centre, so with width 8 the apex sits 4 pixels in from x.
        int m = w/2;
        
        // Downward triangle: shaded top edge and left side, lit right side, apex at (x+4, y+8).
        if(direction == 2) // Descending
		{
            g.setColor(shade);
            g.drawLine(x, y, x+w, y); // Top
            g.drawLine(x, y, x+m, y+h); // Left
            
            g.setColor(light);
            g.drawLine(x+w, y, x+m, y+h); // Right
        }

        if(direction == 1) // Ascending
		{
            // Upward triangle: apex at (x+4, y), shaded left side, lit base and right side.
            g.setColor(shade);
            g.drawLine(x+m, y, x, y+h); // Left
            
            g.setColor(light);
            g.drawLine(x, y+h, x+w, y+h); // Bottom
            g.drawLine(x+m, y, x+w, y+h); // Right
        }
    }
};
