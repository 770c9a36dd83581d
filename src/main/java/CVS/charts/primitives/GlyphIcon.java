/*
 * Draws a small clickable icon on a chart and keeps its pointer state. It holds the icon, a greyed
 * copy, a bounds rectangle and the hovered, pressed, selected and enabled flags. The mouse methods
 * update these flags and return true when the look may have changed, so the caller knows to
 * repaint. paint then draws a highlight, the normal or grey image, and a border from those flags.
 * All hit tests use the bounds, which take the icon's size and are positioned by setLocation.
 */
package CVS.charts.primitives;

import CVS.chart.InteractionMode;
import CVS.q.c.hotkeys.HotkeyAction;
import app.chart.popup.ChartColors;
import CVS.util.ImageTools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

public class GlyphIcon extends HotkeyAction {
    private static final Color BACKGROUND_COLOR = new Color(234, 234, 234);
    private ImageIcon icon;
    /**
     * A grey copy of the icon, built once in the constructor and drawn while the icon is disabled.
     */
    private final ImageIcon disabledIcon;
    /**
     * Sized to the icon, or 0 by 0 when there is no icon, so that hit tests then never match.
     */
    private Rectangle bounds;
    private String text;
    private boolean hovered;
    private boolean pressed;
    private boolean selected;
    private boolean enabled;

    public GlyphIcon(String text, ImageIcon icon) {
        this(text, icon, true);
    }

    public GlyphIcon(String text, ImageIcon icon, boolean enabled) {
        this.text = text;
        this.icon = icon;
        this.enabled = enabled;
        this.disabledIcon = ImageTools.colorizeIcon(icon, new Color(176, 176, 176));
        if (this.icon != null) {
            this.bounds = new Rectangle(0, 0, icon.getIconWidth(), icon.getIconHeight());
        } else {
            this.bounds = new Rectangle(0, 0, 0, 0);
        }
    }

    @Override
    public void release() {
        if (this.isReleased2()) return;
        // After release the bounds are empty and the icon is gone, so paint draws nothing and the
        // size getters return 0.
        bounds.setBounds(0, 0, 0, 0);
        icon = null;
    }

    public void paint(Graphics g, InteractionMode paintMode) {
        if (icon == null) return;
        Graphics2D g2d = (Graphics2D) g;
        // The light background is filled only while enabled and hovered or selected.
        if (this.enabled && (hovered || selected)) {
            g2d.setColor(BACKGROUND_COLOR);
            g2d.fillRect(bounds.x + 1, bounds.y + 1, bounds.width, bounds.height);
        }
        // The image is scaled into the bounds, one pixel right of and below their origin.
        g2d.drawImage(this.enabled ? icon.getImage() : disabledIcon.getImage(), bounds.x + 1, bounds.y + 1, bounds.width, bounds.height, null);
        if (this.enabled && (pressed || hovered || selected)) {
            if (paintMode == InteractionMode.SELECTION) {
                g2d.setColor(ChartColors.FOREGROUND);
            } else {
                g2d.setColor(Color.black);
            }
            // drawRect covers width + 1 pixels, so width - 1 makes the border span the same pixels
            // as the fill. For a 16-pixel icon at x = 0, both cover x = 1 to 16.
            g2d.drawRect(bounds.x + 1, bounds.y + 1, bounds.width - 1, bounds.height - 1);
        }
    }

    public int getIconWidth() {
        if (icon == null) return 0;
        return icon.getIconWidth();
    }

    public int getIconHeight() {
        if (icon == null) return 0;
        return icon.getIconHeight();
    }

    public void setLocation(int x, int y) {
        bounds.setLocation(x, y);
    }

    public String getText() {
        return text;
    }

    /**
     * Clears hover and press and reports whether either was showing, so the caller can repaint
     * once. The selected flag is left as it is.
     */
    public boolean consumeInteraction() {
        boolean visualState = hovered || pressed;
        hovered = false;
        pressed = false;
        return visualState;
    }

    public boolean isHit(int x, int y) {
        return enabled && bounds.contains(x, y);
    }

    public boolean isInside(int x, int y) {
        return enabled && bounds.contains(x, y);
    }

    /**
     * Returns true only when the hover flag changes. While disabled it returns false and leaves
     * the flag unchanged, which paint then ignores.
     */
    public boolean updateHover(int x, int y) {
        if (!enabled)return false;
        if (bounds.contains(x, y)) {
            if (!hovered) {
                hovered = true;
                return true;
            }
        } else if (hovered) {
            hovered = false;
            return true;
        }
        return false;
    }

    /**
     * Sets the pressed flag only for an enabled icon hit inside its bounds.
     */
    public boolean press(int x, int y) {
        if (enabled && bounds.contains(x, y)) {
            pressed = true;
            return true;
        }
        return false;
    }

    /**
     * Ends any press wherever the pointer is, returning true if a press was active.
     */
    public boolean consumePress(int x, int y) {
        if (pressed) {
            pressed = false;
            return true;
        }
        return false;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The hover and press flags are kept, but paint and the hit tests ignore them while the icon
     * is disabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
