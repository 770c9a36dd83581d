/*
 * Draws one chart marker for a group of order entries: an arrow or dot at an anchor point, with a
 * signed quantity label, plus a tooltip while the pointer hovers it. Orders come in through the
 * constructor and addOrder. Each addition recomputes the net quantity, label text and fill
 * colours. setAnchor lays out the shape, label position and edge bars into shape and labelLayout,
 * and paint draws from that stored state, so paint shows the layout of the latest setAnchor.
 * updateHover creates or releases the tooltip as the pointer enters or leaves, and paintHandle
 * places and draws it. release, setChart, showContextMenu and updateHover are synchronized and
 * return early once the object is released.
 */
package CVS.chart.positions;

import CVS.LifecycleObject;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.chart.orderentry.ChartPluginSettings;
import CVS.chart.orderentry.OrderEntryDataSource;
import app.chart.popup.ChartColors;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.order.tooltip.OrderInfoTooltip;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Map;

class PositionMarker extends LifecycleObject {
    /**
     * Shared one-pixel butt-capped stroke for the shape outline; paint swaps it in and restores
     * the caller's stroke afterwards.
     */
    private static Stroke defaultStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    private ChartSettings2 chartContext;
    /**
     * Order entries shown by this marker; the first entry alone decides fill status, price format
     * and the tick spread.
     */
    private ObjectList positions;
    /**
     * Cached result of getNetQuantity, refreshed only in updateLabel; colours, setOffset and
     * setAnchor read this cached value.
     */
    private int netQuantity;
    private Color fillColor, textColor, outlineColor;
    /**
     * Marker outline in chart pixels, rebuilt by layoutLabel; its bounding box is the hit area for
     * hover and the context menu.
     */
    private GeneralPath shape;
    /**
     * Last anchor passed to setAnchor; a call with the same point skips layout entirely.
     */
    private int anchorX;
    private int anchorY;
    /**
     * Transparency built by setAlpha from the "Pos Transp" setting and applied only while the
     * shape is filled and outlined.
     */
    private AlphaComposite composite;
    private OrderEntryDataSource instrument;
    /**
     * Lazily computed bounds of shape; paint clears it so the next hit test reads the shape as
     * last painted.
     */
    private Rectangle cachedBounds;
    /**
     * Tooltip listing the orders; it exists only between updateHover seeing the pointer enter and
     * seeing it leave.
     */
    private OrderInfoTooltip dragHandle;
    /**
     * Quantity added to the net quantity before labelling, colouring and choosing the arrow
     * direction; set through setOffset.
     */
    private int offset;
    /**
     * True while the pointer is over the marker or its tooltip, as last seen by updateHover.
     */
    private boolean dragging;
    private String label;
    /**
     * Geometry written by layoutLabel and read by paint, getLabelX and getLabelY.
     */
    private LabelLayout labelLayout;
    private ChartLayoutHost owner;
    private OrderEntryPopupMenu popupMenu;
    private boolean visible;

    /**
     * chartContext is assigned before updateLabel so its updateColors call can already pick fill
     * colours; setChart then adds text colour, tooltip settings and transparency.
     */
    public PositionMarker(ChartLayoutHost owner, OrderEntry position, OrderEntryDataSource instrument, ChartSettings2 chartContext) {
        this.owner = owner;
        this.chartContext = chartContext;
        this.instrument = instrument;
        dragHandle = null;
        this.visible = false;
        this.dragging = false;
        this.cachedBounds = null;
        shape = new GeneralPath();
        labelLayout = new LabelLayout(this);
        anchorY = 0;
        anchorX = 0;
        positions = new ObjectList(1);
        positions.add(position);
        offset = 0;
        updateLabel();
        setChart(chartContext);
    }

    @Override
    public synchronized void release() {
        if (isReleased2()) {
            return;
        }
        if (popupMenu != null && !popupMenu.isDisposed()) {
            popupMenu.dispose();
        }
        positions.release();
        shape.reset();
        if (dragHandle != null) {
            dragHandle.release();
            dragHandle = null;
        }
        chartContext = null;
        instrument = null;
        super.release();
    }

    /**
     * Appends without checking isCompatible, then refreshes net quantity, label and colours.
     */
    public void addOrder(OrderEntry entry) {
        positions.add(entry);
        updateLabel();
    }

    /**
     * An entry joins only if its fill status matches this marker's (FILL kind versus any other
     * kind) and its getQuantity equals the first entry's getQuantity, compared through the entry's
     * Contract when it has one. Example: a marker of fills rejects any non-FILL entry before
     * values are compared. With an empty list isFilled is false, so only non-FILL entries get
     * through and are accepted without a value check.
     */
    public boolean isCompatible(OrderEntry toBeAdded) {
        if (toBeAdded == null) {
            return false;
        }
        if (toBeAdded.getOrderKind() == OrderKind.FILL) {
            if (!this.isFilled()) {
                return false;
            }
        } else {
            if (this.isFilled()) {
                return false;
            }
        }
        OrderEntry first = (OrderEntry) positions.first();
        if (first == null) {
            return true;
        }
        Contract fmt = toBeAdded.getPrice();
        // Without a contract the comparison is exact Double.compare, so 1.0 and 1.0000001 count as
        // different.
        if (fmt == null) {
            return Double.compare(toBeAdded.getQuantity(), first.getQuantity()) == 0;
        }
        return fmt.compareValues(toBeAdded.getQuantity(), first.getQuantity()) == 0;
    }

    /**
     * Judged by the first entry only; false for an empty list.
     */
    public boolean isFilled() {
        OrderEntry first = (OrderEntry) positions.first();
        if (first != null) {
            return first.getOrderKind() == OrderKind.FILL;
        }
        return false;
    }

    public ObjectListView getPosition() {
        return positions.getView();
    }

    /**
     * Label shows offset plus net quantity formatted with the first entry's contract; zero and
     * positive values get a leading "+", negative values get no added prefix. Example: net 3 with
     * offset 0 gives "+" followed by the formatted 3.
     */
    private void updateLabel() {
        this.netQuantity = getNetQuantity();
        int q = offset + netQuantity;
        String formattedQty = OrderEntryUtilities.formatQty(getPriceFormat(), q);
        label = formattedQty;
        if (q >= 0) {
            label = "+" + formattedQty;
        }
        updateColors();
    }

    /**
     * Reapplies tooltip settings to the live tooltip; nothing happens while no tooltip is shown.
     */
    public void updateHandle(ChartSettings2 ca) {
        OrderInfoTooltip tip = dragHandle;
        if (tip != null) {
            tip.applySettings(ca.getTooltipSettings());
        }
    }

    /**
     * Stores the new chart settings, then recolours text and shape against the chart background
     * and updates tooltip settings and transparency; null settings only clear the field.
     */
    public synchronized void setChart(ChartSettings2 chartContext) {
        if (isReleased2()) {
            return;
        }
        this.chartContext = chartContext;
        ChartSettings2 ca = this.chartContext;
        if (ca == null) {
            return;
        }
        ChartPluginSettings s = ca.getOrderEntrySettings();
        Color bg = chartContext.getDrawing().getColor("Background");
        this.textColor = s.getColor("Pos Text");
        // Text colour equal to the background is inverted so the label stays visible.
        this.textColor = avoidColorClash(this.textColor, bg);
        updateColors();
        if (dragHandle != null) {
            dragHandle.loadSettings(chartContext.getTooltipSettings());
        }
        // "Pos Transp" is read as a percentage; setAlpha divides it by 100.
        setAlpha(s.getInt("Pos Transp"));
    }

    /**
     * Inverts the colour only on exact equality with the background; a close match or a null
     * background leaves it unchanged.
     */
    private Color avoidColorClash(Color position_color, Color bgColor) {
        if (bgColor != null && bgColor.equals(position_color)) {
            position_color = ColorUtil.invert(position_color);
        }
        return position_color;
    }

    /**
     * Picks the "Buy", "Sell" or "Flat" colour by the sign of offset plus the cached net quantity,
     * then derives the outline as the inverse of the fill. Text colour is not touched here;
     * setChart sets it.
     */
    private synchronized void updateColors() {
        if (isReleased2()) {
            return;
        }
        ChartSettings2 ca = this.chartContext;
        if (ca == null) {
            return;
        }
        Color bg = ca.getDrawing().getColor("Background");
        ChartPluginSettings s = ca.getOrderEntrySettings();
        int q = offset + netQuantity;
        if (q > 0) {
            fillColor = s.getColor("Buy");
        } else if (q < 0) {
            fillColor = s.getColor("Sell");
        } else {
            fillColor = s.getColor("Flat");
        }
        fillColor = avoidColorClash(fillColor, bg);
        // Outline is inverted from the fill after the fill's own clash check, and then checked
        // against the background separately.
        outlineColor = ColorUtil.invert(fillColor);
        outlineColor = avoidColorClash(outlineColor, bg);
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    /**
     * Draws from the geometry of the last setAnchor: the shape filled and outlined under the
     * marker's composite, edge bars when the anchor was pulled in from the top or bottom, then the
     * label. Stroke, composite, antialiasing and text hints are restored; the colour and font it
     * sets stay on the Graphics.
     */
    public void paint(Graphics g, InteractionMode paintmode, Rectangle bounds, Font font) {
        if (!this.visible) {
            return;
        }
        LabelLayout info = labelLayout;
        Graphics2D g2d = (Graphics2D) g;
        Stroke originalStroke = g2d.getStroke();
        g2d.setStroke(defaultStroke);
        Composite oldComposite = g2d.getComposite();
        g2d.setComposite(composite);
        // SELECTION mode swaps every colour for the fixed chart foreground and background.
        if (paintmode == InteractionMode.SELECTION) {
            g2d.setColor(ChartColors.FOREGROUND);
        } else {
            g2d.setColor(fillColor);
        }
        g2d.fill(shape);
        if (paintmode == InteractionMode.SELECTION) {
            g2d.setColor(ChartColors.BACKGROUND);
        } else {
            g2d.setColor(outlineColor);
        }
        Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // Antialiasing is switched on only while the outline is drawn, then the previous hint is
        // put back.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.draw(shape);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
        g2d.setComposite(oldComposite);
        g2d.setStroke(originalStroke);
        // Edge bars show that the anchor lay beyond the top or bottom of the bounds and was pulled
        // inside.
        if (info.flippedTop) {
            drawTopEdge(g2d, paintmode, info.anchorX, bounds.y, info.leftPad, info.rightPad);
        }
        if (info.flippedBottom) {
            // The bottom bar sits on the last pixel row inside the bounds, with its legs pointing
            // up.
            drawBottomEdge(g2d, paintmode, info.anchorX, bounds.y + bounds.height - 1, info.leftPad, info.rightPad);
        }
        g2d.setFont(font);
        if (paintmode == InteractionMode.SELECTION) {
            g2d.setColor(ChartColors.FOREGROUND);
        } else {
            g2d.setColor(this.textColor);
        }
        // Desktop text hints apply only to the label; the caller's hints are put back right after
        // drawString.
        RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
        Map prevRenderHints = hintsCache.getHints(g2d);
        hintsCache.setHints(g2d, hintsCache.getDesktopHints());
        g2d.drawString(label, info.textX, info.textY);
        hintsCache.setHints(g2d, prevRenderHints);
        OrderInfoTooltip tip = dragHandle;
        if (tip != null) {
            // Moves the tooltip to the edge point computed by layoutLabel, kept within the bounds.
            tip.positionWithin(info.edgeX, info.edgeY, bounds);
        }
        // Drops the cached bounds so the next hit test reads the shape as just drawn.
        clearBounds();
    }

    /**
     * Places the tooltip just above the shape's top-left corner, kept inside the clip by
     * positionWithin. If it then covers that corner, it moves to the left of the shape when there
     * is room, otherwise to the right. Example: shape at x=12, tooltip width 40, clip x=0 gives
     * 12-40 < 0, so the tooltip goes to x = 12 plus the shape width.
     */
    public void paintHandle(Graphics g, Font font) {
        OrderInfoTooltip tip = dragHandle;
        if (tip != null) {
            tip.setFont(font);
            Rectangle bounds = g.getClipBounds();
            Rectangle tipBounds = tip.getBounds();
            Rectangle r = shape.getBounds();
            tip.positionWithin(r.x, r.y - tipBounds.height, bounds);
            tipBounds = tip.getBounds();
            if (tipBounds.contains(r.x, r.y)) {
                if (r.x - tipBounds.width >= bounds.x) {
                    tip.positionWithin(r.x - tipBounds.width, r.y - tipBounds.height, bounds);
                } else {
                    tip.positionWithin(r.x + r.width, r.y - tipBounds.height, bounds);
                }
            }
            tip.paintContents(g);
        }
    }

    /**
     * Fits the marker around the anchor inside bounds and rebuilds shape. Room needed past the
     * anchor is 25 px for one order or 20 for several, plus 3 for the dot of an empty or filled
     * marker, and 5 px on each side. When that room is missing the anchor is pulled inside and the
     * flipped flags record top or bottom clamping. upside_down draws the arrow below the anchor.
     * The text position is clamped into bounds at the end.
     */
    private void layoutLabel(LabelLayout l, boolean upside_down, boolean empty, Rectangle bounds, Font f, FontMetrics fm, String text) {
        OrderInfoTooltip tip = dragHandle;
        l.anchorX = anchorX;
        l.anchorY = anchorY;
        l.textWidth = fm.stringWidth(text);
        l.fontSize = f.getSize();
        // This local offset shadows the field: here it is the 5-px side pad and arrowhead
        // half-width, not the quantity offset.
        int offset = 5;
        l.bottomOffset = 0;
        l.topOffset = 0;
        l.rightPad = offset;
        l.leftPad = offset;
        // Room for the 3-px dot drawn around the anchor; isFilled is checked again when the shape
        // is built.
        if (empty || isFilled()) {
            l.topOffset += 3;
            l.bottomOffset += 3;
        }
        // Arrow length on the side it points to: 20 px for the double arrowhead and 25 px for the
        // single arrow.
        if (!empty) {
            if (positions.size() > 1) {
                if (upside_down) {
                    l.bottomOffset += 20;
                } else {
                    l.topOffset += 20;
                }
            } else {
                if (upside_down) {
                    l.bottomOffset += 25;
                } else {
                    l.topOffset += 25;
                }
            }
        }
        l.flippedTop = false;
        // Example: anchorY 10, bounds.y 0, one order pointing up needs topOffset 25; 10-25 < 0, so
        // the anchor moves to 0+25+3 = 28 and the top bar is drawn.
        if (l.anchorY - l.topOffset < bounds.y) {
            l.anchorY = yFromTop(bounds, l.topOffset);
            l.flippedTop = true;
        }
        l.flippedBottom = false;
        // Runs after the top check, so when the bounds are shorter than both offsets need, the
        // bottom clamp decides the anchor.
        if (l.anchorY + l.bottomOffset > bounds.y + bounds.height) {
            l.anchorY = yFromBottom(bounds, l.bottomOffset);
            l.flippedBottom = true;
        }
        // Horizontal clamps move only the anchor; no edge bar is drawn for them.
        if (l.anchorX - l.leftPad < bounds.x) {
            l.anchorX = xFromLeft(bounds, l.leftPad);
        }
        if (l.anchorX + l.rightPad > bounds.x + bounds.width) {
            l.anchorX = xFromRight(bounds, l.rightPad);
        }
        // Shape coordinates come from the clamped anchor, not the raw point passed to setAnchor.
        int x0 = l.anchorX, y0 = l.anchorY;
        shape.reset();
        // Dot is a polygon of radius 3 with points every 30 degrees around the anchor, coordinates
        // rounded to whole pixels.
        if (empty || isFilled()) {
            int r = 3;
            for (int a = 0; a <= 360; a += 30) {
                double rad = (Math.PI * a) / 180.0;
                int x = (int) Math.round(r * Math.sin(rad));
                int y = (int) Math.round(r * Math.cos(rad));
                if (a == 0) {
                    shape.moveTo(x0 + x, y0 + y);
                } else {
                    shape.lineTo(x0 + x, y0 + y);
                }
            }
            shape.closePath();
            // Moves the arrow start 3 px off the anchor in the arrow's direction, onto the dot's
            // rim.
            if (upside_down) {
                y0 += 3;
            } else {
                y0 -= 3;
            }
        }
        // Undoes the 3-px shift so the text is centred on the dot: above it, or below it when the
        // text would cross the top.
        if (empty) {
            int r = 3;
            if (upside_down) {
                y0 -= 3;
            } else {
                y0 += 3;
            }
            l.textWidth = fm.stringWidth(text);
            l.fontSize = f.getSize();
            l.textX = x0 - (l.textWidth >> 1);
            l.textY = y0 - r - 2;
            if (l.textY - l.fontSize < bounds.y) {
                l.textY = y0 + r + l.fontSize + 2;
            }
            // Tooltip edge sits at the dot's left and top; pointing down, it is raised by the
            // tooltip height.
            l.edgeX = x0 - r;
            if (upside_down && tip != null) {
                l.edgeY = y0 - r - tip.getBounds().height;
            } else {
                l.edgeY = y0 - r;
            }
        } else if (positions.size() > 1) {
            // two stacked arrowheads for a marker that combines several orders
            int x1 = x0 - offset;
            // Each arrowhead is 10 px wide and 10 px long, and the second starts where the first
            // ends, 20 px in all.
            int x2 = x0 + offset;
            int y1 = upside_down ? y0 + 10 : y0 - 10;
            int y2 = upside_down ? y0 + 20 : y0 - 20;
            shape.moveTo(x0, y0);
            shape.lineTo(x1, y1);
            shape.lineTo(x2, y1);
            shape.lineTo(x0, y0);
            shape.moveTo(x0, y1);
            shape.lineTo(x1, y2);
            shape.lineTo(x2, y2);
            shape.lineTo(x0, y1);
            // Text is centred on the 10-px head width; a wider label starts left of x1 and is
            // clamped into bounds later.
            l.textX = x1 + ((x2 - x1 - l.textWidth) >> 1);
            // Text goes past the far end of the arrow; if that leaves the bounds, it moves to the
            // other side of the anchor.
            if (upside_down) {
                l.textY = y2 + l.fontSize + 2;
                if (l.textY > bounds.y + bounds.height) {
                    l.textY = y0 - 2;
                }
            } else {
                l.textY = y2 - 2;
                if (l.textY - l.fontSize < bounds.y) {
                    l.textY = y0 + l.fontSize + 2;
                }
            }
            l.edgeX = x1;
            // Pointing down, the tooltip edge is raised by the tooltip height above the arrow's
            // far end.
            if (upside_down && tip != null) {
                l.edgeY = y2 - tip.getBounds().height;
            } else {
                l.edgeY = y2;
            }
        } else {
            // single arrow with a thin shaft
            int x1 = x0 - 5;
            // x2 to x3 make a 3-px shaft behind a 10-px-wide, 10-px-long head; head and shaft
            // together reach 25 px from the anchor.
            int x2 = x0 - 1;
            int x3 = x0 + 1;
            int x4 = x0 + 5;
            int y1 = upside_down ? y0 + 10 : y0 - 10;
            int y2 = upside_down ? y0 + 25 : y0 - 25;
            shape.moveTo(x0, y0);
            shape.lineTo(x1, y1);
            shape.lineTo(x2, y1);
            shape.lineTo(x2, y2);
            shape.lineTo(x3, y2);
            shape.lineTo(x3, y1);
            shape.lineTo(x4, y1);
            shape.closePath();
            // Label starts 2 px right of the shaft, level with the head's wide end or moved past
            // the anchor if it leaves the bounds.
            l.textX = x3 + 2;
            if (upside_down) {
                l.textY = y1 + l.fontSize + 2;
                if (l.textY > bounds.y + bounds.height) {
                    l.textY = y0 - 2;
                }
            } else {
                l.textY = y1 - 2;
                if (l.textY - l.fontSize < bounds.y) {
                    l.textY = y0 + l.fontSize + 2;
                }
            }
            l.edgeX = x2;
            // For the single arrow the tooltip edge is raised by the tooltip height when the arrow
            // points up; pointing down, it is the shaft's far end.
            if (!upside_down && tip != null) {
                l.edgeY = y2 - tip.getBounds().height;
            } else {
                l.edgeY = y2;
            }
        }
        // keep the label text inside the bounds
        if (l.textX + l.textWidth > bounds.x + bounds.width) {
            // Right clamp runs before the left one, so a label wider than the bounds starts at
            // bounds.x.
            l.textX = bounds.x + bounds.width - l.textWidth;
        }
        if (l.textX < bounds.x) {
            l.textX = bounds.x;
        }
        if (l.textY > bounds.y + bounds.height) {
            l.textY = bounds.y + bounds.height;
        }
        // Top clamp runs last, so when the bounds are shorter than the font the text keeps to the
        // top.
        if (l.textY - l.fontSize < bounds.y) {
            l.textY = bounds.y + l.fontSize;
        }
    }

    /**
     * Anchor lands offset plus 4 px above the bottom edge; yFromTop leaves offset plus 3 px below
     * the top.
     */
    private int yFromBottom(Rectangle bounds, int offset) {
        return bounds.y + bounds.height - offset - 4;
    }

    private int yFromTop(Rectangle bounds, int offset) {
        return bounds.y + offset + 3;
    }

    private int xFromRight(Rectangle bounds, int offset) {
        return bounds.x + bounds.width - offset;
    }

    private int xFromLeft(Rectangle bounds, int offset) {
        return bounds.x + offset;
    }

    /**
     * Draws a 2-px-thick bar at y0 spanning the side pads plus 2 px each side, with 2-px-wide legs
     * 3 px long hanging down at both ends. With pads of 5 it spans x0-7 to x0+7.
     */
    private void drawTopEdge(Graphics g, InteractionMode paintmode, int x0, int y0, int left_pad, int right_pad) {
        if (paintmode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.FOREGROUND);
        } else {
            g.setColor(this.textColor);
        }
        g.drawLine(x0 - left_pad - 2, y0, x0 + right_pad + 2, y0);
        g.drawLine(x0 - left_pad - 2, y0 + 1, x0 + right_pad + 2, y0 + 1);
        g.drawLine(x0 - left_pad - 2, y0, x0 - left_pad - 2, y0 + 2);
        g.drawLine(x0 - left_pad - 1, y0, x0 - left_pad - 1, y0 + 2);
        g.drawLine(x0 + right_pad + 1, y0, x0 + right_pad + 1, y0 + 2);
        g.drawLine(x0 + right_pad + 2, y0, x0 + right_pad + 2, y0 + 2);
    }

    /**
     * Mirror of drawTopEdge: the same bar with its legs pointing up from y0.
     */
    private void drawBottomEdge(Graphics g, InteractionMode paintmode, int x0, int y0, int left_pad, int right_pad) {
        if (paintmode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.FOREGROUND);
        } else {
            g.setColor(this.textColor);
        }
        g.drawLine(x0 - left_pad - 2, y0, x0 + right_pad + 2, y0);
        g.drawLine(x0 - left_pad - 2, y0 - 1, x0 + right_pad + 2, y0 - 1);
        g.drawLine(x0 - left_pad - 2, y0, x0 - left_pad - 2, y0 - 2);
        g.drawLine(x0 - left_pad - 1, y0, x0 - left_pad - 1, y0 - 2);
        g.drawLine(x0 + right_pad + 1, y0, x0 + right_pad + 1, y0 - 2);
        g.drawLine(x0 + right_pad + 2, y0, x0 + right_pad + 2, y0 - 2);
    }

    /**
     * Opens the position menu only when the point hits the shape's bounding box, giving the menu a
     * view of the orders. The permission checker stays null when no OrderEntryAPI instance exists.
     * Returns true once the menu is shown.
     */
    public synchronized boolean showContextMenu(int x, int y) {
        if (isReleased2()) {
            return false;
        }
        ChartSettings2 chartContext = this.chartContext;
        if (chartContext == null) {
            return false;
        }
        // The hit test uses the rectangle around the shape, so empty corners beside an arrowhead
        // also count.
        if (!getShapeBounds().contains(x, y)) {
            return false;
        }
        this.popupMenu = null;
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        ActionPermissionChecker checker = null;
        if (api != null) {
            checker = api.getOrdersManager();
        }
        this.popupMenu = new OrderEntryPopupMenu(checker);
        if (this.popupMenu != null) {
            this.popupMenu.setKeepItems(true);
            DefaultMenuModel menuModel = new DefaultMenuModel("Charts/GraphicalPosition");
            menuModel.setMode(MenuMode.CHARTS);
            menuModel.setValue(getPosition());
            this.popupMenu.addActionHandler(new OrderMenu());
            this.popupMenu.setModelAndRefresh(menuModel);
            this.popupMenu.show(owner.getComponent(), x, y);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the tooltip appears or disappears, so a caller can repaint just then.
     * Entering the shape creates a tooltip built from the orders, and leaving both shape and
     * tooltip releases it. Staying inside or staying outside returns false.
     */
    public synchronized boolean updateHover(int x, int y) {
        if (isReleased2()) {
            return false;
        }
        ChartSettings2 ca = this.chartContext;
        if (ca == null) {
            return false;
        } else if (getShapeBounds().contains(x, y) || (dragHandle != null && dragHandle.getBounds().contains(x, y))) {
            if (!dragging) {
                dragging = true;
                dragHandle = new OrderInfoTooltip(ca.getTooltipSettings());
                dragHandle.buildPositions(positions.getView());
                return true;
            }
        } else {
            if (dragging) {
                dragging = false;
                if (dragHandle != null) {
                    dragHandle.release();
                    dragHandle = null;
                    return true;
                }
            }
        }
        return false;
    }

    private void clearBounds() {
        this.cachedBounds = null;
    }

    /**
     * Bounds stay cached until paint clears them, so a hit test between setAnchor and the next
     * paint still sees the earlier shape's box.
     */
    private Rectangle getShapeBounds() {
        if (this.cachedBounds == null) {
            this.cachedBounds = shape.getBounds();
        }
        return this.cachedBounds;
    }

    // Averages the prices of the most recent orders that make up the open net quantity.
    public double getAveragePrice() {
        if (positions.size() == 0) {
            return Double.NaN;
        }
        // First pass totals order quantities per side, skipping null entries; the larger side
        // decides which orders are averaged.
        int bought = 0;
        int sold = 0;
        for (int i = 0; i < positions.size(); i++) {
            OrderEntry order = (OrderEntry) positions.get(i);
            if (order != null) {
                if (order.getSide() == Side.BUY) {
                    bought += order.getOrderQuantity();
                } else {
                    sold += order.getOrderQuantity();
                }
            }
        }
        double priceTimesQuantity = 0.0;
        int combinedQuantity = 0;
        // Balanced sides weight every order by its own quantity; the else branch below then runs
        // with nothing left to take and adds zero.
        if (bought == sold) {
            for (int i = 0; i < positions.size(); i++) {
                OrderEntry order = (OrderEntry) positions.get(i);
                if (order != null) {
                    priceTimesQuantity += order.getQuantity() * order.getOrderQuantity();
                    combinedQuantity += order.getOrderQuantity();
                }
            }
        }
        if (bought > sold) {
            // Walks back from the newest entry, taking buys until bought minus sold is covered,
            // and takes the last buy reached only partly. Example: buy 2@100, buy 3@104, sell 1
            // gives 4 to cover; it takes 3@104 and 1@100, so (312+100)/4 = 103.
            for (int i = positions.size() - 1, toGo = bought - sold; i >= 0; i--) {
                OrderEntry order = (OrderEntry) positions.get(i);
                if (order != null) {
                    if (order.getSide() == Side.BUY) {
                        if (order.getOrderQuantity() >= toGo) {
                            priceTimesQuantity += order.getQuantity() * toGo;
                            combinedQuantity += toGo;
                            break;
                        } else {
                            priceTimesQuantity += order.getQuantity() * order.getOrderQuantity();
                            combinedQuantity += order.getOrderQuantity();
                            toGo -= order.getOrderQuantity();
                        }
                    }
                }
            }
        } else {
            // Same walk over sells when they outweigh buys.
            for (int i = positions.size() - 1, toGo = sold - bought; i >= 0; i--) {
                OrderEntry order = (OrderEntry) positions.get(i);
                if (order != null) {
                    if (order.getSide() == Side.SELL) {
                        if (order.getOrderQuantity() >= toGo) {
                            priceTimesQuantity += order.getQuantity() * toGo;
                            combinedQuantity += toGo;
                            break;
                        } else {
                            priceTimesQuantity += order.getQuantity() * order.getOrderQuantity();
                            combinedQuantity += order.getOrderQuantity();
                            toGo -= order.getOrderQuantity();
                        }
                    }
                }
            }
        }
        // When no quantity was gathered, for example every entry is null, 0.0/0 gives NaN, which
        // roundToTick returns unchanged.
        return roundToTick(priceTimesQuantity / combinedQuantity);
    }

    /**
     * Rounds to the nearest multiple of the unit for the contract's price symbol. A missing
     * instrument, a blank symbol, a NaN price or a NaN or non-positive unit returns the price
     * unchanged. Example: 103.37 with unit 0.25 gives round(413.48) = 413, times 0.25 = 103.25.
     */
    private double roundToTick(double price) {
        OrderEntryDataSource instrument = this.instrument;
        if (instrument == null) {
            return price;
        } else {
            char sym = instrument.getContract().getPriceSymbol();
            if (Double.isNaN(price) || sym == ' ') {
                return price;
            }
            double tickSize = PriceCodec.getUnit(sym);
            if (Double.isNaN(tickSize) || Double.compare(tickSize, 0) <= 0) {
                return price;
            }
            return Math.round(price / tickSize) * tickSize;
        }
    }

    /**
     * Buys add their order quantity and any other side subtracts it.
     */
    public int getNetQuantity() {
        int qty = 0;
        for (int i = 0; i < positions.size(); i++) {
            OrderEntry order = (OrderEntry) positions.get(i);
            if (order.getSide() == Side.BUY) {
                qty += order.getOrderQuantity();
            } else {
                qty -= order.getOrderQuantity();
            }
        }
        return qty;
    }

    /**
     * Returns the new displayed quantity: the offset plus the net quantity updateLabel has just
     * recomputed.
     */
    public int setOffset(int offset) {
        this.offset = offset;
        updateLabel();
        return this.offset + netQuantity;
    }

    /**
     * Range of one tick below and above the average, using the first entry's contract; without a
     * contract it collapses to the average.
     */
    public double getLowestPrice() {
        return getAveragePrice() - getSpread();
    }

    public double getHighestPrice() {
        return getAveragePrice() + getSpread();
    }

    private double getSpread() {
        if (positions.size() == 0) {
            return 0.0;
        }
        OrderEntry order = (OrderEntry) positions.first();
        return order == null || order.getPrice() == null ? 0.0 : order.getPrice().getTickSize();
    }

    /**
     * Lays out only when the point moves, so new bounds, font or label text alone wait for the
     * next anchor change. A positive total draws the arrow below the anchor (upside_down); zero or
     * negative draws it above.
     */
    public void setAnchor(int x, int y, Rectangle bounds, Font f, FontMetrics fm) {
        if (this.anchorX == x && this.anchorY == y) {
            return;
        }
        this.anchorX = x;
        this.anchorY = y;
        boolean upside_down;
        int total = offset + netQuantity;
        // When offset plus net is zero the offset alone decides. Example: net -2 with offset 2
        // gives 0, so offset 2 wins and the arrow points down.
        if (total == 0) {
            total = offset;
        }
        if (total > 0) {
            upside_down = true;
        } else {
            upside_down = false;
        }
        layoutLabel(labelLayout, upside_down, false, bounds, f, fm, label);
    }

    public int getLabelX() {
        return labelLayout.anchorX;
    }

    public int getLabelY() {
        return labelLayout.anchorY;
    }

    /**
     * Contract of the first entry, or null for an empty list; any throwable is reported and turns
     * into null.
     */
    public Contract getPriceFormat() {
        try {
            if (positions.size() <= 0) {
                return null;
            }
            return ((OrderEntry) positions.first()).getPrice();
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "contract");
            return null;
        }
    }

    /**
     * Alpha is a percentage: 60 becomes a 0.6 SRC_OVER composite, rebuilt only when the value
     * changes. A value outside 0 to 100 gives a fraction outside 0..1, which
     * AlphaComposite.getInstance rejects with IllegalArgumentException.
     */
    public void setAlpha(int alpha) {
        float fa = ((float) alpha) / 100.0F;
        if (composite == null || Float.compare(composite.getAlpha(), fa) != 0) {
            composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fa);
        }
    }
}
