/*
 * Holds the orders drawn at one price bar, split into a long and a short SidePositions group, and
 * passes painting, hover tests, popups and tooltip lookup on to them. OverlayManager creates one
 * per bar and calls addPosition for each order on it. paint must run before the hit tests and
 * getTooltip, because paint sets the visible flag they check. Every public method is synchronized
 * on the instance, so adding, painting and hit testing from different threads do not interleave.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.PriceBar;
import CVS.q.c.r.b.cache.OrderView2;
import CVS.q.c.r.b.cache.PositionSide;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

class BarPositions extends LifecycleObject {

    /**
     * Bar whose index fixes the x position of everything painted here; set once in the
     * constructor.
     */
    private PriceBar bar;
    /**
     * Created on the first LONG order and null while the bar has none, so every use checks for
     * null.
     */
    private SidePositions longPositions;
    private SidePositions shortPositions;
    /**
     * Whether the last paint call drew this bar; false until paint runs, and reset when positions
     * are switched off or the bar falls outside the bounds.
     */
    private boolean visible;

    public BarPositions(PriceBar bar) {
        this.bar = bar;
        this.visible = false;
    }

    @Override
    public synchronized void release() {
        // A second release returns here, so the groups are not released twice.
        if (isReleased2()) {
            return;
        }
        if (longPositions != null) {
            longPositions.release();
            longPositions = null;
        }
        if (shortPositions != null) {
            shortPositions.release();
            shortPositions = null;
        }
        super.release();
    }

    public synchronized PriceBar getBar() {
        return bar;
    }

    public synchronized void addPosition(OrderView2 order) {
        PositionSide side = order.getSide();
        // Any side other than LONG goes into the short group.
        if (side == PositionSide.LONG) {
            if (longPositions == null) {
                longPositions = new SidePositions(bar, side);
            }
            longPositions.addPosition(order);
        }
        else {
            if (shortPositions == null) {
                shortPositions = new SidePositions(bar, side);
            }
            shortPositions.addPosition(order);
        }
    }

    public synchronized void paint(Graphics graphics, Rectangle bounds, ViewContext viewContext, OverlayStyle style) {
        if (!style.isEnabled(ToggleOption.SHOW_POSITIONS)) {
            visible = false;
            return;
        }
        // The check below keeps both edges of the bounds: with bounds.x 100 and width 200, an x of
        // 300 is still drawn but 301 is not.
        int bar_idx = getBar().index;
        int x = viewContext.getAxis().indexToX(bar_idx);
        if (x < bounds.x || x > bounds.x + bounds.width) {
            visible = false;
            return;
        }
        visible = true;
        if (longPositions != null) {
            longPositions.paint(graphics, x, style, viewContext);
        }
        if (shortPositions != null) {
            shortPositions.paint(graphics, x, style, viewContext);
        }
    }

    /**
     * Returns true when a hover state changed and a repaint is needed; if the long side reports a
     * change, the short side is not tested in this call.
     */
    public synchronized boolean hitTestRect(Rectangle old, int x, int y) {
        if (!visible) {
            return false;
        }
        if (longPositions != null && longPositions.hitTestRect(old, x, y)) {
            return true;
        }
        if (shortPositions != null && shortPositions.hitTestRect(old, x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Opens the order popup for the first side whose shapes contain the point, long side first.
     */
    public synchronized boolean hitTestComponent(Component parent, int x, int y) {
        if (!visible) {
            return false;
        }
        if (longPositions != null && longPositions.hitTestAndShowPopup(parent, x, y)) {
            return true;
        }
        if (shortPositions != null && shortPositions.hitTestAndShowPopup(parent, x, y)) {
            return true;
        }
        return false;
    }

    /**
     * The long side's tooltip wins when both sides have one; null when nothing is hovered or the
     * bar was not drawn.
     */
    public synchronized PositionTooltip getTooltip() {
        if (!visible) {
            return null;
        }
        PositionTooltip tip = (longPositions != null ? longPositions.getTooltip() : null);
        if (tip != null) {
            return tip;
        }
        tip = (shortPositions != null ? shortPositions.getTooltip() : null);
        return tip != null ? tip : null;
    }

}
