package CVS.chart.arrow;

import CVS.LifecycleObject;
import CVS.chart.toolbar.pad.PadAppearance;
import CVS.q.c.layout.ChartHost;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Provides the shared base for chart tool pad elements.
 * Stores bounds, hover state, enabled state and visibility and appearance source for child UI elements.
 */
public abstract class ToolPadElement extends LifecycleObject
{
    private PadAppearance chartModel;
    private ChartHost tooltip;
    private Rectangle bounds;

    private boolean visible;
    private boolean enabled;
    private boolean hovered;
    private boolean pressed;

    /**
     * Creates the element bounds and state.
     *
     * @param chartModel appearance model
     */
    public ToolPadElement(PadAppearance chartModel)
    {
        this.chartModel = chartModel;
        // Elements start visible and enabled, and neither hovered nor pressed.
        bounds = new Rectangle();
        visible = true;
        enabled = true;
    }

    /**
     * Releases appearance and tooltip references.
     */
    @Override
    public void release()
    {
        if(isReleased2())
            return;

        super.release();

        chartModel = null;
        tooltip = null;
        // After release the bounds are null, so the geometry and hit methods must not be called.
        bounds = null;
    }

    /**
     * Returns the element background color.
     *
     * @return white by default
     */
    public Color getBackgroundColor()
    {
        return Color.WHITE;
    }

    /**
     * Returns the element foreground color.
     *
     * @return black by default
     */
    public Color getForegroundColor()
    {
        return Color.BLACK;
    }

    /**
     * Returns the element border color.
     *
     * @return foreground color by default
     */
    public Color getBorderColor()
    {
        // Follows getForegroundColor, so a subclass that overrides only the foreground also
        // changes the border.
        return getForegroundColor();
    }

    /**
     * Returns the appearance model.
     *
     * @return chart appearance model
     */
    protected PadAppearance getChartModel()
    {
        return chartModel;
    }

    /**
     * Sets whether the element accepts input.
     *
     * @param enabled enabled state
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Checks whether the element accepts input.
     *
     * @return true when enabled
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Checks whether the element can be painted.
     *
     * @return true when visible
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Checks whether the last pointer update was hovering this element.
     *
     * @return true when hovered
     */
    public boolean isHovered()
    {
        return hovered;
    }

    /**
     * Checks whether coordinates are inside element bounds.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return true when point hits bounds
     */
    public boolean hitTest(int x, int y)
    {
        // Rectangle.contains includes the left and top edges and excludes the right and bottom; an
        // empty rectangle contains no point.
        return bounds.contains(x, y);
    }

    /**
     * Sets the element location.
     *
     * @param x x-coordinate
     * @param y y-coordinate
     */
    public void setLocation(int x, int y)
    {
        bounds.setLocation(x, y);
    }

    /**
     * Sets the element size.
     *
     * @param width width in pixels
     * @param height height in pixels
     */
    public void setSize(int width, int height)
    {
        bounds.setSize(width, height);
    }

    /**
     * Returns the internal bounds object.
     *
     * @return internal bounds
     */
    public Rectangle getBounds()
    {
        // The live rectangle is returned, so changes made through it move or resize the element.
        return bounds;
    }

    /**
     * Sets the element width.
     *
     * @param width width in pixels
     */
    public void setWidth(int width)
    {
        bounds.width = width;
    }

    /**
     * Returns the element width.
     *
     * @return width in pixels
     */
    public int getWidth()
    {
        return bounds.width;
    }

    /**
     * Sets the element height.
     *
     * @param height height in pixels
     */
    public void setHeight(int height)
    {
        bounds.height = height;
    }

    /**
     * Returns the element height.
     *
     * @return height in pixels
     */
    public int getHeight()
    {
        return bounds.height;
    }

    /**
     * Updates hover state from mouse coordinates.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return current hover state
     */
    public boolean updateHover(int x, int y)
    {
        // Returns the new state, not whether it changed.
        hovered = isHit(x, y);
        return hovered;
    }

    /**
     * Checks whether point hits this element.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @param range hit tolerance currently ignored
     * @return true when hit
     */
    public boolean isHitAt(int x, int y, int range)
    {
        return isHit(x, y);
    }

    /**
     * Checks whether coordinates are over this element.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return true when hit
     */
    public boolean isOver(int x, int y)
    {
        return isHit(x, y);
    }

    /**
     * Updates pressed state from mouse coordinates.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return current pressed state
     */
    public boolean updatePressed(int x, int y)
    {
        pressed = isHit(x, y);
        return pressed;
    }

    /**
     * Checks whether coordinates are inside this element.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return true when inside
     */
    public boolean isInside(int x, int y)
    {
        return isHit(x, y);
    }

    /**
     * Provides base hit testing for child elements.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return true when enabled and point hits bounds
     */
    protected boolean isHit(int x, int y)
    {
        // Disabled elements never hit, so hover, pressed, over and inside all report false for
        // them.
        return enabled && hitTest(x, y);
    }

    /**
     * Sets the tooltip host for child implementations.
     *
     * @param tooltip tooltip host
     */
    public void setTooltip(ChartHost tooltip)
    {
        this.tooltip = tooltip;
    }
}
