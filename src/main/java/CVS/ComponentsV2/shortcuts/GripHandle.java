/*
 * Scroll button whose content is a filled triangle pointing up, centred on the given point.
 */
package CVS.ComponentsV2.shortcuts;

import java.awt.Graphics;

class GripHandle extends ScrollButton {

    public GripHandle(String text) {
        super(text);
    }

    @Override
    protected void paintContent(Graphics g, int cx, int cy) {
        // paint grip
        final int RADIUS = 3;
        int y0 = cy - RADIUS;
        // Row i is 2i+1 pixels wide, so six rows from cy-3 to cy+2 widen from 1 to 11 pixels.
        for (int i = 0; i < 6; i += 1) {
            int yy = y0 + i;
            int ww = ((i + 1) << 1) - 1;
            int xx = cx - (ww >> 1);
            g.drawLine(xx, yy, xx + ww - 1, yy);
        }
    }
}
