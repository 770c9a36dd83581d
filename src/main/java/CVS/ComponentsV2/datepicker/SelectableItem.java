/*
 * Base item for the date picker's drawn cells: it keeps its own bounds, font, theme and state
 * flags, and paints itself onto a Graphics supplied by its owner instead of being a Swing
 * component. The owner feeds pointer coordinates through mouseMoved or updateMouseOver, which mark
 * the item dirty only when the hover state changes, and paint clears that flag, so a caller can
 * repaint only the dirty items. Colors are looked up by name in the theme, which release drops.
 */
package CVS.ComponentsV2.datepicker;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class SelectableItem extends LifecycleObject {

    private boolean selected;		// Is this item currently selected?
    private boolean highlighted;		// Is this item drawn with highlight behind?
    private Rectangle bounds;		// Bounds of this object
    private Font font;			// Font we're set to render with
    private PropertyContainer theme;
    /**
     * Set at construction and by markDirty, cleared at the start of paint; setSelected,
     * setHighlighted, setPosition and setSize do not set it.
     */
    private boolean dirty;
    private boolean mouseOver;

    public SelectableItem(PropertyContainer theme) {
        this.theme = theme;
        // Default 20x20 box at the origin until the owner calls setPosition and setSize.
        this.bounds = new Rectangle(0, 0, 20, 20);
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.dirty = true;
        this.mouseOver = false;
        this.selected = false;
        this.highlighted = false;
    }

    @Override
    public void release() {
        // Returns early when isReleased2 reports the object already released, so repeated calls do
        // not rerun super.release().
        if(isReleased2()) {
            return;
        }
        theme = null;
        super.release();
    }

    public void paint(Graphics g) {
        // Cleared before drawing, so a markDirty that arrives while painting still counts for the
        // next pass.
        dirty = false;
        // Set the beginning colors
        if (this.isSelected()) {
            g.setColor(getColor("selectionBgColor"));
        } else if (mouseOver) {
            g.setColor(getColor("mouseOverBgColor"));
        } else {
            g.setColor(getColor("bgColor"));
        }


        // Paint the box
        if (isSelected()) {
            // A selected item draws only a circle outline, one pixel smaller so its right and
            // bottom edges stay inside the bounds; other items get a filled rectangle.
            g.drawArc(bounds.x, bounds.y,bounds.width - 1, bounds.height - 1, 0, 360);
        } else {
            g.fillRect(bounds.x, bounds.y,bounds.width, bounds.height);
        }

        // Highlighted items get a filled oval in the selection background color
        if (highlighted) {
            g.setColor(getColor("selectionBgColor"));
            g.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public void setPosition(int x, int y) {
        bounds.x = x;
        bounds.y = y;
    }

    public void setSize(int width, int height) {
        bounds.width = width;
        bounds.height = height;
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

    public void setFont(Font f) {
        font = f;
    }

    public Font getFont() {
        return font;
    }

    /**
     * containsPoint, hitsPoint and testPoint all delegate to contains and always give the same
     * answer.
     */
    public boolean containsPoint(int x, int y) {
        return this.contains(x, y);
    }

    public boolean hitsPoint(int x, int y) {
        return this.contains(x, y);
    }

    public boolean testPoint(int x, int y) {
        return this.contains(x, y);
    }

    /**
     * Example: moving from (5,5) to (25,5) on a 20x20 box at the origin flips mouseOver to false
     * and marks the item dirty; a move that stays inside the box leaves dirty untouched.
     */
    public void updateMouseOver(int x, int y) {
        boolean b = mouseOver;
        mouseOver = this.contains(x, y);
        if (b != mouseOver) {
            markDirty();
        }
    }

    public void mouseMoved(int x, int y) {
        updateMouseOver(x, y);
    }

    public void clearMouseOver() {
        if (mouseOver) {
            mouseOver = false;
            markDirty();
        }
    }

    public boolean isMouseOver() {
        return mouseOver;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Uses Rectangle.contains, so the right and bottom edges are outside: a 20x20 box at 0,0
     * contains 19,19 but not 20,20.
     */
    public boolean contains(int x, int y) {
        return bounds.contains(x, y);
    }

    /**
     * Casts the theme property's value to Color, so every name used when painting must map to a
     * Color; release sets theme to null, so this needs an unreleased item.
     */
    protected Color getColor(String name) {
        return (Color) theme.getProperty(name).getValue();
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHighlighted(boolean b) {
        this.highlighted = b;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Both preferred sizes ignore the metrics and return the current bounds; the text subclasses
     * override them.
     */
    public int getPreferredWidth(FontMetrics fm) {
        return bounds.width;
    }

    public int getPreferredHeight(FontMetrics fm) {
        return bounds.height;
    }
}
