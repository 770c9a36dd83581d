package CVS.chart.arrow;

import CVS.chart.toolbar.pad.Orientation;
import CVS.chart.toolbar.pad.PadAppearance;
import CVS.chart.toolbar.pad.Presentation;
import CVS.q.c.d.c.tooltip.TooltipSource;

import java.awt.Color;

/**
 * Represents a single tool button in the chart tool pad.
 * Renders arrow text button with icons, labels, and hover states. Supports both text and icon presentations with dynamic font updates.
 */
public class ToolButton extends ArrowTextIcon implements TooltipSource
{
    private ToolButtonModel model;

    /**
     * Creates a tool button.
     *
     * @param model button model
     * @param chartModel appearance model
     */
    public ToolButton(ToolButtonModel model, PadAppearance chartModel)
    {
        super(model.getId(), model.getLabel(), chartModel);
        this.model = model;
    }

    /**
     * Releases the button model.
     */
    @Override
    public void release()
    {
        if(isReleased2())
            return;

        super.release();
        model = null;
    }

    /**
     * Returns arrow direction based on orientation and selection.
     *
     * @return arrow direction code
     */
    @Override
    protected byte getArrowDirection()
    {
        ToolButtonModel model = this.model;
        // After release the model is null, and the base direction is used.
        if(model == null)
            return super.getArrowDirection();

        boolean vertical = getChartModel().getOrientation() == Orientation.VERTICAL;

        // vertical pads use codes 2 and 3, horizontal pads 0 and 1; the higher code marks selection
        int direction;
        if(vertical)
            direction = model.isSelected() ? 3 : 2;
        else
            direction = model.isSelected() ? 1 : 0;

        return (byte) direction;
    }

    /**
     * Checks whether the button model is available.
     *
     * @return true when visible
     */
    @Override
    public boolean isVisible()
    {
        // Visibility is derived from the category having tools, not from a stored flag.
        return model.isAvailable();
    }

    /**
     * Returns the button background color.
     *
     * @return button background color
     */
    @Override
    public Color getBackgroundColor()
    {
        ToolButtonModel model = this.model;
        PadAppearance chartModel = getChartModel();

        Color bg = null;
        // There are four states: selected and hovered, selected only, hovered only, and plain. The
        // isVisible check means categories without tools never show a hover color.
        if(model.isSelected()) {
            if(isHovered() && isVisible())
                bg = chartModel.getCategoryMouseOverBgColor();
            else
                bg = chartModel.getCategoryToggledBgColor();
        }
        else if(isHovered() && isVisible())
            bg = chartModel.getCategoryActiveBgColor();
        else
            bg = chartModel.getCategoryBgColor();

        return bg;
    }

    /**
     * Checks whether coordinates are over the button.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return true when over visible button
     */
    @Override
    public boolean isOver(int x, int y)
    {
        // Unavailable buttons are never clickable, even while enabled.
        if(!isVisible())
            return false;

        return super.isOver(x, y);
    }

    /**
     * Updates button font and content based on presentation mode.
     */
    @Override
    public void updateFont()
    {
        // The base update runs first; this then sets the content for the current presentation
        // mode.
        super.updateFont();

        ToolButtonModel model = this.model;
        if(model == null)
            return;

        PadAppearance chartModel = getChartModel();

        // Text mode shows only the label and icon mode only the icons; any other presentation
        // leaves the content unchanged.
        if(chartModel.getPresentation() == Presentation.TEXT)
            setContent(model.getLabel(), null, null);
        else if(chartModel.getPresentation() == Presentation.ICONS)
            setContent(null, model.getIcon(), model.getHoverIcon());
    }

    /**
     * Returns the button foreground color.
     *
     * @return button foreground color
     */
    @Override
    public Color getForegroundColor()
    {
        return getChartModel().getCategoryFgColor();
    }

    /**
     * Returns tooltip text for a point.
     *
     * @param x x coordinate
     * @param y y coordinate
     * @return tooltip text or null
     */
    @Override
    public String textAt(int x, int y)
    {
        PadAppearance chartModel = getChartModel();

        // A tooltip is given only in icon mode, since text mode already shows the label.
        return chartModel.getPresentation() == Presentation.ICONS ? model.getLabel() : null;
    }
}
