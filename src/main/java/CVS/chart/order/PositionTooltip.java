/*
 * Paints the order information box for one side of a bar next to a hovered shape. The constructor
 * builds an OrderInfoTooltip from the underlying orders. The owner then sets the anchor rectangle,
 * and paint places the box within the clip so that it does not cover the anchor before drawing it.
 * Nothing is painted until an anchor has been set.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.q.c.r.b.cache.OrderView2;
import CVS.q.c.r.b.cache.PositionSide;
import CVS.order.tooltip.OrderInfoTooltip;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

class PositionTooltip extends LifecycleObject implements Painter {

    private OrderInfoTooltip layout;
    private PositionSide side;
    /**
     * Screen rectangle of the hovered shape; reset by the owner on each of its paints and cleared
     * on release.
     */
    private Rectangle anchor;

    public PositionTooltip(ViewContext host, PositionSide side, ObjectListView list) {
        this.side = side;
        this.layout = new OrderInfoTooltip(host.getDataset().getTooltipSettings());
        ObjectList innerList = new ObjectList(list.size());
        for (OrderView2 order : (Iterable<OrderView2>)list) {
            innerList.add(order.getOrder());
        }
        layout.buildPositions(innerList.getView());
        // The temporary list is released once buildPositions has returned.
        innerList.release();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        layout.release();
        anchor = null;
        super.release();
    }

    public void setAnchor(Rectangle anchor) {
        this.anchor = anchor;
    }

    @Override
    public void paint(Graphics g) {
        OrderInfoTooltip layout = this.layout;
        if (layout == null) {
            return;
        }
        Rectangle anchor = this.anchor;
        if (anchor == null) {
            return;
        }
        try {
            Font oldFont = g.getFont();
            layout.setFont(g.getFont());
            Rectangle clip = g.getClipBounds();
            Rectangle bounds = layout.getBounds();
            // Short positions place the box above the anchor, with its top at anchor.y minus the
            // box height; long ones place it below, with its top at anchor.y plus the anchor
            // height.
            if (side == PositionSide.SHORT) {
                layout.positionWithin(anchor.x, anchor.y - bounds.height, clip);
                Rectangle new_bounds = layout.getBounds();
                // If clipping pushed the box back over the anchor's top-left corner, it is moved
                // beside the anchor instead: to its left when that fits inside the clip, otherwise
                // to its right.
                if (new_bounds.contains(anchor.x, anchor.y)) {
                    if (anchor.x - new_bounds.width >= clip.x) {
                        layout.positionWithin(anchor.x - new_bounds.width, anchor.y - new_bounds.height, clip);
                    } else {
                        layout.positionWithin(anchor.x + anchor.width, anchor.y - new_bounds.height, clip);
                    }
                }
            } else {
                layout.positionWithin(anchor.x, anchor.y + anchor.height, clip);
                Rectangle new_bounds = layout.getBounds();
                if (new_bounds.contains(anchor.x, anchor.y)) {
                    if (anchor.x - new_bounds.width >= clip.x) {
                        layout.positionWithin(anchor.x - new_bounds.width, anchor.y + anchor.height, clip);
                    } else {
                        layout.positionWithin(anchor.x + anchor.width, anchor.y + anchor.height, clip);
                    }
                }
            }
            layout.paintContents(g);
            g.setFont(oldFont);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Chart - paint tooltip");
        }
    }

}
