/*
 * Holds drawing state: a base color, an optional stack of ColorProvider rules, visibility and
 * enabled flags, pixel bounds and offsets, and a low/high value range. Geometry, color and range
 * change only through the package-private setters, while the public getters and colorFor serve
 * readers; colorFor asks the rules newest first and yields null when none answers.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.awt.Color;
import java.awt.Rectangle;

public class GraphicsState extends LifecycleObject {
    private Color color;
    /**
     * Stays null until the first addColorRule, and colorFor, removeColorRule and release all check
     * for that.
     */
    private ObjectList colorRules;
    private boolean visible;
    private Rectangle bounds = new Rectangle();
    private int offsetX = 0;
    private int offsetY = 0;
    private double valueLow = 0.0d;
    private double valueHigh = 0.0d;
    private boolean enabled = true;

    public GraphicsState() {
        this.visible = true;
    }

    @Override
    public void release() {
        // When isReleased2() is true, this returns at once, skipping both the rule list and the
        // superclass release.
        if (isReleased2()) {
            return;
        }
        if (this.colorRules != null) {
            this.colorRules.release();
        }
        super.release();
    }

    void setBounds(int x, int y, int width, int height) {
        this.bounds.setBounds(x, y, width, height);
    }

    /**
     * Returns the held Rectangle itself, so a caller that changes it changes this state.
     */
    public Rectangle getBounds() {
        return this.bounds;
    }

    void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    void setValueRange(double low, double high) {
        this.valueLow = low;
        this.valueHigh = high;
    }

    public double getValueHigh() {
        return this.valueHigh;
    }

    public double getValueLow() {
        return this.valueLow;
    }

    void setColor(Color c) {
        this.color = c;
    }

    public Color getColor() {
        return this.color;
    }

    public Color colorFor(Object value) {
        if (this.colorRules != null) {
            // Walks from the last added rule to the first, so a later rule overrides earlier ones;
            // null entries are skipped, and a rule that returns null passes the value on. With
            // rules A then B where B answers null, A's color is returned.
            for (int i = this.colorRules.size() - 1; i >= 0; i--) {
                ColorProvider r = (ColorProvider) this.colorRules.get(i);
                if (r != null) {
                    Color c = r.colorFor(value);
                    if (c != null) {
                        return c;
                    }
                }
            }
            return null;
        }
        return null;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean v) {
        this.visible = v;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean v) {
        this.enabled = v;
    }

    public void addColorRule(ColorProvider rule) {
        if (this.colorRules == null) {
            this.colorRules = new ObjectList();
        }
        this.colorRules.add(rule);
    }

    public void removeColorRule(ColorProvider rule) {
        if (this.colorRules != null) {
            this.colorRules.removeIdentity(rule);
        }
    }
}
