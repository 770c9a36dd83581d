package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

////////////////////////////////////////////////////////////////////////////
// Graphics wrapper to enable the styled rendering options that are
// used at the plotter.
////////////////////////////////////////////////////////////////////////////
class StyledGraphics extends LifecycleObject
{
    ///////////////////////
    // Data
    ///////////////////////
    
    // Target graphics
    private Graphics graphics;
    
    // Values of hints to be stored for later reset
    private Map savedHints;
    
    
    /**
     * Initializes the styled graphics object.
     * @param g Graphics
     * @param foreground Color
     */
    public StyledGraphics(Graphics g, Color foreground)
    {
        // Uses the font already set on the graphics.
        this(g, null, foreground);
    }//ctor
    
    
    /**
     * Specific constructor to define a font.
     * @param g Graphics
     * @param font Font
     * @param foreground Color
     */
    public StyledGraphics(Graphics g, Font font, Color foreground)
    {
        graphics = g;
        
        // Save the current hints and apply the desktop hints
        Graphics2D g2d = (Graphics2D)g;
        // Current hints are saved before the desktop hints are applied, so release can put them
        // back.
        RenderingHintsCache cache = RenderingHintsCache.getInstance();
        savedHints = cache.getHints(g2d);
        cache.setHints(g2d, cache.getDesktopHints());
        
        // Set the settings
        if(font != null)
        {
            // The font and paint set here are not restored by release; callers must reset them if
            // they need to.
            g2d.setFont(font);
        }
        if(foreground != null)
        {
            g2d.setPaint(foreground);
        }
    }//ctor
    
    
    /**
     * Restores the saved rendering hints of the graphics object.
     */
    @Override
    public void release()
    {
        // Restores the hints only once; after release the object draws nothing.
        if(isReleased2())
        {
            return;
        }
        if(savedHints != null)
        {
            Graphics2D g2d = (Graphics2D)graphics;
            RenderingHintsCache cache = RenderingHintsCache.getInstance();
            cache.setHints(g2d, savedHints);
            savedHints = null;
        }
        graphics = null;
        super.release();
    }//end release
    
    
    /**
     * Draws a text with the current rendering style.
     * @param text String
     * @param boundsLeft int
     * @param boundsTop int
     */
    public void drawText(String text, int boundsLeft, int boundsTop)
    {
        Graphics g = graphics;
        // After release the graphics is null and drawing does nothing.
        if(g != null)
        {
            ((Graphics2D)g).drawString(text, boundsLeft, boundsTop);
        }
    }//end drawText
    
}//end class StyledGraphics
