package CVS.gui.orderentry.amend.tooltip;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FallbackFont;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.properties.PropertyContainer;
import app.order.text.OrderStatusHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.UIManager;

/**
 * Text layout of an order tooltip: one line per order, measured with the current font and kept
 * inside a clip rectangle.
 */
public class OrderTooltipLayout extends LifecycleObject {

    /** Space between the text and the tooltip border, in pixels. */
    private static final int PADDING = 4;

    private String[] lines;
    private Font font;
    private final Rectangle bounds = new Rectangle();

    public OrderTooltipLayout(ObjectListView orders, PropertyContainer settings) {
        lines = new String[orders.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = OrderStatusHelper.describeOrderWithExtras((CVSOrder) orders.get(i), false);
        }
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        lines = null;
        super.release();
    }

    /** Sets the font the lines are measured and painted with, and resizes the bounds. */
    public void setFont(Font font) {
        this.font = font;
        if (lines == null || font == null) {
            return;
        }
        FontMetrics fm = FallbackFont.getMetrics(font);
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, fm.stringWidth(line));
        }
        bounds.setSize(width + 2 * PADDING, lines.length * fm.getHeight() + 2 * PADDING);
    }

    public Rectangle getBounds() {
        return new Rectangle(bounds);
    }

    /**
     * Places the top-left corner at x, y, moved inside the clip where it would cross it. A tooltip
     * larger than the clip keeps the clip's top-left corner.
     */
    public void setLocation(int x, int y, Rectangle clip) {
        if (clip != null) {
            x = Math.max(clip.x, Math.min(x, clip.x + clip.width - bounds.width));
            y = Math.max(clip.y, Math.min(y, clip.y + clip.height - bounds.height));
        }
        bounds.setLocation(x, y);
    }

    public void paint(Graphics g) {
        if (lines == null || font == null) {
            return;
        }
        Color background = UIManager.getColor("ToolTip.background");
        Color foreground = UIManager.getColor("ToolTip.foreground");
        g.setColor(background != null ? background : new Color(255, 255, 225));
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(foreground != null ? foreground : Color.BLACK);
        g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        g.setFont(font);
        FontMetrics fm = FallbackFont.getMetrics(font);
        int y = bounds.y + PADDING + fm.getAscent();
        for (String line : lines) {
            g.drawString(line, bounds.x + PADDING, y);
            y += fm.getHeight();
        }
    }
}
