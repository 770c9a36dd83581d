package CVS.chart.orderentry;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FallbackFont;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.collections.ObjectList;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.quotes.PriceConverter;
import app.chart.popup.ChartColors;
import app.order.text.OrderStatusHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Label for the orders of one price on the orders scale. It holds the orders at that price, draws
 * itself beside the scale (drawLabel, paintLabel) and as a marker in the quick order column
 * (paintAt), and shows the orders' descriptions as a tooltip while hovered.
 */
class OrderLabel extends LifecycleObject {

    /** Space between the text and the label border, in pixels. */
    private static final int PADDING = 2;
    /** Size of the marker drawn in the quick order column. */
    private static final int MARKER_SIZE = 10;

    private static final Color BUY_COLOR = new Color(0, 0, 200);
    private static final Color SELL_COLOR = new Color(200, 0, 0);

    private ObjectList orders = new ObjectList(1);
    private OrderEntryDataSource source;
    private ChartSettings2 settings;
    private boolean visible;
    private boolean hovered;
    private boolean enabled = true;
    /** Detail level asked for by the scale mode: 1 quantity, 2 quantity and type, 3 also price. */
    private int detailLevel = 1;
    private String text = "";
    /** Bounds of the label beside the scale, from the last drawLabel or paintLabel. */
    private final Rectangle labelBounds = new Rectangle();
    /** Bounds of the marker in the quick order column, from the last paintAt. */
    private final Rectangle markerBounds = new Rectangle();

    OrderLabel(CVSOrder order, OrderEntryDataSource source, ChartSettings2 settings) {
        this.source = source;
        this.settings = settings;
        setOrder(order);
    }

    /** A copy holding the same orders, used as a drag target that stays fixed while labels change. */
    OrderLabel(OrderLabel other) {
        this.source = other.source;
        this.settings = other.settings;
        this.orders.addAll(other.orders.getView());
        this.visible = other.visible;
        this.enabled = other.enabled;
        this.detailLevel = other.detailLevel;
        this.labelBounds.setBounds(other.labelBounds);
        this.markerBounds.setBounds(other.markerBounds);
        applyDetailLevel(detailLevel);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        orders.release();
        source = null;
        settings = null;
        super.release();
    }

    /** Adds an order to the label; an order already held is not added twice. */
    public void setOrder(CVSOrder order) {
        if (order != null && orders.indexOf(order) < 0) {
            orders.add(order);
            applyDetailLevel(detailLevel);
        }
    }

    public ObjectList getOrders() {
        return orders;
    }

    /** True when the order is for the label's contract at the label's price, whatever its side. */
    public boolean matchesOrder(CVSOrder order) {
        CVSOrder first = (CVSOrder) orders.first();
        if (order == null || first == null) {
            return false;
        }
        if (first.getContract() != null && !first.getContract().equals(order.getContract())) {
            return false;
        }
        return Double.compare(first.getPrice(), order.getPrice()) == 0;
    }

    /** The side of the first order. */
    public Side getSide() {
        CVSOrder first = (CVSOrder) orders.first();
        return first == null ? null : first.getSide();
    }

    /** The quantity-weighted average price of the orders, NaN without orders. */
    public double getAveragePrice() {
        double sum = 0;
        int quantity = 0;
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            sum += order.getPrice() * order.getQuantity();
            quantity += order.getQuantity();
        }
        if (quantity == 0) {
            CVSOrder first = (CVSOrder) orders.first();
            return first == null ? Double.NaN : first.getPrice();
        }
        return sum / quantity;
    }

    private int getTotalQuantity() {
        int quantity = 0;
        for (int i = 0; i < orders.size(); i++) {
            quantity += ((CVSOrder) orders.get(i)).getQuantity();
        }
        return quantity;
    }

    /** One line per order, null when the label holds no order. */
    public String getOrderInfo() {
        if (orders.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < orders.size(); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(OrderStatusHelper.describeOrderWithExtras((CVSOrder) orders.get(i), false));
        }
        return sb.toString();
    }

    public Color getTextColor() {
        Color color = getSide() == Side.SELL ? SELL_COLOR : BUY_COLOR;
        return enabled ? color : Color.GRAY;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /** Clears the hover state, so the label paints as not hovered until the mouse moves on it. */
    public void reset() {
        hovered = false;
    }

    public void setDetailLevel(int level) {
        this.detailLevel = level;
    }

    /** Builds the label text for the level: 1 quantity, 2 quantity and type, 3 also price. */
    public void applyDetailLevel(int level) {
        CVSOrder first = (CVSOrder) orders.first();
        if (first == null) {
            text = "";
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getTotalQuantity());
        if (level >= 2) {
            sb.append(' ').append(first.getOrderType());
        }
        if (level >= 3 && first.getContract() != null) {
            sb.append(" @ ").append(PriceConverter.formatPrice(first.getContract(), getAveragePrice()));
        }
        text = sb.toString();
    }

    /** Compact label: the text box sits on the baseline y. */
    public void drawLabel(Graphics g, InteractionMode mode, int x, int y, Font font) {
        FontMetrics fm = FallbackFont.getMetrics(font);
        labelBounds.setBounds(x, y - fm.getAscent() - PADDING, fm.stringWidth(text) + 2 * PADDING,
                fm.getHeight() + 2 * PADDING);
        paintBox(g, mode, font, fm);
    }

    /** Full label: the text box is centered vertically on y, the price's row. */
    public void paintLabel(Graphics g, InteractionMode mode, int x, int y, Font font) {
        FontMetrics fm = FallbackFont.getMetrics(font);
        int height = fm.getHeight() + 2 * PADDING;
        labelBounds.setBounds(x, y - height / 2, fm.stringWidth(text) + 2 * PADDING, height);
        paintBox(g, mode, font, fm);
    }

    private void paintBox(Graphics g, InteractionMode mode, Font font, FontMetrics fm) {
        Color color = getTextColor();
        if (mode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.BACKGROUND);
        } else {
            g.setColor(hovered ? color.brighter() : color);
        }
        g.fillRect(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);
        g.setColor(mode == InteractionMode.SELECTION ? ChartColors.FOREGROUND : Color.WHITE);
        g.setFont(font);
        g.drawString(text, labelBounds.x + PADDING, labelBounds.y + PADDING + fm.getAscent());
    }

    /** Marker in the quick order column, centered on x, y. */
    public void paintAt(Graphics g, int x, int y) {
        markerBounds.setBounds(x - MARKER_SIZE / 2, y - MARKER_SIZE / 2, MARKER_SIZE, MARKER_SIZE);
        g.setColor(getTextColor());
        g.fillRect(markerBounds.x, markerBounds.y, markerBounds.width, markerBounds.height);
    }

    /** The orders' descriptions above the label while it is hovered. */
    public void paintTooltip(Graphics g, Font font) {
        String info = getOrderInfo();
        if (!hovered || info == null) {
            return;
        }
        String[] lines = info.split("\n");
        FontMetrics fm = FallbackFont.getMetrics(font);
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, fm.stringWidth(line));
        }
        int height = lines.length * fm.getHeight() + 2 * PADDING;
        int x = labelBounds.x;
        int y = labelBounds.y - height;
        g.setColor(new Color(242, 231, 191));
        g.fillRect(x, y, width + 2 * PADDING, height);
        g.setColor(Color.BLACK);
        g.drawRect(x, y, width + 2 * PADDING - 1, height - 1);
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + PADDING, y + PADDING + fm.getAscent() + i * fm.getHeight());
        }
    }

    /** Updates the hover state; true when it changed. */
    public boolean handleHover(int x, int y) {
        boolean over = containsPoint(x, y);
        boolean changed = over != hovered;
        hovered = over;
        return changed;
    }

    /** True when an enabled label is hit; the click is consumed. */
    public boolean handleClick(int x, int y) {
        return enabled && containsPoint(x, y);
    }

    /** Hit test on the label beside the scale. */
    public boolean containsPoint(int x, int y) {
        return labelBounds.contains(x, y);
    }

    /** Hit test on the marker in the quick order column. */
    public boolean contains(int x, int y) {
        return markerBounds.contains(x, y);
    }
}
