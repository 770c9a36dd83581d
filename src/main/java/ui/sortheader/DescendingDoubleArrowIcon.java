/*
 * Paints the descending marker for the second sort priority: a bottom bar with two upward
 * triangles, drawn as one closed zigzag and styled DESCENDING.
 */
package ui.sortheader;

import CVS.ComponentsV2.SortOrder3;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

class DescendingDoubleArrowIcon extends HeaderShape {

    @Override
    void paint(Dimension size, Graphics2D g) {
        path.reset();

        g.fillRect(0, size.height - 1, size.width, 1);

        int y0 = size.height - 1;
        // For width 20 and height 4 the zigzag runs through x 5, 8, 11, 14 and 17, alternating
        // between the bottom row y 3 and y -1 above the top edge.
        int y1 = -1;

        int x0 = (size.width) / 2 - 4 - 1;
        int x1 = (size.width - 4) / 2;

        int x2 = size.width / 2 + 1;
        int x3 = (size.width + 4) / 2 + 2;
        int x4 = size.width / 2 + 4 + 3;

        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        path.lineTo(x2, y0);
        path.lineTo(x3, y1);
        path.lineTo(x4, y0);
        path.closePath();

        Object old = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(path);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
    }

    @Override
    SortOrder3 getStyle() {
        return SortOrder3.DESCENDING;
    }
}
