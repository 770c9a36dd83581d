/*
 * Handles one button's behaviour in the floating toolbar: hover tracking, hit testing, click
 * toggling, painting and a delayed tooltip. showTooltip records whether the pointer is over the
 * button and schedules a Tooltip on a shared timer group 500 ms later, aborting any earlier one
 * first. showTooltipAt moves to the event thread, shows the tooltip only if the pointer is still
 * over the button, and repaints. paintTooltip then draws the box at the saved pointer location.
 * isHit, clickAt, hideTooltip and setActive(false) all hide the tooltip and abort any pending one.
 */
package CVS.charts.toolbar.model;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.InteractionMode;
import CVS.util.ImageTools;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.ImageIcon;

public class FloatingToolbarButtonPlugin {
    /**
     * A selected button gets an ACCENT_COLOR outline and then a HOVER_COLOR outline on top.
     * IDLE_COLOR tints the icon of a non-interactive button.
     */
    private static final Color ACCENT_COLOR = new Color(0x0D8AA6);
    private static final Color HOVER_COLOR = new Color(0x26AAC9);
    private static final Color IDLE_COLOR = Color.DARK_GRAY;

    private final ChartToolButtonModel model;
    private final Component component;
    /**
     * Null until a tooltip is first shown; paintTooltip draws nothing while it is null.
     */
    private Point pointerLocation;
    private Dimension textSize;
    private boolean hovered;
    private boolean tooltipVisible;
    private Tooltip tooltip;
    private boolean selected;
    private Color hoverFill;
    private ImageIcon disabledIcon;

    public FloatingToolbarButtonPlugin(ChartToolButtonModel model, Component component) {
        super();
        this.model = model;
        this.component = component;
        this.textSize = new Dimension();
    }

    /**
     * Each mouse move restarts the 500 ms timer, so the tooltip appears only after the pointer has
     * rested. The tooltip is scheduled even when the pointer is outside the bounds, but it is
     * shown only if hovered is still true when it fires. The event is consumed only when the
     * button is interactive and the pointer is inside its bounds.
     */
    public boolean showTooltip(Point pt, int x, int y) {
        hovered = model.getBounds().contains(x, y);
        boolean consumed = false;

        if (model.isInteractive()) {
            consumed |= hovered;
        }
        tooltipVisible = false;
        if (tooltip != null) {
            tooltip.abort();
        }
        tooltip = new Tooltip(this, pt);
        TimerRegistry.getInstance().getGroup("Charts-Toolbar-Tooltip").schedule(tooltip, 500L);
        return consumed;
    }

    public boolean isHit(int x, int y) {
        tooltipVisible = false;
        if (tooltip != null) {
            tooltip.abort();
        }

        boolean consumed = false;
        if (model.isInteractive()) {
            consumed |= model.getBounds().contains(x, y);
        }
        return consumed;
    }

    /**
     * For example, a toggleable interactive button clicked inside its bounds flips from unselected
     * to selected and repaints. A non-interactive button is never consumed and never toggles.
     */
    public boolean clickAt(int x, int y) {
        tooltipVisible = false;
        if (tooltip != null) {
            tooltip.abort();
        }

        boolean consumed = false;
        if (model.isInteractive()) {
            consumed |= model.getBounds().contains(x, y);
        }
        if (consumed) {
            if (model.isToggleable()) {
                setSelected(!selected);
            }
        }
        return consumed;
    }

    /**
     * Always returns true, whether or not a tooltip was pending.
     */
    public boolean hideTooltip() {
        tooltipVisible = false;
        if (tooltip != null) {
            tooltip.abort();
        }
        return true;
    }

    public void setActive(boolean state) {
        if (!state) {
            tooltipVisible = false;
            if (tooltip != null) {
                tooltip.abort();
            }
        }
    }

    /**
     * The border colour follows this priority: the accent colour if selected, black if hovered,
     * otherwise grey. The selected and hovered states only count for interactive buttons. The
     * transparency argument is used only for the overlay on non-interactive buttons.
     */
    public void paint(Graphics g, InteractionMode mode, int transparency) {
        final Rectangle r = model.getBounds();
        int x1 = r.x;
        int y1 = r.y;
        int x2 = r.width;
        int y2 = r.height;

        boolean isEnabled = model.isInteractive();
        Color borderColor;
        if (isEnabled && selected) {
            borderColor = ACCENT_COLOR;
        } else if (isEnabled && hovered) {
            borderColor = Color.BLACK;
        } else {
            borderColor = Color.GRAY;
        }
        g.setColor(borderColor);
        g.drawRect(x1, y1, r.width, r.height);

        if (isEnabled && selected) {
            g.setColor(HOVER_COLOR);
            g.drawRect(x1, y1, x2, y2);
        }

        // The icon is drawn 2 pixels inside the top-left corner of the border.
        g.drawImage(getDisplayIcon().getImage(), x1 + 2, y1 + 2, null);

        if (!isEnabled) {
            g.setColor(getHoverFill(transparency));
            g.fillRect(x1, y1, r.width, r.height);
        }
    }

    private ImageIcon getDisplayIcon() {
        ImageIcon icon = model.getIcon();

        if (!model.isInteractive()) {
            // The tinted icon is built once and cached. The model's icon field is final, so the
            // cached copy never goes stale.
            if (disabledIcon == null) {
                final ImageIcon ico = model.getIcon();
                disabledIcon = ImageTools.colorizeIcon(ico, IDLE_COLOR);
            }
            icon = disabledIcon;
        }
        return icon;
    }

    // Overlay alpha is the transparency lowered by 95, but never below 60
    private Color getHoverFill(int transparency) {
        // For example, a transparency of 200 gives alpha 105, while 120 gives 25, which is raised
        // to 60.
        transparency -= 95;
        if (transparency < 60) {
            transparency = 60;
        }
        // A new Color is created only when the required alpha changes; otherwise the cached one is
        // reused.
        if (hoverFill == null || hoverFill.getAlpha() != transparency) {
            hoverFill = new Color(180, 180, 180, transparency);
        }
        return hoverFill;
    }

    void showTooltipAt(Point pt) {
        // The timer fires off the event thread, so the call re-posts itself to the event thread
        // before touching state or repainting.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(() -> showTooltipAt(pt));
        } else {
            tooltipVisible = hovered;
            if (tooltipVisible) {
                this.pointerLocation = pt;
                component.repaint();
            }
        }
    }

    /**
     * Worked example: for text measuring 50 by 12 with the pointer at (100, 40), the outline is
     * drawn at (96, 47) with size 58 by 20, and the white fill at (97, 48) with size 57 by 19. The
     * baseline is 47 + ((20 + 12) >> 1) = 63. Desktop rendering hints are applied only for drawing
     * the text and are restored afterwards.
     */
    public void paintTooltip(Graphics g) {
        if (!tooltipVisible || pointerLocation == null) return;

        String text = model.getTooltipText();
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Graphics2D g2 = (Graphics2D) g;
        g2.setFont(font);

        textSize = RenderingHintsCache.getInstance().getStringSize(g2, font, text);
        final int w = textSize.width;
        final int h = textSize.height;
        final int drawH = h+8;
        final int yOffset = pointerLocation.y + 7;

        g2.drawRect(pointerLocation.x - 4, yOffset, w + 8, drawH);
        g2.setColor(Color.WHITE);
        g2.fillRect(pointerLocation.x - 3, pointerLocation.y + 8, w + 7, h + 7);
        g2.setColor(Color.BLACK);

        RenderingHintsCache hc  = RenderingHintsCache.getInstance();
        Map saved = hc.getHints(g2);
        hc.setHints(g2, hc.getDesktopHints());
        g2.drawString(text, pointerLocation.x, yOffset+((drawH+h)>>1));
        hc.setHints(g2, saved);
    }

    /**
     * Moves the model's shared bounds Rectangle, so later hit tests and painting use the new
     * position.
     */
    public void moveTo(int x, int y) {
        model.setPosition(x, y);
    }

    public ChartToolButtonModel getModel() {
        return this.model;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Repaints the whole host component, not just this button's bounds.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.component.repaint();
    }

    @Override
    public String toString() {
        return "FloatingToolbarButtonPlugin{" +
                "model=" + model +
                '}';
    }
}
