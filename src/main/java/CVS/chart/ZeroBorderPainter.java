/*
 * Tab border painter whose right edge, left edge and highlight hooks draw nothing, so tabs painted
 * with it get none of those three parts, while all other drawing is left to the inherited painter.
 */
package CVS.chart;

import CVS.ComponentsV2.tabs.TabBorderPainter;

import java.awt.Graphics;

class ZeroBorderPainter extends TabBorderPainter {
    @Override
    protected void paintTabRightEdge(Graphics graphics, int placement, int index, int x, int y, int width, int height) {
    }

    @Override
    protected void paintTabLeftEdge(Graphics graphics, int placement, int index, int x, int y, int width, int height) {
    }

    @Override
    protected void paintTabHighlight(Graphics graphics, int placement, int index, int x, int y, int width, int height) {
    }
}
