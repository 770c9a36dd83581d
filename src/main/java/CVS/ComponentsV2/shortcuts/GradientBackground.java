package CVS.ComponentsV2.shortcuts;

import CVS.ComponentsV2.ThemeColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Objects;

//=====================================================================================================================
//  GradientBackground
//      this class represents the gradient background for the shortcuts bar
//=====================================================================================================================

class GradientBackground
{
    private GradientPaint gradient;       // a gradient that goes from left to right
    private Dimension lastSize;           // the last time the size was checked - we check the size in the paint
    final ItemListView owner;
    
    //------------------------------------------------------------------------------------------------------------------
    //  Method: GradientBackground()
    //      this is the constructor for the gradient background class 
    //------------------------------------------------------------------------------------------------------------------
    
    public GradientBackground(final ItemListView owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
        // Both start null, so the first paint always builds a gradient.
        this.lastSize = null;
        this.gradient = null;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    //  Method: paint()
    //      this method paints the gradient background over the whole component
    //------------------------------------------------------------------------------------------------------------------
    
    public void paint(final Graphics g)
    {
        Dimension d;
        Graphics2D g2;
        
        // fill the component with the gradient
        g2 = (Graphics2D)g;
        // The size is read from the owner on every paint, so the fill always covers the owner's
        // full current area.
        d = owner.getSize();
        g2.setPaint(getGradient(d));
        g2.fillRect(0,0, d.width, d.height);
    }
    
    //-----------------------------------------------------------------------------------------------------------------
    //  Method: getGradient()
    //      returns a gradient to use for the background paint, recreated when the size changes  
    //-----------------------------------------------------------------------------------------------------------------
    
    private GradientPaint getGradient(final Dimension size)
    {
        Color color;
        
        // The gradient is rebuilt only when the size changes; Dimension.equals compares width and
        // height, so an equal size reuses the cached paint.
        if (lastSize == null || !lastSize.equals(size))
        {
            // create a new gradient
            lastSize = size;
            color = ThemeColors.HEADER_BG;
            // The gradient runs horizontally from x=0 to half the width, for example 0 to 200 on a
            // 400-pixel bar; being acyclic, the end colour continues to the right edge.
            gradient = new GradientPaint(0,0, color, size.width/2 , 0, color, false);
        }
        return gradient;
    }
}
