package CVS.chart.arrow;

import CVS.charts.tools.ToolCategory;

/**
 * Represents the state of a tool button.
 * Wraps tool category data and selection state for use in the chart tool pad. Provides access to category information and selection status.
 */
public class ToolButtonModel
{
    /**
     * Selection is held here, separate from the category, and starts unselected.
     */
    private ToolCategory item;
    private boolean selected;

    /**
     * Creates a new ToolButtonModel for the specified category.
     *
     * @param item tool category to wrap
     */
    public ToolButtonModel(ToolCategory item)
    {
        this.item = item;
    }

    /**
     * Returns the unique identifier for this button.
     *
     * @return button id
     */
    public String getId()
    {
        return item.getId();
    }

    /**
     * Checks whether this button is available for selection.
     *
     * @return true when the category has tools
     */
    public boolean isAvailable()
    {
        return item.hasTools();
    }

    /**
     * Returns the display label for this button.
     *
     * @return category name
     */
    public String getLabel()
    {
        return item.getName();
    }

    /**
     * Returns the small icon resource for this button.
     *
     * @return small icon identifier
     */
    public String getIcon()
    {
        return item.getSmallIcon();
    }

    /**
     * Returns the large icon resource for this button.
     *
     * @return large icon identifier
     */
    public String getHoverIcon()
    {
        // The large icon of the category serves as the hover icon.
        return item.getLargeIcon();
    }

    /**
     * Checks whether this button is currently selected.
     *
     * @return true when selected
     */
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Sets the selection state for this button.
     *
     * @param selected new selection state
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
