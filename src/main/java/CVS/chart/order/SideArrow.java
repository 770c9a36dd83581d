/*
 * Draws one small triangle per order of a bar side at the order's price, pointing toward the bar
 * from the left for long and from the right for short. It keeps the union of the triangles for hit
 * testing. As in QuantityLabel, the hover flag set by updateHover decides on the next paint
 * whether a PositionTooltip anchored to that union is created or released.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.SizeProvider;
import CVS.q.c.r.b.cache.OrderView2;
import CVS.q.c.r.b.cache.PositionSide;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

class SideArrow extends LifecycleObject {

    private PositionSide side;
    /**
     * Union of the arrow triangles from the last paint; hit tests use this rectangle rather than
     * the triangle shapes, so gaps between arrows count as inside.
     */
    private Rectangle bounds;
    private GeneralPath outline;
    private boolean hovered;
    private PositionTooltip tooltip;

    public SideArrow(PositionSide side) {
        this.side = side;
        this.bounds = new Rectangle();
        // Reused as a scratch path for every triangle; after drawArrow it holds the inner,
        // side-coloured triangle.
        this.outline = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        if (tooltip != null) {
            tooltip.release();
            tooltip = null;
        }
        outline.reset();
        super.release();
    }

    public void paint(Graphics g, int center_x, SizeProvider sizeProvider,
            OverlayStyle style, ViewContext viewContext, ObjectListView list) {
        for (int i = 0; i < list.size(); i++) {
            OrderView2 order = (OrderView2)list.get(i);
            if (order == null) {
                continue;
            }
            // The arrow is placed at the order's price converted to y on the axis.
            int arrow_y = sizeProvider.priceToY(order.getPrice());
            drawArrow(g, center_x, arrow_y, style, viewContext);
            // Bounds restart at the first order and grow with each later arrow.
            if (i == 0) {
                bounds.setBounds(outline.getBounds());
            } else {
                bounds.add(outline.getBounds());
            }
        }
        if (hovered) {
            if (tooltip == null) {
                tooltip = new PositionTooltip(viewContext, side, list);
            }
            tooltip.setAnchor(bounds);
        } else {
            if (tooltip != null) {
                tooltip.release();
                tooltip = null;
            }
        }
    }

    private void drawArrow(Graphics g, int center_x, int arrow_y,
            OverlayStyle style, ViewContext viewContext) {
        Graphics2D g2 = (Graphics2D)g;
        // Each arrow is drawn twice: first a border-coloured triangle enlarged by the border, then
        // the side-coloured triangle on top. Example for long with center_x 100: tip_x is 98. The
        // border triangle has its tip at 100 and its base at x 87 from y-7 to y+7. The inner
        // triangle has its tip at 98 and its base at x 88 from y-5 to y+5.
        int arrow_size = 10;
        int half_size = (arrow_size >> 1);
        int half_border = 1;
        int border = (half_border << 1);
        if (side == PositionSide.LONG) {
            int tip_x = center_x - border;
            outline.reset();
            outline.moveTo(tip_x + border, arrow_y);
            outline.lineTo(tip_x - arrow_size - half_border, arrow_y - half_size - border);
            outline.lineTo(tip_x - arrow_size - half_border, arrow_y + half_size + border);
            outline.lineTo(tip_x + border, arrow_y);
            outline.closePath();
            g2.setPaint(style.getColor(PaintRole.BORDER));
            g2.fill(outline);
            outline.reset();
            outline.moveTo(tip_x, arrow_y);
            outline.lineTo(tip_x - arrow_size, arrow_y - half_size);
            outline.lineTo(tip_x - arrow_size, arrow_y + half_size);
            outline.lineTo(tip_x, arrow_y);
            outline.closePath();
            g2.setPaint(style.getColor(PaintRole.LONG));
            g2.fill(outline);
        } else {
            // Short mirrors this to the right of the center: with center_x 100 the inner tip is at
            // 102 and its base at 112.
            int tip_x = center_x + border;
            outline.reset();
            outline.moveTo(tip_x - border, arrow_y);
            outline.lineTo(tip_x + arrow_size + half_border, arrow_y - half_size - border);
            outline.lineTo(tip_x + arrow_size + half_border, arrow_y + half_size + border);
            outline.lineTo(tip_x - border, arrow_y);
            outline.closePath();
            g2.setPaint(style.getColor(PaintRole.BORDER));
            g2.fill(outline);
            outline.reset();
            outline.moveTo(tip_x, arrow_y);
            outline.lineTo(tip_x + arrow_size, arrow_y - half_size);
            outline.lineTo(tip_x + arrow_size, arrow_y + half_size);
            outline.lineTo(tip_x, arrow_y);
            outline.closePath();
            g2.setPaint(style.getColor(PaintRole.SHORT));
            g2.fill(outline);
        }
    }

    /**
     * Same rule as the quantity label: hovered only when inside both the bounds and the old
     * rectangle, and true means a repaint may be needed.
     */
    public boolean updateHover(Rectangle old, int x, int y) {
        boolean wasHovered = hovered;
        hovered = contains(x, y) && old.contains(x, y);
        return hovered || wasHovered;
    }

    public boolean contains(int x, int y) {
        return bounds.contains(x, y);
    }

    public PositionTooltip getTooltip() {
        return tooltip;
    }

}
