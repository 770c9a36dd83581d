package CVS.ladder.view2;

import java.awt.Rectangle;

/**
 *  price ladder - hosts scroll tooltips
 */
public interface ScrollTooltipHost 
{
//------------------------------------------------------------------------------------------//
//                        Outer bounds the tooltips are painted within
//------------------------------------------------------------------------------------------//
    public Rectangle getBounds11();
    
//------------------------------------------------------------------------------------------//
//                       Bounds of the ladder panel relative to them
//------------------------------------------------------------------------------------------//
    public Rectangle getPaneBounds();
    
//------------------------------------------------------------------------------------------//
    public void repaint2();
    
}
