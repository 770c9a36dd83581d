package CVS.M.pages;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.ScreenLocator;
import CVS.order.EventType;
import CVS.M.orderentry.OrderEntryStatusItem;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/**
 * A counting bubble label that keeps the order messages shown by it.
 */
public class QuantityLabel extends JLabel {

    // The status item that owns this label
    OrderEntryStatusItem sortOrder;

    // The window that shows newly tracked orders
    final NotificationWindow tracker;

    // The tooltip that lists the orders of this label
    final PopunderTooltip updater;

    // The set of orders on this label
    protected final OrderList orderSet;

    // Our non-hover mouse listener
    private MouseListener clickListener;

    // Whether the mouse cursor is over the bubble
    boolean hovered;

    // Whether we have a partial fill
    private boolean partialFill = false;

    // This is a mouse hover listener that attaches itself to the bubble
    // to update whether the mouse is over the bubble, and to handle showing the
    // PopunderTooltip, and hiding the NotificationWindow
    private HoverListener hoverListener;

    // This is our monitor to hide the tracker if the main window changes
    private VisibilityListener stateListener;

    // Define our render attributes
    private final Color alertColor = new Color(176, 23, 31);
    private final Color textColor = Color.white;

    /**
     * The counting and tracking bubble.
     *
     * @param clickListener
     *               The click mouse listener for this object.
     */
    public QuantityLabel(OrderEntryStatusItem sortOrder, MouseListener clickListener) {
        // Cache the status item
        this.sortOrder = sortOrder;

        // Mouse listener if appropriate
        this.clickListener = clickListener;
        // If clickListener is null, AWT ignores the call and adds nothing.
        this.addMouseListener(this.clickListener);

        // Storage for orders
        orderSet = new OrderList();

        // Special tracker for rendering fills
        tracker = new NotificationWindow(sortOrder);

        // The updater for rendering fills
        updater = new PopunderTooltip(this);

        // Setup its appearance
        this.setOpaque(true);
        this.setBackground(alertColor);
        this.setForeground(textColor);
        this.setIcon(null);
        Font baseFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.setFont(baseFont);

        // Tracker needs the fonts adjusted
        tracker.setLabelFont(baseFont.deriveFont(8));

        // Decorate with a border
        this.setBorder(new RoundedBorder(this, alertColor.darker(), 1, 6));

        // Hides the tracker whenever the main window changes.
        stateListener = new VisibilityListener(this);

        // These listeners tie this label to the workspaces frame. dispose must be called to detach
        // them once the label is no longer used.
        CVSApplication.getInstance().getWorkspacesFrame().addWindowStateListener(stateListener);
        CVSApplication.getInstance().getWorkspacesFrame().addComponentListener(stateListener);

        // This listener enables the updater.show() to be called
        // when the mouse cursor enters the label, hover detection
        hoverListener = new HoverListener(this);
        // Added after the click listener, so both receive mouse events.
        this.addMouseListener(hoverListener);

    }

    /**
     * Removes our internal listeners when the label is no longer needed.
     */
    public void dispose() {
        // Each listener is removed once and set to null, so calling dispose again does nothing.
        if (clickListener != null) {
            this.removeMouseListener(clickListener);
            clickListener = null;
        }
        if (hoverListener != null) {
            this.removeMouseListener(hoverListener);
            hoverListener = null;
        }
        if (stateListener != null) {
            CVSApplication.getInstance().getWorkspacesFrame().removeWindowStateListener(stateListener);
            CVSApplication.getInstance().getWorkspacesFrame().removeComponentListener(stateListener);
            stateListener = null;
        }
    }

    /**
     * Adds an order to the container and adjusts the label and display.
     *
     * @param presentOrder The order message to display.
     */
    public void addOrder(PositionWrapper presentOrder, boolean track) {

        // Add to the set
        orderSet.add(presentOrder);

        // Update the text
        updateText();

        // The label is shown after each added order, even if it was hidden before.
        this.setVisible(true);

        // Update the tracker
        if (track && sortOrder.getPreviewEnabled() && sortOrder.getParent().isVisible()) {
            // When track is true, sortOrder must be non-null, since its parent is read here.
            trackOrder(presentOrder);
        }

        // Update the list
        updater.setFills(orderSet);

        // Is this an actual fill, and is this account even configured for use
        if (!partialFill) {
            // partialFill only ever goes from false to true in this class. Once set, later orders
            // are not checked.
            checkPartialFill(presentOrder);
        }
    }

    /**
     * Updates the order list, with respect to the underlying message type,
     * and updates visibility states.
     *
     * @param orders The OrderList record object to display
     */
    public void setOrders(OrderList orders, boolean track) {

        // Defend
        if (orders != null && orders.size() > 0) {
            EventType type = orders.getType();

            // System and account messages are merged into one
            if ((EventType.SYSTEM == type) || (EventType.ACCOUNT == type)) {
                // System and account messages become one merged entry, added without tracking. The
                // original list may still be tracked below.
                PositionWrapper mergedPL = PopunderTooltipText.mergeFills(orders);

                if (mergedPL != null) {
                    // Process the normal way
                    addOrder(mergedPL, false);
                }
            } else {
                // Other types are added one by one, without the per-order text update that
                // addOrder performs.
                for (int index = 0; index < orders.size(); index++) {
                    PositionWrapper openOrder = orders.get(index);

                    // Here, the updating list and the label-internal list are the same
                    orderSet.add(openOrder);

                    // Is this an actual fill, and is this account even configured for use
                    if (!partialFill) {
                        checkPartialFill(openOrder);
                    }
                }
            }
        }

        // Update the UI
        updateText();

        // Set the visible flag
        this.setVisible(true);

        // Update the tracker
        if (track && sortOrder.getPreviewEnabled() && sortOrder.getParent().isVisible()) {
            trackOrders(orders);
        }

        // Refresh the list
        updater.setFills(orderSet);

    }

    /**
     * Updates this element's text from the number of orders.
     */
    private void updateText() {
        // Counts are cut down by integer division, not rounded. For example, 1500 shows "1K" and
        // 2,500,000 shows "2M".
        int real = orderSet.size();
        String label = "";

        if (real >= 1000000000) {
            label = (real / 1000000000) + "G";
        } else if (real >= 1000000) {
            label = (real / 1000000) + "M";
        } else if (real >= 1000) {
            label = (real / 1000) + "K";
        } else {
            label = "" + real;
        }

        this.setText(label);
    }

    /**
     * @return The OrderList that is in use by this object.
     */
    public OrderList getOrderSet() {
        return orderSet;
    }

    /**
     * @return The tracker object in use by this label.
     */
    public NotificationWindow getTracker() {
        return tracker;
    }

    /**
     * @return The updater object in use by this label.
     */
    public PopunderTooltip getUpdater() {
        return updater;
    }

    /**
     * Shows the given order in the tracker.
     */
    private void trackOrder(PositionWrapper frontItem) {

        // Hiding happens before the null check, so an invisible label hides the tracker even when
        // there is nothing to show.
        if (tracker == null) {
            return;
        }

        // Hide the tracker if we're not visible.
        if (!this.isVisible()) {
            tracker.hideWindow();
        }

        if (frontItem == null) {
            return;
        }

        // Now display it.  We must update the tracker!
        try {
            // Now we must set the window bounds so that we can see it.
            if (updateBounds()) {
                // The tracker is only shown once the anchor bounds are set. A rejected position
                // shows nothing.
                tracker.setItem(frontItem);
                tracker.requestShow();
            }
        } catch (Throwable ex) {
            // Failures are reported and the tracker is hidden, rather than passed to the caller.
            ErrorReporter.report(ex, this.getClass());
            tracker.hideWindow();
        }
    }

    /**
     * Shows each of the given orders in the tracker.
     *
     * @param orders The new orders that have been added.
     */
    private void trackOrders(OrderList orders) {

        if (tracker == null) {
            return;
        }

        // Hide the tracker if we're not visible.
        if (!this.isVisible()) {
            tracker.hideWindow();
        }

        if (orders == null || orders.isBlank()) {
            return;
        }

        // Now display it.  We must update the tracker!
        for (int index = 0; index < orders.size(); index++) {
            // Each item has its own try, so one failing order does not stop the rest from being
            // shown.
            try {
                PositionWrapper frontItem = orders.get(index);

                if (frontItem == null) {
                    continue;
                }

                // Now we must set the window bounds so that we can see it.
                if (updateBounds()) {
                    tracker.setItem(frontItem);
                    tracker.requestShow();
                }

            } catch (Throwable ex) {
                ErrorReporter.report(ex, this.getClass());
                tracker.hideWindow();
            }
        }

    }

    /*
     * Updates the tracker's anchor bounds and returns true if we can
     * safely use the NotificationWindow.
     */
    private boolean updateBounds() {
        Rectangle rect = ScreenLocator.getInstance().getScreenBounds(this);

        // A screen position of exactly (0, 0) is treated as not placed on screen, and the tracker
        // is not anchored.
        if (rect.getX() == 0d && rect.getY() == 0d) {
            // Reject it because it is a bad location
            return false;
        }

        tracker.setAnchor(rect);
        return true;
    }

    /*
     * Marks this label as having a partial fill if the given message is a fill
     * for an account that allows orders.
     */
    private void checkPartialFill(PositionWrapper presentOrder) {

        try {
            // A null order makes this throw. The exception is swallowed and partialFill is
            // unchanged.
            EventType type = presentOrder.getState();

            // Only fills of allowed accounts count
            if (((EventType.NEW_FILL == type) || (EventType.PARTIAL_FILL == type))
                    && OrderEntrySettings.getInstance().isOrderAllowed(presentOrder.getSource())) {
                partialFill = true;
            }
        } catch (Throwable t) {
            // Ignore this event
        }
    }

    /**
     * Answers whether a fill from the trading system contained a partial fill.
     *
     * @return boolean True if a partial fill has occurred.
     */
    public boolean isPartialFill() {
        return partialFill;
    }

    /**
     * @return boolean True if the mouse cursor is hovered over this label.
     */
    public boolean isHovered() {
        return hovered;
    }

    /*
     * Applies the font to the updater, the tracker and this label.
     */
    public void updateFont(Font font) {
        // Fonts are pushed to the tooltip and the tracker before this label. A failure part way is
        // reported, and the remaining steps are skipped.
        try {
            if (updater != null) {
                updater.updateFont(font);
            }

            if (tracker != null) {
                tracker.setLabelFont(font);
            }

            setFont(font);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "MultiMesageItem - updateFont");
        }
    }

}
