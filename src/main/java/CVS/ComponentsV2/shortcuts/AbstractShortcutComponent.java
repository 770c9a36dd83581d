/*
 * Holds the state shared by the shortcut bar's drawn elements: text and its wrapped lines, a
 * bounds rectangle, margins and the pressed, hovered, selected and enabled flags. Subclasses
 * supply margins, wrapping, layout and painting, with updateLayout setting the size before draw
 * and moveTo the position. Pointer input arrives as coordinates through updatePressed, updateHover
 * and consumeClick. Repaint requests go to the owner component instead of through this component's
 * own Swing painting.
 */
package CVS.ComponentsV2.shortcuts;

import CVS.collections.ObjectList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;

public abstract class AbstractShortcutComponent extends JComponent {

    static final Color BLACK_LINE = new Color(139, 137, 122);
    static final Color WHITE_LINE = Color.WHITE;
    static final Color HIGHLIGHT_COLOR = new Color(206, 235, 253);
    protected final String text;
    protected final ObjectList lines;
    protected final Insets margin;
    protected final Rectangle bounds;
    protected boolean layoutDirty;
    protected int lastFontHeight;
    private Color foreground;
    private Color background;
    protected boolean pressed;
    protected boolean hovered;
    private boolean selected;
    private boolean enabled;
    private final Component owner;
    /**
     * Set from the os.name property; on Mac repaint redraws the whole owner instead of only this
     * element's rectangle.
     */
    private boolean isMac = false;

    public AbstractShortcutComponent(String text, Component owner) {
        String osname = System.getProperty("os.name");
        if (osname != null && osname.startsWith("Mac")) {
            isMac = true;
        }
        this.owner = owner;
        this.text = text;
        this.lines = new ObjectList(1);
        this.bounds = new Rectangle();
        // createMargin runs inside this constructor, before subclass fields are initialised, so
        // overrides must not rely on them.
        this.margin = createMargin();
        // Together with lastFontHeight starting at 0, this makes the first updateLayout always
        // compute a layout.
        this.layoutDirty = true;
        this.foreground = Color.WHITE;
        this.background = Color.GRAY;
        this.pressed = false;
        this.selected = false;
        this.enabled = true;
    }

    /**
     * Empties the wrapped lines and forces the next updateLayout to wrap again.
     */
    public void refreshLines() {
        this.lines.release();
        this.layoutDirty = true;
    }

    public abstract void updateLayout(Graphics g, int w);

    protected abstract void paintLabel(Graphics g);

    protected abstract Insets createMargin();

    public abstract void draw(Graphics g);

    protected abstract void wrapText(Graphics g, int w);

    public Insets getMargin() {
        return margin;
    }

    /**
     * Colours and the enabled flag live in this class's fields without calling the JComponent
     * versions, so only these getters see them.
     */
    @Override
    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    @Override
    public void setBackground(Color background) {
        this.background = background;
    }

    @Override
    public Color getForeground() {
        return foreground;
    }

    @Override
    public Color getBackground() {
        return background;
    }

    public boolean isPressed() {
        return pressed;
    }

    /**
     * Presses when the point enters the bounds and releases when it leaves, repainting on each
     * change. Returns true when pressed now or before the call, so a move that ends a press still
     * reports true; a disabled element is released and reports false.
     */
    public boolean updatePressed(int x, int y) {
        if (!enabled) {
            this.pressed = false;
            return false;
        }
        boolean old = this.pressed;
        if (this.pressed) {
            if (!bounds.contains(x, y)) {
                this.pressed = false;
                repaint();
            }
        } else {
            if (bounds.contains(x, y)) {
                this.pressed = true;
                repaint();
            }
        }
        return this.pressed || old;
    }

    public boolean updateHover(int x, int y) {
        if (!enabled) {
            hovered = false;
            return false;
        }
        if (bounds.contains(x, y)) {
            hovered = true;
            return true;
        }
        return false;
    }

    /**
     * True only when the element was pressed or hovered, clearing both; a disabled element clears
     * them and returns false.
     */
    public boolean consumeClick() {
        if (!enabled) {
            this.hovered = false;
            this.pressed = false;
            return false;
        }
        if (!pressed && !hovered) {
            return false;
        }
        this.pressed = false;
        this.hovered = false;
        return true;
    }

    public String getText() {
        return text;
    }

    public void setSelected(boolean val) {
        selected = val;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setEnabled(boolean val) {
        this.enabled = val;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void repaint() {
        if (isMac) {
            owner.repaint();
        } else {
            owner.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public void moveTo(int x, int y) {
        bounds.setLocation(x, y);
    }

    /**
     * Returns the live rectangle, not a copy, so a caller changing it moves or resizes the
     * element.
     */
    @Override
    public Rectangle getBounds() {
        return bounds;
    }
}
