/*
 * Collects the orders of one side at one bar and paints them with three parts: arrows at each
 * order price, markers drawn by PositionMarker, and an optional quantity label. Hover tests and
 * popup hit tests go to those same parts. The tooltip comes from whichever part currently holds
 * one. Orders are only added here, never removed, until release.
 */
package CVS.chart.order;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.chart.PriceBar;
import CVS.chart.SizeProvider;
import CVS.q.c.r.b.cache.OrderView2;
import CVS.q.c.r.b.cache.PositionSide;
import CVS.collections.ObjectList;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Map;

class SidePositions extends LifecycleObject {

    private PriceBar bar;
    private PositionSide side;
    private ObjectList positions;
    private PositionMarker lines;
    private QuantityLabel quantityLabel;
    private SideArrow arrow;

    public SidePositions(PriceBar bar, PositionSide side) {
        this.bar = bar;
        this.side = side;
        this.positions = new ObjectList(1);
        this.lines = new PositionMarker(side);
        this.quantityLabel = new QuantityLabel(side);
        this.arrow = new SideArrow(side);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        lines.release();
        quantityLabel.release();
        arrow.release();
        positions.release();
        bar = null;
        super.release();
    }

    public void addPosition(OrderView2 order) {
        positions.add(order);
    }

    public void paint(Graphics g, int center_x, OverlayStyle style, ViewContext viewContext) {
        PriceBar bar = this.bar;
        // A released group has no bar and paints nothing.
        if (bar == null) {
            return;
        }
        SizeProvider sizeProvider = viewContext.getAxis();
        int high_y = sizeProvider.priceToY(bar.high);
        int low_y = sizeProvider.priceToY(bar.low);
        Graphics2D g2 = (Graphics2D)g;
        // Arrows and markers are drawn anti-aliased, and the previous setting is put back before
        // text is drawn.
        Object old_hints = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        arrow.paint(g, center_x, sizeProvider, style, viewContext, positions.getView());
        lines.draw(g, center_x, high_y, low_y, style, viewContext, positions.getView());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old_hints);
        final RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
        // The quantity text uses the desktop text hints, and the earlier hints are restored
        // afterwards.
        Map oldHints = hintsCache.getHints(g2);
        hintsCache.setHints(g2, hintsCache.getDesktopHints());
        if (style.isEnabled(ToggleOption.SHOW_QUANTITIES)) {
            quantityLabel.paint(g, center_x, high_y, low_y,
                    style, viewContext, positions.getView());
        }
        hintsCache.setHints(g2, oldHints);
    }

    public boolean hitTestRect(Rectangle old, int x, int y) {
        // Each part's updateHover sits on the left of ||, so all three always update even after
        // one reports a change.
        boolean dirty = lines.updateHover(old, x, y);
        dirty = arrow.updateHover(old, x, y) || dirty;
        dirty = quantityLabel.updateHover(old, x, y) || dirty;
        return dirty;
    }

    public boolean hitTestAndShowPopup(Component parent, int x, int y) {
        // Here short-circuiting is wanted: the popup opens once, for the first part that contains
        // the point.
        boolean inside = lines.contains(x, y);
        inside = inside || arrow.contains(x, y);
        inside = inside || quantityLabel.contains(x, y);
        if (inside) {
            PositionPopup popup = new PositionPopup(positions.getView());
            popup.show(parent, x, y);
        }
        return inside;
    }

    public PositionTooltip getTooltip() {
        // Markers take priority, then arrows, then the quantity label.
        return lines.getTooltip() != null ? lines.getTooltip() :
            arrow.getTooltip() != null ? arrow.getTooltip() :
                quantityLabel.getTooltip() != null ? quantityLabel.getTooltip() : null;
    }

}
