/*
 * Scroll button whose content is a small downward-pointing filled triangle, drawn one horizontal
 * line at a time.
 */
package CVS.ComponentsV2.shortcuts;

import java.awt.Graphics;

class ArrowButton extends ScrollButton {
    
    //-----------------------------------------------------------------------

    public ArrowButton(String label)
    {
        super(label);
    }

    //-----------------------------------------------------------------------

    @Override
    protected void paintContent(Graphics g, int arrowCenterX, int handlerTopY)
    {
        handlerTopY -=3;
        int handlerBottomY = handlerTopY+6;
        
        // Rows run from 3 above the given centre to 2 below it. Row widths are (bottom - y) * 2 -
        // 1, so 11, 9, 7, 5, 3 and 1 pixels, each centred on arrowCenterX.
        for (int y = handlerTopY; y < handlerBottomY; y++) {
            int lineLength = (handlerBottomY-y)<<1;
            lineLength--;
            int x = arrowCenterX-(lineLength>>1);
            g.drawLine(x, y, x+lineLength-1, y);
        }
    }    
   
    //-----------------------------------------------------------------------
}
