package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.q.c.r.b.cache.ManagedOrder;
import CVS.collections.ObjectList;
import CVS.gui.orderentry.amend.tooltip.OrderTooltipLayout;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Implements the order tooltip.
 * 
 */
class OrderTooltip extends LifecycleObject implements Painter {

    /**
     * The text layout for the tooltip.
     */
    private OrderTooltipLayout textLayout;

    /**
     * The rectangle which is used as an anchor for positioning the hint.
     */
    private Rectangle anchor;

    /**
     * Constructs the object.
     * @param chartContext The chart context.
     * @param order The order value.
     */
    public OrderTooltip(ViewContext chartContext, ManagedOrder order) {
        // order layer
        ObjectList orders = new ObjectList(1);
        // The one-element list exists only to pass a single order to the layout as a view.
        orders.add(order.getOrder());

        // text layoyt
        textLayout = new OrderTooltipLayout(orders.getView(), chartContext.getDataset().getSettings());

        orders.release();
    }

    @Override
    public void release() {
        // precondition
        if(isReleased2()) {
            return;
        }

        // delegate
        textLayout.release();

        // release
        super.release();
    }

    /**
     * Sets the anchor rectangle.
     * @param anchor The anchor rectangle.
     */
    public void setAnchor(Rectangle anchor) {
        this.anchor = anchor;
    }

    /**
     * Paint the tooltip.
     * @param g The graphics context.
     */
    @Override
    public void paint(Graphics g) {
        // preconditions
        if (textLayout == null) {
            return;
        }

        if (anchor == null) {
            return;
        }

        // cache it
        Font oldFont = g.getFont();
        // The layout measures with the context's font, so its bounds are read only after this
        // call.
        textLayout.setFont(g.getFont());

        // get the clip bounds
        Rectangle clip = g.getClipBounds();
        Rectangle tooltip = textLayout.getBounds();

        // 1. locate tooltip right above the anchor
        textLayout.setLocation(anchor.x, anchor.y - tooltip.height, clip);
        tooltip = textLayout.getBounds();

        // 2. adjust its place
        if (tooltip.contains(anchor.x, anchor.y)) {
            // When placement within the clip leaves the tooltip over the anchor's corner, it moves
            // left if it fits inside the clip, and otherwise to the right of the anchor.
            if (anchor.x - tooltip.width >= clip.x) {
                // locate onleft
                textLayout.setLocation(anchor.x - tooltip.width, anchor.y - tooltip.height, clip);
            } else {
                // locate on the right side
                textLayout.setLocation(anchor.x + anchor.width, anchor.y - tooltip.height, clip);
            }
        }

        // 3. delegate paint
        textLayout.paint(g);

        // c.1) restore font
        g.setFont(oldFont);
    }

}
