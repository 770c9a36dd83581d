/*
 * Shows one held position as a ladder element: drawAt first rebuilds the label text from the
 * position and then sets the element's size from font metrics, and draw hands painting to a
 * PositionRenderer that reads back through the ThemeSource getters. The position is set from
 * outside and may be null, which makes the element zero-sized and skips painting. The tooltip is
 * created lazily in getRenderer and kept current by comparing the position's update stamps, which
 * refreshDisplay also does. markDirty makes the next getRenderer call rebuild the tooltip's
 * position rows.
 */
package CVS.orderentry3;

import CVS.orderentry2.NetPosition;
import CVS.dom.connection.OrderEntry;
import CVS.order.tooltip.OrderInfoTooltip;
import CVS.order.tooltip.Tooltip;
import CVS.order.tooltip.TooltipSettings;
import app.order.text.OrderText;
import CVS.i18n.Messages;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.HashMap;

public class GraphicalPosition extends GraphicalItem implements ThemeSource {

    private OrderEntry position;
    private String positionDetails;
    private String positionSummary;
    private final PositionRenderer labelRenderer;
    private OrderInfoTooltip positionIcon;
    /**
     * Set by markDirty and cleared only in getRenderer after a rebuild of an existing tooltip;
     * refreshDisplay does not read it.
     */
    private boolean needsRefresh;
    /**
     * Value of getLastMarketUpdate when updateUnrealized last ran; it starts at 0 and is not set
     * when the tooltip is first created.
     */
    private long lastQuantity;
    /**
     * Value of getLastPositionsUpdate when the tooltip rows were last built.
     */
    private long lastTimestamp;

    public GraphicalPosition(ColorSettings colors, TooltipSettings tooltipSettings) {
        super(colors, tooltipSettings);
        labelRenderer = new PositionRenderer(this);
    }

    @Override
    public void release() {
        if (isReleased()) return;
        if (positionIcon != null) {
            positionIcon.release();
            positionIcon = null;
        }
        labelRenderer.release();
        position = null;
        super.release();
    }

    @Override
    /*
     * Drawing is not current done by this class, so just update sizing info, aside from label updates.
     */
    public void drawAt(Graphics2D context, int x, int y) {
        try {
            // Runs before the null check so that a cleared position also sets both label strings
            // to null.
            updateLabels(); // first recalculate the label text.
            if (position == null) {
                setSize(0, 0);
                return;
            }

            FontMetrics fm = context.getFontMetrics();

            // Width is the clamped font size plus 7, plus the label width in short or detailed
            // mode; icon-only mode adds no label width.
            int width = PositionRenderer.clampFontSize(fm.getFont().getSize());
            width += 7;
            if (getLabelMode() == LabelStyle.SHORT_LABELS) {
                width += PositionRenderer.measureLabel(fm, getShortLabel());
            } else if (getLabelMode() == LabelStyle.DETAILED_LABELS) {
                width += PositionRenderer.measureLabel(fm, getDetailedLabel());
            }
            // The height is taken directly from the y argument.
            setSize(width, y);
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "CVSGraphicalPosition - updateSize()");
        }
    }

    @Override
    public void draw(Graphics2D context) {
        if (position == null) {
            return;
        }
        labelRenderer.paint(context);
    }

    @Override
    public Tooltip getRenderer() {
        if (isReleased()) {
            return null;
        }

        NetPosition pos = (NetPosition) position;
        if (pos == null) {
            return null;
        }
        // A missing or released tooltip is rebuilt from a fresh position snapshot, and the
        // positions stamp is recorded so the next call does not rebuild again.
        if (positionIcon == null || positionIcon.isReleased()) {
            positionIcon = new OrderInfoTooltip(getView());
            lastTimestamp = pos.getLastPositionsUpdate();
            positionIcon.buildPositions(pos.getPositionSnapshot());
        } else {
            // An existing tooltip rebuilds its rows when the positions stamp has moved or
            // markDirty was called since the last rebuild.
            if (lastTimestamp != pos.getLastPositionsUpdate() || needsRefresh) {
                lastTimestamp = pos.getLastPositionsUpdate();
                positionIcon.buildPositions(pos.getPositionSnapshot());
                needsRefresh = false;
            }
            // Unrealized values are refreshed separately, only when the market-update stamp
            // differs from the one last seen.
            if (lastQuantity != pos.getLastMarketUpdate()) {
                lastQuantity = pos.getLastMarketUpdate();
                positionIcon.updateUnrealized(pos);
            }
        }
        return positionIcon;
    }

    /**
     * Does nothing until getRenderer has created a tooltip, and unlike getRenderer it ignores the
     * markDirty flag.
     */
    public void refreshDisplay() {
        if (positionIcon != null) {
            NetPosition pos = (NetPosition) position;
            if (pos == null) {
                return;
            }
            if (lastTimestamp != pos.getLastPositionsUpdate()) {
                lastTimestamp = pos.getLastPositionsUpdate();
                positionIcon.buildPositions(pos.getPositionSnapshot());
            }
            if (lastQuantity != pos.getLastMarketUpdate()) {
                lastQuantity = pos.getLastMarketUpdate();
                positionIcon.updateUnrealized(pos);
            }
        }
    }

    @Override
    public Side getSide() {
        return position == null ? null : position.getSide();
    }

    /**
     * The position's quantity: 0 draws the break-even indicator.
     */
    @Override
    public int getMode() {
        return position == null ? 0 : position.getOrderQuantity();
    }

    public Color colorForSide(Side buySell) {
        if (buySell == Side.BUY) {
            return getColor("buy color");
        } else if (buySell == Side.SELL) {
            return getColor("sell color");
        } else {
            return getColor("agregate color");
        }
    }

    @Override
    public int getTop() {
        return getY();
    }

    @Override
    public LabelStyle getLabelStyle() {
        return getLabelMode();
    }

    @Override
    public String getDetailedLabel() {
        return positionDetails;
    }

    @Override
    public String getShortLabel() {
        return positionSummary;
    }

    public OrderEntry getPosition() {
        return position;
    }

    /**
     * The labels are not recomputed here; they change on the next drawAt.
     */
    public void setPosition(OrderEntry position) {
        this.position = position;
    }

    private void updateLabels() {
        if (position == null) {
            positionDetails = null;
            positionSummary = null;
            return;
        }

        // This local buffer hides the field, so the position itself is reached through
        // this.position below.
        StringBuffer position = new StringBuffer();


        HashMap placeHolders = new HashMap(1);
        placeHolders.put("quantity", OrderEntryUtilities.formatQty(this.position.getPrice(), this.position.getOrderQuantity()));

        // A positive quantity picks the long or short wording by side, for example 5 on SELL gives
        // the short-details message; zero or a negative quantity uses the net wording.
        if (this.position.getOrderQuantity() > 0) {
            if (this.position.getSide() == Side.BUY) {
                position.append(Messages.getMessage("OrderEntry", "id_position_details_long", placeHolders));
            } else {
                position.append(Messages.getMessage("OrderEntry", "id_position_details_short", placeHolders));
            }
        } else {
            position.append(Messages.getMessage("OrderEntry", "id_position_details_net", placeHolders));
        }

        this.positionDetails = position.toString();
        // The short label is the order text for the position, built independently of the details
        // message.
        this.positionSummary = OrderText.describeOrder(this.position);
    }

    public void markDirty() {
        this.needsRefresh = true;
    }

}
