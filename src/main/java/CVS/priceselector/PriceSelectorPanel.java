/*
 * Assembles a popup price selector from four parts: a header on top, then a price ladder between
 * an up arrow pad above and a down arrow pad below. It forwards mouse, price and order events to
 * registered PriceSelectorListeners. The wheel, ladder and arrow listener objects are each built
 * with this panel, and the package-private fire and onWheelRotated methods are the entry points
 * available to them. After a wheel scroll and before each showing, refreshPads enables each arrow
 * from the ladder's canScrollUp and canScrollDown. update feeds the config, base price and
 * PadState history to every part, and destroy unwires every listener before destroying the
 * children.
 */
package CVS.priceselector;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.listener.MouseOverMonitor;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

class PriceSelectorPanel extends PopupContent {

    // sub panels
    private PriceSelectorHeader topPad = new PriceSelectorHeader();
    private PriceLadder priceLadder = new PriceLadder();
    /**
     * headerPad sits above the ladder and is enabled from canScrollUp; bottomPad sits below and is
     * enabled from canScrollDown. Both are typed as ArrowPad so update and refreshPads treat them
     * alike.
     */
    private ArrowPad headerPad = new ScrollUpArrow();
    private ArrowPad bottomPad = new ScrollDownArrow();

    // event listeners
    private MouseOverMonitor wheelController;
    private WheelListener wheelListener;
    private PriceLadderListener ladderListener;
    private ArrowListener padListener;
    /**
     * Filled only through addListener, so every element is a PriceSelectorListener and the casts
     * in the fire methods hold.
     */
    private ObjectList selectorListeners;

    /**
     * Create a new price selector
     */
    public PriceSelectorPanel() {
        // buildLayout catches and reports its own errors, so construction still goes on to wire
        // the listeners below.
        this.buildLayout();

        // attach listeners
        this.selectorListeners = new ObjectList(1);

        // attach to the wheel controller
        this.wheelController = new MouseOverMonitor(this);
        // One WheelListener receives both the monitor's mouse-over notifications and this panel's
        // wheel events.
        this.wheelListener = new WheelListener(this);
        this.wheelController.addListener(this.wheelListener);
        this.addMouseWheelListener(this.wheelListener);

        // attach to the ladder
        this.ladderListener = new PriceLadderListener(this);
        this.priceLadder.addListener(this.ladderListener);

        // attach to the pads
        this.padListener = new ArrowListener(this);
        // A single ArrowListener instance serves both arrow pads.
        this.headerPad.addListener(this.padListener);
        this.bottomPad.addListener(this.padListener);
    }

    /**
     * Release the selector
     */
    @Override
    public void destroy() {
        // When canClose reports true, destroy returns without detaching or destroying anything.
        if (this.canClose()) return;

        // Listeners are detached first, mirroring the constructor's wiring, before any child panel
        // is destroyed below.
        this.headerPad.removeListener(this.padListener);
        this.bottomPad.removeListener(this.padListener);

        this.priceLadder.removeListener(this.ladderListener);
        this.removeMouseWheelListener(this.wheelListener);

        // mouse controller
        this.wheelController.removeListener(this.wheelListener);
        // The monitor is released only after the wheel listener has been removed from it.
        this.wheelController.release();

        this.selectorListeners.release();

        // The children are destroyed after every link to them is removed, and super.destroy runs
        // last.
        this.priceLadder.destroy();
        this.headerPad.destroy();
        this.bottomPad.destroy();
        this.topPad.destroy();

        super.destroy();
    }

    /**
     * Build the layout for the price selector
     */
    private void buildLayout() {
        try {
            // build the panel for the ladder and arrows
            ComponentPanel ladderPanel = new ComponentPanel();
            ladderPanel.setLayout(new BorderLayout());
            ladderPanel.add(this.headerPad, BorderLayout.NORTH);
            ladderPanel.add(this.priceLadder, BorderLayout.CENTER);
            ladderPanel.add(this.bottomPad, BorderLayout.SOUTH);

            // put it altogether
            this.setLayout(new BorderLayout());
            this.add(this.topPad, BorderLayout.NORTH);
            this.add(ladderPanel, BorderLayout.CENTER);

            // set the border
            Border outerBorder = BorderFactory.createLineBorder(ThemeColors.BORDER_GRAY);
            Border innerBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
            this.setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - build pad");
        }
    }

    /**
     * Update the price levels
     */
    public void update(SelectorConfig config, PriceLevel basePrice, PadState history) {
        // Every part receives the same config. Only the ladder also gets the PadState history,
        // which carries the row prices and scroll position.
        this.topPad.updateHeader(config, basePrice);
        this.priceLadder.update(config, basePrice, history);
        this.headerPad.update(config);
        this.bottomPad.update(config);
        this.wheelController.reset();
    }


    /**
     * Return the bounding rectangle for the specified price. If the price does
     * not exist the return value is null
     *
     * @param price to find in the offset ladder
     *
     * @return the bounds of the price, or null
     */
    public Rectangle getPriceBounds(double price) {
        // Null is returned both when the ladder has no row for the price and when any step below
        // throws.
        Rectangle rc = null;

        try {
            // rc1 is relative to the ladder, rc2 places the ladder inside ladderPanel, and rc3 is
            // the header, which sits directly above ladderPanel in this panel.
            Rectangle rc1 = this.priceLadder.getPriceBounds(price);
            Rectangle rc2 = this.priceLadder.getBounds();

            if (rc1 != null) {
                Rectangle rc3 = this.topPad.getBounds();
                int x = rc2.x;
                // The y offset adds the header's bottom edge because ladderPanel starts directly
                // below it. For example, a header at y=2 with height 20, a ladder at y=15 and a
                // row at y=30 give 2+20+15+30 = 67.
                int y = rc3.y + rc3.height + rc2.y;
                rc = new Rectangle(x + rc1.x, y + rc1.y, rc1.width, rc1.height);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - determine bounds for price");
        }
        return rc;
    }


    /**
     * Add a price selector listener
     */
    public void addListener(PriceSelectorListener listener) {
        this.selectorListeners.add(listener);
    }

    /**
     * Remove a price selector listener
     */
    public void removeListener(PriceSelectorListener listener) {
        this.selectorListeners.removeIdentity(listener);
    }


    /**
     * The mouse has entered the panel
     */
    final void fireMouseEntered() {
        // One try block wraps the whole loop, so a listener that throws stops the listeners after
        // it from being notified. The error is reported, not rethrown.
        try {
            for (int i = 0; i < this.selectorListeners.size(); ++i) {
                PriceSelectorListener listener = (PriceSelectorListener) this.selectorListeners.get(i);
                listener.mouseEntered();
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - notify listeners - mouse entered");
        }
    }

    /**
     * The mouse has exited the panel
     */
    final void fireMouseExited() {
        try {
            for (int i = 0; i < this.selectorListeners.size(); ++i) {
                PriceSelectorListener listener = (PriceSelectorListener) this.selectorListeners.get(i);
                listener.mouseExited();
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - notify listeners - mouse exited");
        }
    }

    /**
     * Notify selector listeners that a price has been selected
     */
    final void firePriceSelected(PriceLevel basePrice, double offsetPrice) {
        // The level and offset pass unchanged to each priceSelected call, under the same single
        // try as the other fire methods.
        try {
            for (int i = 0; i < this.selectorListeners.size(); ++i) {
                PriceSelectorListener listener = (PriceSelectorListener) this.selectorListeners.get(i);
                listener.priceSelected(basePrice, offsetPrice);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - notify listeners - price selected");
        }
    }

    /**
     * Place an order
     */
    final void firePlaceOrder(PriceLevel basePrice, Side side, double offsetPrice) {
        // Each listener's orderPlaced call receives the side of the clicked pad together with the
        // level and offset.
        try {
            for (int i = 0; i < this.selectorListeners.size(); ++i) {
                PriceSelectorListener listener = (PriceSelectorListener) this.selectorListeners.get(i);
                listener.orderPlaced(basePrice, side, offsetPrice);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - notify listeners - place order");
        }
    }


    /**
     * The mouse wheel has been rotated
     */
    final void onWheelRotated(int units) {
        try {
            // The sign picks the direction and the magnitude the step count. For example, -3 calls
            // scrollUp(3), 2 calls scrollDown(2), and 0 calls scrollDown(0).
            int steps = Math.abs(units);
            if (units < 0) {
                this.priceLadder.scrollUp(steps);
            }
            else {
                this.priceLadder.scrollDown(steps);
            }
            // Pads are refreshed after every scroll, so an arrow turns off as soon as the ladder
            // reaches that end.
            this.refreshPads();
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Price Selector - mouse wheel rotated");
        }
    }

    /**
     * Refresh the scrolling pads
     */
    private void refreshPads() {
        this.headerPad.setScrollEnabled(this.priceLadder.canScrollUp());
        this.bottomPad.setScrollEnabled(this.priceLadder.canScrollDown());
    }

    /**
     * Before each showing, the arrow state is recomputed so the arrows match the ladder's current
     * scroll position.
     */
    @Override
    protected void beforeShow() {
        super.beforeShow();
        this.refreshPads();
    }
}
