/*
 * Shows one open order as a row: the buy/sell arrow and the time text on the left, and a
 * description text right-aligned, with 5-pixel gaps. Both texts are built once, in the
 * constructor, from the OrderEntry. Dragging inside the row sets pressed, shows a PositionMarker
 * tooltip registered as a listener on the parent, and reports the order to the parent's selection
 * model as updated. Dragging out of the row, a press or a wheel event undoes this and reports the
 * order as cancelled. handleMove rebuilds and shows an order-entry popup menu at the pointer.
 */
package app.chart.pad;

import CVS.chart.InteractionMode;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.contract.PriceCodec;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;

import java.awt.Graphics;

/**
 * A single open-position row: buy/sell marker, time and description.
 */
class OapPosition extends LayoutItem {

    private OrderEntry position;
    private BuySellMarker marker;
    private TextItem descriptionLabel;
    private TextItem timeLabel;
    private OrderEntryPopupMenu popup;
    /**
     * True exactly while the overlay state is shown. Every showOverlay is matched by a later
     * hideOverlay through this flag, so the selection model gets paired updated and cancelled
     * calls.
     */
    private boolean pressed;
    private PositionMarker overlay;

    // ------------------------------------------------------------------------

    public OapPosition(OrderEntry position) {
        this.position = position;
        this.marker = new BuySellMarker(position);
        String desc = buildDescription();
        this.descriptionLabel = new TextItem(desc);
        String time = buildTimeDescription();
        this.timeLabel = new TextItem(time);
    }

    @Override
    public void release() {
        if(isReleased2())
            return;

        // The overlay is hidden before position is cleared, so that orderCancelled still receives
        // the real order.
        if(pressed) {
            pressed = false;
            hideOverlay();
        }

        if(popup != null) {
            popup.dispose();
            popup = null;
        }

        timeLabel.release();
        descriptionLabel.release();
        marker.release();
        position = null;
        super.release();
    }

    public OrderEntry getPosition() {
        return position;
    }

    // ------------------------------------------------------------------------
    // Measuring
    // ------------------------------------------------------------------------

    @Override
    public void measure(Graphics g) {
        descriptionLabel.measure(g);
        timeLabel.measure(g);

        // Width sums four 5-pixel gaps with the marker and both text widths. For example, marker
        // 12, time 60 and description 80 give 5+12+5+60+5+80+5 = 172. Height is the taller of the
        // marker and the description text, plus 2.
        int width = 5 + marker.getDefaultWidth() +
                    5 + timeLabel.getTextWidth() +
                    5 + descriptionLabel.getTextWidth() + 5;
        int height = Math.max(marker.getDefaultHeight(), descriptionLabel.getTextHeight()) + 2;
        setDefaultSize(width, height);
    }

    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
        // Child positions depend on both the row's location and its size, so both setters re-run
        // the layout.
        layoutChildren();
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // The labels are sized to their own text, not to the row, so layoutChildren can centre and
        // right-align them.
        descriptionLabel.setSize(descriptionLabel.getTextWidth(), descriptionLabel.getTextHeight());
        timeLabel.setSize(timeLabel.getTextWidth(), timeLabel.getTextHeight());
        layoutChildren();
    }

    private void layoutChildren() {
        int x = getX() + 5;
        // This centres the marker's default height vertically; a 16-pixel row with a 12-pixel
        // marker puts it 2 pixels down.
        int y = getY() + (getHeight() - marker.getDefaultHeight()) / 2;
        marker.setPosition(x, y);

        x = marker.getX() + marker.getWidth() + 5;
        y = getY() + (getHeight() - timeLabel.getTextHeight()) / 2;
        timeLabel.setLocation(x, y);

        // The description's right edge sits 5 pixels inside the row's right edge, whatever the row
        // width.
        x = getX() + getWidth() - 5 - descriptionLabel.getTextWidth();
        y = getY() + (getHeight() - descriptionLabel.getTextHeight()) / 2;
        descriptionLabel.setLocation(x, y);
    }

    @Override
    public void translate(int dx, int dy) {
        super.translate(dx, dy);
        // Children are moved by the same delta without a new layout; shift also marks the marker's
        // paths dirty.
        marker.shift(dx, dy);
        timeLabel.translate(dx, dy);
        descriptionLabel.translate(dx, dy);
    }

    // ------------------------------------------------------------------------
    // Painting
    // ------------------------------------------------------------------------

    @Override
    public void paint(Graphics g, InteractionMode mode) {
        marker.paint(g, mode);
        timeLabel.paint(g, mode);
        descriptionLabel.paint(g, mode);
    }

    private String buildDescription() {
        // Builds the side text, the formatted order quantity, and then, if getQuantity is not NaN,
        // "@" plus that value formatted with a price type code. Any exception is reported, and
        // whatever text was built so far is returned.
        StringBuffer desc = new StringBuffer();

        try {
            desc.append(position.getBuySellDescription());
            desc.append(" ");
            desc.append(OrderEntryUtilities.formatQty(position.getPrice(), position.getOrderQuantity()));
            desc.append(" ");

            if(!Double.isNaN(position.getQuantity())) {
                char typeCode = ' ';

                // With no price the type code stays a blank. A price feed replaces the order's
                // code with the price symbol, and in decimal mode the code is converted with its
                // unit unless the unit is NaN.
                if(position.getPrice() != null) {
                    typeCode = position.getTypeCode();
                    if(position.hasPriceFeed())
                        typeCode = position.getPrice().getPriceSymbol();

                    if(PriceConverter.isDecimal()) {
                        double unit = PriceCodec.getUnit(typeCode);

                        if(!Double.isNaN(unit))
                            typeCode = PriceConverter.getDecimalPfi(typeCode, unit);
                    }
                }

                desc.append("@");
                desc.append(PriceConverter.formatValue(position.getQuantity(), typeCode));
            }
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "OAP position: description");
        }

        return desc.toString();
    }

    private String buildTimeDescription() {
        StringBuffer desc = new StringBuffer();

        try {
            // Produces the date-time string followed by a colon; if this fails, the text is empty
            // or partial.
            desc.append(position.getTimestamp().getDateTimeString());
            desc.append(':');
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "OAP position: time description");
        }

        return desc.toString();
    }

    // ------------------------------------------------------------------------
    // Styling
    // ------------------------------------------------------------------------

    @Override
    public void attachStyle(OapSettings style) {
        super.attachStyle(style);
        marker.updateColors(style);
        timeLabel.applyStyle(style);
        descriptionLabel.applyStyle(style);
        // Set after applyStyle and only on the description, so the description ends up bold while
        // the time label keeps the style's font.
        descriptionLabel.setFont(style.getBoldFont());
    }

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    private void showOverlay() {
        OapSettings style = getStyle();

        // Without a style the label colours and the overlay are skipped, but the selection model
        // is still notified.
        if(style != null) {
            descriptionLabel.setColor(style.getBlendedColor());
            timeLabel.setColor(style.getBlendedColor());

            // The overlay is created once per press, starts with the row's bounds, and receives
            // the parent's events as a listener until hideOverlay removes it.
            if(overlay == null) {
                overlay = new PositionMarker(position, style);
                overlay.setBoundsRect(getBounds());
                getParent().addListener(overlay);
            }
        }

        getParent().getSelectionModel().orderUpdated(position);
    }

    private void hideOverlay() {
        OapSettings style = getStyle();

        if(style != null) {
            descriptionLabel.setColor(style.getForeground());
            timeLabel.setColor(style.getForeground());

            if(overlay != null) {
                getParent().removeListener(overlay);
                overlay.release();
                overlay = null;
            }
        }

        getParent().getSelectionModel().orderCancelled(position);
    }

    @Override
    public boolean handleDrag(int x, int y) {
        // The first drag inside shows the overlay, and every drag inside moves its anchor. A drag
        // outside while pressed hides it and still consumes the event; any other drag outside
        // returns false.
        if(containsPoint(x, y)) {
            if(!pressed) {
                pressed = true;
                showOverlay();
            }

            if(overlay != null)
                overlay.setAnchor(x, y);

            return true;
        }
        else {
            if(pressed) {
                pressed = false;
                hideOverlay();

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean handleMove(int x, int y) {
        // Each move inside the row disposes the previous popup and builds a new one, so at most
        // one exists. The permission checker stays null when no OrderEntryAPI instance exists.
        // Failures are reported and the event is still consumed.
        if(!containsPoint(x, y))
            return false;

        try {
            if(popup != null) {
                popup.dispose();
                popup = null;
            }

            OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
            ActionPermissionChecker checker = null;

            if(oeAPI != null)
                checker = oeAPI.getOrdersManager();

            popup = new OrderEntryPopupMenu(checker);
            popup.setKeepItems(true);

            DefaultMenuModel model = new DefaultMenuModel("Charts/PositionOnPad");
            model.setMode(MenuMode.CHARTS);
            model.setValue(position);

            popup.addActionHandler(new OrderMenu());
            popup.setModelAndRefresh(model);
            popup.show(getParent().getComponent(), x, y);
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "OAP position: show popup");
        }

        return true;
    }

    @Override
    public boolean handlePress(int x, int y) {
        // Press and wheel only end a drag overlay and return false, so the event is never consumed
        // here.
        if(pressed) {
            pressed = false;
            hideOverlay();
        }

        return false;
    }

    @Override
    public boolean handleWheel(int x, int y, int notches) {
        if(pressed) {
            pressed = false;
            hideOverlay();
        }

        return false;
    }
}
