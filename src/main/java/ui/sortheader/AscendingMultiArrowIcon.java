/*
 * Paints the ascending marker for the third sort priority: a top bar with three downward teeth,
 * drawn as one closed zigzag and styled ASCENDING.
 */
package ui.sortheader;

import CVS.ComponentsV2.SortOrder3;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class AscendingMultiArrowIcon extends HeaderShape {

    @Override
    void paint(Dimension size, Graphics2D g) {
        path.reset();

        g.fillRect(0, 0, size.width, 1);

        int y0 = 1;
        int y1 = size.height;

        // With width 20 and height 4 the seven points fall at x 1, 4, 7, 10, 13, 16 and 19,
        // alternating y 1 and y 4, so the middle tooth sits where the single arrow's apex does.
        int x0 = (size.width - 4) / 2 - 4 - 3;
        int x1 = size.width / 2 - 4 - 2;
        int x2 = (size.width - 4) / 2 - 1;

        int x3 = size.width / 2;

        int x4 = (size.width + 4) / 2 + 1;
        int x5 = size.width / 2 + 4 + 2;
        int x6 = (size.width + 4) / 2 + 4 + 3;

        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        path.lineTo(x2, y0);
        path.lineTo(x3, y1);
        path.lineTo(x4, y0);
        path.lineTo(x5, y1);
        path.lineTo(x6, y0);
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
