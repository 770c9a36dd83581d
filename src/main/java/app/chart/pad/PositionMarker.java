package app.chart.pad;

import CVS.dom.connection.OrderEntry;
import CVS.order.tooltip.OrderInfoTooltip;
import CVS.collections.ObjectList;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Overlay showing an order info tooltip for a hovered position.
 */
class PositionMarker extends PopupPositioner {

    private OrderInfoTooltip drawable;

    public PositionMarker(OrderEntry order, OapSettings style) {
        // The tooltip is set up (no unrealized line, details shown) before it is filled with the
        // single order.
        this.drawable = new OrderInfoTooltip(style.getContext());
        drawable.hideUnrealized();
        drawable.enableDetails();

        // The one-element list exists only for the buildPositions call and is released right after
        // it.
        ObjectList orders = new ObjectList(1);
        orders.add(order);
        drawable.buildPositions(orders.getView());
        orders.release();
    }

    @Override
    public void release() {
        if(isReleased2())
            return;

        drawable.release();
        super.release();
    }

    @Override
    public Rectangle getBounds() {
        return drawable.getBounds();
    }

    @Override
    public void moveTo(int x, int y) {
        // The tooltip is placed at the pointer but kept within the clip bounds.
        drawable.positionWithin(x, y, getClipBounds());
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        drawable.paintContents(g);
    }
}
