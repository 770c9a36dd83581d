package CVS.orderentry3;

import CVS.ComponentsV2.FallbackFont;
import CVS.ladder.view.PriceListUtil;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.order.tooltip.OrderTooltip;
import CVS.order.tooltip.Tooltip;
import CVS.order.tooltip.TooltipSettings;
import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.accounts.combo.BitFlags;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.StringJoiner;

/**
 * Ladder element that sums a set of orders into one icon with short and long labels. Side, line
 * style, flags and label text are derived data that updateDescriptions rebuilds after every change
 * to the order list.
 */
public class GraphicalOrder extends GraphicalItem implements ChainSource {

    private ObjectList orders;      // Orders represented (should be filtered for null)

    private StringBuffer shortDescription;                       // ex: Buy 3
    private StringBuffer longDescription;                        // ex: Buy 3 @1811
    private int quantity;                                  // ex: 3
    private String quantityString = "";
    private Side buySell;
    private BitFlags lineStyle;
    private boolean allOrdersMatch;
    private boolean hasMatchingOrder;
    private boolean hasOrderGroup;
    private boolean hasSpecialFlag; // set when one of the orders is a timed order
    private OrderRenderer renderer;
    private boolean forceVisible;
    /**
     * The iceberg and limit lists are filled lazily from orders. Every method that changes orders
     * resets both to null so the next getter rebuilds them.
     */
    private ObjectList icebergOrders;       // Iceberg order representative (should be filtered for null)
    private ObjectList limitOrders;       // Limit order representative (should be filtered for null)

    /**
     * Constructor that must be supplied the current ladder colors and tooltip settings.
     * @param colorSettings current ladder colors
     */
    public GraphicalOrder(ColorSettings colorSettings, TooltipSettings tooltipSettings) {
        super(colorSettings, tooltipSettings);
        this.orders = new ObjectList();
        this.shortDescription = new StringBuffer();
        this.longDescription = new StringBuffer();
        renderer = new OrderRenderer(this);
    }

    /**
     * Releases the renderer and the orders.
     */
    @Override
    public void release() {
        // Repeated calls are ignored once released.
        if (isReleased()) return;
        renderer.release();
        orders.release();
        icebergOrders = null;
        limitOrders = null;
        super.release();
    }

    /**
     * Set the orders represented by this graphical representation.
     *
     * @param orders the new set of orders
     */
    public void setOrders(ObjectListView orders) {
        // A null argument leaves the element with no orders.
        this.orders.clear();
        if (orders != null) {
            this.orders.addAll(orders);
        }
        icebergOrders = null;
        limitOrders = null;
        // This is a no-op when the element is released or OrderEntryAPI has no instance. In that
        // case the previous labels remain.
        updateDescriptions();
    }

    /**
     * Removes all orders.
     */
    public void clearOrders() {
        this.orders.clear();
        icebergOrders = null;
        limitOrders = null;
        updateDescriptions();
    }

    /**
     * Add an order to the collection.
     *
     * @param order the new order
     */
    public void addOrder(CVSOrder order) {
        // Only orders for which PriceListUtil.isRestricted returns true are kept. Any other order
        // is dropped without touching the caches or the labels.
        if (!PriceListUtil.isRestricted(order))
            return;
        orders.add(order);
        icebergOrders = null;
        limitOrders = null;
        updateDescriptions();
    }
    /**
     * Uses the same filter as addOrder, but recalculates only once after the whole batch. Unlike
     * setOrders, a null argument throws from the for-each loop.
     */
    public void addOrders(ObjectListView orders) {

        for (CVSOrder order : (Iterable<CVSOrder>) orders) {
            if (!PriceListUtil.isRestricted(order)) {
                continue;
            }
            this.orders.add(order);
        }
        icebergOrders = null;
        limitOrders = null;
        updateDescriptions();
    }
    /**
     * Remove an order from the collection.
     *
     * @param order the order to remove
     */
    public void removeOrder(CVSOrder order) {
        this.orders.removeIdentity(order);
        icebergOrders = null;
        limitOrders = null;
        updateDescriptions();
    }

    /**
     * A NaN price counts as "no price": two NaN prices are equal, and NaN never equals a number.
     * Double.compare also separates 0.0 from -0.0, so pricesEqual(0.0, -0.0) is false.
     */
    private boolean pricesEqual(double a, double b) {

        if (Double.isNaN(a) && Double.isNaN(b)) {
            return true; // both nan
        }
        if (Double.isNaN(a)) {
            return false; // only a is nan
        }
        if (Double.isNaN(b)) {
            return false; // only b is nan
        }

        return 0 == Double.compare(a, b);
    }

    /**
     * Update the display text representations.
     */
    private void updateDescriptions() {
        if (isReleased()) {
            return;
        }
        OrderEntryAPI oea = OrderEntryAPI.getInstance();
        if (oea == null) {
            return;
        }

        boolean hasLimits = false;
        boolean hasBuySell = false;
        boolean hasBuy = false;
        boolean hasSell = false;
        int qty = 0;
        String buySellNet = "";
        String otherQuantity = null;
        OrderType type = null;
        boolean isSameExchangeOrder = true;
        double priceLevel = Double.NaN;
        int counted = 0;
        boolean isSamePriceLevel = true;
        boolean sameState = true;
        hasMatchingOrder = false;
        hasOrderGroup = false;
        hasSpecialFlag = false;
        Contract contract = null;
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (OrderStatusHelper.isNotUnplacedDeletedState(order)) {
                // The quantity text is formatted with the contract of the first counted order. It
                // stays null if no order is counted.
                if (contract == null) {
                    contract = order.getContract();
                }
                if (order.hasContingency(OrderFeature.ICEBERG) || order.hasContingency(OrderFeature.ADV_ICEBERG)) {
                    hasLimits = true;
                    hasBuySell = true;
                    // The first iceberg or QTS order supplies the bracketed quantity. Any second
                    // one of either kind turns it into "*".
                    otherQuantity = (otherQuantity == null ? order.describeQuantity() : "*");
                }

                if (order.hasContingency(OrderFeature.QTS)) {
                    String qts = String.valueOf(order.getQtsCount());
                    otherQuantity = (otherQuantity == null ? qts : "*");
                }
                // These flags latch: once one is true, later orders skip its lookup.
                if (!hasMatchingOrder) {
                    hasMatchingOrder = (oea.getOrderForEntry(order, OrderEntryController.getInstance().getTradingMode()) != null);
                }
                if (!hasSpecialFlag) {
                    hasSpecialFlag = OrderStatusHelper.isTimedOrder(order);
                }

                if (!hasOrderGroup) {
                    hasOrderGroup = (order.getTag(OrderLinkType.ORDER_GROUP) != null);
                }
                if (!OrderStatusHelper.isPendingOrLive(order)) {
                    sameState = false;
                }
                if (isSameExchangeOrder) {
                    // Once a differing exchange is seen, type keeps that order's value and is not
                    // updated again.
                    if (counted > 0 && type != order.getExchange()) {
                        isSameExchangeOrder = false;
                    }
                    type = order.getExchange();
                }
                if (isSamePriceLevel) {
                    if (counted > 0 && !pricesEqual(priceLevel, order.getPrice())) {
                        isSamePriceLevel = false;
                    }
                    priceLevel = order.getPrice();
                }
                counted++;

                // Net signed unfilled quantity, with buys adding and sells subtracting. For
                // example, buy 5 and sell 2 gives 3, and sell 4 alone gives -4, which is shown as
                // "Sell 4" through Math.abs.
                qty += (OrderStatusHelper.isBuyOrder(order) ? 1 : -1) * OrderStatusHelper.getUnfilledQuantity(order);

                // Unplaced orders set the buy/sell bit and placed orders set the limit bit. Both
                // together give line style 3, placed only gives 1, and unplaced only gives 2.
                if (OrderStatusHelper.isUnplaced(order)) {
                    hasBuySell = true;
                } else {
                    hasLimits = true;
                }

                if (OrderStatusHelper.isBuyOrder(order)) {
                    hasBuy = true;
                } else {
                    hasSell = true;
                }

            }
        }

        // Update class member variables
        if (hasBuy && hasSell) {
            // A null side means mixed, and colorForSide draws it with the aggregate color.
            buySell = null; // If both buys and sells exist, it is mixed.
        } else {
            buySell = hasBuy ? Side.BUY : Side.SELL; // If there are only buys, the agregate is a buy and vicee versa.
        }
        if (hasLimits && hasBuySell) {
            lineStyle = new BitFlags(3);
        } else {
            lineStyle = hasLimits ? new BitFlags(1) : new BitFlags(2);
        }

        // The buffers are reused in place. The getters return a new String from each one, so
        // callers never hold the buffer itself.
        this.shortDescription.delete(0, shortDescription.length());
        this.longDescription.delete(0, longDescription.length());
        // The sign of the net quantity chooses the word, so a net of zero (buy 2, sell 2) reads as
        // "Buy 0".
        this.shortDescription.append(qty >= 0 ? Messages.getMessage("OrderEntry", "short version Buy") : Messages.getMessage("OrderEntry", "short version Sell"));
        this.shortDescription.append(" ");
        this.longDescription.append(qty >= 0 ? Messages.getMessage("OrderEntry", "Buy") : Messages.getMessage("OrderEntry", "Sell"));
        this.longDescription.append(" ");
        // This local hides the field until it is assigned at the end.
        String quantityString = OrderEntryUtilities.formatQty(contract, Math.abs(qty));
        this.shortDescription.append(quantityString);
        this.longDescription.append(quantityString);

        if (otherQuantity != null) {
            this.shortDescription.append("(");
            this.longDescription.append("(");
            this.shortDescription.append(otherQuantity);
            this.longDescription.append(otherQuantity);
            this.shortDescription.append(")");
            this.longDescription.append(")");
        }

        // The long label gets a price only when every counted order shares one. When that shared
        // price is NaN, the exchange type name is shown instead.
        if (isSamePriceLevel) {
            if (Double.isNaN(priceLevel)) {
                if (type != null) {
                    this.longDescription.append(" @");
                    this.longDescription.append(type.toString());
                }
            } else {
                char suffix = ' ';
                // The price symbol comes from the first list entry. If that lookup throws, for any
                // reason including null, the symbol stays a blank space.
                try {
                    suffix = ((CVSOrder) orders.first()).getContract().getPriceSymbol();
                }
                catch (Throwable thr) {
                }
                this.longDescription.append(" @");
                this.longDescription.append(PriceCodec.formatValue(suffix, priceLevel));
            }
        }

        if (isSameExchangeOrder) {
            // The short label gets a one-letter code. LIMIT adds nothing to the long label.
            if (type == OrderType.LIMIT) {
                this.shortDescription.append(" L");
            } else if (type == OrderType.STL) {
                this.shortDescription.append(" T");
                this.longDescription.append(" ");
                this.longDescription.append(Messages.getMessage("OrderEntry", "STL"));
            } else if (type == OrderType.STOP) {
                this.shortDescription.append(" S");
                this.longDescription.append(" ");
                this.longDescription.append(Messages.getMessage("OrderEntry", "STOP"));
            } else if (type == OrderType.STWL) {
                this.shortDescription.append(" W");
                this.longDescription.append(" ");
                this.longDescription.append(Messages.getMessage("OrderEntry", "STWL"));
            }
        }

        // The fields are assigned last, after all the label text is built.
        this.quantity = qty;
        this.quantityString = quantityString;
        allOrdersMatch = sameState;
    }

    /**
     * Copies the latest state from OrderEntryAPI into the held order objects in place, so other
     * holders of those objects see the update too. The labels are then rebuilt.
     */
    public void refreshOrders() {
        if (isReleased()) {
            return;
        }

        OrderEntryAPI oea = OrderEntryAPI.getInstance();
        if (oea == null) {
            return;
        }

        for (int i = 0; i < orders.size(); ++i) {
            CVSOrder ord = (CVSOrder) orders.get(i);
            if (ord != null) {
                CVSOrder updatedOrder = oea.getOrderEntry(ord.getAccount(), OrderEntryController.getInstance().getTradingMode(), ord.getThisOrderId());
                if (updatedOrder != null) {
                    ord.copyFromOrder(updatedOrder);
                }
            }
        }
        icebergOrders = null;
        limitOrders = null;
        updateDescriptions();
    }

    /**
     * Calculate the size for this graphical element, given the partiucular labeling and cell parameters.
     *
     * @param g Context for font metrics
     * @param cellWidth Width of a cell
     * @param cellHeight Height of a cell
     */
    @Override
    public void drawAt(Graphics2D g, int cellWidth, int cellHeight) {
        // Computes the size only; draw does the painting. For example, with no matching order,
        // ICON_ONLY gives 31, SHORT_LABELS gives 25 plus the text width, and DETAILED_LABELS gives
        // 32 plus the text width. Any error is reported and the previous size is kept.
        try {
            if (orders.size() == 0) {
                setSize(0, 0);
                return;
            }

            FontMetrics fm = null;
            // Without a graphics context the fallback metrics are used, so sizing still works.
            if (g != null) {
                fm = g.getFontMetrics(getFont());
            } else {
                fm = FallbackFont.getMetrics(getFont());
            }

            int width = 21;
            if (hasMatchingOrder()) {
                width += fm.stringWidth("XX");
            }

            if (getLabelMode() == LabelStyle.ICON_ONLY) {
                width += 10;
            } else if (getLabelMode() == LabelStyle.SHORT_LABELS) {
                width += fm.stringWidth(shortDescription.toString());
                width += 4;
            } else if (getLabelMode() == LabelStyle.DETAILED_LABELS) {
                width += 7;
                width += fm.stringWidth(longDescription.toString());
                width += 4;
            }

            setSize(width, cellHeight);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CVSGraphicalOrder - updateSize()");
        }
    }

    /**
     * Global control for causing this element to be visible.
     *
     * @param forceVisible if true, then this element is shown regardless of its state
     */
    public void setForceVisible(boolean forceVisible) {
        this.forceVisible = forceVisible;
    }

    /**
     * Determines whether this element should be painted on the screen.  False is returned when one of the
     * attached orders is not in the pending/live stage, unless visibility is forced.
     *
     * @return whether the icon for this element should be drawn
     */
    public boolean isVisible() {
        // allOrdersMatch is false when any counted order is neither pending nor live.
        return allOrdersMatch || forceVisible;
    }

    /**
     * Returns the color for the upper and lower lines based on the aggregate state.
     *
     * @return the color associated with the aggregate's state
     */
    public Color colorForSide(Side buySell) {
        if (buySell == Side.BUY) {
            return getColor("buy color");
        } else if (buySell == Side.SELL) {
            return getColor("sell color");
        } else {
            return getColor("agregate color");
        }
    }

    /**
     * This is the method that gets called to paint this element to the screen.  The sizing was done in drawAt,
     * this just does the draw.
     *
     * @param g Context to draw into
     */
    @Override
    public void draw(Graphics2D g) {
        if (orders.size() == 0) {
            return;
        }

        // Draw the objects
        renderer.paint(g);
    }

    /**
     * Returns the renderer for this element.
     *
     * @return this element's renderer
     */
    @Override
    public Tooltip getRenderer() {
        // Builds a new tooltip on every call, and returns null when there are no orders.
        if (orders == null || orders.size() == 0) {
            return null;
        }
        return new OrderTooltip(orders.getView(), null, getView());
    }

    public int getQuantity() {
        return quantity;
    }

    public String getQuantityString() {
        return quantityString;
    }

    /**
     * Get the short label description for an order
     */
    public String getShortDescription() {
        return shortDescription.toString();
    }

    /**
     * Get the long label description for an order
     */
    public String getLongDescription() {
        return longDescription.toString();
    }

    /**
     * Null entries are skipped here, but getOrderCount still counts them.
     */
    public boolean hasOrders() {
        boolean result = false;
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (order != null) {
                result = true;
            }
        }
        return result;
    }

    public int getOrderCount() {
        return orders.size();
    }

    /**
     * Uses the same filter as getIcebergOrders, without building the cached list.
     */
    public boolean hasIcebergOrders() {
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (order != null) {
                if (OrderStatusHelper.isPendingOrActive(order)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same filter as getLimitOrders, without building the cached list.
     */
    public boolean hasLimitOrders() {
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (order != null) {
                if (OrderStatusHelper.isWorkableOrPending(order)) {
                    return true;
                }
            }
        }
        return false;
    }

    public ObjectListView getOrders() {
        return orders.getView();
    }

    /**
     * The cached list is built on the first call after any change to the orders, and skips null
     * entries.
     */
    public ObjectListView getIcebergOrders() {
        if (icebergOrders == null) {
            icebergOrders = new ObjectList();
            for (int i = 0; i < orders.size(); i++) {
                CVSOrder order = (CVSOrder) orders.get(i);
                if (order != null) {
                    if (OrderStatusHelper.isPendingOrActive(order)) {
                        icebergOrders.add(order);
                    }
                }
            }
        }
        return icebergOrders.getView();
    }

    public ObjectListView getLimitOrders() {
        if (limitOrders == null) {
            limitOrders = new ObjectList();
            for (int i = 0; i < orders.size(); i++) {
                CVSOrder order = (CVSOrder) orders.get(i);
                if (order != null) {
                    if (OrderStatusHelper.isWorkableOrPending(order)) {
                        limitOrders.add(order);
                    }
                }
            }
        }
        return limitOrders.getView();
    }

    public Side getBuySell() {
        return buySell;
    }

    public BitFlags getLineStyle() {
        return lineStyle;
    }

    public boolean shouldDrawBorder() {
        return hasFlag("draw border");
    }

    public boolean hasMatchingOrder() {
        return hasMatchingOrder;
    }

    public boolean isOrderGroup() {
        return hasOrderGroup;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean hasSpecialFlag() {
        return hasSpecialFlag;
    }

    // ChainSource: what OrderRenderer draws for this element.

    public Font getLabelFont() {
        return getFont();
    }

    /**
     * Shown although not all of its orders are pending or live (forced visible): drawn faded.
     */
    public boolean isFaded() {
        return !allOrdersMatch;
    }

    public int getLabelX() {
        return getX();
    }

    public LabelStyle getLabelStyle() {
        return getLabelMode();
    }

    public Color getBaseColor() {
        return colorForSide(buySell);
    }

    public Color tint(Color base) {
        return base;
    }

    public String getText() {
        return getQuantityString();
    }

    /** Timed orders get the clock glyph. */
    public boolean hasAccessory() {
        return hasSpecialFlag();
    }

    public BitFlags getFlags() {
        return getLineStyle();
    }

    public boolean isHighlighted() {
        return shouldDrawBorder();
    }

    /** Orders with a matching order get the link glyph. */
    public boolean isLinked() {
        return hasMatchingOrder();
    }

    /** Orders of an order group get the group badge. */
    public boolean isBadged() {
        return isOrderGroup();
    }

    public String getShortLabel() {
        return getShortDescription();
    }

    public String getDetailedLabel() {
        return getLongDescription();
    }

    public boolean hasIcon() {
        return isSelectable();
    }

    public Color getOutlineColor() {
        return getColor();
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", GraphicalOrder.class.getSimpleName() + "[", "]")
            .add("bounds=" + getBounds())
            .add("shortDescription=" + shortDescription)
            .add("longDescription=" + longDescription)
            .add("quantity=" + quantity)
            .add("quantityString='" + quantityString + "'")
            .add("buySell=" + buySell)
            .toString();
    }
}
