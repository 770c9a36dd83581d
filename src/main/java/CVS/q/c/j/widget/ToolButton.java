/*
 * A small square button that tracks hover, press and enabled state and paints with colours chosen
 * from those states. A press inside the bounds sets a latch and tells the registered listeners
 * right away, passing the name and getValue(), which returns null in this class. The release only
 * clears the latch, and moves and double-clicks are never handled. FloatingToolbar uses it as the
 * base type for every widget it lays out.
 */
package CVS.q.c.j.widget;

import CVS.collections.ObjectList;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Rectangle;

class ToolButton extends BorderedBox {
    private static final Color defaultBorder = Color.DARK_GRAY;
    private static final Color defaultFill = Color.WHITE;
    private static final Color defaultIcon = Color.GRAY;

    private static final Color disabledBorder = new Color(240, 240, 240);
    private static final Color disabledFill = new Color(230, 230, 230);
    private static final Color disabledIcon = Color.GRAY;

    /**
     * Opacity of 0.90 used while the pointer is over the button.
     */
    private static final AlphaComposite defaultComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.90f);

    private String name;

    /**
     * Listeners are called in the order they were added; removal goes by identity.
     */
    private ObjectList listeners;

    private Color fillColor2;
    private Color borderColor2;
    private Color iconColor;

    private AlphaComposite activeComposite;

    /**
     * Set by updateHover while the pointer is over the button, and used to pick colours and
     * composite.
     */
    private boolean active;
    /**
     * Latch set by a press and cleared by the next release.
     */
    private boolean clicked;
    private boolean enabled;

    public ToolButton(String name) {
        this.name = name;
        fillColor2 = defaultFill;
        borderColor2 = defaultBorder;
        iconColor = defaultIcon;
        activeComposite = defaultComposite;
        listeners = new ObjectList(1);
        enabled = true;
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        listeners.release();
        active = false;
        clicked = false;
        super.release();
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return null;
    }

    public void setEnabled(boolean value) {
        // The colours and press handling depend on this flag.
        this.enabled = value;
    }

    public void addListener(ToolButtonListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ToolButtonListener listener) {
        listeners.removeIdentity(listener);
    }

    public void notifyListeners() {
        if (listeners == null) return;
        for (int i = 0; i < listeners.size(); i++) {
            ToolButtonListener l = (ToolButtonListener) listeners.get(i);
            // Null entries in the list are skipped.
            if (l != null)
                l.onToolChanged(name, getValue());
        }
    }

    public void setDefaultSize() {
        // Every tool starts at 21 by 21 pixels; FloatingToolbar then stretches the height to fit
        // the toolbar.
        setSize(21, 21);
    }

    public boolean isActive() {
        return active;
    }

    @Override
    protected Color getFillColor() {
        // For each colour, active and enabled gives the active colour, disabled gives the disabled
        // colour whatever the hover state, and otherwise the base class decides.
        if (active && enabled)
            return fillColor2;
        if (!enabled)
            return disabledFill;
        return super.getFillColor();
    }

    @Override
    protected Color getTextColor() {
        if (active && enabled)
            return borderColor2;
        if (!enabled)
            return disabledBorder;
        return super.getTextColor();
    }

    @Override
    protected Color getBorderColor() {
        if (active && enabled)
            return iconColor;
        if (!enabled)
            return disabledIcon;
        return super.getBorderColor();
    }

    @Override
    protected AlphaComposite getComposite() {
        // Hover changes the opacity even when the button is disabled.
        if (active)
            return activeComposite;
        return super.getComposite();
    }

    public boolean updateHover(int x, int y) {
        if (!isVisible()) return false;
        Rectangle bounds = getBounds();
        if (bounds == null) return false;
        boolean refresh = false;
        // Returns true only when the hover state flips, so the caller repaints only on a change.
        if (bounds.contains(x, y)) {
            if (!active) {
                active = true;
                refresh = true;
            }
        } else {
            if (active) {
                active = false;
                refresh = true;
            }
        }
        return refresh;
    }

    public boolean handlePress(int x, int y) {
        if (!isVisible()) return false;
        Rectangle bounds = getBounds();
        if (bounds == null) return false;
        // The latch stops a second press before release from notifying again; listeners fire on
        // press, not on release. A disabled button still takes the press but notifies no one.
        if (bounds.contains(x, y) && !clicked) {
            clicked = true;
            if (enabled)
                notifyListeners();
            return true;
        }
        return false;
    }

    public boolean handleRelease(int x, int y) {
        // Clears the latch wherever the pointer is released, and reports handled only if a press
        // had been taken.
        boolean handled = false;
        if (clicked) {
            clicked = false;
            handled = true;
        }
        return handled;
    }

    public boolean handleMove(int x, int y) {
        return false;
    }

    public boolean handleDoubleClick(int x, int y) {
        return false;
    }
}
