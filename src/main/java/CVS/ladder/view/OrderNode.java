package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry.OrderFilters;
import CVS.order.Side;
import CVS.order.tooltip.TooltipSettings;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.LabelStyle;
import CVS.accounts.combo.BitFlags;
import CVS.collections.ObjectListView;
import CVS.util.CollectionFilter;
import app.order.text.OrderStatusHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * The public constructor builds a root with one buy and one sell child. Children get no children,
 * so the tree is exactly two levels deep.
 */
public class OrderNode
        extends LifecycleObject {

    private GraphicalOrder body;
    private OrderNode buySide;
    private OrderNode sellSide;

    // Layout
    private Point position;

    // Configs
    private ColorSettings model;
    private TooltipSettings renderConfig;

    public OrderNode(ColorSettings model, TooltipSettings renderConfig) {
        this(model, renderConfig, null);
    }

    /**
     * side is only tested for null and is not stored.
     */
    private OrderNode(ColorSettings model,
                      TooltipSettings renderConfig,
                      Side side) {
        this.model = model;
        this.renderConfig = renderConfig;
        this.body = new GraphicalOrder(model, renderConfig);

        // Only the root node gets per-side children
        if (side == null)
            createChildren();

        // Layout is null.
        this.position = null;
    }


    protected void createChildren() {
        this.buySide = new OrderNode(model, renderConfig, Side.BUY);
        this.sellSide = new OrderNode(model, renderConfig, Side.SELL);
    }

    /**
     * Releases the body, then both children, then the base. The released check makes repeated
     * calls do nothing.
     */
    public void release() {

        // Already released
        if (isReleased2())
            return;

        // Call release on body
        body.release();

        if (buySide != null)
            buySide.release();
        if (sellSide != null)
            sellSide.release();

        // Call base implementation
        super.release();
    }

    public void refreshAll() {

        // Reset self
        body.clearOrders();

        // Refresh all child-orders as well
        if (buySide != null)
            buySide.refreshAll();
        if (sellSide != null)
            sellSide.refreshAll();
    }

    /**
     * Removes from this node and from both children without a side test, so the order leaves
     * whichever side holds it.
     */
    public void applyUpdate(CVSOrder update) {

        // Apply to self
        body.removeOrder(update);

        // Pass to children that may need the update
        if (buySide != null)
            buySide.applyUpdate(update);
        if (sellSide != null)
            sellSide.applyUpdate(update);
    }

    /**
     * Null is ignored. The order is added here and to exactly one child, buy when isBuy holds and
     * sell otherwise. The root therefore holds every order and each child holds one side.
     */
    public void routeUpdate(CVSOrder update) {

        // Avoid null references
        if (update == null)
            return;

        // Add or update in self
        body.addOrder(update);

        // Pass to children that may need the update
        if (buySide != null && OrderStatusHelper.isBuyOrder(update))
            buySide.routeUpdate(update);
        if (sellSide != null && !OrderStatusHelper.isBuyOrder(update))
            sellSide.routeUpdate(update);
    }

    /**
     * This node takes every quote; each child gets only the entries that pass its side filter.
     */
    public void applyQuote(ObjectListView quotes) {

        // Add or update in self
        body.addOrders(quotes);

        // Pass to children that may need the update
        if (buySide != null) {
            buySide.applyQuote(CollectionFilter.filter(quotes, OrderFilters.getBuyOrderFilter()).getView());
        }

        // Do the same as above, but for the sell side
        if (sellSide != null) {
            sellSide.applyQuote(CollectionFilter.filter(quotes, OrderFilters.getSellOrderFilter()).getView());
        }
    }

    /**
     * Reported as a magnitude, so a quantity of -5 gives a size of 5.
     */
    public int getSize() {
        return Math.abs(body.getQuantity());
    }

    public Side getSide() {
        return body.getBuySell();
    }

    public BitFlags getConfig() {
        return body.getLineStyle();
    }

    public ObjectListView<CVSOrder> getPrice() {
        return body.getOrders();
    }

    public ObjectListView getReferencePrice() {
        return body.getIcebergOrders();
    }

    public ObjectListView getTopPrice() {
        return body.getLimitOrders();
    }

    public int getCount() {
        return body.getOrderCount();
    }

    public boolean isActive() {
        return body.hasIcebergOrders();
    }

    public boolean isLocked() {
        return body.hasLimitOrders();
    }

    public boolean isReady() {
        return body.hasOrders();
    }

    /** True when an order here is pending or active outside the workstation, so it can be moved. */
    public boolean canModify() {
        return body.hasIcebergOrders();
    }

    /** True when an order here is workable, pending accept or unplaced, so it can be cancelled. */
    public boolean canCancel() {
        return body.hasLimitOrders();
    }

    public String getTitle() {
        return body.getShortDescription();
    }

    public String getDescription() {
        return body.getLongDescription();
    }

    @Override
    public String toString() {
        return getDescription();
    }

    /**
     * Root only, since a child has no buy child. Returns null rather than an empty child when no
     * buy orders are held.
     */
    public OrderNode getBuySide() {
        if (buySide.getCount() == 0) {
            return null;
        }

        return buySide;
    }

    /**
     * Root only. Returns null when the sell child holds no orders.
     */
    public OrderNode getSellSide() {
        if (sellSide.getCount() == 0) {
            return null;
        }

        return sellSide;
    }

    /**
     * Every point counts as a hit.
     */
    public boolean hitTest(int x,
                           int y) {
        return true;
    }

    public void setStyle(LabelStyle style) {
        body.setLabelMode(style);
    }

    public LabelStyle getStyle() {
        return body.getLabelMode();
    }

    public ColorSettings getModel() {
        return body.getModel();
    }

    /**
     * Size is applied first, then the location, then the draw. g must be a Graphics2D.
     */
    public void paintOrder(Graphics g,
                           int x,
                           int y,
                           int width,
                           int height) {

        // Paint information
        body.drawAt((Graphics2D) g, width, height);
        body.setLocation(x, y);
        body.draw((Graphics2D) g);
    }

    public void setSelected(boolean selected) {

        // Make visible
        body.setForceVisible(selected);
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public boolean hasPosition() {
        return position != null;
    }

    /**
     * Refreshes this body, then recurses into both children.
     */
    public void clearState() {

        // Start with self
        body.refreshOrders();

        // Children
        if (buySide != null)
            buySide.clearState();
        if (sellSide != null)
            sellSide.clearState();
    }

    public void setFont(Font font) {

        // Recurse
        body.setFont(font);

        // Apply to children
        if (buySide != null)
            buySide.setFont(font);
        if (sellSide != null)
            sellSide.setFont(font);
    }

    /**
     * Pushed down the tree so the root and both side children share one color.
     */
    public void setColor(Color color) {

        // Recurse
        body.setColor(color);

        // Apply to children
        if (buySide != null)
            buySide.setColor(color);
        if (sellSide != null)
            sellSide.setColor(color);
    }
}
