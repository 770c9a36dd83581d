/*
 * Draws a single line of black text made of a title and a value at a set position, where the y
 * coordinate is the text baseline. paint switches the graphics to the desktop rendering hints for
 * the draw and puts the caller's hints back afterwards. The width of bounds is recomputed from the
 * text on each paint, while the height stays at what setSize gave.
 */
package CVS.volskew;

import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

public class InfoLabel
{
    private String title = "";
    private String value = "";
    private int selectedIndex = -1;
    private Rectangle bounds = new Rectangle();
    
    public InfoLabel ()
    {
        setSize(120, 15);
    }
    
    public void clearBounds()
    {
        // setLocation, setSize, getX, getY and paint all dereference bounds, so none may be called
        // after this.
        bounds = null;
    }
    
    public void setLocation(int x, int y)
    {
        bounds.x = x;
        bounds.y = y;
    }

    public void setSize(int w, int h)
    {
        bounds.width  = w;
        bounds.height = h;
    }  
    
    public int getX()
    {
        return bounds.x;
    }
    
    public int getY()
    {
        return bounds.y;
    }    
    
    public void paint (Graphics g)
    {
        FontMetrics font = g.getFontMetrics();
        String infoText = title + "  " + value;
        
        bounds.width = font.stringWidth(infoText) + 12;
        int mgap = 4;
        
        RenderingHintsCache rhc = RenderingHintsCache.getInstance(); 
        Graphics2D g2d = (Graphics2D)g;
        // Saves the current hints so they can be put back once the desktop hints have been used.
        Map hints = rhc.getHints(g2d);
        
        rhc.setHints(g2d, rhc.getDesktopHints());
        g.setColor(Color.BLACK);
        
        g.drawString(title, getX(), getY());
        int w = font.stringWidth(title);
        g.drawString(value, getX() + w + mgap, getY());
        
        rhc.setHints(g2d, hints);
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }
}
