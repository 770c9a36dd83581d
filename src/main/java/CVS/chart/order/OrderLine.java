package CVS.chart.order;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.chart.SizeProvider;
import CVS.q.c.r.b.cache.Instrument;
import CVS.q.c.r.b.cache.ManagedOrder;
import CVS.q.c.r.b.cache.OrderResult;
import CVS.q.c.r.b.cache.OrderResult2;
import CVS.q.c.r.b.cache.OrderType;
import CVS.q.c.r.b.cache.Side;
import CVS.q.c.r.b.cache.TradingSession;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.contract.Contract;
import CVS.i18n.Translations;
import CVS.orderentry.OrderConfirmPanel;
import CVS.orderentry3.AmendFocus;
import CVS.orderentry3.OrderAmendDialog;
import app.order.text.OrderStatusHelper;
import CVS.r.order.ReplacementTicket;
import CVS.text.EmphasisManager;
import CVS.util.ContextRegistry;
import CVS.util.ThreadSupport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.HashMap;
import java.util.Map;
import javax.swing.SwingConstants;

/**
 * It is a class for managing an order line.
 * The class has a couple of properties which specify line position, color and line width.
 * 
 */
class OrderLine extends LifecycleObject {

    /**
     * The order manager.
     */
    private TradingSession orderManager;

    /**
     * Working order.
     */
    private ManagedOrder order;

    /**
     * Current dragging state.
     */
    private DragState dragState;

    /**
     * Current hover state.
     */
    private HoverState hoverState;

    /**
     * Current press state.
     */
    private PressState pressState;

    /**
     * Stroke for drawing order lines.
     */
    private Stroke solidStroke;

    /**
     * Stroke for drawing highlighted order lines.
     */
    private Stroke dashedStroke;

    /**
     * The stroke for cross symbol.
     */
    private Stroke crossStroke;

    /**
     * The diagonal cross symbol.
     */
    private GeneralPath crossPath;

    /**
     * The button enclosing the cross symbol.
     */
    private GeneralPath buttonPath;

    /**
     * The buy sell box path.
     */
    private GeneralPath buyBoxPath;

    /**
     * The quantity box path.
     */
    private GeneralPath quantityPath;

    /**
     * The price box path.
     */
    private GeneralPath pricePath;

    /**
     * The quantity box bounds which has a text drawn into.
     */
    private Rectangle textBounds;

    /**
     * The Y-coordinate where the order line gets drawn.
     */
    private Line2D.Double orderLine;

    /**
     * The offset between the leading edge of the order text box and the trailing
     * rectangle of the chart area in units of pixels.
     */
    private int labelOffset;

    /**
     * The chart context.
     */
    private ViewContext chartContext;

    /**
     * The tooltip graphics.
     */
    private OrderTooltip tooltip;

    /**
     * Constructs the object.
     * @param order The order to render.
     * @param orderManager The order listener.
     */
    public OrderLine(ManagedOrder order, TradingSession orderManager) {
        // The order and manager are kept until release(), which nulls them so that later paints
        // and bound queries do nothing.
        this.order = order;
        this.orderManager = orderManager;

        orderLine = new Line2D.Double(0, 0, 0, 0);
        // The label and button shapes are fields because hitTest tests against the shapes from the
        // last paint. Before the first paint they are empty, so nothing can be hit.
        pricePath = new GeneralPath(); // it depends on the text value
        buyBoxPath = new GeneralPath(); // it depends on the text value
        buttonPath = new GeneralPath(); // it depends on the text size
        quantityPath = new GeneralPath(); // it depends on the text value

        textBounds = new Rectangle();
        // Starting gap of 100 px between the right end of the label group and the right edge of
        // the chart area. Dragging changes it.
        labelOffset = 100;

        int width = 2;
        // Dash pattern of 6 px on and 2 px off, derived from the 2 px width.
        float[] dash = new float[] {width * 3, width};

        solidStroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, width, dash, 0.0f);
        // The hover stroke uses the same dash pattern but is 4 px wide, so a hovered line looks
        // thicker.
        dashedStroke = new BasicStroke(width + 2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, width, dash, 0.0f);

        crossStroke = new BasicStroke(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, width);
        crossPath = new GeneralPath(); // it depends on the text size
    }

    @Override
    public void release() {
        // precondition
        if(isReleased2()) {
            return;
        }

        // cleanup
        if(tooltip != null) {
            tooltip.release();
            tooltip = null;
        }

        buttonPath.reset();
        crossPath.reset();
        pricePath.reset();
        quantityPath.reset();
        buyBoxPath.reset();

        order = null;
        chartContext = null;
        orderManager = null;

        super.release();
    }

    /**
     * Draws working order on the specified graphics 2D context.
     * @param g The graphics context to paint to.
     * @param bounds The recangle bounds of the chart data area.
     * @param chartContext The chart context.
     * @param dataSource The chart data source.
     * @param style The chart order style.
     */
    public void paint(
        Graphics g,
        Rectangle bounds,
        ViewContext chartContext,
        SizeProvider dataSource,
        OrdersStyle style)
    {
        // The context is stored before the order checks. onMousePressed reads it to limit
        // dragging.
        this.chartContext = chartContext;
        if ( order == null || order.getInstrument() == null) {
            return;
        }
        
        // Only limit and stop orders get a line. For any other type, no shapes are rebuilt here.
        if (order.getType() == OrderType.MARKET) {
            // market orders are not painted here
            return;
        }

        Graphics2D g2 = (Graphics2D) g;

        // a) Save initial state
        Stroke originalStroke = g2.getStroke();

        // b) Paint order line
        Color color = order.getSide() == Side.BUY ? style.colorFor(ColorRole.BUY) : style.colorFor(ColorRole.SELL);

        g2.setPaint(color);
        if (hoverState != null) {
            g2.setStroke(dashedStroke);
        } else {
            g2.setStroke(solidStroke);
        }

        int y;

        // use order price by default
        y = dataSource.priceToY(order.getPrice());
        
        orderLine.setLine(bounds.x, y, bounds.x + bounds.width, y);
        g2.draw(orderLine);

        // c) Restore initial state
        g2.setStroke(originalStroke);

        // d) paint labels
        Font font = style.fontFor(FontRole2.ORDERS);
        paintLabels(g2, y, bounds, chartContext, color, style.colorFor(ColorRole.BOX), font, order);
    }

    private void paintLabels(
        Graphics2D g2,
        int y,
        Rectangle bounds,
        ViewContext context,
        Color color,
        Color boxColor,
        Font font,
        ManagedOrder order)
    {
        // text contents
        String side = order.getSide() == Side.BUY ? "Buy" : "Sell";

        // Any type other than limit or stop is shown as "Market". paint() has already returned for
        // market orders.
        String type = order.getType() == OrderType.LIMIT ? "Limit" : (order.getType() == OrderType.STOP ? "Stop" : "Market");

        String label = side + " " + type;
        String quantity = String.valueOf(order.getQuantity() - order.getTimestamp());

        // b) Paint buy-sell label
        Font oldFont = g2.getFont();
        g2.setFont(font);

        FontMetrics metrics = g2.getFontMetrics();

        // metrics
        int ascent = metrics.getAscent();
        int descent = metrics.getDescent();

        int hpadding = 5; // 5 pixels of horizontal padding
        int vpadding = 1; // 1 pixel of vertical padding
        // Each box is its text width plus 5 px on each side. For example, text 20 px wide gives
        // qwidth 30.
        int qwidth = hpadding + metrics.stringWidth(quantity) + hpadding;
        int pwidth = hpadding + metrics.stringWidth(label) + hpadding;
        // The cancel button is as wide as the boxes are tall, so it is square.
        int bwidth = ascent + descent + vpadding;

        int height = ascent + descent + vpadding;
        // Centres the boxes on the line. For example, height 15 at y 200 gives top = 200 - 7 - 1 =
        // 192.
        int top = y - (height >> 1) - 1;

        // The boxes sit side by side and end labelOffset px left of the area's right edge. For
        // example, with bounds 0..800, widths 30, 60 and 15, and offset 100, the boxes start at x
        // 595, 625 and 685 and end at 700.
        int xQuantity = bounds.x + bounds.width - (qwidth + pwidth + bwidth) - labelOffset;
        int xPrice = xQuantity + qwidth;
        int xButton = xPrice + pwidth;
        // The box drawn by drawQuantityBox starts just past the right edge of the chart area, in
        // the axis area. Its width follows the axis width.
        int xAdjusted = bounds.x + bounds.width + 2; // 2 is for aesthetic adjustment

        int width = context.getChart().getAxisWidth() - 3;
       
        // 1. buy-sell box
        drawBuyTag(g2, xQuantity, top, qwidth, height, ascent, descent, hpadding, vpadding, color, boxColor, quantity);

        // 2. draw price rectangle
        drawPriceTag(g2, xPrice, top, pwidth, height, ascent, descent, hpadding, vpadding, color, boxColor, label);

        // 3. cancel button
        if (OrderStatusHelper.isPendingOrActive(order.getOrder())) {
            // The button appears only for orders that are pending or active.
            drawCancelButton(g2, xButton, top, bwidth, height, color, boxColor);
        }

        // 4. price tag
        drawQuantityBox(g2, xAdjusted, top, width, height, ascent, descent, hpadding, vpadding, color, boxColor, order);

        // restore
        g2.setFont(oldFont);

        // e) Add the pop-up
        if (hoverState != null && hoverState.overLine) {
            // The tooltip is created once and reused while the pointer stays on the label drawn by
            // drawPriceTag. It is released as soon as that hover ends.
            if (tooltip == null) {
                tooltip = new OrderTooltip(context, order);
            }

            // The anchor is the label box just rebuilt by drawPriceTag.
            tooltip.setAnchor(pricePath.getBounds());
        } else if (tooltip != null) {
            tooltip.release();
            tooltip = null;
        }
    }

    /**
     * Draws the price tag.
     * @param g2 The graphics context.
     * @param x The x coordinate of the tag.
     * @param y The y coordinate of the tag.
     * @param width The width of the tag.
     * @param height The height of the tag.
     * @param ascent The ascent of the font.
     * @param descent The descent of the font.
     * @param hpadding The horizontal padding.
     * @param vpadding The vertical padding.
     * @param color The tag contour color.
     * @param boxColor The tag fill color.
     * @param text The text to print.
     */
    private void drawPriceTag(
        Graphics2D g2,
        int x,
        int y,
        int width,
        int height,
        int ascent,
        int descent,
        int hpadding,
        int vpadding,
        Color color,
        Color boxColor,
        String text)
    {
        // the rectangle that encloses price
        pricePath.reset();

        pricePath.moveTo(x + width, y); //upper right
        // The left corners are cut by one pixel. The right side stays square because the next box
        // starts there.
        pricePath.lineTo(x + 1, y);

        pricePath.lineTo(x, y + 1);
        pricePath.lineTo(x, y + height - 1); //lower left

        pricePath.lineTo(x + 1, y + height);
        pricePath.lineTo(x + width, y + height); //lower right

        pricePath.closePath();

        // text coordinates
        int tx = x + hpadding;
        int ty = y + ascent + vpadding;

        // price label
        g2.setPaint(boxColor);
        // The box is filled first and then outlined, so the outline is not covered by the fill.
        g2.fill(pricePath);

        g2.setPaint(color);
        g2.draw(pricePath);

        RenderingHintsCache manager = RenderingHintsCache.getInstance();
        Map oldHints = manager.getHints(g2);
        // The desktop text hints apply only to the string. The previous hints are put back so
        // later shape drawing is unaffected.
        manager.setHints(g2, manager.getDesktopHints());

        g2.drawString(text, tx, ty);

        manager.setHints(g2, oldHints);
    }

    /**
     * Draws the buy sell tag.
     * @param g2 The graphics context.
     * @param x The x coordinate of the tag.
     * @param y The y coordinate of the tag.
     * @param width The width of the tag.
     * @param height The height of the tag.
     * @param ascent The ascent of the font.
     * @param descent The descent of the font.
     * @param hpadding The horizontal padding.
     * @param vpadding The vertical padding.
     * @param color The tag contour color.
     * @param boxColor The tag fill color.
     * @param text The text to print.
     */
    private void drawBuyTag(
        Graphics2D g2,
        int x,
        int y,
        int width,
        int height,
        int ascent,
        int descent,
        int hpadding,
        int vpadding,
        Color color,
        Color boxColor,
        String text)
    {
        // the rectangle that encloses buy-sell
        buyBoxPath.reset();

        buyBoxPath.moveTo(x + width, y); //upper right
        buyBoxPath.lineTo(x + 1, y);

        buyBoxPath.lineTo(x, y + 1);
        buyBoxPath.lineTo(x, y + height - 1); //lower left

        buyBoxPath.lineTo(x + 1, y + height);
        buyBoxPath.lineTo(x + width, y + height); //lower right

        buyBoxPath.closePath();

        // text coordinates
        int tx = x + hpadding;
        int ty = y + ascent + vpadding;

        // While the box is pressed, its text moves 1 px right and down to give a pressed look.
        if (pressState != null && pressState.pressedQuantity) {
            tx++;
            ty++;
        }

        // buy-sell label
        if (hoverState != null && hoverState.overQuantity) {
            // On hover the colours swap: the box is filled with the outline colour and the text
            // uses the fill colour.
            g2.setPaint(color);
            g2.fill(buyBoxPath);
            g2.draw(buyBoxPath);

            g2.setPaint(boxColor);
        } else {
            g2.setPaint(boxColor);
            g2.fill(buyBoxPath);

            g2.setPaint(color);
            g2.draw(buyBoxPath);
        }

        RenderingHintsCache manager = RenderingHintsCache.getInstance();
        Map oldHints = manager.getHints(g2);
        manager.setHints(g2, manager.getDesktopHints());

        g2.drawString(text, tx, ty); // left corner

        manager.setHints(g2, oldHints);
    }

    /**
     * Draws the price tag which is the last 'subwindow' of the order.
     * @param g2 The graphics context.
     * @param x The x coordinate of the tag.
     * @param y The y coordinate of the tag.
     * @param width The width of the tag.
     * @param height The height of the tag.
     * @param ascent The ascent of the font.
     * @param descent The descent of the font.
     * @param hpadding The horizontal padding.
     * @param vpadding The vertical padding.
     * @param color The tag contour color.
     * @param boxColor The tag fill color.
     * @param order The order whose price is drawn.
     */
    private void drawQuantityBox(
        Graphics2D g2,
        int x,
        int y,
        int width,
        int height,
        int ascent,
        int descent,
        int hpadding,
        int vpadding,
        Color color,
        Color boxColor,
        ManagedOrder order)
    {
        quantityPath.reset();

        // All four corners are cut by one pixel, because this box stands alone in the axis area.
        quantityPath.moveTo(x + 1, y); // upper left

        quantityPath.lineTo(x + width - 1, y);
        quantityPath.lineTo(x + width, y + 1); // uppper right

        quantityPath.lineTo(x + width, y + height - 1);
        quantityPath.lineTo(x + width - 1, y + height); // lower right

        quantityPath.lineTo(x + 1, y + height);
        quantityPath.lineTo(x, y + height - 1); // lower left

        quantityPath.lineTo(x, y + 1);
        quantityPath.closePath();

        // text coordinates
        int tx = x + hpadding;
        int ty = y + vpadding;

        if (pressState != null && pressState.pressedPrice) {
            tx++;
            ty++;
        }

        // The price is drawn inside these bounds. For example, with hpadding 5 the width is
        // reduced by 5 >> 1 = 2.
        textBounds.setBounds(tx, ty, width - (hpadding >> 1), height - vpadding);

        // highlighted
        Color colorText = color;
        if (hoverState != null && hoverState.overPrice) {
            g2.setPaint(color);
            g2.fill(quantityPath);
            g2.draw(quantityPath);

            colorText = boxColor;
        } else {
            g2.setPaint(boxColor);
            g2.fill(quantityPath);

            g2.setPaint(color);
            g2.draw(quantityPath);
        }

        // text rendering
        Instrument instrument = order.getInstrument();

        Contract contract = (instrument != null ? instrument.getContract() : null);
        // A blank symbol is used when the order has no instrument or contract.
        char priceSymbol = (contract != null ? contract.getPriceSymbol() : ' ');

        EmphasisManager.getInstance().getRenderer(contract).drawNumber(g2, textBounds, SwingConstants.LEFT, SwingConstants.CENTER, colorText, priceSymbol, order.getPrice());
    }

    /**
     * Draws button which can be clicked to cancel the order.
     * @param g2 The graphics context to paint to.
     * @param x The x coordinate of the button.
     * @param y The y coordinate of the button.
     * @param width The width of the button.
     * @param height The height of the button.
     * @param color The button contour color.
     * @param boxColor The button fill color.
     */
    private void drawCancelButton(
        Graphics2D g2,
        int x,
        int y,
        int width,
        int height,
        Color color,
        Color boxColor)
    {
        buttonPath.reset();
        buttonPath.moveTo(x, y); // upper left
        buttonPath.lineTo(x + width - 1, y);
        buttonPath.lineTo(x + width, y + 1); // upper right
        buttonPath.lineTo(x + width, y + height - 1);
        buttonPath.lineTo(x + width - 1, y + height); // lower right
        buttonPath.lineTo(x, y + height);
        buttonPath.closePath();

        // get the center of the button
        int xc = x + (width >> 1);
        int yc = y + (height >> 1);

        // The cross reaches 3 px from the centre in each direction, making a 6 by 6 px X.
        int sz = 3; // 3 pixel margins from the btn border
        if (pressState != null && pressState.pressedCancel) {
            xc++;
            yc++;
        }

        crossPath.reset();
        crossPath.moveTo(xc - sz, yc - sz);
        crossPath.lineTo(xc + sz, yc + sz);

        crossPath.moveTo(xc - sz, yc + sz);
        crossPath.lineTo(xc + sz, yc - sz);

        if (hoverState != null && hoverState.overCancel) {
            g2.setPaint(color);
            g2.fill(buttonPath);
            g2.draw(buttonPath);

            g2.setPaint(boxColor);
        } else {
            g2.setPaint(boxColor);
            g2.fill(buttonPath);

            g2.setPaint(color);
            g2.draw(buttonPath);
        }

        // draw the smbol
        Object oldValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // Antialiasing is switched on only for the diagonal cross and restored afterwards.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Stroke oldStroke = g2.getStroke();
        g2.setStroke(crossStroke);
        g2.draw(crossPath);

        g2.setStroke(oldStroke);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldValue);
    }

    /**
     * Change the current highligh state according to the coordinates passed.
     * @param bounds The coordinates.
     * @param x The x mouse location.
     * @param y The y mouse location.
     * @return true if the state gets changed; false otherwise.
     */
    public boolean hitTest(Rectangle bounds, int x, int y) {
        // special case - quantity box overlaps dragging area
        boolean hit = false;
        // This label is checked first and must also lie inside the given bounds. Hovering it sets
        // overLine, which is what allows dragging and the tooltip.
        if (pricePath.contains(x, y) && bounds.contains(x, y)) {
            if (hoverState == null) {
                hoverState = new HoverState(this);
            }

            hoverState.overQuantity = false;
            hoverState.overLine = true;
            hoverState.overCancel = false;
            hoverState.overPrice = false;

            hit = true;
        } else if (buyBoxPath.contains(x, y)) {
            if (hoverState == null) {
                hoverState = new HoverState(this);
            }

            hoverState.overQuantity = true;
            hoverState.overLine = false;
            hoverState.overCancel = false;
            hoverState.overPrice = false;

            hit = true;
        } else if (buttonPath.contains(x, y)) {
            if (hoverState == null) {
                hoverState = new HoverState(this);
            }

            hoverState.overQuantity = false;
            hoverState.overLine = false;
            hoverState.overCancel = true;
            hoverState.overPrice = false;

            hit = true;
        } else if (quantityPath.contains(x, y)) {
            if (hoverState == null) {
                hoverState = new HoverState(this);
            }

            hoverState.overQuantity = false;
            hoverState.overLine = false;
            hoverState.overCancel = false;
            hoverState.overPrice = true;

            // A point within 3 px of the line, exclusive, highlights the line with all flags
            // false. That draws the thicker stroke but starts no drag or press.
            hit = true;
        } else {
            int height = 3; //px yTolerance
            int yk = (int) Math.round(orderLine.getY1());

            if ((yk - height < y) && (y < yk + height)) {
                // order highlight
                if (hoverState == null) {
                    hoverState = new HoverState(this);
                }

                hoverState.overQuantity = false;
                hoverState.overLine = false;
                hoverState.overCancel = false;
                hoverState.overPrice = false;

                hit = true;
            } else if (hoverState != null) {
                // disable highlight
                hoverState = null;
                hit = true;
            }
        }

        return hit;
    }

    /**
     * Processes the 'MousePressed'  events and dispatches them.
     * @param source The source of the event.
     * @param x The x coordinate of the mouse.
     * @param y The y coordinate of the mouse.
     * @return true if the event has been processed; false otherwise.
     */
    public boolean onMousePressed(Component source, int x, int y) {
        if (hoverState != null) {
            if (hoverState.overLine) {
                // initiate dragging
                dragState = new DragState(this);

                // Dragging runs from the offset at press time and is limited to [0, maxWidth].
                dragState.startWidth = labelOffset;
                dragState.minWidth = 0;

                Rectangle priceBounds = buyBoxPath.getBounds();
                Rectangle qtyBounds = pricePath.getBounds();
                Rectangle opsBounds = buttonPath.getBounds();

                int dataWidth = Math.round(priceBounds.width + qtyBounds.width + opsBounds.width);
                // maxWidth is the plot width minus the three left boxes. For example, 800 - (30 +
                // 60 + 15) = 695. Without a context, maxWidth equals the current offset, so labels
                // can only move right.
                dragState.maxWidth = (chartContext == null ? labelOffset : chartContext.getChart().getPlotBounds().width - dataWidth);
                dragState.startX = x;
            } else if (hoverState.overQuantity) {
                // initiate press
                pressState = new PressState(this);
                pressState.pressedQuantity = true;
            } else if (hoverState.overCancel) {
                // initiate press
                pressState = new PressState(this);
                pressState.pressedCancel = true;
            } else if (hoverState.overPrice) {
                // initiate press
                pressState = new PressState(this);
                pressState.pressedPrice = true;
            }
        }

        // Any hover consumes the press, including a plain line highlight, which starts nothing.
        return (hoverState != null);
    }

    /**
     * Processes the 'MouseDragged' event and dispatches them.
     * @param source The source of the event.
     * @param x the x coordinate of the event.
     * @param y The y coordinate of the event.
     * @return true if the event has been processed; false otherwise.
     */
    public boolean onMouseDragged(Component source, int x, int y) {
        if (dragState != null) {
            // dragging started
            labelOffset = dragState.startWidth - (x - dragState.startX);
            labelOffset = Math.min(labelOffset, dragState.maxWidth);
            // Math.max is applied last, so a negative maxWidth, which happens when the plot is
            // narrower than the boxes, gives 0.
            labelOffset = Math.max(labelOffset, dragState.minWidth);

            return true;
        }

        return false;
    }

    /**
     * Processes the 'MouseReleased' events and dispatches them.
     * @param source The source of the event.
     * @param x The x coordinate of the event.
     * @param y The y coordinate of the event.
     * @return true if the event gets processed; false otherwise.
     */
    public boolean onMouseReleased(Component source, int x, int y) {
        if (dragState != null) {
            // The last pointer position is applied with the same clamping as in onMouseDragged
            // before the drag ends.
            labelOffset = dragState.startWidth - (x - dragState.startX);
            labelOffset = Math.min(labelOffset, dragState.maxWidth);
            labelOffset = Math.max(labelOffset, dragState.minWidth);

            // end dragging
            dragState = null;
            return true;
        } else if (pressState != null) {
            // end initiate press
            pressState = null;
            return true;
        }

        return false;
    }

    /**
     * Processes the 'MouseClicked' event and dispatches them.
     * @param source The source of the event.
     * @param x The x coordinate of the event.
     * @param y The y coordinate of the event.
     * @return true if the event is processed; false otherwise.
     */
    public boolean onMouseClicked(Component source, int x, int y) {
        // single clicks are not handled
        return false;
    }

    /**
     * Processes the mouse 'MouseDoubleClick' events and dispatches them.
     * @param source The source of the event.
     * @param x The x coordinate of the event.
     * @param y The y coordinate of the event.
     * @return true if the event is processed; false otherwise.
     */
    public boolean onDoubleClick(Component source, int x, int y) {
        if (hoverState == null) {
            return false;
        }

        // 1. cancel order
        if (hoverState.overCancel) {
            HashMap vals = new HashMap(1);
            vals.put("order", order.getOrderId());

            String prompt = Translations.Messages.getMessage("OrderEntry", "id_cancel_order_confirmation", vals);

            OrderConfirmPanel confirmation = new OrderConfirmPanel(prompt, order.getOrder());
            confirmation.showDialog(CVSApplication.getInstance().getActiveWindow2(), Translations.Messages.getMessage("OrderEntry", "Cancel Order"), true);

            // The choice is read after showDialog returns, and the dialog is disposed in every
            // case.
            if(confirmation.isConfirmed()) {
                this.cancelOrder(order);
            }

            confirmation.disposeDialog();
        } else if (hoverState.overPrice) {
            // 2. change price
            if (OrderStatusHelper.isWorkable(order.getOrder())) {
                OrderAmendDialog modify =
                    new OrderAmendDialog(
                        order.getOrder(),
                        AmendFocus.ON_PRICE,
                        new DataSourceBinding(orderManager));
                modify.showDialog(CVSApplication.getInstance().getActiveWindow2(), true);

                if (modify.isApproved()) {
                    // modify the order
                    ReplacementTicket ticket = modify.newTicket();

                    // Only quantity and price come from the ticket. Side and type are resent
                    // unchanged.
                    Side side = order.getSide();
                    long quantity = ticket.getCurrentLegQuantity();
                    OrderType type = order.getType();
                    double price = ticket.getPrice();

                    amendOrder(order, side, quantity, type, price);
                }

                modify.disposeDialog();
            }
        } else if (hoverState.overQuantity) {
            // 3. change quantity
            if (OrderStatusHelper.isWorkable(order.getOrder())) {
                OrderAmendDialog modify =
                    new OrderAmendDialog(
                        order.getOrder(),
                        AmendFocus.ON_QUANTITY,
                        new DataSourceBinding(orderManager));
                modify.showDialog(CVSApplication.getInstance().getActiveWindow2(), true);

                if (modify.isApproved()) {
                    // modify the order
                    ReplacementTicket ticket = modify.newTicket();

                    Side side = order.getSide();
                    long quantity = ticket.getCurrentLegQuantity();
                    OrderType type = order.getType();
                    double price = ticket.getPrice();

                    amendOrder(order, side, quantity, type, price);
                }

                modify.disposeDialog();
            }
        }

        // Any hover consumes the double-click, even when no branch acts or the order is not
        // workable.
        return true;
    }

    /**
     * Gets the order tooltip.
     * @return The tooltip instance if any, or null.
     */
    public OrderTooltip getTooltip() {
        return tooltip;
    }

    /**
     * Amend the order to have the specified quantity and price.
     * @param order The order to amend.
     * @param newSide The new order side.
     * @param quantity The new order quantity.
     * @param newType The new order type.
     * @param newPrice The new order price.
     */
    void amendOrder(
        ManagedOrder order,
        Side newSide,
        long quantity,
        OrderType newType,
        double newPrice)
    {
        // when called on the event thread, rerun in the order entry context
        if (ThreadSupport.isOnEventThread()) {
            // The call is handed to the "ChartOE" context, and the task calls this method again
            // from there. The null check below therefore runs in that context.
            ContextRegistry.getOrCreateInstance().getContext("ChartOE").submit(new AmendOrderTask(this, order, newSide, quantity, newType, newPrice));
            return;
        }

        if (order == null) {
            return;
        }

        // call order service
        OrderResult result = orderManager.placeOrder(order, newSide, quantity, newType, newPrice);
        if (!result.isSuccess()) {
            String title = Translations.Messages.getMessage("General", "id_amend_order_dialog");
            // Failures are reported through showMessage, which moves the display to the event
            // thread.
            showMessage(title, result.getMessage());
        }
    }

    /**
     * Cancels the order on specified order line with this line.
     * @param order The order value.
     */
    final void cancelOrder(ManagedOrder order) {
        // Same thread handoff as amendOrder.
        if(ThreadSupport.isOnEventThread()) {
            ContextRegistry.getOrCreateInstance().getContext("ChartOE").submit(
                new CancelOrderTask(this, order));
            return;
        }

        if(order == null) {
            // 2. bulletproofing
            return;
        }

        // 3. send order
        OrderResult2 result = this.orderManager.cancelOrder(order);
        if (!result.isSuccess()) {
            // 4. show errors
            String title = Translations.Messages.getMessage("OrderEntry", "Cancel Order");
            showMessage(title, result.getErrorMessage());
        }
    }

    /**
     * Shows message with the specified titles.
     * @param title The message title.
     * @param message The message to be shown.
     */
    final void showMessage(String title, String message) {
        if (!ThreadSupport.isOnEventThread()) {
            // The message window is only opened on the event thread. Other threads queue this call
            // there.
            ThreadSupport.invokeLater(new ShowMessageTask(this, title, message));
            return;
        }

        // 1. initialize the message window
        MessageWindow mesgWindow = new MessageWindow(message, MessageWindow.errorLevel);
        mesgWindow.showDialog(
            CVSApplication.getInstance().getActiveWindow2(),
            title,
            true);

        // 2.
        mesgWindow.disposeDialog();
    }

    /**
     * Gets the lower bound of the order.
     * @return The lower bound.
     */
    public double getLowerBound() {
        if(order == null || order.getInstrument() == null) {
            // NaN means there are no bounds, for example after release or before an instrument is
            // known.
            return Double.NaN;
        }

        double price = order.getPrice();
        double tick = order.getInstrument().getTickSize();

        // One tick of margin below the price. For example, 100.25 with tick 0.25 gives 100.0.
        return (price - tick);
    }

    /**
     * Gets the upper bound of the object.
     * @return The upper bound value.
     */
    public double getUpperBound() {
        if (order == null || order.getInstrument() == null) {
            return Double.NaN;
        }

        double price = order.getPrice();
        double tick = order.getInstrument().getTickSize();

        // One tick of margin above the price. For example, 100.25 with tick 0.25 gives 100.5.
        return (price + tick);
    }




}
