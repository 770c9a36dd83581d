/*
 * Paints the descending marker for the third sort priority: a bottom bar with three upward teeth,
 * drawn as one closed zigzag and styled DESCENDING.
 */
package ui.sortheader;

import CVS.ComponentsV2.SortOrder3;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

class DescendingMultiArrowIcon extends HeaderShape {

    @Override
    void paint(Dimension size, Graphics2D g) {
        path.reset();

        g.fillRect(0, size.height - 1, size.width, 1);

        // Here y0 is the tip row and y1 the base, the reverse of the ascending icons, so the path
        // starts and ends on y1.
        int y0 = -1;
        int y1 = size.height - 1;

        // With width 20 and height 4 the points fall at x 1, 4, 7, 10, 13, 16 and 19, alternating
        // y 3 and y -1.
        int x0 = (size.width - 4) / 2 - 4 - 3;
        int x1 = size.width / 2 - 4 - 2;
        int x2 = (size.width - 4) / 2 - 1;

        int x3 = size.width / 2;

        int x4 = (size.width + 4) / 2 + 1;
        int x5 = size.width / 2 + 4 + 2;
        int x6 = (size.width + 4) / 2 + 4 + 3;

        path.moveTo(x0, y1);
        path.lineTo(x1, y0);
        path.lineTo(x2, y1);
        path.lineTo(x3, y0);
        path.lineTo(x4, y1);
        path.lineTo(x5, y0);
        path.lineTo(x6, y1);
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
