/*
 * Draws a 10x10 profit-and-loss marker: an upward triangle in the gain color for a positive
 * amount, a downward triangle in the loss color for a negative one, and a square in the breakeven
 * color otherwise. The shape is fixed at construction from the sign, while colors are read from
 * the PlLineStyle on every draw, and drawing stops once release has cleared it. One GeneralPath is
 * reused for every shape and reset before each outline.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.contract.Money;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

class OrderMarker extends LifecycleObject {

    private Direction direction;
    private PlLineStyle colorProvider;
    private GeneralPath path;

    public OrderMarker(PlLineStyle colorProvider, Money pl) {
        this.colorProvider = colorProvider;
        // Double.compare ranks -0.0 below 0 and NaN above every number, so -0.0 gives DOWN, NaN
        // gives UP and only +0.0 gives SQUARE.
        if (Double.compare(pl.getAmount(), 0) < 0) {
            direction = Direction.DOWN;
        } else if (Double.compare(pl.getAmount(), 0) > 0) {
            direction = Direction.UP;
        } else {
            direction = Direction.SQUARE;
        }
        path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        colorProvider = null;
        super.release();
    }

    public int getWidth() {
        return 10;
    }

    public int getHeight() {
        return 10;
    }

    public void draw(Graphics graphics, int x, int y) {
        // Local copy so a release between the null check and the color lookups cannot produce a
        // null dereference.
        PlLineStyle colorProvider = this.colorProvider;
        if (colorProvider == null) return;

        Graphics2D g2 = (Graphics2D) graphics;

        // The previous antialiasing hint is saved and restored at the end so later painters on
        // this Graphics keep their own setting.
        Object renderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (direction == Direction.UP) {
            drawUp(graphics, x, y, colorProvider.getColor(ColorKey.GAIN));
        } else if (direction == Direction.DOWN) {
            drawDown(graphics, x, y, colorProvider.getColor(ColorKey.LOSS));
        } else {
            drawSquare(graphics, x, y, colorProvider.getColor(ColorKey.BREAKEVEN));
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
    }

    /**
     * Two triangles filled in the same color: an outer one 2 px larger at apex and sides and 1 px
     * at the base, then the inner one. For x=0, y=0: x0=5, y0=2; outer apex (5,0), base
     * (-1,11)-(11,11); inner apex (5,2), base (1,10)-(9,10).
     */
    private void drawUp(Graphics graphics, int x, int y, Color color) {

        Graphics2D g2 = (Graphics2D) graphics;

        final int innerHalfWidth = 4;
        final int innerHeight = 8;
        final int offset = 1;
        final int outerOffset = 2 * offset;
        final int x0 = x + getWidth() / 2;
        final int y0 = y + outerOffset;

        path.reset();
        path.moveTo(x0, y0 - outerOffset);
        path.lineTo(x0 - innerHalfWidth - outerOffset, y0 + innerHeight + offset);
        path.lineTo(x0 + innerHalfWidth + outerOffset, y0 + innerHeight + offset);
        path.lineTo(x0, y0 - outerOffset);
        path.closePath();
        g2.setPaint(color);
        g2.fill(path);

        path.reset();
        path.moveTo(x0, y0);
        path.lineTo(x0 - innerHalfWidth, y0 + innerHeight);
        path.lineTo(x0 + innerHalfWidth, y0 + innerHeight);
        path.lineTo(x0, y0);
        path.closePath();
        g2.setPaint(color);
        g2.fill(path);
    }

    /**
     * Mirror of drawUp with the apex below the marker's bottom edge. For x=0, y=0: x0=5, y0=10;
     * outer apex (5,12), base (-1,1)-(11,1); inner apex (5,10), base (1,2)-(9,2).
     */
    private void drawDown(Graphics graphics, int x, int y, Color color) {

        Graphics2D g2 = (Graphics2D) graphics;

        final int innerHalfWidth = 4;
        final int innerHeight = 8;
        final int offset = 1;
        final int outerOffset = 2 * offset;
        final int x0 = x + getWidth() / 2;
        final int y0 = y + getHeight();

        path.reset();
        path.moveTo(x0, y0 + outerOffset);
        path.lineTo(x0 - innerHalfWidth - outerOffset, y0 - innerHeight - offset);
        path.lineTo(x0 + innerHalfWidth + outerOffset, y0 - innerHeight - offset);
        path.lineTo(x0, y0 + outerOffset);
        path.closePath();
        g2.setPaint(color);
        g2.fill(path);

        path.reset();
        path.moveTo(x0, y0);
        path.lineTo(x0 - innerHalfWidth, y0 - innerHeight);
        path.lineTo(x0 + innerHalfWidth, y0 - innerHeight);
        path.lineTo(x0, y0);
        path.closePath();
        g2.setPaint(color);
        g2.fill(path);
    }

    /**
     * The outer square grows the inner one by 1 px per side. For x=0, y=0: outer (0,0)-(12,12),
     * inner (1,1)-(11,11).
     */
    private void drawSquare(Graphics graphics, int x, int y, Color color) {

        Graphics2D g2 = (Graphics2D) graphics;
        final int innerHalfWidth = 5;
        final int offset = 1;
        final int y0 = y + offset;
        final int x0 = x + offset;

        path.reset();
        path.moveTo(x0 - offset, y0 - offset);
        path.lineTo(x0 + 2 * innerHalfWidth + offset, y0 - offset);
        path.lineTo(x0 + 2 * innerHalfWidth + offset, y0 + 2 * innerHalfWidth + offset);
        path.lineTo(x0 - offset, y0 + 2 * innerHalfWidth + offset);
        path.closePath();
        g2.setPaint(color);
        g2.fill(path);

        path.reset();
        path.moveTo(x0, y0);
        path.lineTo(x0 + 2 * innerHalfWidth, y0);
        path.lineTo(x0 + 2 * innerHalfWidth, y0 + 2 * innerHalfWidth);
        path.lineTo(x0, y0 + 2 * innerHalfWidth);
        path.closePath();
        g2.setPaint(color);
        g2.fill(path);
    }
}
