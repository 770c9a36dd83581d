/*
 * Draws a rounded box with the summed quantity of a bar side's orders, below the bar for long and
 * above it for short, and tracks whether the mouse is over it. paint recomputes the outline each
 * time. The hover flag set by updateHover decides on the next paint whether a PositionTooltip is
 * kept anchored to the box or released. contains and updateHover therefore test the outline from
 * the most recent paint.
 */
package CVS.chart.order;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.q.c.r.b.cache.OrderView2;
import CVS.q.c.r.b.cache.PositionSide;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectListView;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

class QuantityLabel extends LifecycleObject {

    private PositionSide side;
    /**
     * Box shape from the last paint; it is empty before the first paint, so contains returns false
     * then.
     */
    private GeneralPath outline;
    private boolean hovered;
    private PositionTooltip tooltip;

    public QuantityLabel(PositionSide side) {
        this.side = side;
        this.outline = new GeneralPath();
        this.hovered = false;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        if (tooltip != null) {
            tooltip.release();
            tooltip = null;
        }
        outline.reset();
        super.release();
    }

    public void paint(Graphics g, int center_x, int high_y, int low_y,
            OverlayStyle style, ViewContext viewContext, ObjectListView list) {
        try {
            // Sums getQuantity over all orders, and the side supplies the sign: three long orders
            // of 2 show as +6.
            long qness = 0;
            for (int i = 0; i < list.size(); i++) {
                OrderView2 order = (OrderView2)list.get(i);
                qness += order.getQuantity();
            }
            Font oldFont = g.getFont();
            Font newFont = style.getFont(FontRole.POSITIONS);
            g.setFont(newFont);
            String text = (side == PositionSide.LONG ? "+" + qness : "-" + qness);
            Graphics2D g2 = (Graphics2D)g;
            Dimension cacheDim = RenderingHintsCache.getInstance().getStringSize(g2, newFont, text);
            // Text is centred on the bar: with text width 20 and center_x 100, x is 90 and the box
            // spans 87 to 113. For long, the baseline sits 44 pixels plus the text height below
            // the low; for short, 45 pixels above the high.
            int x = center_x - (cacheDim.width >> 1);
            int y = (side == PositionSide.LONG ? low_y + 40 + 4 + cacheDim.height : high_y - 41 - 4);
            int padding = 3;
            int rect_x = x - padding;
            int rect_width = cacheDim.width + (padding << 1);
            int rect_y = y - cacheDim.height - padding;
            int rect_height = cacheDim.height + (padding << 1);
            outline.reset();
            // The path cuts each corner by one pixel, giving a slightly rounded box.
            outline.moveTo(rect_x + 1, rect_y);
            outline.lineTo(rect_x + rect_width - 1, rect_y);
            outline.lineTo(rect_x + rect_width, rect_y + 1);
            outline.lineTo(rect_x + rect_width, rect_y + rect_height - 1);
            outline.lineTo(rect_x + rect_width - 1, rect_y + rect_height);
            outline.lineTo(rect_x + 1, rect_y + rect_height);
            outline.lineTo(rect_x, rect_y + rect_height - 1);
            outline.lineTo(rect_x, rect_y + 1);
            outline.lineTo(rect_x + 1, rect_y);
            outline.closePath();
            // The box is filled with the box colour and outlined in the text colour.
            g2.setPaint(style.getColor(PaintRole.BOX));
            g2.fill(outline);
            g2.setPaint(style.getColor(PaintRole.TEXT));
            g2.draw(outline);
            g2.drawString(text, x, y);
            g.setFont(oldFont);
            // The tooltip is created once while hovered and its anchor is refreshed on each paint;
            // leaving the label releases it.
            if (hovered) {
                if (tooltip == null) {
                    tooltip = new PositionTooltip(viewContext, side, list);
                }
                tooltip.setAnchor(outline.getBounds());
            } else {
                if (tooltip != null) {
                    tooltip.release();
                    tooltip = null;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Chart - paint position");
        }
    }

    /**
     * Hover needs the point inside both the box and the old rectangle. The result is true when the
     * label is or was hovered, so the caller repaints to show or remove the tooltip.
     */
    public boolean updateHover(Rectangle old, int x, int y) {
        boolean wasHovered = hovered;
        hovered = contains(x, y) && old.contains(x, y);
        return hovered || wasHovered;
    }

    public boolean contains(int x, int y) {
        return outline.contains(x, y);
    }

    public PositionTooltip getTooltip() {
        return tooltip;
    }

}
