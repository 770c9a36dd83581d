package CVS.orderentry3;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.order.tooltip.Tooltip;
import CVS.order.tooltip.TooltipSettings;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Base class for any component that is drawn on canvas.
 * See implementors for examples.
 */
public abstract class GraphicalItem extends LifecycleObject {

    /**
     * Associated data model.
     */
    private ColorSettings model;

    /**
     * Associated tooltip settings.
     */
    private TooltipSettings view;

    /**
     * Font to use for rendering operations.
     */
    private Font font;

    /**
     * Cached color to use for rendering operations.
     */
    private Color color;

    /**
     * Cached bounds to use for rendering operations.
     */
    private Rectangle bounds = new Rectangle();

    /**
     * Cached label style to use for rendering operations.
     */
    private LabelStyle labelMode = LabelStyle.SHORT_LABELS;

    /**
     * Constructor.
     *
     * @param m  Model, fully functional.
     * @param o  Tooltip settings.
     */
    public GraphicalItem(ColorSettings m, TooltipSettings o) {
        model = m;
        view = o;
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }

    @Override
    public void release() {
        // A second release returns at once.
        if (isReleased()) {
            return;
        }
        super.release();
        // After release, getColor and hasFlag hit a null model inside their try blocks and return
        // null or false.
        model = null;
        view = null;
    }

    /**
     * Sets Model.
     *
     * @param m  Model, fully functional.
     */
    public void setModel(ColorSettings m) {
        model = m;
    }

    public void setView(TooltipSettings o) {
        view = o;
    }

    public ColorSettings getModel() {
        return model;
    }

    public TooltipSettings getView() {
        return view;
    }

    /**
     * Returns a copy of the cached bounds.
     */
    public Rectangle getBounds() {
        return bounds.getBounds();
    }

    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    public void setLocation(int x, int y) {
        // Location and size change the cached bounds in place; copies already returned are
        // unaffected.
        bounds.x = x;
        bounds.y = y;
    }

    public void setSize(int w, int h) {
        bounds.width = w;
        bounds.height = h;
    }

    /**
     * Set label mode, for rendering. A null value keeps the current mode.
     *
     * @param s  Label mode.
     */
    public void setLabelMode(LabelStyle s) {
        labelMode = (s != null) ? s : labelMode;
    }

    /**
     * @return  Cached label mode, for rendering.
     */
    public LabelStyle getLabelMode() {
        return labelMode;
    }

    // ========================================================================
    // public abstract methods
    // ========================================================================

    public abstract void drawAt(Graphics2D g, int x0, int y0);

    public abstract void draw(Graphics2D g);

    public abstract Tooltip getRenderer();

    // ========================================================================
    // utility stuff
    // ========================================================================

    public Color getColor(String n) {
        try {
            // A missing name, a non-Color value or a null model is reported and yields null.
            return (Color)model.getColorScheme().getProperty(n).getValue();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
            return null;
        }
    }

    public boolean hasFlag(String n) {
        try {
            // A missing or non-Boolean value is reported and yields false.
            return (Boolean)model.getColorScheme().getProperty(n).getValue();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
            return false;
        }
    }

    /**
     * Measures text width including padding.
     *
     * @param g  Graphics2D, fully functional.
     * @param s  Text to measure.
     *
     * @return   Width with padding, or 0 for null text.
     */
    protected int measureText(Graphics2D g, String s) {
        // Adds 2 pixels of padding on each side: text 40 pixels wide measures 44.
        return (s == null) ? 0 : (2 + 2 + g.getFontMetrics().stringWidth(s));
    }

    /**
     * Draws a filled label with text centered in the given rectangle.
     *
     * @param g  Graphics2D, fully functional.
     * @param s  Label text.
     * @param x  Left.
     * @param y  Top.
     * @param w  Width.
     * @param h  Height.
     */
    protected void drawLabel(Graphics2D g, String s, int x, int y, int w, int h) {
        try {
            if (s == null) {
                return;
            }

            // The fill uses whatever color the caller set on g.
            Color fill = g.getColor();
            g.fillRect(x, y, w, h);

            if (hasFlag("draw border")) {
                g.setColor(ColorUtil.getContrastColor(g.getColor()));
                // The border extends one pixel beyond the fill on every side.
                g.drawRoundRect(x - 1, y - 1, w + 1, h + 1, 3, 3);
            }

            // White or black is picked against the fill color.
            g.setColor(ColorUtil.isDark(fill) ? Color.WHITE : Color.BLACK);
            
            RenderingHintsCache hcache = RenderingHintsCache.getInstance();

            FontMetrics fm = g.getFontMetrics();
            // Halving centers the text: w = 100 and a text width of 40 give x0 = x + 30. The
            // baseline is the vertically centered top plus the ascent.
            int x0 = x + ((w - fm.stringWidth(s)) >> 1);
            int y0 = y + ((h - fm.getHeight()) >> 1) + fm.getAscent();
            // Hints are saved and restored so desktop text hints do not carry over to later
            // drawing on g.
            Map old = hcache.getHints(g);
            hcache.setHints(g, hcache.getDesktopHints());
            g.drawString(s, x0, y0);
            hcache.setHints(g, old);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ACVSGraphicalItem - drawLabel()");
        }
    }
    
    public Font getFont() {
        return font;
    }
    
    public void setFont(Font font) {
        this.font = font;
    }
    
    public void setColor(Color color) {
        this.color = color;
    }
    
    public Color getColor() {
        return color;
    }

    @Override
    public String toString() {
        // Only the bounds are included.
        return new StringJoiner(", ", GraphicalItem.class.getSimpleName() + "[", "]")
                .add("bounds=" + this.bounds)
                .toString();
    }
}
