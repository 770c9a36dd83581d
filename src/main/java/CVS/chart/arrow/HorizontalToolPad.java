package CVS.chart.arrow;

import chart.toolbar.ChartToolsModel;
import CVS.chart.toolbar.pad.PadAppearance;
import CVS.q.c.d.c.tooltip.TooltipController;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * Renders the chart tool pad in horizontal orientation.
 * Provides horizontal layout implementation for chart tool buttons and labels.
 */
public class HorizontalToolPad extends ChartToolPad
{
    /**
     * Creates a horizontal chart tool pad.
     *
     * @param chartModel pad appearance model
     * @param items source tool model
     * @param x initial x location
     * @param y initial y location
     * @param owner tooltip owner used by child
     */
    public HorizontalToolPad(PadAppearance chartModel, ChartToolsModel items, int x, int y, TooltipController owner)
    {
        super(chartModel, items, x, y, owner);
    }

    /**
     * Applies final horizontal pad size.
     * Computes the overall pad width and height based on button dimensions and spacing.
     */
    @Override
    protected void applySize()
    {
        Rectangle bounds = getPadBounds();
        // The height is the larger of the label area plus two paddings and the tallest button plus
        // two spacings. For example, 35 + 12 = 47 against 30 + 8 = 38 gives 47.
        int padHeight = bounds.height + getPadding() * 2;

        padHeight = Math.max(getMaxButtonHeight() + getSpacing() * 2, padHeight);

        int buttonWidth = getMaxButtonWidth();
        // All buttons get one size: the widest width, and the greater of the tallest button and
        // the label area height.
        int buttonHeight = Math.max(getMaxButtonHeight(), bounds.height);
        getButtons().forEach(item -> item.setSize(buttonWidth, buttonHeight));

        int width = buttonWidth;
        int count = getItemCount();
        int spacing = getSpacing();

        // Label area, 1 pixel for the separator, padding, the buttons, and spacing on both ends.
        // For example, 48 + 1 + 6 + 3 × 40 + 4 × 5 = 195.
        int calc = bounds.width + 1 + getPadding() + width * count + spacing * (count + 2);
        setSize(calc, padHeight);
    }

    /**
     * Places tool buttons horizontally across the pad.
     * Assigns each button its final position based on order and spacing.
     */
    @Override
    protected void placeButtons()
    {
        Rectangle bounds = getPadBounds();
        // Buttons start after the separator gap (one padding) plus one spacing.
        int currX = bounds.x + bounds.width + getPadding() + getSpacing();
        // Buttons are centred vertically on the label area using the tallest button.
        int currY = bounds.y + (bounds.height - getMaxButtonHeight()) / 2;

        for(ToolButton currItem: (Iterable<ToolButton>) getButtons()) {
            currItem.setLocation(currX, currY);
            currX += currItem.getWidth() + getSpacing();
        }
    }

    /**
     * Paints the horizontal pad divider line.
     * Draws a subtle vertical divider between the pad content and buttons.
     *
     * @param g Graphics context
     * @param color border color
     * @param bounds pad bounds
     * @param pad label and control area bounds
     */
    @Override
    public void paintSeparator(Graphics2D g, Color color, Rectangle bounds, Rectangle pad)
    {
        // The colour and antialiasing hint are restored at the end, so the caller's settings
        // survive.
        Color color0 = g.getColor();
        Object antialiasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(color);
        // bounds is the whole pad and pad the label area, as paint passes them. The line sits one
        // padding right of the label area and is inset 1 pixel from the top and bottom border.
        g.drawLine(pad.x + pad.width + getPadding(), bounds.y + 1,
                   pad.x + pad.width + getPadding(), bounds.y + bounds.height - 1);

        g.setPaint(color0);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
    }

    /**
     * Returns anchor for button tooltip given button label.
     * Aligns the anchor with the button's left edge and places it below the pad.
     *
     * @param value button label
     * @return anchor point for tooltip display
     */
    @Override
    public Point getButtonAnchor(String value)
    {
        Rectangle pad = getBounds();
        Rectangle bounds = getButtonBounds(value);

        // The anchor is the button's left edge at the bottom of the pad.
        return new Point(bounds.x, pad.y + pad.height);
    }

    /**
     * Returns the start x coordinate for horizontal orientation.
     * Starts at the left edge of the pad plus padding.
     *
     * @return start x coordinate
     */
    @Override
    protected int getStartX()
    {
        Rectangle bounds = getBounds();
        int padding = getPadding();

        // The label area starts one padding in from the pad's left edge.
        return bounds.x + padding;
    }
}
