package CVS.H.chart.overlay;

import CVS.CVSApplication;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.i18n.Messages;
import CVS.r.order.ReplacementTicket;
import CVS.util.SwingUtils;
import CVS.util.ContextRegistry;
import CVS.text.EmphasisManager;
import CVS.algo.InstrumentAdapter;
import CVS.H.order.bridge.AlgoOrder;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.order.bridge.Initiator;
import CVS.chart.SizeProvider;
import CVS.q.c.layout.ChartHost;
import CVS.orderentry.OrderConfirmPanel;
import CVS.orderentry3.AmendFocus;
import CVS.orderentry3.OrderAmendDialog;

import java.awt.BasicStroke;
import java.awt.Color;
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

import qst.trading.bridge.EOrderSide;
import qst.trading.bridge.EOrderType;
import qst.trading.bridge.IOrder;
import qst.trading.bridge.ResultCancelOrder;
import qst.trading.bridge.ResultReplaceOrder;
import javax.swing.SwingConstants;

/**
 * An object that displays an order and provides mouse-driven controls for
 * managing or amending the order within a chart.  This overlay paints as a
 * horizontal dashed line showing the limit or stop price, in a color
 * indicating whether the order is for buying or selling.  The line is
 * suppressed for market orders, because they have no price.
 * <p>
 * The order line also has a small interactive label at the right.  The label
 * shows the unfilled quantity, the side and type, and a close box.  Clicking
 * the quantity opens the order amending dialog for the quantity; clicking the
 * close box asks for confirmation and cancels the order; hovering over the
 * side and type shows a tooltip with the order details, and dragging it moves
 * the label horizontally.
 * <p>
 * Right of the chart area, another section shows the instrument and the order
 * price.  Clicking it opens the order amending dialog for the price.
 */
class OrderOverlay
        extends LifecycleObject {
    /** The wrapped local order. */
    private AlgoOrder order;

    /** Reference to colors and font to be used by the rendering. */
    private OrderStyle theme;

    /** Drag gesture moving the label, active while the mouse is down. */
    private DragBounds dragState;

    /**
     * Which part of the overlay's user interface (UI) the mouse is over.  If
     * non-null then the mouse is positioned over the price line or some part
     * of the label.  If null then the mouse is outside.
     */
    private HoverFlags hoverState;

    /**
     * Shifts parts of the overlay's user interface slightly down and right of
     * their normal location.  Emphasizes that the mouse button is being
     * pressed.  Initialized to null, instantiated lazily.
     */
    private MoveFlags moveState;

    /** The dashed stroke used to draw the price line. */
    private Stroke solidStroke;

    /** The thicker dashed stroke used for the price line while hovered. */
    private Stroke dashedStroke;

    /** The stroke used to draw the cross in the close box. */
    private Stroke crossStroke;

    /** Reusable cross shape for the order cancel icon. */
    private GeneralPath crossPath;

    /** Reusable path for the close box. */
    private GeneralPath closeBoxPath;

    /** Reusable path for the quantity box. */
    private GeneralPath quantityPath;

    /** Reusable path for the instrument name box. */
    private GeneralPath instrumentPath;

    /** Reusable path for the side and type box. */
    private GeneralPath typePath;

    /** Text area of the instrument label. */
    private Rectangle instrumentBounds;

    /** Reusable shape for horizontal line representing the price. */
    private Line2D.Double priceLine;

    /**
     * Distance between the label and the right edge of the chart area.  It is
     * changed by dragging the side and type label.
     */
    private int rightMargin;

    /** The chart last painted on, used for its bounds and settings. */
    private ChartHost chart;

    /** The tooltip shown while the mouse hovers over the side and type. */
    private OrderTooltip tooltip;

    /**
     * Creates a new overlay for the specified order.
     *
     * @param  algoOrder   local order instance
     * @param  orderStyle  colors and font used for painting
     */
    public OrderOverlay(AlgoOrder algoOrder, OrderStyle orderStyle) {
        // release() nulls the order and the style, and drawPriceLine returns early when either is
        // null, so painting after release draws nothing.
        order = algoOrder;
        theme = orderStyle;

        // Set defaults.
        priceLine = new Line2D.Double(0, 0, 0, 0);
        // The paths start empty, so the label hit tests in updateHover match nothing until the
        // first paint lays them out.
        typePath = new GeneralPath();
        quantityPath = new GeneralPath();
        closeBoxPath = new GeneralPath();
        instrumentPath = new GeneralPath();
        instrumentBounds = new Rectangle();
        // The starting gap of 100 pixels runs between the right end of the close box and the
        // chart's right edge. Drags clamp it to the limits set in beginDrag.
        rightMargin = 100;

        // Dash pattern: 6 pixels drawn, 2 pixels skipped.
        int offset = 2;
        // Both price line strokes share this pattern, so the dashes keep the same spacing when the
        // line thickens on hover.
        float[] pattern = { 3 * offset, offset };

        // Create the pen for the price line.
        solidStroke = new BasicStroke(offset, BasicStroke.CAP_BUTT,
                                      BasicStroke.JOIN_BEVEL, offset,
                                      pattern, 0);

        // Create a thicker pen for the price line while the mouse hovers.
        dashedStroke = new BasicStroke(offset + 2, BasicStroke.CAP_BUTT,
                                       BasicStroke.JOIN_BEVEL, offset, pattern,
                                       0);

        // Create the pen for the cross in the close box, with square ends.
        crossStroke = new BasicStroke(offset, BasicStroke.CAP_SQUARE,
                                      BasicStroke.JOIN_MITER,
                                      offset);

        // Create the cross shape and reuse it on every paint call.
        crossPath = new GeneralPath();
    }

    //////////////
    // RELEASE //
    //////////////

    /**
     * Deallocates any resources being held by this instance.
     */
    @Override
    public void release() {
        // Release may be called more than once; later calls return here.
        if ( isReleased2() ) {
            return;
        }

        // The tooltip is released first because it holds its own component, which must be freed
        // separately.
        if ( tooltip != null ) {
            tooltip.release();
            tooltip = null;
        }

        // The paths are emptied but kept non-null, so the label hit tests match nothing after
        // release without throwing.
        closeBoxPath.reset();
        crossPath.reset();
        typePath.reset();
        instrumentPath.reset();
        quantityPath.reset();

        // Clearing these makes any later drawPriceLine return before painting.
        theme = null;
        order = null;
        chart = null;

        super.release();
    }

    ////////////////////
    // DRAW PRICELINE //
    ////////////////////

    /**
     * Paints a visual representation of this order.  The main part is a
     * horizontal dashed line, in a color indicating whether the order is for
     * buying or selling.  The right-hand edge of this line shows a label with
     * the remaining quantity, the side and type, and a close box.  Right of
     * the chart area, the instrument and the order price are shown.
     *
     * @param  g       the Java2D drawing context, which should be bounded to
     *                 the chart's X range
     * @param  clip    the pixel size of the chart
     * @param  chart   the current chart
     * @param  origin  converts prices into pixel positions
     */
    public void drawPriceLine(final Graphics g, final Rectangle clip,
                              final ChartHost chart, final SizeProvider origin) {
        // The chart is stored before the early returns, so beginDrag can size its drag limit even
        // when this call paints nothing.
        this.chart = chart;

        // Verify that we have all of the objects we need.
        AlgoOrder current = order;
        // Each field is read once into a local, so the rest of the paint works with one order and
        // one style.
        if ( current == null ) {
            return;
        }

        OrderStyle style = theme;
        if ( style == null ) {
            return;
        }

        // Market orders have no price, so we have nothing indicate in the
        // chart.
        if ( current.type() == EOrderType.MARKET ) {
            // Market orders return before the labels are laid out, so the hit-test paths keep what
            // they held from the last paint, or stay empty if none.
            return;
        }

        // Save the old pen so we can restore it when done.
        Graphics2D g2 = (Graphics2D) g;
        // Only the stroke is restored here. The paint color stays changed and is set again before
        // every later fill or draw.
        Stroke oldStroke = g2.getStroke();

        Color color = null;

        // Pick the pen color by the order side.
        if ( current.side() == EOrderSide.BUY ) {
            // Any side other than BUY gets the SELL color.
            color = style.getColor(OrderColorKey.BUY);
        } else {
            color = style.getColor(OrderColorKey.SELL);
        }

        g2.setPaint(color);

        // The line thickens whenever any hover state exists, including the plain band around the
        // line with no label flag set.
        if ( hoverState != null ) {
            // Use a thicker line when the mouse hovers over something in the
            // priceline area.
            g2.setStroke(dashedStroke);
        } else {
            // Use the normal line when the mouse is elsewhere.
            g2.setStroke(solidStroke);
        }

        // Span the line across the chart width.
        int labelY = origin.toY( current.price() );
        // updateHover reads this Y back from priceLine to hit-test the band around the line, so it
        // reflects the last paint.
        priceLine.setLine(clip.x, labelY, (clip.x + clip.width), labelY);

        // Draw the colorful price line.
        g2.draw(priceLine);

        // Restore the graphics pen we borrowed.
        g2.setStroke(oldStroke);

        Font font = style.getFont();
        // The BOX color fills the label interiors and becomes the text color while a box is
        // hovered.
        Color textColor = style.getColor(OrderColorKey.BOX);

        // The side color is passed on, so the label borders and text match the line.
        drawLabels(g2, labelY, clip, chart, color, textColor, font, current);
    }

    /////////////////
    // DRAW LABELS //
    /////////////////

    /**
     * This draws the quantity, side and type, and close box sections at the
     * right edge of the price line, and the instrument section right of the
     * chart area.
     *
     * @param  g          the Java2D drawing context, which should be bounded
     *                    to the chart's X range
     * @param  labely     the vertical coordinate of the midline
     * @param  clip       the pixel size of the chart
     * @param  chart      the current chart
     * @param  color      the color for the frame box, filled for hovering
     * @param  textColor  the box background color; also the text color
     *                    while hovered
     * @param  font       the font to use for label text
     * @param  order      the order to describe
     */
    private void drawLabels(final Graphics2D g, final int labely,
                            final Rectangle clip, final ChartHost chart,
                            final Color color, final Color textColor,
                            final Font font, final AlgoOrder order) {
        // Format the label text.
        String type = null;

        // obtain formatted order type and side
        if ( order.side() == EOrderSide.BUY ) {
            // Any side other than BUY is labeled "Sell", matching the line color choice.
            type = "Buy";
        } else {
            type = "Sell";
        }

        type += " ";

        if ( order.type() == EOrderType.LIMIT ) {
            type += "Limit";
        } else if ( order.type() == EOrderType.STOP ) {
            type += "Stop";
        } else {
            // Any type other than LIMIT or STOP is labeled "Market"; drawPriceLine never gets here
            // for MARKET.
            type += "Market";
        }

        // Shows the unfilled remainder. For example, quantity 2000 with 500 filled shows "1500".
        String quantity = String.valueOf(order.quantity() - order.filled());

        // Use the label font.  Save the usual graphics font so we can restore
        // it when we are done.
        Font oldFont = g.getFont();
        g.setFont(font);

        // Calculate the geometry of the label boxes from the font metrics.
        FontMetrics fm = g.getFontMetrics();
        // The box height is ascent plus descent plus one border pixel. With ascent 11 and descent
        // 3 that is 15.
        int capHeight = fm.getAscent();
        int belowBaseline = fm.getDescent();
        int leftPadWidth = 5;
        int borderWidth = 1;
        int quantityWidth = leftPadWidth;
        // The width is 5 pixels of padding, the text width, then 5 more; text 28 pixels wide gives
        // a box 38 wide.
        quantityWidth += fm.stringWidth(quantity);
        quantityWidth += leftPadWidth;

        int typeWidth = leftPadWidth;
        typeWidth += fm.stringWidth(type);
        typeWidth += leftPadWidth;

        int quantityHeight = capHeight + belowBaseline;
        quantityHeight += borderWidth;

        int typeHeight = capHeight + belowBaseline;
        typeHeight += borderWidth;

        // Halving rounds down, so with height 15 the top is labely - 7, then one more pixel up.
        // The box spans labely - 8 to labely + 7.
        int midHeight = (quantityHeight >> 1);
        int quantityTop = labely - midHeight;
        quantityTop--;

        // typeHeight equals quantityHeight, so both boxes share the same top and bottom.
        int typeTop = labely - (typeHeight >> 1);
        typeTop--;

        // The close box is square, as wide as the labels are high.
        int closeBoxSize = quantityHeight;

        // Lay out the quantity, side and type, and close boxes from left to
        // right, ending the right margin before the right edge of the chart.
        int quantityLeft = (clip.x + clip.width);
        quantityLeft -= quantityWidth;
        quantityLeft -= typeWidth;
        quantityLeft -= closeBoxSize;
        quantityLeft -= rightMargin;

        int typeLeft = quantityLeft + quantityWidth;
        int closeLeft = typeLeft + typeWidth;

        // The instrument label starts right of the chart area.
        int orderLeft = clip.x + clip.width;
        // The instrument label starts 2 pixels right of the chart area, outside the span covered
        // by the price line.
        orderLeft += 2;
        int orderWidth = (chart.getChart().getRightMargin() - 2);
        orderWidth -= borderWidth;

        // Each draw call rebuilds its path, and updateHover and beginDrag use those paths, so hit
        // areas always follow the last painted layout.
        drawQuantityLabel(g, quantityLeft, quantityTop, quantityWidth,
                          quantityHeight, capHeight, belowBaseline,
                          leftPadWidth, borderWidth, color, textColor,
                          quantity);

        drawTypeLabel(g, typeLeft, typeTop, typeWidth, typeHeight, capHeight,
                      belowBaseline, leftPadWidth, borderWidth, color,
                      textColor, type);

        // The close box reuses the quantity top and height, so all three boxes line up.
        drawCloseBox(g, closeLeft, quantityTop, closeBoxSize, quantityHeight,
                     color, textColor);

        drawInstrumentLabel(g, orderLeft, quantityTop, orderWidth, quantityHeight,
                            capHeight, belowBaseline, leftPadWidth,
                            borderWidth, color, textColor, order);

        // The font is restored before the tooltip is touched, so the tooltip picks up the caller's
        // font when it paints.
        g.setFont(oldFont);

        // Update the order type tooltip.
        if ( hoverState != null && hoverState.typeHover ) {
            // The tooltip is created on the first paint that finds the type label hovered, and
            // released on the first paint that does not.
            if ( tooltip == null ) {
                tooltip = new OrderTooltip(chart, order);
            }

            // Anchor the tooltip at the side and type label.
            tooltip.setAnchor( typePath.getBounds() );
        } else if ( tooltip != null ) {
            tooltip.release();
            tooltip = null;
        }
    }

    /////////////////////
    // DRAW TYPE LABEL //
    /////////////////////

    /**
     * Draws the side and type in the label at the right end of the order
     * line, for example "Buy Limit".  A tooltip is displayed while the mouse
     * hovers over the box.
     * <pre>
     *  +-----------+
     *  | Buy Limit |
     *  +-----------+
     * </pre>
     * The box is filled with the background color and outlined and lettered
     * in the border color.
     *
     * @param  g            the Java2D drawing context, which should be bounded
     *                      to the chart's X range
     * @param  labelx       the left end of the label box, along the X axis
     * @param  labely       the top of the label box, along the Y axis
     * @param  labelwidth   the total width of the box, in pixels
     * @param  labelHeight  the total height of the box, in pixels
     * @param  capHeight    the font ascent, in pixels
     * @param  decender     the font descent, in pixels
     * @param  leftPad      the pixel distance to leave at the left before
     *                      starting the text
     * @param  rightPad     the border width, added below the ascent to place
     *                      the baseline
     * @param  color        the active color, used as the border color
     * @param  textColor    the background color for the frame interior.
     * @param  text         text to put inside the type box
     */
    private void drawTypeLabel(final Graphics2D g, final int labelx,
                               final int labely, final int labelwidth,
                               final int labelHeight, final int capHeight,
                               final int decender, final int leftPad,
                               final int rightPad, final Color color,
                               final Color textColor, final String text) {
        // (Re)define the type label box.  This is for clicking and its a
        // little easier to check hover or click as a path.
        typePath.reset();
        // The path starts at the top right and cuts each left corner by one pixel. The right edge
        // is square and shared with the close box.
        typePath.moveTo(labelx + labelwidth, labely);
        typePath.lineTo(labelx + 1, labely);
        typePath.lineTo(labelx, labely + 1);
        typePath.lineTo(labelx, labely + labelHeight - 1);
        typePath.lineTo(labelx + 1, labely + labelHeight);
        typePath.lineTo(labelx + labelwidth, labely + labelHeight);
        typePath.closePath();

        // The text starts after the left padding.
        int textx = labelx + leftPad;

        // The baseline sits one ascent plus the border below the top.
        int texty = labely + capHeight + rightPad;

        // Fill the box in the background color and outline it in the border
        // color.
        g.setPaint(textColor);
        // Filling before drawing keeps the outline on top of the fill.
        g.fill(typePath);
        g.setPaint(color);
        g.draw(typePath);

        // Draw the text with the desktop rendering hints, then restore the
        // previous hints.
        RenderingHintsCache hinter = RenderingHintsCache.getInstance();
        // The current hints are saved and put back, so the rest of the chart keeps its own text
        // rendering.
        Map saveHints = hinter.getHints(g);
        hinter.setHints( g, hinter.getDesktopHints() );

        g.drawString(text, textx, texty);
        hinter.setHints(g, saveHints);
    }

    //////////////////////////
    // DRAW QUANTITY LABEL //
    //////////////////////////

    /**
     * Draws the quantity contents in the label at the right end of the order
     * line.  The label contains one line of text, which is the quantity
     * remaining to be filled.
     * <pre>
     *  +-------+
     *  |  2000 |
     *  +-------+
     * </pre>
     * Clicking this region brings up a dialog to amend the order quantity.
     * <p>
     * Mouse-over is indicated by drawing the box in filled in style in the
     * context's border color.  The text is drawn in the background color.
     * When the mouse is not over the box, the text is drawn in the border
     * color instead.
     *
     * @param  g            the Java2D drawing context, which should be bounded
     *                      to the chart's X range
     * @param  labelx       the left end of the label box, along the X axis
     * @param  labely       the top of the label box, along the Y axis
     * @param  labelwidth   the total width of the box, in pixels
     * @param  labelHeight  the total height of the box, in pixels
     * @param  capHeight    the font ascent, in pixels
     * @param  decender     the font descent, in pixels
     * @param  leftPad      the pixel distance to leave at the left before
     *                      starting the text
     * @param  rightPad     the border width, added below the ascent to place
     *                      the baseline
     * @param  color        the active color, used as the border color
     * @param  textColor    the background color for the frame interior.
     * @param  text         text to put inside the quantity box
     */
    private void drawQuantityLabel(final Graphics2D g, final int labelx,
                                   final int labely, final int labelwidth,
                                   final int labelHeight, final int capHeight,
                                   final int decender, final int leftPad,
                                   final int rightPad, final Color color,
                                   final Color textColor, final String text) {
        // (Re)define the quantity label box.  This is for clicking and its a
        // little easier to check hover or click as a path.
        quantityPath.reset();
        // This is the same shape as the type path; its right edge is typeLeft, shared with the
        // type box.
        quantityPath.moveTo(labelx + labelwidth, labely);
        quantityPath.lineTo(labelx + 1, labely);
        quantityPath.lineTo(labelx, labely + 1);
        quantityPath.lineTo(labelx, labely + labelHeight - 1);
        quantityPath.lineTo(labelx + 1, labely + labelHeight);
        quantityPath.lineTo(labelx + labelwidth, labely + labelHeight);
        quantityPath.closePath();

        // The text starts after the left padding.
        int textx = labelx + leftPad;

        // The baseline sits one ascent plus the border below the top.
        int texty = labely + capHeight + rightPad;

        // Shift the text down and right if the mouse button is down.
        if ( moveState != null && moveState.quantityMoved ) {
            // The shift lasts until endDrag clears moveState on mouse up.
            textx++;
            texty++;
        }

        // Fill the quantity box, using the background or border color, as
        // appropriate.  Then draw the quantity text.
        if ( hoverState != null && hoverState.quantityHover ) {
            // Invert the box color to create a hover look.
            g.setPaint(color);
            // While hovered, the box is filled and outlined in the side color, and the text uses
            // the background color.
            g.fill(quantityPath);
            g.draw(quantityPath);
            g.setPaint(textColor);
        } else {
            // Create a hollow box on the chart.
            g.setPaint(textColor);
            g.fill(quantityPath);
            g.setPaint(color);
            g.draw(quantityPath);
        }

        // Draw the text with the desktop rendering hints, then restore the
        // previous hints.
        RenderingHintsCache hintEngine = RenderingHintsCache.getInstance();
        // The hints are saved and restored for the same reason as in drawTypeLabel.
        Map aliasing = hintEngine.getHints(g);
        hintEngine.setHints( g, hintEngine.getDesktopHints() );

        g.drawString(text, textx, texty);
        hintEngine.setHints(g, aliasing);
    }

    ////////////////////
    // DRAW CLOSE BOX //
    ////////////////////

    /**
     * This draws a box the same height and border color as the quantity
     * rectangle, right of the type label.  A cross is drawn over it.
     * Clicking it asks for confirmation and cancels the order.
     * <pre>
     *  +-+
     *  |\|
     *  |/|
     *  +-+
     * </pre>
     * On mouse over, the box is filled in the border color and the cross is
     * drawn in the background color.
     *
     * @param  g            the Java2D drawing context, which should be bounded
     *                      to the chart's X range
     * @param  closex       the left end of the box, along the X axis
     * @param  closey       the top of the box, along the Y axis
     * @param  closeBox     the box width, in pixels
     * @param  labelHeight  the box height, in pixels
     * @param  color        the active color, used as the border color
     * @param  textColor    the background color for the frame interior
     */
    private void drawCloseBox(final Graphics2D g, final int closex,
                              final int closey, final int closeBox,
                              final int labelHeight, final Color color,
                              final Color textColor) {
        // Define the cancel-order box extent.
        closeBoxPath.reset();
        // This mirrors the label paths: the left edge is square where it meets the type box, and
        // the right corners are cut by one pixel.
        closeBoxPath.moveTo(closex, closey);
        closeBoxPath.lineTo(closex + closeBox - 1, closey);
        closeBoxPath.lineTo(closex + closeBox, closey + 1);
        closeBoxPath.lineTo(closex + closeBox, closey + labelHeight - 1);
        closeBoxPath.lineTo(closex + closeBox - 1, closey + labelHeight);
        closeBoxPath.lineTo(closex, closey + labelHeight);
        closeBoxPath.closePath();

        // Place a small cross of uniform width at the center of the polygon
        // close box.
        int crossx = closex + (closeBox >> 1);
        int crossy = closey + (labelHeight >> 1);
        // Each arm reaches 3 pixels from the center; the square caps of the 2-pixel pen add 1
        // more, so each diagonal covers about 8 pixels.
        int crossSize = 3;

        // Shift the cross by 1 pixel right and down if the mouse is down.
        if ( moveState != null && moveState.closeMoved ) {
            crossx++;
            crossy++;
        }

        crossPath.reset();
        crossPath.moveTo(crossx - crossSize, crossy - crossSize);
        crossPath.lineTo(crossx + crossSize, crossy + crossSize);
        // The second moveTo starts a separate segment, so the two diagonals are not joined at a
        // corner.
        crossPath.moveTo(crossx - crossSize, crossy + crossSize);
        crossPath.lineTo(crossx + crossSize, crossy - crossSize);

        // Invert the coloring while the mouse hovers over the box.
        if ( hoverState != null && hoverState.closeHover ) {
            // Paint a solid box in border color.
            g.setPaint(color);
            g.fill(closeBoxPath);
            g.draw(closeBoxPath);
            // Paint a small cross over it in background color.
            g.setPaint(textColor);
        } else {
            // Draw the box in the usual place.
            g.setPaint(textColor);
            g.fill(closeBoxPath);
            g.setPaint(color);
            g.draw(closeBoxPath);
        }

        // Draw the cross anti-aliased, restoring the previous hint and stroke
        // afterwards.
        Object aliasingOn = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // Antialiasing is turned on only for the cross. The box itself uses whatever hint was
        // already in effect.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
        Stroke originalStroke = g.getStroke();
        g.setStroke(crossStroke);
        g.draw(crossPath);
        g.setStroke(originalStroke);
        // The stroke is restored first, then the hint, so the graphics state matches what the
        // caller passed in.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aliasingOn);
    }

    //////////////////////////
    // DRAW INSTRUMENT NAME //
    //////////////////////////

    /**
     * This draws the instrument and the order price right of the chart area.
     * Clicking it brings up a dialog to amend the order price.  While the
     * mouse hovers over it, the box is filled in the border color and the
     * text is drawn in the background color.
     *
     * @param  g            the Java2D drawing context
     * @param  labelx       the left end of the label box, along the X axis
     * @param  labely       the top of the label box, along the Y axis
     * @param  labelwidth   the total width of the box, in pixels
     * @param  labelHeight  the total height of the box, in pixels
     * @param  capHeight    the font ascent, in pixels
     * @param  decender     the font descent, in pixels
     * @param  leftPad      the pixel distance to leave at the left before
     *                      starting the text
     * @param  rightPad     the border width, used as the top inset of the
     *                      text area
     * @param  color        the active color, used as the border color
     * @param  textColor    the background color for the frame interior.
     * @param  order        the order whose instrument and price are shown
     */
    private void drawInstrumentLabel(final Graphics2D g, final int labelx,
                                     final int labely, final int labelwidth,
                                     final int labelHeight, final int capHeight,
                                     final int decender, final int leftPad,
                                     final int rightPad, final Color color,
                                     final Color textColor, final AlgoOrder order) {
        // Place the label box boundary in a path.
        instrumentPath.reset();
        // All four corners are cut by one pixel, because this box stands alone and shares no edge
        // with another label.
        instrumentPath.moveTo(labelx + 1, labely);
        instrumentPath.lineTo(labelx + labelwidth - 1, labely);
        instrumentPath.lineTo(labelx + labelwidth, labely + 1);
        instrumentPath.lineTo(labelx + labelwidth, labely + labelHeight - 1);
        instrumentPath.lineTo(labelx + labelwidth - 1, labely + labelHeight);
        instrumentPath.lineTo(labelx + 1, labely + labelHeight);
        instrumentPath.lineTo(labelx, labely + labelHeight - 1);
        instrumentPath.lineTo(labelx, labely + 1);
        instrumentPath.closePath();

        int textx = labelx + leftPad;
        // texty is the top of the text area, not a baseline; the renderer places the text within
        // instrumentBounds.
        int texty = labely + rightPad;

        // Shift the instrument text down and right if the mouse button is
        // down.
        if ( moveState != null && moveState.instrumentMoved ) {
            textx++;
            texty++;
        }

        // The text area is inset by half the padding at the right and by the
        // border at the bottom.
        instrumentBounds.setBounds(textx, texty, labelwidth - (leftPad >> 1),
                                   labelHeight - rightPad);
        Color textPaint = color;

        // Fill the label box, using the background or border color, as
        // appropriate.
        if ( hoverState != null && hoverState.instrumentHover ) {
            // Use bright border color as the background when mouse is over the
            // object's shape.
            g.setPaint(color);
            g.fill(instrumentPath);
            g.draw(instrumentPath);
            textPaint = textColor;
        } else {
            g.setPaint(textColor);
            g.fill(instrumentPath);
            g.setPaint(color);
            g.draw(instrumentPath);
        }

        // Draw the instrument and price with the instrument's renderer.
        InstrumentAdapter adapter = (InstrumentAdapter) order.instrument();
        // The wrapped instrument's decimal count sets how the price is formatted.
        EmphasisManager.getInstance().getRenderer( adapter.getWrapped() )
            .drawNumber(g, instrumentBounds, SwingConstants.LEFT, SwingConstants.CENTER, textPaint,
                  adapter.getWrapped().getPriceSymbol(), order.price());
    }

    ///////////////////
    // UPDATE HOVER //
    ///////////////////

    /**
     * Updates the hover state based on the given mouse coordinates, so that
     * the part of the overlay under the mouse is painted highlighted.  This
     * is called repeatedly while the mouse is moving in the component.
     *
     * @param  x  mouse x screen values
     * @param  y  mouse y screen values
     *
     * @return (non-contractual) true if repaint needed, else false.
     */
    public boolean updateHover(final int x, final int y) {
        // Hit-test the order type label.
        if ( typePath.contains(x, y) ) {
            // The flags object is created once and reused until the mouse leaves all parts.
            if ( hoverState == null ) {
                hoverState = new HoverFlags();
            }

            hoverState.quantityHover = false;
            hoverState.typeHover = true;
            hoverState.closeHover = false;
            hoverState.instrumentHover = false;
            return true;
        }

        // Hit-test the order quantity label.
        if ( quantityPath.contains(x, y) ) {
            if ( hoverState == null ) {
                hoverState = new HoverFlags();
            }

            hoverState.quantityHover = true;
            hoverState.typeHover = false;
            hoverState.closeHover = false;
            hoverState.instrumentHover = false;
            return true;
        }

        // Hit-test the close box.
        if ( closeBoxPath.contains(x, y) ) {
            if ( hoverState == null ) {
                hoverState = new HoverFlags();
            }

            hoverState.quantityHover = false;
            hoverState.typeHover = false;
            hoverState.closeHover = true;
            hoverState.instrumentHover = false;
            return true;
        }

        // Hit-test the instrument name label.
        if ( instrumentPath.contains(x, y) ) {
            if ( hoverState == null ) {
                hoverState = new HoverFlags();
            }

            hoverState.quantityHover = false;
            hoverState.typeHover = false;
            hoverState.closeHover = false;
            hoverState.instrumentHover = true;
            return true;
        }

        // Hit-test a band of a few pixels around the price line.
        int lineY = (int) Math.round( priceLine.getY1() );
        int touch = 3;

        // The bounds are strict: with the line at 200 and touch 3, rows 198 through 202 hit, at
        // any x. This leaves hover set with no flag, so the line thickens but no label highlights.
        if ( lineY - touch < y && y < lineY + touch ) {
            if ( hoverState == null ) {
                hoverState = new HoverFlags();
            }

            hoverState.quantityHover = false;
            hoverState.typeHover = false;
            hoverState.closeHover = false;
            hoverState.instrumentHover = false;
            return true;
        }

        // Stop displaying mouse-over glow if there was one, but we are not
        // over one.
        if ( hoverState != null ) {
            hoverState = null;
            return true;
        }

        return false;
    }

    // /////////////////
    // BEGIN DRAG //
    // /////////////////

    /**
     * Respond to a user mouse press.  Over the side and type label this starts
     * moving the label horizontally; over the quantity, the close box, or the
     * instrument label it shows that part as pressed.
     *
     * @param  x  mouse coordinate along the x axis
     * @param  y  mouse coordinate along the y axis
     *
     * @return true if the press landed on the overlay
     */
    public boolean beginDrag(final int x, final int y) {
        // A press counts only where the last updateHover found something; x and y are not tested
        // again here.
        if ( hoverState != null ) {
            if ( hoverState.typeHover ) {
                // Dragging the side and type label moves the label
                // horizontally.
                dragState = new DragBounds();
                // The drag is measured from the margin and mouse position at press time.
                dragState.startValue = rightMargin;
                dragState.minValue = 0 + 0;

                // Total width of the quantity, type, and close boxes.
                int labelSize = Math.round(quantityPath.getBounds().width
                                           + typePath.getBounds().width
                                           + closeBoxPath.getBounds().width);

                // Limit the dragging range so the order will always be
                // visible.
                dragState.maxValue =
                    (chart == null)
                    ? rightMargin
                    : (chart.getChart().getBounds().width - labelSize);

                // Only the x position is kept; vertical mouse movement does not affect the drag.
                dragState.startX = x;

            } else if ( hoverState.quantityHover ) {
                // Show the quantity as pressed.
                moveState = new MoveFlags();
                moveState.quantityMoved = true;

            } else if ( hoverState.closeHover ) {
                // Show the close box as pressed.
                moveState = new MoveFlags();
                moveState.closeMoved = true;

            } else if ( hoverState.instrumentHover ) {
                // Show the instrument label as pressed.
                moveState = new MoveFlags();
                moveState.instrumentMoved = true;
            }
        }

        // True covers the bare line band too, where nothing starts.
        return (hoverState != null);
    }

    /////////////////
    // MOUSE DRAG //
    /////////////////

    /**
     * Moves the label horizontally while the side and type label is being
     * dragged, within the limits set when the drag began.
     *
     * @param  x  mouse coordinate along the x axis
     * @param  y  mouse coordinate along the y axis
     *
     * @return (non-contractual) true if repaint is needed, else false
     */
    public boolean drag(final int x, final int y) {
        if ( dragState != null ) {
            // Moving right shrinks the margin and moves the label right. For example, start 100,
            // startX 600 and x 630 give 70. The minimum is applied last, so if the maximum is
            // below 0 the margin ends at 0.
            rightMargin = dragState.startValue - (x - dragState.startX);
            rightMargin = Math.min(rightMargin, dragState.maxValue);
            rightMargin = Math.max(rightMargin, dragState.minValue);
            return true;
        }

        return false;
    }

    /////////////////
    // END DRAG //
    /////////////////

    /**
     * Terminates any any mouse dragging operation that may be underway.  It
     * updates the label position, in case the label was being moved.
     *
     * @param  x  the horizontal screen coordinate of the mouse position
     * @param  y  the vertical screen coordinate of the mouse position
     *
     * @return true if a drag or press was taking place, else false
     */
    public boolean endDrag(final int x, final int y) {
        if ( dragState != null ) {
            // Finish moving the label, in response to mouse up.
            rightMargin = dragState.startValue - (x - dragState.startX);

            rightMargin = Math.min(rightMargin, dragState.maxValue);
            rightMargin = Math.max(rightMargin, dragState.minValue);

            // With dragState cleared, later drag calls return false until the next press on the
            // type label.
            dragState = null;
            return true;
        }

        // The pressed look is dropped on any mouse up, wherever the pointer is; the click itself
        // is handled separately.
        if ( moveState != null ) {
            // The user released the mouse button; drop the pressed look.
            moveState = null;
            return true;
        }

        return false;
    }

    //////////////////
    // HANDLE CLICK //
    //////////////////

    /**
     * Processes a mouse click on the overlay.  The close box asks for
     * confirmation and cancels the order; the instrument label and the
     * quantity open the order amending dialog for the price or quantity.
     *
     * @param  x       the horizontal screen coordinate of the mouse position
     * @param  y       the vertical screen coordinate of the mouse position
     * @param  server  communications to the order entry server/gateway
     *
     * @return true if the click was on the overlay, else false
     */
    public boolean handleClick(final int x, final int y,
                               final AlgoTradingApi server) {
        // Confirm that the click happened inside the active bounds of the
        // overlay.

        if ( hoverState == null ) {
            // The decision uses the hover state from the last updateHover, not x and y.
            return false;
        }

        if ( hoverState.closeHover == true ) {
            // Show a dialog with an option to cancel the order.
            HashMap<String, Object> args = new HashMap<>(1);
            // The order id fills the "order" argument of the confirmation message.
            args.put("order", order.id());

            String prompt =
                Messages.getMessage("OrderEntry", "id_cancel_order_confirmation",
                                    args);

            OrderConfirmPanel dialog =
                new OrderConfirmPanel(prompt, order.getOrder());

            // The confirmation is read only after show returns.
            dialog.show( CVSApplication.getInstance().getActiveWindow2(),
                         Messages.getMessage("OrderEntry", "Cancel Order"), true );

            // Cancel only if the user confirmed.
            if ( dialog.isConfirmed() ) {
                cancelOrder(server, order);
            }

            // The dialog is disposed whether or not the cancel was confirmed.
            dialog.dispose();

        } else if ( hoverState.instrumentHover ) {
            // Amend the order price.
            OrderAmendDialog amender =
                new OrderAmendDialog( order.getOrder(),
                                      AmendFocus.ON_PRICE,
                                      new OrderBridge(server) );

            amender.show( CVSApplication.getInstance().getActiveWindow2(), true );

            if ( amender.isApproved() ) {
                ReplacementTicket ticket = amender.newTicket();

                // Side and type come from the current order, and quantity and price both come from
                // the ticket, so a price amend also resends the ticket's quantity.
                replaceOrder(server, order, order.side(),
                             ticket.getCurrentLegQuantity(), order.type(),
                             ticket.getPrice());
            }

            amender.dispose();

        } else if ( hoverState.quantityHover ) {
            // Amend the order quantity.
            OrderAmendDialog amender =
                new OrderAmendDialog( order.getOrder(),
                                      AmendFocus.ON_QUANTITY,
                                      new OrderBridge(server) );

            amender.show( CVSApplication.getInstance().getActiveWindow2(), true );

            if ( amender.isApproved() ) {
                ReplacementTicket ticket = amender.newTicket();

                // This is the same request as the price branch; only the AmendFocus passed to the
                // dialog differs.
                replaceOrder(server, order, order.side(),
                             ticket.getCurrentLegQuantity(), order.type(),
                             ticket.getPrice());
            }

            amender.dispose();
        }

        // The click was on the overlay.
        return true;
    }

    /**
     * Returns the tooltip shown for this overlay.
     *
     * @return  the shown tooltip, or null.
     */
    public OrderTooltip getTooltip() {
        return tooltip;
    }

    ///////////////////
    // REPLACE ORDER //
    ///////////////////

    /**
     * Asks the server to replace the order.  When called on the event thread,
     * the request is posted to a task queue instead of running directly.
     * Failures are printed to the error stream.
     *
     * @param  server    order entry server
     * @param  order     the order to replace
     * @param  side      the order side
     * @param  quantity  the new quantity
     * @param  type      the order type
     * @param  price     the new price
     */
    final void replaceOrder(final AlgoTradingApi server,
                                   final IOrder order,
                                   final EOrderSide side, final long quantity,
                                   final EOrderType type, final double price) {
        // On the event thread the request is queued as a task, which calls this method again. A
        // null server or order is skipped silently, but only on the direct branch; on the event
        // thread the task is queued anyway.
        if ( SwingUtils.isOnEventThread() ) {
            ContextRegistry.getOrCreateInstance().getContext("TAG")
                .post(new ReplaceOrderTask(this, server, order, side, quantity,
                                           type, price));

        } else if (( server != null ) && (order != null)) {
            // Replace the order and print out any error reported by the
            // server.

            ResultReplaceOrder result =
                server.replaceOrder(order, side, quantity, type, price,
                                  Initiator.USER);

            // A failure is only printed; the overlay and the order line are left unchanged.
            if ( result.wasSuccessfull() == false ) {
                System.err.println("TAG"
                                   + " - cannot replace the order because: "
                                   + result.getError());
            }
        }
    }

    //////////////////
    // CANCEL ORDER //
    //////////////////

    /**
     * Asks the server to cancel the order.  When called on the event thread,
     * the request is posted to a task queue instead of running directly.
     * Failures are printed to the error stream.
     *
     * @param  server1  order entry server
     * @param  order    the order to cancel
     */
    final void cancelOrder(final AlgoTradingApi server1, final IOrder order) {
        // This follows the same pattern as replaceOrder: queue from the event thread, call
        // directly otherwise, and silently skip a null server or order.
        if ( SwingUtils.isOnEventThread() ) {
            ContextRegistry.getOrCreateInstance().getContext("TAG")
                .post(new CancelOrderTask(this, server1, order));

        } else if (( server1 != null ) && (order != null)) {
            // Cancel the order and print out any error reported by the
            // server.

            ResultCancelOrder result = server1.cancelOrder(order, Initiator.USER);

            // A failed cancel is only printed, and the line stays until something else removes the
            // overlay.
            if ( result.wasSuccessfull() == false ) {
                System.err.println("TAG"
                                   + " - cannot cancel the order because: "
                                   + result.getError());
            }
        }
    }

}
