/*
 * Paints the single ascending marker: a one-pixel bar on the top row and a filled triangle hanging
 * down to the bottom edge; the ASCENDING style lets SortArrowPanel skip it for other orders.
 */
package ui.sortheader;

import CVS.ComponentsV2.SortOrder3;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

class AscendingArrowIcon extends HeaderShape {

    @Override
    void paint(Dimension size, Graphics2D g) {
        path.reset();

        g.fillRect(0, 0, size.width, 1);

        int y0 = 1;
        // With width 20 and height 4 the corners are (7,1), (10,4) and (13,1).
        int x0 = (size.width - 4) / 2 - 1;
        int x1 = size.width / 2;
        int y1 = size.height;
        int x2 = (size.width + 4) / 2 + 1;

        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        path.lineTo(x2, y0);
        path.closePath();

        Object old = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(path);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
    }

    @Override
    SortOrder3 getStyle() {
        return SortOrder3.ASCENDING;
    }
}
